/*
 * Sends JSON bodies as asynchronous HTTP POSTs through one lazily built OkHttp client shared by
 * all calls. post builds the request and enqueues it, so the result arrives on an OkHttp
 * background thread through the given callback or a default one.
 */
package com.brinenex.chatuikit.net;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Posts JSON to the chat server's HTTP API in the background.
 */
public class OKHttpHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client;

    /**
     * Synchronized so that concurrent first calls build a single client; both timeouts are 20
     * seconds.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(20, TimeUnit.SECONDS);
            client.setReadTimeout(20, TimeUnit.SECONDS);
        }
        return client;
    }

    /**
     * The callback may be null when the caller does not need the answer.
     */
    public static void post(String url, String jsonString, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, jsonString))
                .build();
        // The default callback ignores failures and closes the response body so the connection is
        // released.
        getClient().newCall(request).enqueue(callback != null ? callback : new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
            }
        });
    }
}
