/*
 * Checks network connectivity and branches on the result. When offline, it shows a blocking dialog
 * with a per-second countdown, then sets Globals.logout and recreates the main activity. When
 * online, it runs a JavaScript function in the main WebView and asks Play whether an app update is
 * available. Everything goes through Globals, so cm, mContext, wvMain and mainActivity must be set
 * before checkGpsAndInternet is called.
 */
package com.rensabex.autotaxiview.Utils;

import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.rensabex.autotaxiview.MainActivity;
import com.rensabex.autotaxiview.R;

public class InternetAndWifi extends MainActivity {

    public void checkGpsAndInternet(){
        if (!isNetworkConnected()) {
            final Dialog dialog = new Dialog(Globals.mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only the countdown below closes the dialog.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_wifi);
            dialog.show();

            Handler ha = new Handler();
            ha.postDelayed(new Runnable() {
                // The counter is decremented before it is shown, so the first tick at one second
                // shows 10. The tick that reaches 0, at about eleven seconds, dismisses the
                // dialog.
                int i = 11;
                TextView autocheck = dialog.findViewById(R.id.autocheck);
                @Override
                public void run() {
                    i--;
                    autocheck.setText("Αυτόματη Προσπάθεια σε"+ i );
                    if (i == 0){
                        Globals.logout = true;
                        dialog.dismiss();
                        Globals.mainActivity.recreate();
                        return;
                    }
                    // The runnable re-posts itself every second, and the return at zero ends the
                    // chain.
                    ha.postDelayed(this, 1000);

                }
            }, 1000);

        } else {
            // A javascript: URL makes the WebView run getOroiDate in the loaded page.
            Globals.wvMain.loadUrl("javascript:getOroiDate();");

            UpdateApp();
        }
    }

    public boolean isNetworkConnected() {
        // A null active network counts as disconnected, and this is checked before isConnected is
        // called.
        return Globals.cm.getActiveNetworkInfo() != null && Globals.cm.getActiveNetworkInfo().isConnected();
    }

    public void UpdateApp(){
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(Globals.mContext);
        // The query is asynchronous, so the flag is set some time after this method returns, and
        // only if the task succeeds.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                Globals.appUpdateRequire = true;
            }
        });
    }
}
