/*
 * Shows the page at Globals.customUrl in a WebView with JavaScript and DOM storage on and caching
 * off. After each page load it tries to focus the first element with class input100, and it
 * exposes no Java interface to the page.
 */
package com.rensabex.autotaxiview.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.rensabex.autotaxiview.R;
import com.rensabex.autotaxiview.Utils.Globals;

public class CustomWebview extends Fragment {

    /**
     * Created in each onCreateView; unlike the other two fragments, this field is not static.
     */
    WebView customWv;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_custom_wv, container, false);
        customWv = view.findViewById(R.id.webview);

        customWv.setWebViewClient(new WebViewClient());
        customWv.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = customWv.getSettings();
        customWv.requestFocusFromTouch();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        customWv.getSettings().setAppCacheEnabled(false);
        customWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(true);

        //--- Wiewer load
        customWv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // If the page has no input100 element, the script fails inside the page and the
                // load goes on as normal.
                customWv.loadUrl("javascript:document.getElementsByClassName('input100')[0].focus();");
                super.onPageFinished(view, url);
            }
        });
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // The URL is read when the view is created, so a later change to Globals.customUrl only
        // shows once the view is created again.
        customWv.loadUrl(Globals.customUrl);




        return view;
    }


}
