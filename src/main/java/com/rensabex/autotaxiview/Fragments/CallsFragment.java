/*
 * Shows the list of calls in a WebView page and links that page to the server. onCreateView sets
 * up the WebView and computes today from the device clock plus a server offset; when the page
 * finishes loading it picks a date range and posts the first getcalls request. The page calls back
 * through MyJavascriptInterface to refresh, page, search, or request sound or analysis data, and
 * each call starts the loading animation and posts through AsyncHttpPost with a phase. Replies
 * come back through manageAsyncResponsesFrag, which stops the animation and calls a JavaScript
 * function on the page. The WebView and filter fields are static, so every instance shares them.
 */
package com.rensabex.autotaxiview.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallsFragment extends Fragment {
    View view;


    SwipeRefreshLayout mySwipeRefreshLayout;

    /**
     * Static so that instances created elsewhere, such as the one inside AsyncHttpPost, reach the
     * WebView of the most recently created view.
     */
    static WebView callsWv;
    static DateFormat df = new DateFormat();

    static public String taxiIdSearch = "";

    /**
     * Filter state shared by all requests: dates are "dd-MM-yyyy HH:mm", an empty taxiIdSearch
     * means no driver filter, and callfilter is sent as mode by refresh, paging and search.
     */
    static public String datefrom = "";
    static public String dateto = "";
    static public String callfilter = "oles";

    /**
     * Today on the server-adjusted clock, set in onCreateView before the page can finish loading
     * and use them.
     */
    String localDate;
    String localDateTime;


    public CallsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears a driver filter left over from an earlier view, since the field is static.
        taxiIdSearch = "";


        view = inflater.inflate(R.layout.fragment_calls, container, false);


        // Published globally so LottieAnimRequest calls made here and in the POST task act on this
        // layout.
        Globals.loadingRequest = view.findViewById(R.id.loadingRequest);
        Globals.loadingLayout = view.findViewById(R.id.loadingLayout);


        mySwipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        callsWv = view.findViewById(R.id.callsWv);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is on only in debug builds.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }

        callsWv.setWebViewClient(new WebViewClient());
        callsWv.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = callsWv.getSettings();
        callsWv.requestFocusFromTouch();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        callsWv.getSettings().setAppCacheEnabled(false);
        callsWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setBuiltInZoomControls(true);

        // The page sees this bridge as MyJSClient; only its @JavascriptInterface methods can be
        // called.
        callsWv.addJavascriptInterface(new MyJavascriptInterface(this), "MyJSClient");


        SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat formatDateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);

        // The server offset is added to device time; for example, with the device at 10:00 and an
        // offset of 300000 ms, the result is 10:05.
        long millis = System.currentTimeMillis() + MainActivity.millsServer;

        Date date1 = new Date(millis);
        localDate = formatDate.format(date1);
        localDateTime = formatDateTime.format(date1);


        // Replaces the plain client set above; the request is sent from onPageFinished so the page
        // functions called by the reply already exist.
        callsWv.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                callsWv.loadUrl("javascript:document.getElementsByClassName('input100')[0].focus();");

                try {
                    // With no arguments getArguments() is null and this throws, which the catch
                    // below turns into today's range.
                    if (getArguments().getString("Data") != null) {


                        taxiIdSearch = getArguments().getString("Data");


                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());

                        Date dateNow = sdf.parse(localDateTime);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dateNow);
                        // With a taxi id the range starts one day back at the current time; at
                        // 14:30 now, datefrom is 14:30 yesterday and dateto is 23:59 today.
                        cal.add(Calendar.DATE, -1);
                        datefrom = (sdf.format(cal.getTime()));
                        dateto = localDate + " 23:59";
                        Globals.bundle.clear();
                    } else {
                        // Without a taxi id, only today from 00:01 to 23:59.
                        datefrom = localDate + " 00:01";
                        dateto = localDate + " 23:59";
                    }


                } catch (Exception e) {
                    datefrom = localDate + " 00:01";
                    dateto = localDate + " 23:59";
                    e.printStackTrace();
                }


                new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest).SetAnim();
                HashMap<String, String> a = new HashMap<>();

                // This first load sends no mode field, unlike refresh, paging and search.
                a.put("action", "getcalls");
                a.put("unlockcode", Globals.unlockcode);
                a.put("agent", Globals.agent);
                a.put("user", Globals.user);
                a.put("pass", Globals.pass);

                if (!taxiIdSearch.equals("")) {
                    a.put("callsForDriver", taxiIdSearch);
                }

                a.put("datefrom", datefrom);
                a.put("dateto", dateto);

                // The getCalls phase sends the reply to the getCalls case of
                // manageAsyncResponsesFrag.
                Http("https://api.dispatch.example/develop/scripts/mobile/getcalls2.php", a, "getCalls");


                super.onPageFinished(view, url);
            }

        });


        // Lets the page play sound without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // With the debug flag the hosted page loads; otherwise the bundled asset.
        if (Globals.debugging) {
            callsWv.loadUrl("https://webview.example/autotaxi_view/calls.html");

        } else {
            callsWv.loadUrl("file:///android_asset/calls.html");
        }


        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                      @Override
                                                      public void onRefresh() {
                                                          // Reuses the bridge's refresh so a pull sends the
                                                          // same request as the page's own refresh; the
                                                          // spinner is cleared at once because the loading
                                                          // animation shows progress.
                                                          MyJavascriptInterface myJavascriptInterface = new MyJavascriptInterface(CallsFragment.this);
                                                          myJavascriptInterface.refresh();
                                                          mySwipeRefreshLayout.setRefreshing(false);
                                                      }
                                                  }
        );


        return view;
    }


    /**
     * URL first and phase second, matching how AsyncHttpPost reads its params.
     */
    public void Http(String string, HashMap<String, String> a, String phase) {
        AsyncHttpPost task = new AsyncHttpPost(a);

        task.execute(string, phase);
    }

    /**
     * Called by AsyncHttpPost on the UI thread, often on an instance that was never shown; it
     * works because everything it touches is static or global.
     */
    public void manageAsyncResponsesFrag(JSONObject json, String phase) {
        Log.e("manageAsyncResponsesFrag" + phase, "||" + json);
        JSONArray jsonArray;

        try {

            new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest).StopAnim();


            switch (phase) {
                case "getCalls":
                    // fillFilters runs first so the page shows the range and driver behind the
                    // data, with dates cut to "dd/MM/yyyy".
                    callsWv.loadUrl("javascript:fillFilters(" + jsString(getUIdate(datefrom)) + "," + jsString(getUIdate(dateto)) + "," + jsString(taxiIdSearch) + ");");
                    callsWv.loadUrl("javascript:getCalls(" + jsString(String.valueOf(json)) + ");");
                    break;

                case "getCallsFromSearch":
                // Search and refresh replies share the page's getCallsRefresh, while the first
                // load and paging use getCalls.
                case "getCallsRefresh":
                    callsWv.loadUrl("javascript:fillFilters(" + jsString(getUIdate(datefrom)) + "," + jsString(getUIdate(dateto)) + "," + jsString(taxiIdSearch) + ");");
                    callsWv.loadUrl("javascript:getCallsRefresh(" + jsString(String.valueOf(json)) + ");");
                    break;

                case "getSound":
                    jsonArray = new JSONArray();

                    // getString returns the text "null" for a JSON null, which yields an empty
                    // list; a missing sound key throws and is caught below without a page call.
                    if (!json.getString("sound").equals("null")) {
                        // A soundlist takes priority over the single sound; both end up as a JSON
                        // array of strings.
                        if (json.has("soundlist")) {
                            JSONArray a = json.getJSONArray("soundlist");
                            for (int i = 0; i < a.length(); i++) {
                                jsonArray.put(a.getString(i));
                            }
                        } else {
                            jsonArray.put(json.getString("sound"));
                        }

                    }

                    // allowDownloadSound is inserted as raw JavaScript, not quoted.
                    callsWv.loadUrl("javascript:getSound(" + jsString(jsonArray.toString()) + "," + Globals.allowDownloadSound + ");");
                    break;

                case "analysi":
                    callsWv.loadUrl("javascript:showAnalisiData(" + jsString(String.valueOf(json)) + ");");
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Destroys the shared static WebView.
        callsWv.destroy();

        super.onDestroy();

    }

    /**
     * Bridge methods run on a WebView background thread, so each posts the animation start to the
     * UI thread before building its request.
     */
    public class MyJavascriptInterface {
        public MyJavascriptInterface(CallsFragment callsFragment) {
        }

        @JavascriptInterface
        public void callItemClicked(String id) {
            Globals.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest).SetAnim();
                }
            });
            HashMap<String, String> a = new HashMap<>();
            a.put("action", "loadsound");
            a.put("unlockcode", Globals.unlockcode);
            a.put("agent", Globals.agent);
            a.put("user", Globals.user);
            a.put("pass", Globals.pass);
            a.put("id", id);

            Http("https://api.dispatch.example/develop/scripts/mobile/getcalls2.php", a, "getSound");
        }

        @JavascriptInterface
        public void refresh() {
            Globals.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest).SetAnim();
                }
            });

            HashMap<String, String> a = new HashMap<>();
            a.put("action", "getcalls");
            a.put("unlockcode", Globals.unlockcode);
            a.put("agent", Globals.agent);
            a.put("user", Globals.user);
            a.put("pass", Globals.pass);
            if (!taxiIdSearch.equals("")) {
                a.put("callsForDriver", taxiIdSearch);
            }

            // Sends the current static filters, so a refresh repeats the last search or the
            // initial range.
            a.put("datefrom", datefrom);
            a.put("dateto", dateto);

            a.put("mode", callfilter);

            Http("https://api.dispatch.example/develop/scripts/mobile/getcalls2.php", a, "getCallsRefresh");
        }

        @JavascriptInterface
        public void analysi(String id) {
            Globals.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest).SetAnim();
                }
            });

            HashMap<String, String> a = new HashMap<>();

                // Only agent and the call id go to the analysis endpoint, with no login fields.
                a.put("agent",Globals.agent);
                a.put("idtrans",id);

                Http("https://webview.example/autotaxi_view/api/analisi_call.php", a, "analysi");

        }

        @JavascriptInterface
        public void nextCalls(String index1, String index2) {
            Globals.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest).SetAnim();
                }
            });

            HashMap<String, String> a = new HashMap<>();
            a.put("action", "getcalls");
            a.put("unlockcode", Globals.unlockcode);
            a.put("agent", Globals.agent);
            a.put("user", Globals.user);
            a.put("pass", Globals.pass);
            if (!taxiIdSearch.equals("")) {
                a.put("callsForDriver", taxiIdSearch);
            }

            a.put("datefrom", datefrom);
            a.put("dateto", dateto);

            a.put("index1", index1);
            a.put("index2", index2);

            a.put("mode", callfilter);

            Http("https://api.dispatch.example/develop/scripts/mobile/getcalls2.php", a, "getCalls");
        }

        @JavascriptInterface
        public void searchCalls(String dateFrom, String dateTo, String taxiId, String mode) {

            // The new filters are stored before the request so later refresh and paging reuse
            // them; a dateFrom of "dd-MM-yyyy" becomes "dd-MM-yyyy 00:01".
            callfilter = mode;
            datefrom = dateFrom + " 00:01";
            dateto = dateTo + " 23:59";
            taxiIdSearch = taxiId;
            Globals.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest).SetAnim();
                }
            });


            HashMap<String, String> a = new HashMap<>();
            a.put("action", "getcalls");
            a.put("unlockcode", Globals.unlockcode);
            a.put("agent", Globals.agent);
            a.put("user", Globals.user);
            a.put("pass", Globals.pass);
            a.put("datefrom", datefrom);
            a.put("dateto", dateto);

            // Tests the raw taxiId argument, which was just copied into taxiIdSearch.
            if (!Objects.equals(taxiId, "")) {
                a.put("callsForDriver", taxiIdSearch);
            }

            a.put("mode", callfilter);

            Http("https://api.dispatch.example/develop/scripts/mobile/getcalls2.php", a, "getCallsFromSearch");


        }

    }

    // Turns a value into a JavaScript string literal for use in a javascript: URL
    private static String jsString(String value) {
        // quote escapes quotes, backslashes and control characters; % is escaped so URL decoding
        // of the javascript: link cannot change the text, and U+2028/U+2029 because older
        // JavaScript treats them as line breaks inside string literals.
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    // Drops the time part and turns "dd-MM-yyyy" into "dd/MM/yyyy" for the page filters
    private String getUIdate(String date) {

        String dateString = date;
        // Input with no space keeps all its text, and only the hyphens are swapped.
        if (date.contains(" "))
            dateString = date.substring(0, date.indexOf(' '));
        dateString = dateString.replace("-", "/");

        return dateString;
    }


}
