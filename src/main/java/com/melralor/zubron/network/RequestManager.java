/*
 * Keeps one Volley RequestQueue per process behind a lazily created singleton, so every request
 * shares one queue.
 */
package com.melralor.zubron.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestManager instance;
    private static Context context;
    private RequestQueue requestQueue;

    /**
     * Only the first caller's Context is used; the Context given in later calls is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    private RequestManager(Context context) {
        // Keeps the application context, so the long-lived singleton holds no Activity.
        RequestManager.context = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
