/*
 * Builds one Volley RequestQueue the first time getInstance is called, and hands every request
 * passed to addToRequestQueue to that same queue.
 */
package com.rensabex.autotaxiview.AsyncRequest;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one RequestQueue of the app.
 */
public class MySigleton {

    private static MySigleton mInstance;
    private final RequestQueue requestQueue;

    private MySigleton(Context context) {
        // The application context is used, so the queue does not keep a reference to whatever
        // Activity first asked for the instance.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The method is synchronized so that two threads calling it at once cannot each build a queue.
     * The context only matters on the first call and is ignored after that.
     */
    public static synchronized MySigleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySigleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
