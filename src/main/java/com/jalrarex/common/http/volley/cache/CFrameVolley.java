package com.jalrarex.common.http.volley.cache;

import com.android.volley.RequestQueue;
import com.jalrarex.common.base.BaseApplication;

/**
 * Frees what the app's Volley queue (BaseApplication caches "RequestQueue") holds in its response
 * cache, when memory runs low.
 */
public class CFrameVolley {

    public static void free() {
        BaseApplication app = BaseApplication.app;
        Object queue = app == null || app.caches == null ? null : app.caches.get("RequestQueue");
        if (queue instanceof RequestQueue) {
            ((RequestQueue) queue).getCache().clear();
        }
    }
}
