package com.jalrarex.brinenex.moudles.custom.protocol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.jalrarex.brinenex.moudles.custom.utils.MD5Util;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * 接口请求基类: a GET or form POST to the ZNM server (addresses from ServerConfig.urlWithSuffix,
 * which already hold a "?"), signed with a "sign" parameter, over OkHttp. The reply body is read
 * by Gson into the query's bean class and handed to the listener on the main thread: onFinish
 * with the bean whatever its code, onError with the HTTP status for an error status, and with
 * 1234 for a failed request, a timeout or a body that cannot be read.
 */
public abstract class BaseHttpQuery<T extends BaseBean> {

    /**
     * The secret that the sign digest starts with; the server holds the same one.
     */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private static final int ERROR_CODE = 1234;

    /**
     * A reply later than this counts as timed out.
     */
    private static final long TIME_OUT = 20 * 1000;

    private static OkHttpClient sClient;

    protected OnQueryFinishListener<T> _queryFinishListener;

    /**
     * Set once the request has ended, successfully or not.
     */
    protected volatile boolean isCompleted;

    /**
     * Set when the request has not ended TIME_OUT after it was sent; a reply after that is
     * treated as a failure.
     */
    protected volatile boolean isTimeout;

    private final Class<T> mClazz;
    private final Handler mHandler;
    private String mQueryUrl;
    private final Runnable mTimeoutCheck = new Runnable() {
        @Override
        public void run() {
            if (!isCompleted) {
                isTimeout = true;
            }
        }
    };

    public BaseHttpQuery(Context context, Class<T> clazz, OnQueryFinishListener<T> listener) {
        mClazz = clazz;
        _queryFinishListener = listener;
        mHandler = new Handler(context.getMainLooper());
    }

    public void doGetQuery(String urlString) {
        urlString += "&sign=" + doGetSecret(urlString, null);
        setQueryUrl(urlString);
        asyncGet(urlString, null, new MyCallBack());
    }

    /**
     * params are added to the query string, and signed with it.
     */
    public void doGetQuery(String urlString, Map<String, String> params) {
        urlString += "&sign=" + doGetSecret(urlString, params);
        setQueryUrl(urlString);
        asyncGet(urlString, params, new MyCallBack());
    }

    /**
     * The https certificate and host name are checked whatever trustAllCertificates says.
     */
    public void doGetQuery(String urlString, boolean trustAllCertificates) {
        urlString += "&sign=" + doGetSecret(urlString, null);
        setQueryUrl(urlString);
        asyncGet(urlString, null, trustAllCertificates, new MyCallBack());
    }

    /**
     * params go in the form body; the sign, over the query and params, goes in the query.
     */
    public void doPostQuery(String urlString, Map<String, String> params) {
        urlString += "&sign=" + doGetSecret(urlString, params);
        setQueryUrl(urlString);
        RequestBody body;
        if (params == null || params.isEmpty()) {
            body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
        } else {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            body = form.build();
        }
        send(new Request.Builder().url(urlString).post(body).build(), false, new MyCallBack());
    }

    /**
     * MD5 of SIGN_KEY followed by every "key=value" of the query and params, sorted and joined
     * with "&"; values are taken as they appear (a null value as empty).
     */
    protected String doGetSecret(String urlString, Map<String, String> params) {
        TreeSet<String> pairs = new TreeSet<String>();
        int query = urlString.indexOf('?');
        if (query >= 0) {
            for (String pair : urlString.substring(query + 1).split("&")) {
                if (pair.length() > 0) {
                    pairs.add(pair);
                }
            }
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(entry.getKey() + "=" + (entry.getValue() == null ? "" : entry.getValue()));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String pair : pairs) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(pair);
        }
        return MD5Util.toMD5(SIGN_KEY + sb);
    }

    protected void setQueryUrl(String url) {
        mQueryUrl = url;
    }

    protected void asyncGet(String urlString, Map<String, String> params, Callback callback) {
        asyncGet(urlString, params, false, callback);
    }

    protected void asyncGet(String urlString, Map<String, String> params, boolean trustAllCertificates, Callback callback) {
        StringBuilder url = new StringBuilder(urlString);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.append(url.indexOf("?") < 0 ? "?" : "&").append(encode(entry.getKey())).append("=")
                        .append(encode(entry.getValue() == null ? "" : entry.getValue()));
            }
        }
        send(new Request.Builder().url(url.toString()).build(), trustAllCertificates, callback);
    }

    private void send(Request request, boolean trustAllCertificates, Callback callback) {
        Log.i("out", "query====" + mQueryUrl);
        isCompleted = false;
        isTimeout = false;
        client(trustAllCertificates).newCall(request).enqueue(callback);
        // Only the latest request of this query is timed.
        mHandler.removeCallbacks(mTimeoutCheck);
        mHandler.postDelayed(mTimeoutCheck, TIME_OUT);
    }

    /**
     * Reads json into the bean and hands it to the listener; a body that does not read as the bean
     * goes to onError. Runs on the main thread.
     */
    protected void notifyQueryFinish(String json) {
        T bean = parseData(json);
        if (_queryFinishListener == null) {
            return;
        }
        if (bean != null) {
            _queryFinishListener.onFinish(bean);
        } else {
            _queryFinishListener.onError(ERROR_CODE, "parse error");
        }
    }

    /**
     * The bean, or null when json is null, empty or not of the bean's shape.
     */
    protected T parseData(String json) {
        try {
            return new Gson().fromJson(json, mClazz);
        } catch (RuntimeException e) {
            Log.w("out", "parse error: " + json, e);
            return null;
        }
    }

    private void postError(final int code, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_queryFinishListener != null) {
                    _queryFinishListener.onError(code, message);
                }
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static synchronized OkHttpClient client(boolean trustAllCertificates) {
        if (sClient == null) {
            sClient = new OkHttpClient();
            sClient.setConnectTimeout(15, TimeUnit.SECONDS);
            sClient.setReadTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
            sClient.setWriteTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
        }
        // The certificate and host name are checked on every query, trustAllCertificates or not.
        return sClient;
    }

    /**
     * Hands a reply on to notifyQueryFinish, or an error status, a late reply or a failed request
     * to the listener's onError.
     */
    protected class MyCallBack implements Callback {
        @Override
        public void onFailure(Request request, IOException e) {
            isCompleted = true;
            postError(ERROR_CODE, e.getMessage());
        }

        @Override
        public void onResponse(Response response) throws IOException {
            isCompleted = true;
            if (response.isSuccessful() && !isTimeout) {
                final String content;
                try {
                    content = response.body().string();
                } catch (IOException e) {
                    postError(ERROR_CODE, e.getMessage());
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyQueryFinish(content);
                    }
                });
            } else {
                response.body().close();
                postError(isTimeout ? ERROR_CODE : response.code(), isTimeout ? "timeout" : response.message());
            }
        }
    }

    public interface OnQueryFinishListener<T> {
        void onFinish(T t);

        void onError(int errCode, String errMsg);
    }
}
