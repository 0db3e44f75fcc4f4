/*
 * Signs GET requests and backs them with an ACache disk cache keyed by the MD5 of the URL after
 * replaceUrl strips its per-request parameters. doGetQuery appends the signature and stores the
 * signed URL in a field. When offline, or for place-type paths, it posts a cached string to the
 * main thread if one exists; otherwise it calls asyncGet with MyCallBack. MyCallBack stores
 * successful bodies with a lifetime chosen by path. On failure, a non-success status or a timeout,
 * it falls back to the cache or reports error 1234. The callbacks rebuild the key from the shared
 * urlString field, so a second doGetQuery on the same instance before the response arrives changes
 * which entry the callback reads.
 */
package com.jalrarex.brinenex.moudles.custom.protocol;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.custom.utils.ACache;
import com.jalrarex.brinenex.moudles.custom.utils.MD5Util;
import com.jalrarex.common.utils.NetUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 带本地缓存的接口请求, 缓存键为去掉易变参数后的地址的 MD5
 */
public class ZnmCachedHttpQuery<T extends BaseBean> extends ZnmHttpQuery<T> {

    /**
     * Bound to the main looper, so notifyQueryFinish and listener errors always run on the UI
     * thread, even when called from the network callbacks.
     */
    protected Handler mainHandler;
    /**
     * Obtained from the application context, not the constructor's context, so every instance
     * shares the same store.
     */
    private ACache mCache;
    /**
     * The signed URL of the latest doGetQuery. Every cache lookup and store re-derives its key
     * from this value.
     */
    private String urlString;
    private String cacheKey;
    private Context context;

    public ZnmCachedHttpQuery(Context context, Class<T> clazz, OnQueryFinishListener<T> listener) {
        super(context, clazz, listener);
        mainHandler = new Handler(context.getMainLooper());
        mCache = ACache.get(BrinenexApplication.getContext());
        this.context = context;
    }

    /**
     * Never reads the cache. It returns true for any URL whose stripped form contains
     * "custom/TripPlaceCity", whether or not an entry is stored.
     */
    public boolean isCacheExist(String urlString) {
        String replaceUrl = replaceUrl(urlString + "&sign=" + doGetSecret(urlString, null));
        if(replaceUrl.contains("custom/TripPlaceCity"))
            return true;
        return false;
    }

    /**
     * The signature is computed over the unsigned URL, and only then appended as "&sign=".
     */
    @Override
    public void doGetQuery(String urlString) {
        // 组装参数
        // 增加签名
        urlString += "&sign=" + doGetSecret(urlString, null);
        setQueryUrl(urlString);
        this.urlString = urlString;

        // 未连接 判断缓存是否有数据 有则返回数据 无则 接口
        if (!NetUtil.detect(BrinenexApplication.getContext()) && !TextUtils.isEmpty(mCache.getAsString(MD5Util.toMD5(replaceUrl(this.urlString))))) {
            // Offline with a non-empty cached entry, so the cached string is posted. Offline with
            // no entry falls through to the else branch and may still call asyncGet, whose failure
            // then reaches onFailure.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyQueryFinish(mCache.getAsString(MD5Util.toMD5(replaceUrl(ZnmCachedHttpQuery.this.urlString))));
                }
            });
        }
        // 已连接, 地点类接口有缓存时直接返回缓存, 否则请求接口
        else {
            // Place-type paths are served from cache even when online. contains is case-sensitive,
            // so "tripplace?" and "custom/TripPlace?user_id" match different paths.
            boolean isAddCache = replaceUrl(this.urlString).contains("tripplace?") || replaceUrl(this.urlString).contains("TripPlaceCity?") || replaceUrl(this.urlString).contains("custom/recommendplace")
                    || replaceUrl(this.urlString).contains("custom/TripPlace?user_id");
            if (isAddCache && !TextUtils.isEmpty(mCache.getAsString(MD5Util.toMD5(replaceUrl(this.urlString))))) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyQueryFinish(mCache.getAsString(MD5Util.toMD5(replaceUrl(ZnmCachedHttpQuery.this.urlString))));
                    }
                });
            } else {
                // Sends the signed local urlString, which equals the field set above.
                asyncGet(urlString, null, new MyCallBack());
            }
        }
    }

    /**
     * Same flow as the single-argument overload, with trustAllCertificates passed through to
     * asyncGet. Its place-path check matches "custom/TripPlaceCity" without requiring '?', and it
     * has no "custom/TripPlace?user_id" case, so that path goes to the network here.
     */
    @Override
    public void doGetQuery(String urlString, boolean trustAllCertificates) {
        // 组装参数
        // 增加签名
        urlString += "&sign=" + doGetSecret(urlString, null);
        setQueryUrl(urlString);
        this.urlString = urlString;

        // 未连接 判断缓存是否有数据 有则返回数据 无则 接口
        if (!NetUtil.detect(BrinenexApplication.getContext()) && !TextUtils.isEmpty(mCache.getAsString(MD5Util.toMD5(replaceUrl(this.urlString))))) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyQueryFinish(mCache.getAsString(MD5Util.toMD5(replaceUrl(ZnmCachedHttpQuery.this.urlString))));
                }
            });
        }
        // 已连接, 地点类接口有缓存时直接返回缓存, 否则请求接口
        else {
            boolean isAddCache = replaceUrl(this.urlString).contains("tripplace?") || replaceUrl(this.urlString).contains("custom/TripPlaceCity")
                    || replaceUrl(urlString).contains("custom/recommendplace");
            if (isAddCache && !TextUtils.isEmpty(mCache.getAsString(MD5Util.toMD5(replaceUrl(this.urlString))))) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyQueryFinish(mCache.getAsString(MD5Util.toMD5(replaceUrl(ZnmCachedHttpQuery.this.urlString))));
                    }
                });
            } else {
                asyncGet(urlString, null, trustAllCertificates, new MyCallBack());
            }
        }
    }

    /**
     * Each lazy pattern removes a parameter from "&name=" up to the next '&' and leaves a single
     * '&'. A parameter that comes last, or follows '?', is kept. For example,
     * "&carrier=X&network=wifi&res=R" becomes "&carrier=X&res=R" after the first replacement, and
     * "&res=R" after the second.
     */
    public String replaceUrl(String url) {
        String newUrl = url.replaceAll("&network=.*?&", "&");
        newUrl = newUrl.replaceAll("&carrier=.*?&", "&");
        newUrl = newUrl.replaceAll("&sign=.*?&", "&");
        newUrl = newUrl.replaceAll("&sysver=.*?&", "&");
        newUrl = newUrl.replaceAll("&appver=.*?&", "&");
        return newUrl;
    }

    /**
     * Strips the same parameters, then uses a greedy ".*" for order_id, which runs to the last '&'
     * in the URL. So "&order_id=12&a=1&b=2" becomes "&order_id=0&b=2".
     */
    String replaceOrderID(String url) {
        String newUrl = url.replaceAll("&network=.*?&", "&");
        newUrl = newUrl.replaceAll("&carrier=.*?&", "&");
        newUrl = newUrl.replaceAll("&sign=.*?&", "&");
        newUrl = newUrl.replaceAll("&sysver=.*?&", "&");
        newUrl = newUrl.replaceAll("&appver=.*?&", "&");

        newUrl = newUrl.replaceAll("&order_id=.*&", "&order_id=0&");
        return newUrl;
    }

    /**
     * 365 * 24 * 60 * 60 = 31,536,000 seconds, one year. The key is used as given, so callers must
     * hash it themselves.
     */
    public void saveCacheValue(String hashKey, String value) {//保存缓存
        mCache.put(hashKey, value, 365 * 24 * 60 * 60);
        Log.i("out", "###### saveCache==" + hashKey + "  value=" + value);
    }

    /**
     * parseData here runs only to build the log line; the raw cached string is what gets returned.
     */
    public String getCacheValue(String hashKey) {
        Log.i("out", "###### getCache==" + hashKey + "  value=" + mCache.getAsString(hashKey) + " result=" + parseData(mCache.getAsString(hashKey)));
        return mCache.getAsString(hashKey);
    }

    /**
     * Extends the base callback and sets its isCompleted flag while holding this callback's own
     * lock.
     */
    private class MyCallBack extends com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery.MyCallBack {
        @Override
        public void onFailure(Request request, final IOException e) {
            synchronized (this) {
                isCompleted = true;
                if (!TextUtils.isEmpty(mCache.getAsString(MD5Util.toMD5(replaceUrl(ZnmCachedHttpQuery.this.urlString))))) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyQueryFinish(mCache.getAsString(MD5Util.toMD5(replaceUrl(ZnmCachedHttpQuery.this.urlString))));
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (_queryFinishListener != null) {
                                _queryFinishListener.onError(1234, e.getMessage());
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onResponse(Response response) throws IOException {

            synchronized (this) {
                isCompleted = true;
                // Both a success status and isTimeout being false are required. A late successful
                // response is handled as a failure below.
                if (response.isSuccessful() && !isTimeout) {

                    final String content;
                    try {
                        content = response.body().string();
                    } catch (IOException e) {
                        // A failed body read goes through the same cache-or-error path as a
                        // transport failure, and the return keeps content from being used
                        // unassigned.
                        onFailure(response.request(), e);
                        return;
                    }
                    // A "Parse error" body does not overwrite an existing cached copy; the cache
                    // is served instead. Without a cached copy, the body is delivered but not stored.
                    if (content.contains("Parse error") && !TextUtils.isEmpty(mCache.getAsString(MD5Util.toMD5(replaceUrl(ZnmCachedHttpQuery.this.urlString))))) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyQueryFinish(mCache.getAsString(MD5Util.toMD5(replaceUrl(ZnmCachedHttpQuery.this.urlString))));
                            }
                        });
                    } else {

                        if (content.contains("Parse error")) {
                            // A parse-error body is delivered but not stored.
                        } else if (replaceUrl(urlString).contains("route?route_hash") || replaceUrl(urlString).contains("daliysByRoute")) {
                            mCache.put(MD5Util.toMD5(replaceUrl(urlString)), content, 365 * 24 * 60 * 60);
                            mCache.put(MD5Util.toMD5(replaceOrderID(urlString)), content, 365 * 24 * 60 * 60);
                        } else if (replaceUrl(urlString).contains("tripapi/downloadRoute")) {
                            // Stored under the key of the same URL with "downloadRoute" renamed to
                            // "route", so a later matching "route" request reads the downloaded
                            // content from cache.
                            mCache.put(MD5Util.toMD5(replaceUrl(urlString).replace("downloadRoute", "route")), content,
                                    365 * 24 * 60 * 60);
                        } else if (replaceUrl(urlString).contains("custom/recommendplace") || replaceUrl(urlString).contains("custom/TripPlaceCity")) { // 缓存1天
                            // 24 * 60 * 60 = 86,400 seconds, so place lists expire after one day.
                            mCache.put(MD5Util.toMD5(replaceUrl(urlString)), content, 24 * 60 * 60);
                        } else {// 缓存2年
                            // 2 * 365 * 24 * 60 * 60 = 63,072,000 seconds, which still fits in an
                            // int.
                            mCache.put(MD5Util.toMD5(replaceUrl(urlString)), content, 2 * 365 * 24 * 60 * 60);
                        }
                        // Fresh content is delivered whether or not it was stored, including
                        // parse-error bodies when no cached copy exists.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyQueryFinish(content);
                            }
                        });
                    }

                } else {
                    // Closes the unread body, then falls back to the cache the same way onFailure
                    // does, with a fixed error message when there is nothing cached.
                    response.body().close();
                    if (!TextUtils.isEmpty(mCache.getAsString(MD5Util.toMD5(replaceUrl(ZnmCachedHttpQuery.this.urlString))))) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyQueryFinish(mCache.getAsString(MD5Util.toMD5(replaceUrl(ZnmCachedHttpQuery.this.urlString))));
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (_queryFinishListener != null) {
                                    _queryFinishListener.onError(1234, "request failure or timeout, and cache is null");
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
