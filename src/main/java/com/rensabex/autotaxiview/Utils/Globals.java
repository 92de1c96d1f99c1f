/*
 * Holds process-wide state in public static fields that other classes read and write directly:
 * Android service handles, the main WebView, activity and context, user and session strings,
 * marker icon resource IDs and flags. InternetAndWifi reads cm, mContext, wvMain and mainActivity,
 * and it sets logout and appUpdateRequire. MapMarkers reads the icon IDs, sizeFont and mContext.
 * Fields without an initializer are null or 0 until assigned, so those readers must run only after
 * assignment.
 */
package com.rensabex.autotaxiview.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.model.LatLng;
import com.rensabex.autotaxiview.MainActivity;

public class Globals {
    public static Boolean debugging = false;
    /**
     * Queried by InternetAndWifi.isNetworkConnected for the active network.
     */
    public static ConnectivityManager cm;
    public static PowerManager pm;
    public static LocationManager lm;
    public static PackageManager packageManager;
    public static WebView wvMain;
    public static String deviceMan = "";
    public static Boolean appStop = false;
    public static String customUrl = "";
    public static String customUrlTitle = "";
    public static int itemClickedID = 0;
    public static String allowDownloadSound = "";
    /**
     * Text size in density-independent units, multiplied by the screen density when marker text is
     * drawn.
     */
    public static int sizeFont;
    public static Bundle bundle = new Bundle();
    public static LatLng agentLatLng;
    public static RelativeLayout loadingLayout;
    public static LottieAnimationView loadingRequest;
    public static MainActivity mainActivity;
    public static Context mContext;
    public static SharedPreferences sharedpreferences;
    /**
     * Set to true asynchronously by InternetAndWifi.UpdateApp when Play reports an update, and
     * never reset there.
     */
    public static Boolean appUpdateRequire = false;
    /**
     * Set to true just before the offline countdown recreates the main activity.
     */
    public static Boolean logout = false;
    public static String agent = "";
    public static String unlockcode = "";
    public static String user = "";
    public static String pass = "";
    public static String userName = "";
    public static String userEmail = "";
    public static String agentNameMode = "";
    public static String agentName = "";
    public static String date;
    public static final String mypreference = "mypref";
    public static final String Date = "date";
    /**
     * Drawable resource IDs that MapMarkers.setMarkerDrawable chooses between from a marker status
     * string.
     */
    public static int blueMarkerIcon;
    public static int redMarkerIcon;
    public static int greenMarkerIcon;
    public static int zoom = 0;
}
