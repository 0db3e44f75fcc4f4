/*
 * Holds the shared AsyncHttpClient used by the connection classes here, and the static helpers
 * that send GET and POST requests with it. The static block configures the client once, when this
 * class or a subclass is first used: its own thread pool, a 20-second timeout and the user agent
 * from Config. The helpers turn relative paths into full URLs on HttpClient.HOST_URL and hand the
 * result to the caller's response handler; cancel stops requests by context or by handle.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.util.Config;
import com.jalrarex.brinenex.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class ConnectionManager {

    public static final String HTTP_SECRET = "YOUR_HTTP_SECRET";
    public static AsyncHttpClient mClient = new AsyncHttpClient();

    private static final int CORE_POOL_SIZE = 3; // 核心池大小
    private static final int MAXIMUM_POOL_SIZE = 10; // 最大线程池
    private static final int KEEP_ALIVE = 5; // 生存时间
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    private static class AsyncTaskThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Http Thread #" + count.getAndIncrement());
        }
    }

    static {
        // Up to 3 threads run requests and further requests wait in a queue of 50. Only when that
        // queue is full does the pool grow toward 10 threads, and idle threads above 3 exit after
        // 5 seconds.
        BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(50);
        AsyncTaskThreadFactory sThreadFactory = new AsyncTaskThreadFactory();
        // Requests that overflow the queue run on a thread of their own
        ThreadPoolExecutor mOurExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TIME_UNIT, sPoolWorkQueue,sThreadFactory,
                new RejectedExecutionHandler() {

                    @Override
                    public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor) {
                        // A rejected request (10 threads busy and 50 queued) gets a new thread
                        // from the same factory. That thread is not owned by the pool, so it is
                        // not limited by MAXIMUM_POOL_SIZE, and it continues the Http Thread
                        // numbering.
                        executor.getThreadFactory().newThread(r).start();
                    }
                });
        mClient.setThreadPool(mOurExecutor);
        mClient.setTimeout(20000);
        mClient.setUserAgent(Config.getUserAgent());
    }

    /**
     * Sends a JSON body; unlike the other helpers, url is used exactly as given with no host
     * prefix. If the charset is rejected, the entity stays null and null is passed to the client.
     */
    public static RequestHandle post(Context context, String url, String jsonEntity, JsonHttpResponseHandler handler) {
        Logger.d("Post_request_url", url);
        Logger.d("jsonEntity", jsonEntity);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonEntity, "UTF-8");
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return mClient.post(context, url, entity, "application/json", handler);
    }

    public static RequestHandle post(Context context, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        Logger.d("Post_request_url", HttpClient.HOST_URL + url);
        // Any url starting with http, including https, is used as is; others get the host
        // prepended, so /a.json becomes HOST_URL plus /a.json. The log line always shows the
        // prefixed form.
        if (!url.startsWith("http")) {
            url = HttpClient.HOST_URL + url;
        }

        return mClient.post(context, url, params, responseHandler);
    }

    public static RequestHandle post(Context context, String url, RequestParams params, TextHttpResponseHandler responseHandler) {
        Logger.d("Post_request_url", HttpClient.HOST_URL + url);
        if (!url.startsWith("http")) {
            url = HttpClient.HOST_URL + url;
        }

        return mClient.post(context, url, params, responseHandler);
    }

    public static RequestHandle get(Context context, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        Logger.d("Get_request", "url:" + HttpClient.HOST_URL + url);
        if (!url.startsWith("http")) {
            url = HttpClient.HOST_URL + url;
        }
        return mClient.get(context, url, params, responseHandler);
    }

    public static RequestHandle get(Context context, String url, RequestParams params, TextHttpResponseHandler responseHandler) {
        Logger.d("Get_request", "url:" + HttpClient.HOST_URL + url);
        if (!url.startsWith("http")) {
            url = HttpClient.HOST_URL + url;
        }
        return mClient.get(context, url, params, responseHandler);
    }

    public static void cancel(Context context) {
        // The true argument lets running requests tied to this context be interrupted.
        mClient.cancelRequests(context, true);
    }

    public static void cancel(RequestHandle requestHandle) {
        if (requestHandle != null) {
            // Cancelling runs on a new thread so the caller does not wait for it; a null handle
            // does nothing.
            new ThreadForCancelRequest(requestHandle).start();
        }
    }

    private static class ThreadForCancelRequest extends Thread {

        private final RequestHandle mRequestHandle;

        private ThreadForCancelRequest(RequestHandle requestHandle) {
            mRequestHandle = requestHandle;
        }

        @Override
        public void run() {
            if (mRequestHandle != null) {
                mRequestHandle.cancel(true);
            }
        }
    }
}
