/*
 * Keeps one 60-second countdown per key in a single shared instance, ticking on the main thread.
 * startCountDown stores the end time and phone, then posts a ticker that reports the remaining
 * time to whatever callback is registered for the key and reposts itself every second until the
 * time runs out. Callbacks can be attached or removed at any moment without touching the
 * countdown, so a screen can leave, come back and pick up the remaining time.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码的重发倒计时, 每个手机号一个 (60 秒). 回调每秒一次, 给出剩余毫秒, 结束时给 0.
 */
public class CountDownTimerUtils {

    public static final long COUNT_DOWN_MILLIS = 60 * 1000;
    private static final long INTERVAL_MILLIS = 1000;

    private static CountDownTimerUtils instance;

    /**
     * Ticks run on the main looper, so callbacks may update views; the maps have no locking, so
     * they should be used from the main thread as well.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * key 对应的结束时刻.
     */
    private final Map<String, Long> endTimes = new HashMap<>();
    /**
     * Phone number each countdown was started for, handed back in every callback.
     */
    private final Map<String, String> phones = new HashMap<>();
    private final Map<String, OnCountDownCallBack> callBacks = new HashMap<>();
    /**
     * The posted Runnable per key, kept so stop can cancel it.
     */
    private final Map<String, Runnable> tickers = new HashMap<>();

    public interface OnCountDownCallBack {
        void onCountDownCallBack(long remainMillis, String phone);
    }

    public static synchronized CountDownTimerUtils getInstance() {
        if (instance == null) {
            instance = new CountDownTimerUtils();
        }
        return instance;
    }

    /**
     * 开始 key 的倒计时; 已在计时的会重新开始.
     */
    public void startCountDown(final String key, String phone) {
        // Cancels any running ticker first, so restarting a key never leaves two tickers
        // reporting.
        stop(key);
        endTimes.put(key, System.currentTimeMillis() + COUNT_DOWN_MILLIS);
        phones.put(key, phone);
        Runnable ticker = new Runnable() {
            @Override
            public void run() {
                long remain = getRemain(key);
                OnCountDownCallBack callBack = callBacks.get(key);
                if (callBack != null) {
                    callBack.onCountDownCallBack(remain, phones.get(key));
                }
                // The remainder comes from the stored end time rather than a tick count, so a late
                // tick still reports the true value; the last callback carries 0 just before stop
                // clears the key.
                if (remain > 0) {
                    handler.postDelayed(this, INTERVAL_MILLIS);
                } else {
                    stop(key);
                }
            }
        };
        tickers.put(key, ticker);
        // Posted with no delay, so the first callback comes on the next main-loop pass with about
        // 60000 ms left.
        handler.post(ticker);
    }

    /**
     * 登记 key 的回调; 正在计时则立即回调一次当前剩余时间.
     */
    public void setOnCountDownCallBack(String key, OnCountDownCallBack callBack) {
        callBacks.put(key, callBack);
        // A callback registered after the time ran out gets no immediate call.
        if (callBack != null && !isOver(key)) {
            callBack.onCountDownCallBack(getRemain(key), phones.get(key));
        }
    }

    public boolean isOver(String key) {
        return getRemain(key) <= 0;
    }

    /**
     * 只去掉回调, 计时照常进行.
     */
    public void removeCallBack(String key) {
        callBacks.remove(key);
    }

    private long getRemain(String key) {
        Long end = endTimes.get(key);
        if (end == null) {
            return 0;
        }
        // Clamped at 0, so a key whose end has passed reads the same as one that never started.
        return Math.max(0, end - System.currentTimeMillis());
    }

    private void stop(String key) {
        Runnable ticker = tickers.remove(key);
        if (ticker != null) {
            handler.removeCallbacks(ticker);
        }
        // Callbacks and phones are left in place, so a callback registered for a key is reused by
        // the next startCountDown for that key.
        endTimes.remove(key);
    }
}
