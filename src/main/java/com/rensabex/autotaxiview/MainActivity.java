/*
 * Hosts a login page in a WebView and, once a Google or Facebook sign-in is accepted by the
 * account server, switches to a bottom-navigation app of fragments. Page JavaScript calls back
 * through MyJavascriptInterface to check the saved licence date, start a sign-in and accept the
 * licence. Each sign-in yields an email and name that are sent as a checkEmail request, and
 * manageAsyncResponses handles every reply by its command name. A successful checkEmail builds the
 * menu, fills Globals, hides the WebView and starts a once-a-minute checklogin poll; a rejected
 * poll signs out, wipes preferences and restarts the process. State is shared mostly through
 * static Globals fields and static members here, so onCreate must set these up before any request
 * or page callback runs.
 */
package com.rensabex.autotaxiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rensabex.autotaxiview.AsyncRequest.AsyncedServerResponses;
import com.rensabex.autotaxiview.Fragments.CallsFragment;
import com.rensabex.autotaxiview.Fragments.CustomRadevouWebview;
import com.rensabex.autotaxiview.Fragments.CustomWebview;
import com.rensabex.autotaxiview.Fragments.MapFrag;
import com.rensabex.autotaxiview.Fragments.SettingFragment;
import com.rensabex.autotaxiview.Utils.Globals;
import com.rensabex.autotaxiview.Utils.InternetAndWifi;
import com.rensabex.autotaxiview.Utils.LottieAnim;
import com.rensabex.autotaxiview.Utils.Rating;
import com.rensabex.autotaxiview.Utils.SlideAnim;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own bottom-navigation listener; setOnItemSelectedListener(this) in onCreate sends
 * each tab tap to onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationBarView.OnItemSelectedListener {

    /**
     * Static, and made visible by setUpMap after a successful checkEmail reply.
     */
    public static BottomNavigationView bottomNavigation;
    Menu menu;
    /**
     * Google sign-in client built in initializeApp with an ID-token request; used for the sign-in
     * intent and for every signOut call in this class.
     */
    public static GoogleSignInClient client;
    /**
     * Created in initializeApp. It must exist before onCreate registers the Facebook callback, and
     * onActivityResult forwards results into it.
     */
    CallbackManager callbackManager;
    public   Dialog dialog;
    public RelativeLayout back_press;
    public static LinearLayout loginSplash;
    public static LottieAnimationView lottielogin;
    static Rating rating;
    /**
     * Set as the User-Agent of the main WebView, so its requests identify as a desktop Chrome
     * browser.
     */
    private static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36" +
                    " (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36";
    FragmentManager fragmentManager;
    /**
     * Raw server time text from the getTime reply, in the dd-MM-yyyy HH:mm form that
     * manageAsyncResponses parses.
     */
    public static String serverTime;
    /**
     * Each flag turns true only when checkEmail adds the matching optional menu item.
     */
    public static Boolean isCustomWvadded = false, isCustomRadevouWvadded=false;
    /**
     * Static handler that drives the repeating checklogin poll; startCheckProgress clears it
     * before posting.
     */
    static Handler checkLogin = new Handler();
    static InternetAndWifi gps_net = new InternetAndWifi();
    /**
     * Server clock minus device clock in milliseconds, at minute precision; stays 0 if the getTime
     * reply is empty or cannot be parsed.
     */
    public static long millsServer=0;
    public Boolean itemAdded=false;
    /**
     * Menu item IDs. checkEmail adds them in ascending order and getTransition compares them to
     * pick the slide direction, so their numeric order has to match the menu order.
     */
    public final int mapFragID = 13121, callsFragID = 13122, customRadevouWvID = 13123, customWvID = 13124, settingsID= 13125;
    LinearLayout topviewBar;
    TextView agentTv;
    ImageView agentC;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started; it receives the result of the Google sign-in intent launched by
     * Google_Sign_In.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    // Stops the login animation started by Google_Sign_In, whatever the outcome.
                    new LottieAnim(lottielogin).stopLottie();
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                            GoogleSignInAccount acc = null;
                            try {
                                // Throws ApiException if sign-in failed, and the catch below then
                                // re-enables the page's buttons.
                                acc = task.getResult(ApiException.class);
                                // Exchanges the Google ID token, requested through requestIdToken
                                // in initializeApp, for a Firebase credential; only the Firebase
                                // user's email and name go on to the server.
                                AuthCredential authCredential = GoogleAuthProvider.getCredential(acc.getIdToken(), null);
                                FirebaseAuth.getInstance().signInWithCredential(authCredential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(Task<AuthResult> task1) {

                                        if (task1.isSuccessful()) {

                                            String email = task1.getResult().getUser().getEmail();
                                            String name = task1.getResult().getUser().getDisplayName();
                                            // Stored globally so startCheckProgress and the saved
                                            // preferences use the same identity later.
                                            Globals.userName = name;
                                            Globals.userEmail = email;

                                            // Email and name are URL-encoded; imei holds the
                                            // ANDROID_ID read in onCreate, which has run before
                                            // any sign-in can start.
                                            String URL = "https://accounts.fleetportal.example/develop/scripts/mobile/userlogin.php?email="+ Uri.encode(email)+"&username="+Uri.encode(name)+"&imei="+ imei;
                                            // The reply reaches manageAsyncResponses under the
                                            // checkEmail command.
                                            new AsyncedServerResponses(Globals.mContext,"checkEmail").execute(URL);
                                        } else {
                                            Toast.makeText(MainActivity.this, task1.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            } catch (ApiException e) {
                                e.printStackTrace();
                                // actButtons(true,true) re-enables the page's login buttons that
                                // Google_Sign_In disabled with actButtons(false,false).
                                Globals.wvMain.loadUrl("javascript:actButtons(true,true);");
                            }
                        }
                    } else  if (result.getResultCode() == Activity.RESULT_CANCELED){
                        String js = "javascript:actButtons(true,true);";
                        Globals.wvMain.loadUrl(js);
                    }
                }
            });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rating = new Rating(MainActivity.this);
        // Must be set before initializeApp, which reads the saved licence date from it.
        Globals.sharedpreferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        // The content view comes before initializeApp because that method looks up views by ID.
        setContentView(R.layout.activity_main);
        // Also sets Globals.mContext and creates callbackManager, both needed by the later steps
        // of onCreate.
        initializeApp(MainActivity.this);
        //Logging/debugging
        FirebaseApp.initializeApp(/*context=*/MainActivity.this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FacebookSdk.fullyInitialize();

        // Android ID of the device, sent as the imei parameter in every account request of this
        // class.
        imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        //check login with facebook
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        new LottieAnim(lottielogin).stopLottie();
                        // Fetches email and name from the Graph API before the server check.
                        RequestData(loginResult.getAccessToken());

                    }

                    @Override
                    public void onCancel() {
                        new LottieAnim(lottielogin).stopLottie();
                        Globals.wvMain.loadUrl("javascript:actButtons(true,true);");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        new LottieAnim(lottielogin).stopLottie();
                        Globals.wvMain.loadUrl("javascript:actButtons(true,true);");
                        exception.printStackTrace();
                    }
                });

        // The top bar is made visible only when checkEmail succeeds.
        topviewBar=findViewById(R.id.topviewBar);
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnItemSelectedListener(this);
        menu = bottomNavigation.getMenu();
        // Stored in Globals so dialogs, callbacks and the JavaScript bridge all drive the same
        // WebView.
        Globals.wvMain = findViewById(R.id.mainWv);
        /* SETS WEBVIEW SETTINGS  */
        setUpWebview(Globals.wvMain);
        String get_time ="https://clock.example/api/get_time_frm.php";
        // Fetches the server time; manageAsyncResponses turns the reply into millsServer.
        new AsyncedServerResponses(Globals.mContext,"getTime").execute(get_time);


        /* GET SCREEN SIZE AND CHANGE ICONS(MARKERS) */
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Physical width and height in inches are pixel count over dpi; for example 1200x1920 px
        // at 240 dpi gives 5 and 8 inches and a diagonal of about 9.43, so the large markers and
        // font size 20 are chosen.
        double x = (double)widthPixels / metrics.xdpi;
        double y = (double)heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // Above 8 inches the large filled marker drawables are used; a diagonal of exactly 8 or
        // less takes the small ones and font size 15.
        if(diagonalInches>8) {
            Globals.greenMarkerIcon = R.drawable.marker_filled_green;
            Globals.redMarkerIcon = R.drawable.marker_filled_red;
            Globals.blueMarkerIcon = R.drawable.marker_filled_blue;
            Globals.sizeFont=20;
        } else {
            Globals.greenMarkerIcon = R.drawable.marker_filled_greensmall;
            Globals.redMarkerIcon = R.drawable.marker_filled_redsmall;
            Globals.blueMarkerIcon = R.drawable.marker_filled_bluesmall;
            Globals.sizeFont=15;
        }
    }
    /**
     * Filled in onCreate before the WebView loads any page; empty until then.
     */
    String imei="";
    /**
     * Caches the activity, system services and views in Globals and builds the Google and Facebook
     * login helpers; the layout must already be inflated.
     */
    private void initializeApp(MainActivity activity) {
        loginSplash = findViewById(R.id.loginSplash);
        back_press = findViewById(R.id.back_press);
        lottielogin= findViewById(R.id.lottielogin);
        Globals.mContext=activity;
        // Built on Globals.mContext, so that field has to be assigned on the line before.
        dialog = new Dialog(Globals.mContext);
        Globals.mainActivity = activity;
        Globals.packageManager = activity.getPackageManager();
        Globals.pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        Globals.lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Globals.cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        callbackManager = CallbackManager.Factory.create();
        /* GET DATE OR EMPTY STRING */
        if(Globals.sharedpreferences.contains("date")){
            Globals.date=Globals.sharedpreferences.getString("date", "");
        }

        /* CONFIGURE LOGIN GOOGLE  */
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * Configures the login WebView with JavaScript and DOM storage on, no caching, the desktop
     * user agent and the MyJSClient bridge, then loads the login page.
     */
    private void setUpWebview(WebView wv) {
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = wv.getSettings();
        wv.requestFocusFromTouch();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        wv.getSettings().setAppCacheEnabled(false);
        // LOAD_NO_CACHE makes every load fetch the page again instead of using the cache.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(true);
        // This client replaces the plain one set at the top of the method.
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Focuses the first element with class input100, if the page has one.
                wv.loadUrl("javascript:document.getElementsByClassName('input100')[0].focus();");
                // Runs the GPS and internet check after every finished page load.
                gps_net.checkGpsAndInternet();//CALLS check(GPS) connection(internet)
                super.onPageFinished(view, url);


            }
        });
        // Exposes MyJavascriptInterface to page scripts as MyJSClient; its methods run on a
        // WebView thread, not the UI thread.
        wv.addJavascriptInterface(new MyJavascriptInterface(MainActivity.this), "MyJSClient");


        wv.getSettings().setUserAgentString(DESKTOP_USER_AGENT);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // With Globals.debugging the login page comes from a remote staging server; otherwise the
        // copy bundled in assets is used.
        if(Globals.debugging) {
            wv.loadUrl("https://staging.example/autotaxi_view/login.html");
        } else {
            wv.loadUrl("file:///android_asset/login.html");
        }

    }

    /* HANDLES THE RESPONSES FROM SERVER */
    public void manageAsyncResponses(String res, String command) {
        String jsonError="";
        // Starts as an empty object so the status switch can still run when parsing fails.
        JSONObject responseData=new JSONObject();
        switch (command) {
            case "checkEmail":
                try {
                    responseData = new JSONObject(res);
                    jsonError = responseData.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    switch (jsonError) {
                        // Status 1 means the account is accepted; the reply must carry unlockcode,
                        // username, password, agent, allow_download_sound and agent_info, or a
                        // JSONException stops the setup at that field.
                        case "1":
                            responseData.getString("msg");
                            Globals.unlockcode = responseData.getString("unlockcode");
                            Globals.user = responseData.getString("username");
                            Globals.pass = responseData.getString("password");
                            Globals.agent = responseData.getString("agent");

                            // Items go in with ascending IDs in display order: map, calls,
                            // optional radevou view, optional custom view, settings.
                            menu.add(0, mapFragID, 0, "Χάρτης").setIcon(R.drawable.map);
                            menu.add(0, callsFragID, 0, "Κλήσεις").setIcon(R.drawable.calls);
                            // The radevou tab appears only when radevou_webview is the string "1".
                            if(responseData.has("radevou_webview")) {
                                if (responseData.getString("radevou_webview").equals("1")) {
                                    isCustomRadevouWvadded=true;
                                    menu.add(0, customRadevouWvID, 0, "Ραντεβού").setIcon(R.drawable.radevou);
                                }
                            }
                            // The custom tab appears only for a non-empty customurl and takes its
                            // title from customurl_title, which must then be present.
                            if (responseData.has("customurl")) {
                                if (!responseData.getString("customurl").equals("")) {
                                    Globals.customUrl=responseData.getString("customurl");
                                    Globals.customUrlTitle=responseData.getString("customurl_title");
                                    isCustomWvadded = true;
                                    menu.add(0, customWvID, 0, Globals.customUrlTitle).setIcon(R.drawable.custom1);
                                }
                            }

                            menu.add(0, settingsID, 0, "Ρυθμίσεις").setIcon(R.drawable.settings);
                            Globals.allowDownloadSound = responseData.getString("allow_download_sound");
                            Globals.agentName=responseData.getJSONObject("agent_info").getString("name");
                            Globals.agentNameMode=responseData.getJSONObject("agent_info").getString("mode");
                            // Map coordinates arrive as strings and are parsed with
                            // Double.parseDouble.
                            Globals.agentLatLng=new LatLng(Double.parseDouble(responseData.getJSONObject("agent_info").getString("map_lat")),Double.parseDouble(responseData.getJSONObject("agent_info").getString("map_lon")));
                            Globals.zoom=10;
                            SharedPreferences.Editor editor = Globals.sharedpreferences.edit();
                            // Saved so getDate can repeat this check on later launches without
                            // showing the login page.
                            editor.putString("EMAIL",Globals.userEmail );
                            editor.putString("EMAIL_USERNAME", Globals.userName );
                            editor.apply();
                            // Hides the splash and WebView, shows the map fragment and starts the
                            // once-a-minute login check.
                            setUpMap();

                            agentTv = findViewById(R.id.agent);
                            agentC = findViewById(R.id.agentC);
                            agentTv.setText(Globals.agentName);
                            // Mode "1", "2" or "3" picks the agent icon; see getMode for other
                            // values.
                            agentC.setImageResource(getMode(Globals.agentNameMode));
                            topviewBar.setVisibility(View.VISIBLE);

                            break;
                        // Statuses -1 and -2 mean the email was rejected; the user is signed out
                        // of Google and asked to retry.
                        case "-1":
                        case "-2":
                            notValidEmail();
                            break;
                        // Status 0, unknown statuses and unparsable replies all show the generic
                        // error dialog.
                        case "0":
                        default:
                            ShowErrorDialog();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "checklogin":
                try {
                    responseData = new JSONObject(res);
                    jsonError = responseData.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Status 1 only refreshes allow_download_sound; -1 or -2 logs the user out and
                // restarts the app; other statuses, including an unparsable reply, are ignored.
                switch (jsonError) {
                    case "1":
                        try {
                            Globals.allowDownloadSound = responseData.getString("allow_download_sound");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // log in ok
                        break;
                    case "-1":
                    case "-2":
                        userLogout();
                        break;

                }

                break;

            case "getTime":
                try {
                    // An empty reply leaves millsServer at its previous value.
                    if (!res.equals("")) {
                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
                        Date dateobj = new Date();
                        // Device time is formatted to minutes and parsed back so both dates drop
                        // seconds; for example server 10:15 against device 10:12 on the same day
                        // gives 180000 ms.
                        final String dd = df.format(dateobj);
                        serverTime=res;
                        Date date1 = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse(serverTime);
                        Date date2;
                        date2 = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse(dd);
                        millsServer = date1.getTime() - date2.getTime();

                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                break;
        }
    }
    /**
     * Maps an agent mode code to its icon resource ID; any other code returns 0.
     */
    public int getMode(String mode){
        int res = 0;
        switch (mode){
            case "1":
                res=R.drawable.xeiristria;
                break;
            case "2":
                res=R.drawable.automato;
                break;
            case "3":
                res=R.drawable.synergazomeno;
                break;

        }

        return res;

    }
    /**
     * Signs out of Google first and shows the dialog only if that sign-out succeeds; OK re-enables
     * the login buttons.
     */
    public void notValidEmail() {
        MainActivity.client.signOut()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(MainActivity.this);
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        View dialogView = LayoutInflater.from(Globals.mContext).inflate(R.layout.dialog_message, viewGroup, false);
                        TextView msg = dialogView.findViewById(R.id.message);
                        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

                        msg.setText(R.string.notvalidemail);
                        buttonOk.setText(R.string.retry);

                        builderSingle.setView(dialogView);
                        final AlertDialog alertDialog = builderSingle.create();

                        // Not cancelable, so only the OK button closes it.
                        alertDialog.setCancelable(false);
                        dialogView.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view1) {
                                String js = "javascript:actButtons(true,true);";
                                Globals.wvMain.loadUrl(js);
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                });
    }
    /**
     * Same non-cancelable retry dialog as notValidEmail, with the generic error text and without
     * signing out.
     */
    public void ShowErrorDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(Globals.mContext).inflate(R.layout.dialog_message, viewGroup, false);
        TextView msg = dialogView.findViewById(R.id.message);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        msg.setText(R.string.error);
        buttonOk.setText(R.string.retry);

        builderSingle.setView(dialogView);
        final AlertDialog alertDialog = builderSingle.create();

        alertDialog.setCancelable(false);
        dialogView.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                String js = "javascript:actButtons(true,true);";
                Globals.wvMain.loadUrl(js);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks the Graph API for the signed-in user's profile and, if the reply has email and name,
     * sends the same checkEmail request as the Google path.
     */
    private void RequestData( AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                JSONObject json = response.getJSONObject();

                // A null body ends the flow here; a missing email or name key throws and is only
                // logged.
                if(json != null){
                    try {
                        String email = json.getString("email");
                        String name = json.getString("name");
                        Globals.userName = name;
                        Globals.userEmail = email;

                       String URL = "https://accounts.fleetportal.example/develop/scripts/mobile/userlogin.php?email="+ Uri.encode(email)+"&username="+Uri.encode(name)+"&imei="+ imei;
                        new AsyncedServerResponses(Globals.mContext,"checkEmail").execute(URL);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        Bundle parameters = new Bundle();
        // Requests the fields the callback reads, email and name, along with others.
        parameters.putString("fields", "id,name,link,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches from the login screen to the app: hides the splash and WebView, shows the bottom
     * bar, puts a MapFrag in fragment_container and starts the login poll.
     */
    public void setUpMap() {
        loginSplash.setVisibility(View.GONE);
        MainActivity.bottomNavigation.setVisibility(View.VISIBLE);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, new MapFrag())
                .commit();
        startCheckProgress();
        Globals.wvMain.setVisibility(View.GONE);
    }

    public void startCheckProgress() {
        // Clearing pending posts first means a repeated call restarts the single 60-second chain
        // instead of adding a second one.
        checkLogin.removeCallbacksAndMessages(null);
        // The first check runs 60 s after this call, then the runnable reposts itself every 60 s
        // until the handler is cleared or the process ends.
        checkLogin.postDelayed(new Runnable() {
            public void run() {
                String URL = "https://accounts.fleetportal.example/develop/scripts/mobile/userlogin.php?action=checklogin&email="+ Uri.encode(Globals.userEmail)+"&username="+ Uri.encode(Globals.userName)+"&imei="+ imei;
                new AsyncedServerResponses(Globals.mContext,"checklogin").execute(URL);
                // re-check every minute
                checkLogin.postDelayed(this, 60000);
            }
        }, 60000);

    }

    /**
     * Finishes a logout: revokes Facebook permissions when a Facebook token exists, then clears
     * all preferences and restarts the app. Globals.logout is set first so onDestroy does not kill
     * the process during the restart.
     */
    public void logoutFromFacebook(){

        if(AccessToken.getCurrentAccessToken()==null){
            Globals.logout=true;
            // Clearing everything also removes the saved licence date, so the restarted app shows
            // the licence modal again.
            Globals.sharedpreferences.edit().clear().apply();
            ProcessPhoenix.triggerRebirth(Globals.mContext);
            return;
        }

        // DELETE on /me/permissions revokes the app's Facebook permissions; the restart runs in
        // the callback without checking the response.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/",
                null, HttpMethod.DELETE, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        Log.e("GraphResponse", "onSuccess");
                        LoginManager.getInstance().logOut();
                        Globals.logout=true;
                        Globals.sharedpreferences.edit().clear().apply();
                        ProcessPhoenix.triggerRebirth(Globals.mContext);


                    }
                }).executeAsync();
    }

    /**
     * Signs out of Google and, on success, continues with logoutFromFacebook; if the Google
     * sign-out fails, no logout or restart follows.
     */
    public void userLogout() {
       try{
          client.signOut()
                   .addOnSuccessListener(new OnSuccessListener<Void>() {
                       @Override
                       public void onSuccess(Void aVoid) {
                           Log.e("userLogout", "onSuccess");
                           logoutFromFacebook();

                       }
                   });

       } catch(Exception e){
           e.printStackTrace();
       }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment selectedFragment = null;
        String fragName="";
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(Globals.itemClickedID!=item.getItemId()) {

            switch (item.getItemId()) {
                case mapFragID:
                    selectedFragment = new MapFrag();
                    fragName = "map";
                    break;
                case callsFragID:
                    selectedFragment = new CallsFragment();
                    // CallsFragment receives the shared Globals.bundle as its arguments.
                    selectedFragment.setArguments(Globals.bundle);
                    fragName = "calls";
                    break;
                case customRadevouWvID:
                    selectedFragment = new CustomRadevouWebview();
                    fragName = "custom_radevou";
                    break;
                case customWvID:
                    selectedFragment = new CustomWebview();
                    fragName = "custom";
                    break;
                case settingsID:
                    selectedFragment = new SettingFragment();
                    fragName = "settings";
                    break;
            }

            // Animations are set before replace so that they apply to this replacement.
            getTransition(ft, Globals.itemClickedID, item.getItemId());
            if (selectedFragment != null) {
                ft.replace(R.id.fragment_container, selectedFragment, fragName).commit();
            }

            // Recorded even when the ID matched no case and nothing was committed.
            Globals.itemClickedID = item.getItemId();
            return true;
        } else {
            return false;
        }
    }
    /**
     * A higher target ID enters from the right; an equal or lower one enters from the left, e.g.
     * settings 13125 to calls 13122 uses enter_from_left and exit_to_right. The pop animations are
     * the right-entering pair in both cases.
     */
    private void getTransition(FragmentTransaction fragment, int clickedid, int nextid){
        if(nextid>clickedid) {
            fragment.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            fragment.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        }

    }
    @Override
    protected void onDestroy() { // kill the process unless a logout restart is in progress
        // Killing the process discards all static state, such as Globals and the static handler,
        // so the next launch starts fresh.
        if(!Globals.logout) {
            Process.killProcess(Process.myPid());
        }
        super.onDestroy();
    }
    /**
     * True for 2 s after a back press; a second press in that window asks for a rating.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            rating.checkRating();
        } else {
            SlideAnim s = new SlideAnim(back_press);
            s.slideUpBack();
        }

        this.doubleBackToExitPressedOnce = true;

        // Each press posts its own reset, so the panel slides down and the flag clears 2 s after
        // every press.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                SlideAnim s = new SlideAnim(back_press);
                s.slideDownBack();
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public class MyJavascriptInterface {

        /**
         * An inner class, so it reaches the activity through MainActivity.this.
         */
        public MyJavascriptInterface(MainActivity activity) {
        }

        @JavascriptInterface
        public String version() {
            return versionName();
        }

        @JavascriptInterface
        public void getDate (final String rc_date) {
            if(Globals.sharedpreferences.contains("date")) {// IF Shared pref contains date i.e. Δεν είναι η πρώτη φορά που χρησιμοποιείται
                if (Globals.date.equals(rc_date)) {//ΕΛΕΓΧΟΣ ΗΜΕΡΟΜΗΝΙΑΣ ΧΩΡΙΣ ΝΑ ΕΙΝΑΙ ΗΜΕΡΗΣΙΟ
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String js = "javascript:closeLicense( );";
                        Globals.wvMain.loadUrl(js);
                    }
                });
                // A non-empty saved EMAIL means an earlier checkEmail succeeded, so the same check
                // runs again with the saved name and email.
                if (!Globals.sharedpreferences.getString("EMAIL", "").equals("")) {// IF USER LOGIN
                    MainActivity.this.runOnUiThread(new Runnable() {//RUN ON UI THREAD IN WEBVIEW
                        @Override
                        public void run() {
                            Globals.userEmail = Globals.sharedpreferences.getString("EMAIL", "");// GET EMAIL AND NAME FOR CHECK LOGIN AGAIN
                            Globals.userName = Globals.sharedpreferences.getString("EMAIL_USERNAME", "");
                            String URL = "https://accounts.fleetportal.example/develop/scripts/mobile/userlogin.php?email=" + Uri.encode(Globals.userEmail) + "&username=" + Uri.encode(Globals.userName) + "&imei=" + imei;
                            new AsyncedServerResponses(Globals.mContext, "checkEmail").execute(URL);
                        }
                    });
                } else { // NOT LOGGED IN SHOW WEBVIEW LOGIN
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Globals.wvMain.setVisibility(View.VISIBLE);
                            loginSplash.setVisibility(View.GONE);
                            // Clears any cached Google account before the login form is shown; the
                            // sign-out result is not waited on.
                            try {
                                client.signOut()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String js = "javascript:openLogin( );";
                            Globals.wvMain.loadUrl(js);
                        }
                    });
                }

            }
                else {
                    // ELSE: shows license page
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Held so acceptLicense can persist the new date once the user agrees.
                            Globals.date = rc_date;
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Globals.wvMain.setVisibility(View.VISIBLE);
                                    loginSplash.setVisibility(View.GONE);
                                    // Lets the system choose the orientation while the licence
                                    // modal is shown.
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                    String js = "javascript:licenceModal();";
                                    Globals.wvMain.loadUrl(js);
                                }
                            });
                        }
                    });
                }
            } else { // IF IS first time this user runs the app then shows license
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Globals.wvMain.setVisibility(View.VISIBLE);
                        loginSplash.setVisibility(View.GONE);
                        String js = "javascript:licenceModal();";
                        Globals.wvMain.loadUrl(js);

                    }
                });
                // Set on the bridge thread after the UI work is posted; acceptLicense reads it
                // later.
                Globals.date = rc_date;
            }
        }

        @JavascriptInterface
        public void acceptLicense (){
            Globals.wvMain.setVisibility(View.VISIBLE);
            loginSplash.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            SharedPreferences.Editor editor = Globals.sharedpreferences.edit();
            editor.putString("date",Globals.date );
            editor.commit();
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String js = "javascript:getOroiDate( );";
                    Globals.wvMain.loadUrl(js);
                }
            });
        }



        @JavascriptInterface
        public void Google_Sign_In(){

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String js = "javascript:actButtons(false,false);";
                    Globals.wvMain.loadUrl(js);
                    new LottieAnim(lottielogin).playLottieLogin(R.raw.google);
                    Intent intent = client.getSignInIntent().putExtra("KEY", "gLogin");
                    someActivityResultLauncher.launch(intent);
                }
            });
        }

        @JavascriptInterface
        public void Facebook_Sign_In(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String js = "javascript:actButtons(false,false);";
                    Globals.wvMain.loadUrl(js);
                    new LottieAnim(lottielogin).playLottieLogin(R.raw.google);
                    List<String> permissions = Arrays.asList("email");
                    LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, permissions);
                }
            });
        }


    }
    /**
     * Read by the page through MyJSClient.version().
     */
    public String versionName ()
    {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
