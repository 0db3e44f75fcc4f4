package com.brinenex.chatuikit;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point for image loading in the chat kit (what Glide's annotation processor would
 * generate for the kit's module).
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
