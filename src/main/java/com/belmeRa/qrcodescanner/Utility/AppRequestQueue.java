package com.belmeRa.qrcodescanner.Utility;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue that every screen sends its requests through, so that its
 * dispatcher threads start once for the app and not again for each request.
 */
public class AppRequestQueue {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue get(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
