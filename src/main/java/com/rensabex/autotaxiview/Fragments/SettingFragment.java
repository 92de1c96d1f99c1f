/*
 * Runs the settings page in a WebView and lets its scripts send a support message, log out and
 * read the app version through MyJavascriptInterface, exposed as "MyJSClient". After each page
 * load, the user's name and email are pushed into the page with fillNameEmail. The support request
 * goes out through Http, and its reply is handled by manageAsyncResponsesFrag, which calls either
 * successSendedMessage or errorSendedMessage in the page.
 */
package com.rensabex.autotaxiview.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.rensabex.autotaxiview.AsyncRequest.AsyncHttpPost;
import com.rensabex.autotaxiview.R;
import com.rensabex.autotaxiview.Utils.Globals;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {

    View view;
    /**
     * Static, so manageAsyncResponsesFrag writes to the WebView from the latest onCreateView.
     */
    static WebView settingsWv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_setting, container, false);
        settingsWv = view.findViewById(R.id.settingsWv);

        settingsWv.setWebViewClient(new WebViewClient());
        settingsWv.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = settingsWv.getSettings();
        settingsWv.requestFocusFromTouch();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        settingsWv.getSettings().setAppCacheEnabled(false);
        settingsWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(true);

        // Page scripts call the inner class's methods as MyJSClient.name(...), on the WebView's
        // bridge thread.
        settingsWv.addJavascriptInterface(new MyJavascriptInterface(this), "MyJSClient");

        //--- Wiewer load
        settingsWv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                settingsWv.loadUrl("javascript:document.getElementsByClassName('input100')[0].focus();");
                // String.valueOf turns a null name or email into the text "null" before quoting,
                // so the page receives that text instead of the call failing.
                runScript(settingsWv, "fillNameEmail("+ jsString(String.valueOf(Globals.userName)) +","+jsString(String.valueOf(Globals.userEmail))+");");
                super.onPageFinished(view, url);
            }
        });

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        if(Globals.debugging){
            settingsWv.loadUrl("https://maps-vendor.example/autotaxi_view/settings.html");
        }else{
            settingsWv.loadUrl("file:///android_asset/settings.html");
        }

        return view;
    }



    /**
     * typeFunc is ignored; only status "true" counts as success. A missing status counts as an
     * error.
     */
    public void manageAsyncResponsesFrag(JSONObject output, String typeFunc){
        try{
            if(output.getString("status").equals("true")){
                settingsWv.loadUrl("javascript:successSendedMessage();");
            }else{
                settingsWv.loadUrl("javascript:errorSendedMessage();");
            }
        }catch (JSONException e){
            e.printStackTrace();
            // A reply with no "status" key also reaches the page as an error, so the page always
            // gets one of its two outcome calls.
            settingsWv.loadUrl("javascript:errorSendedMessage();");
        }
    }

    public class MyJavascriptInterface {

        public MyJavascriptInterface(SettingFragment aFragment) {
        }

        @JavascriptInterface
        public void supportMessage(final String msg) {

            HashMap<String, String> params = new HashMap<>();
            params.put("message", msg);
            params.put("email", Globals.userEmail);
            params.put("username", Globals.userName);
            params.put("version", Globals.mainActivity.versionName());
            params.put("agent", Globals.agent);



            Http("https://maps-vendor.example/autotaxi_view/api/send_support_message.php", params, "send_support_message");
        }

        @JavascriptInterface
        public void logout() {
            Globals.mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Globals.mainActivity.userLogout();
            } });
        }

        @JavascriptInterface
        public String getVersion() {
            return Globals.mainActivity.versionName();
        }

    }



    /**
     * Runs AsyncHttpPost with the parameters, passing the URL and the type tag as its execute
     * arguments.
     */
    public void Http(String url, HashMap<String, String> parameters, String type) {
        new AsyncHttpPost(parameters).execute(url,type);
    }

    /**
     * Produces a double-quoted JavaScript literal; U+2028 and U+2029 are escaped as well, because
     * older JavaScript treats them as line breaks inside strings.
     */
    private static String jsString(String value) {
        return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Uses evaluateJavascript from KitKat onward and a javascript: URL on older versions; any
     * result is ignored.
     */
    private static void runScript(WebView wv, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.evaluateJavascript(script, null);
        } else {
            wv.loadUrl("javascript:" + script);
        }
    }
}
