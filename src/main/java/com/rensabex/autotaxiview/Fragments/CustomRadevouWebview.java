/*
 * Shows a list of calls in a WebView page and feeds it JSON fetched by HTTP POST for a date range.
 * onCreateView sets up the WebView, exposes MyJavascriptInterface to the page as "MyJSClient" and
 * loads the page. When the page finishes loading, it sets the range to the current day and posts a
 * "getcalls" request one second later. The page then calls back through the interface to refresh,
 * fetch the next calls, search a range or load a call's sound, and each of these posts a request
 * tagged with a type string. manageAsyncResponsesFrag switches on those same tags and passes the
 * JSON to page functions through runScript, while the static datefrom, dateto and callfilter are
 * shared by every request built here.
 */
package com.rensabex.autotaxiview.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rensabex.autotaxiview.AsyncRequest.AsyncHttpPost;
import com.rensabex.autotaxiview.BuildConfig;
import com.rensabex.autotaxiview.MainActivity;
import com.rensabex.autotaxiview.R;
import com.rensabex.autotaxiview.Utils.Globals;
import com.rensabex.autotaxiview.Utils.LottieAnimRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRadevouWebview extends Fragment {

    View view;
    /**
     * Static, so it holds the WebView from the latest onCreateView; manageAsyncResponsesFrag and
     * every page callback write to that one instance.
     */
    static WebView callsRadevouWv;
    SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Range and mode sent with every getcalls request; after the page loads or a search runs, the
     * two dates hold "dd-MM-yyyy HH:mm" strings, and callfilter goes out as "mode".
     */
    public static String datefrom="", dateto="", callfilter="radevou2";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_custom_radevou_wv, container, false);
        // Stored in Globals so that each LottieAnimRequest built in the callbacks below starts or
        // stops the animation on this fragment's views.
        Globals.loadingRequest = view.findViewById(R.id.loadingRequest);
        Globals.loadingLayout = view.findViewById(R.id.loadingLayout);
        mySwipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        callsRadevouWv = view.findViewById(R.id.callsRadevouWv);

        // setWebContentsDebuggingEnabled exists only from KitKat, and here it is switched on only
        // for debug builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }

        callsRadevouWv.setWebViewClient(new WebViewClient());
        callsRadevouWv.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = callsRadevouWv.getSettings();
        callsRadevouWv.requestFocusFromTouch();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        callsRadevouWv.getSettings().setAppCacheEnabled(false);
        // With no cache, every load of the page and its assets is fetched fresh.
        callsRadevouWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(true);


        // Page scripts reach the inner class's @JavascriptInterface methods as
        // MyJSClient.name(...), and the WebView calls them on a background thread rather than the
        // UI thread.
        callsRadevouWv.addJavascriptInterface(new MyJavascriptInterface(this), "MyJSClient");

        SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat formatDateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        // The current day is taken from the device clock plus MainActivity.millsServer, so the
        // default range follows that offset rather than the raw device time.
        long millis = System.currentTimeMillis()+ MainActivity.millsServer;
        localDate = formatDate.format(new Date(millis));
        localDateTime = formatDateTime.format(new Date(millis));

        //--- Wiewer load
        callsRadevouWv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Focuses the first element with class input100; if the page has none, the script
                // fails inside the page and nothing on the Java side is affected.
                callsRadevouWv.loadUrl("javascript:document.getElementsByClassName('input100')[0].focus();");

                // Runs on every page finish, so a reload resets any searched range to the whole
                // current day, 00:01 to 23:59.
                datefrom=localDate+" 00:01";
                dateto=localDate+" 23:59";

                Globals.mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                LottieAnimRequest animRequest = new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest);
                animRequest.SetAnim();
            } });
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "getcalls");
                params.put("unlockcode", Globals.unlockcode);
                params.put("agent", Globals.agent);
                params.put("user", Globals.user);
                params.put("pass", Globals.pass);
                params.put("datefrom", datefrom);
                params.put("dateto", dateto);
                params.put("mode", callfilter);
                // new Handler() binds to the calling thread's looper, which is the UI thread
                // inside onPageFinished, so the first request goes out one second after the page
                // loads; its tag routes the reply to getCalls.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                Http("https://api.dispatch-portal.example/develop/scripts/mobile/getcalls2.php", params, "getCallsCustom");
            }
        }, 1000);

                super.onPageFinished(view, url);
            }
        });

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        if(Globals.debugging){
            callsRadevouWv.loadUrl("https://maps-vendor.example/autotaxi_view/custom_radevou.html");
        }else{
            callsRadevouWv.loadUrl("file:///android_asset/custom_radevou.html");
        }


        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // A swipe builds a fresh interface object and calls refresh on the UI thread; the
                // spinner is cleared at once, and the loading animation shows progress instead.
                new MyJavascriptInterface(CustomRadevouWebview.this).refresh();
                mySwipeRefreshLayout.setRefreshing(false);
            }
        }
        );

        return view;
    }

    /**
     * Filled in onCreateView as "dd-MM-yyyy" and read by onPageFinished to build the default
     * range.
     */
    String localDate,localDateTime;

    /**
     * Always posts the stop of the loading animation, then acts on the tag; an unknown tag does
     * nothing more. The three call tags first call fillFilters with the range in display form, so
     * "dd-MM-yyyy 00:01" reaches the page as "dd/MM/yyyy". getCallsCustom passes the JSON to
     * getCalls, while the refresh and search tags both pass it to getCallsRefresh.
     */
    public void manageAsyncResponsesFrag(JSONObject output, String typeFunc){
        try{
            Globals.mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    LottieAnimRequest stopAnim = new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest);
                    stopAnim.StopAnim();
                } });

            switch (typeFunc){
                case "getCallsCustom":
                    runScript(callsRadevouWv, "fillFilters("+jsString(getUIdate(datefrom))+","+jsString(getUIdate(dateto))+");");
                    runScript(callsRadevouWv, "getCalls("+jsString(output.toString())+");");
                    break;
                case "getCallsRefreshCustom":
                    runScript(callsRadevouWv, "fillFilters("+jsString(getUIdate(datefrom))+","+jsString(getUIdate(dateto))+");");
                    runScript(callsRadevouWv, "getCallsRefresh("+jsString(output.toString())+");");
                    break;
                case "getCallsFromSearchCustom":
                    runScript(callsRadevouWv, "fillFilters("+jsString(getUIdate(datefrom))+","+jsString(getUIdate(dateto))+");");
                    runScript(callsRadevouWv, "getCallsRefresh("+jsString(output.toString())+");");
                    break;
                // Builds the list of sound URLs: empty when "sound" is the text "null", the items
                // of "soundlist" when that key exists, and otherwise the single "sound" value; a
                // missing "sound" key throws, so getSound is never called.
                case "getSoundCustom":
                    JSONArray soundurl = new JSONArray();
                        if (!output.getString("sound").equals("null")) {
                            if (output.has("soundlist")) {
                                JSONArray soundlist = output.getJSONArray("soundlist");
                                for (int i = 0; i < soundlist.length(); i++) {
                                    soundurl.put(soundlist.getString(i));
                                }
                            } else {
                                soundurl.put(output.getString("sound"));
                            }
                        }
                    // Globals.allowDownloadSound is appended unquoted, so its string form goes
                    // into the script as a raw JavaScript value.
                    runScript(callsRadevouWv, "getSound("+jsString(soundurl.toString())+","+ Globals.allowDownloadSound+");");
                    break;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Each method posts the animation start to the UI thread, because it runs on the WebView's
     * bridge thread, then builds and sends its request from that thread.
     */
    public class MyJavascriptInterface {

        public MyJavascriptInterface(CustomRadevouWebview aFragment) {
        }
        /**
         * Asks for the sound of the call with this id; the "getSoundCustom" tag makes the reply
         * reach the page's getSound.
         */
        @JavascriptInterface
        public void callItemClicked(final String id) {
            Globals.mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    LottieAnimRequest animRequest = new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest);
                    animRequest.SetAnim();
            } });

            HashMap<String, String> params = new HashMap<>();
            params.put("action", "loadsound");
            params.put("unlockcode", Globals.unlockcode);
            params.put("agent", Globals.agent);
            params.put("user", Globals.user);
            params.put("pass", Globals.pass);
            params.put("id",id);
            Http("https://api.dispatch-portal.example/develop/scripts/mobile/getcalls2.php", params, "getSoundCustom");
        }

        @JavascriptInterface
        public void refresh() {
            Globals.mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    LottieAnimRequest animRequest = new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest);
                    animRequest.SetAnim();
            } });

            HashMap<String, String> params = new HashMap<>();
            params.put("action", "getcalls");
            params.put("unlockcode", Globals.unlockcode);
            params.put("agent", Globals.agent);
            params.put("user", Globals.user);
            params.put("pass", Globals.pass);
            params.put("datefrom", datefrom);
            params.put("dateto", dateto);
            params.put("mode",callfilter);
            Http("https://api.dispatch-portal.example/develop/scripts/mobile/getcalls2.php", params, "getCallsRefreshCustom");
        }


        @JavascriptInterface
        public void nextCalls(final String index1,final String index2) {
            Globals.mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    LottieAnimRequest animRequest = new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest);
                    animRequest.SetAnim();
            } });

            HashMap<String, String> params = new HashMap<>();
            params.put("action", "getcalls");
            params.put("unlockcode", Globals.unlockcode);
            params.put("agent", Globals.agent);
            params.put("user", Globals.user);
            params.put("pass", Globals.pass);
            params.put("datefrom", datefrom);
            params.put("dateto", dateto);
            params.put("index1", index1);
            params.put("index2", index2);
            params.put("mode",callfilter);
            Http("https://api.dispatch-portal.example/develop/scripts/mobile/getcalls2.php", params, "getCallsCustom");
        }
         @JavascriptInterface
        public void searchCalls(final String dateFrom,final String dateTo) {
             datefrom = dateFrom + " 00:01";
             dateto = dateTo + " 23:59";
            Globals.mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    LottieAnimRequest animRequest = new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest);
                    animRequest.SetAnim();
            } });

            HashMap<String, String> params = new HashMap<>();
            params.put("action", "getcalls");
            params.put("unlockcode", Globals.unlockcode);
            params.put("agent", Globals.agent);
            params.put("user", Globals.user);
            params.put("pass", Globals.pass);
            params.put("datefrom", datefrom);
            params.put("dateto", dateto);
            params.put("mode",callfilter);
            Http("https://api.dispatch-portal.example/develop/scripts/mobile/getcalls2.php", params, "getCallsFromSearchCustom");
        }
    }



    /**
     * Runs AsyncHttpPost with the parameters; the type string is the same tag that
     * manageAsyncResponsesFrag switches on.
     */
    public void Http(String url, HashMap<String, String> parameters, String type) {
        new AsyncHttpPost(parameters).execute(url,type);
    }

    /**
     * JSONObject.quote yields a double-quoted literal with quotes, backslashes and control
     * characters escaped. U+2028 and U+2029 are escaped as well, because older JavaScript treats
     * them as line breaks inside a string literal, which would break the script.
     */
    private static String jsString(String value) {
        return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * evaluateJavascript exists from KitKat and its result is ignored here; older versions run the
     * script as a javascript: URL.
     */
    private static void runScript(WebView wv, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.evaluateJavascript(script, null);
        } else {
            wv.loadUrl("javascript:" + script);
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView held in the static field; a later onCreateView assigns a new one.
        callsRadevouWv.destroy();
        super.onDestroy();
    }

    // Keeps only the date part and turns "dd-MM-yyyy" into "dd/MM/yyyy"
    private String getUIdate(String indate){
        String outDate;
        // Input with no space is only converted, so "dd-MM-yyyy" becomes "dd/MM/yyyy"; null input
        // throws.
        if(indate.contains(" ")){
            outDate= indate.substring(0,indate.indexOf(' '));
        }else{
            outDate= indate;
        }
        return outDate.replace("-","/");
    }
}
