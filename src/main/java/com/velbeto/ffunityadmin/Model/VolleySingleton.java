package com.velbeto.ffunityadmin.Model;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue. Every screen and row adds its requests here, so its dispatcher
 * threads are started once per application instead of once per request, and no activity is held.
 */
public class VolleySingleton {
    private static RequestQueue requestQueue;
    private static Context owner;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        Context application = context.getApplicationContext();
        // A new application (one per process on a device) gets a new queue; the old one stops.
        if (requestQueue == null || owner != application) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(application);
            owner = application;
        }
        return requestQueue;
    }
}
