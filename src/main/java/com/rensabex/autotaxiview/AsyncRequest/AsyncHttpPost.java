/*
 * Sends a UTF-8 form POST in the background and routes the JSON reply to a screen chosen by a
 * phase string. The caller passes the URL and the phase as the two execute arguments.
 * doInBackground stores the phase, turns the constructor's map into form fields and returns the
 * body only on status 200, otherwise an empty string. onPostExecute first gives the raw text to an
 * optional listener, then parses it and dispatches by phase to one of three fragment objects built
 * with this task; text that is not JSON instead stops the loading animation.
 */
package com.rensabex.autotaxiview.AsyncRequest;

import android.os.AsyncTask;

import com.rensabex.autotaxiview.Fragments.CallsFragment;
import com.rensabex.autotaxiview.Fragments.CustomRadevouWebview;
import com.rensabex.autotaxiview.Fragments.SettingFragment;
import com.rensabex.autotaxiview.Utils.Globals;
import com.rensabex.autotaxiview.Utils.LottieAnimRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpPost extends AsyncTask<String, String, String> {

    /**
     * Set once by the constructor; each entry becomes one form field.
     */
    private HashMap<String, String> mData = null;// post data
    private Listener mListener;
    /**
     * Copied from the second execute argument in doInBackground and read in onPostExecute;
     * AsyncTask runs these in that order, so the write comes before the read.
     */
    String phase = "";

    /**
     * CallsFragment's handler works only through its static WebView and filter fields, so this new
     * instance still updates the calls page shown.
     */
    CallsFragment callsFragment = new CallsFragment();
    SettingFragment settingFragment = new SettingFragment();
    CustomRadevouWebview customRadevouWebview = new CustomRadevouWebview();


    /**
     * constructor
     */
    public AsyncHttpPost(HashMap<String, String> data) {
        mData = data;
    }


    /**
     * 外部向けのリスナーの設定
     */
    public void setListener(Listener l) {
        mListener = l;
    }

    /**
     * background
     */
    @Override
    protected String doInBackground(String... params) {
        // params[0] is the URL and params[1] the phase; fewer than two arguments throws here
        // before any request is made.
        phase = params[1];
        String str = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(params[0]);

        try {
            // set post data
            ArrayList<NameValuePair> postData = new ArrayList<>();
            for (String s : mData.keySet()) {
                postData.add(new BasicNameValuePair(s, mData.get(s)));
            }

            httpPost.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));

            // post
            HttpResponse response = httpClient.execute(httpPost);

            // if 200
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // get to byte array
                byte[] result = EntityUtils.toByteArray(response.getEntity());
                // to string
                str = new String(result, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // Any other failure, such as a network error, also leaves str empty.
            e.printStackTrace();
        } catch (Exception e) {

        }
        // Runs after success and after either catch, so the client's connections are released in
        // each of these cases.
        httpClient.getConnectionManager().shutdown();

        return str;
    }

    /**
     * post execution
     */
    @Override
    protected void onPostExecute(String result) {
        // The listener gets the raw text even when it is empty or not JSON.
        if (mListener != null) {
            mListener.onResult(result);
        }
        JSONObject json = null;
        try {
            // An empty result from a failed or non-200 request throws here, so no fragment is
            // called.
            json = new JSONObject(result);

            // Phases ending in Custom go to the custom web view, the plain call phases to the
            // calls screen and send_support_message to settings; any other phase is parsed and
            // then dropped.
            switch (phase) {
                case "getCallsCustom":
                case "getSoundCustom":
                case "getCallsRefreshCustom":
                case "getCallsFromSearchCustom":
                    customRadevouWebview.manageAsyncResponsesFrag(json, phase);

                    break;
                case "getCalls":
                case "getSound":
                case "getCallsRefresh":
                case "analysi":
                case "getCallsFromSearch":
                    callsFragment.manageAsyncResponsesFrag(json, phase);

                    break;

                case "send_support_message":
                    settingFragment.manageAsyncResponsesFrag(json, phase);

                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            // onPostExecute is already on the UI thread, so runOnUiThread runs this stop at once.
            Globals.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LottieAnimRequest lottieAnimRequest = new LottieAnimRequest(Globals.loadingLayout, Globals.loadingRequest);
                    lottieAnimRequest.StopAnim();
                }
            });

            e.printStackTrace();
        }

    }

    /**
     * リスナーインタフェース(外部利用向け)
     */
    public interface Listener {
        void onResult(String result);
    }
}
