/*
 * Process-wide static store for weather data keyed by city and for one blurred bitmap, with
 * callbacks waiting for it. blurWeatherBitmap replaces the bitmap and posts a message to a
 * main-thread handler, which hands it to every waiting callback and empties the queue;
 * getBluredBitmap answers at once when a bitmap exists.
 */
package com.jalrarex.brinenex.app;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalrarex.brinenex.model.VO.WeatherVO;
import com.jalrarex.brinenex.util.Blur;
import com.jalrarex.brinenex.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherCache {
    private static final String tag = "WeatherCache";
    private static final Map<String, WeatherVO> mWeatherCache = new HashMap<String, WeatherVO>();
    private static final List<OnBitmapBluredCallback> mCallbacks = new ArrayList<OnBitmapBluredCallback>();

    private static Bitmap mBluredBitmap;
    /**
     * Bound to the main looper, so queued callbacks run on the main thread whichever thread did
     * the blur.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.d(tag, "handleMessage");
            for (OnBitmapBluredCallback callback : mCallbacks) {
                if (callback != null) {
                    callback.onBlured(mBluredBitmap);
                }
            }
            mCallbacks.clear();
        }
    };

    public interface OnBitmapBluredCallback {
        void onBlured(Bitmap bitmap);
    }

    public static void put(String city, WeatherVO weather) {
        mWeatherCache.put(city, weather);
    }

    public static WeatherVO get(String city) {
        return mWeatherCache.get(city);
    }

    public static boolean has(String city) {
        return mWeatherCache.containsKey(city);
    }

    public static void clearWeatherInfo() {
        mWeatherCache.clear();
    }

    public static void blurWeatherBitmap(Bitmap bitmap, boolean light) {
        if (bitmap == null) {
            return;
        }
        // The old bitmap is recycled first; if blurring throws, no message is sent and queued
        // callbacks keep waiting for a later successful blur.
        clearBluredBitmap();
        try {
            mBluredBitmap = Blur.getInstance().blurWithRenderScript(bitmap, light);
            mHandler.sendEmptyMessage(1);
        } catch (Throwable t) {
        }
    }

    public static void getBluredBitmap(OnBitmapBluredCallback callback) {
        Logger.d(tag, "getBluredBitmap");
        if (mBluredBitmap != null && callback != null) {
            callback.onBlured(mBluredBitmap);
        } else if (callback != null) {
            mCallbacks.add(callback);
        }
    }

    public static void clearBluredBitmap() {
        Logger.d(tag, "clearBluredBitmap");
        // Any bitmap handed to earlier callbacks is recycled here, so they must not keep drawing
        // it; nulling the field makes later requests queue instead of receiving a recycled bitmap.
        if (mBluredBitmap != null && !mBluredBitmap.isRecycled()) {
            mBluredBitmap.recycle();
            System.gc();
        }
        mBluredBitmap = null;
    }

    public static void clearAll() {
        Logger.d(tag, "clearAll");
        clearBluredBitmap();
        clearWeatherInfo();
    }
}
