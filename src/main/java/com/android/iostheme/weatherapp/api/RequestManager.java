/*
 * getInstance is synchronized, so concurrent first calls still create a single queue, and the
 * context passed on later calls is ignored. The queue starts in the constructor, so requests added
 * through addToRequestQueue run at once on Volley's threads. Responses are cached in a volley
 * folder under the application's cache directory.
 */
package com.android.iostheme.weatherapp.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * One Volley queue for the whole app, made from the application context on first use. Built by
 * hand over HttpURLConnection: Volley.newRequestQueue also links the legacy Apache HTTP client,
 * which recent Android (and Robolectric's) no longer carries.
 */
public class RequestManager {
    private static RequestManager sInstance;
    private final RequestQueue mRequestQueue;

    private RequestManager(Context context) {
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // Without start the queue would accept requests but never dispatch them.
        mRequestQueue.start();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestManager(context);
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
