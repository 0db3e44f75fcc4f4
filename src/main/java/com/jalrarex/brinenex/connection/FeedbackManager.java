/*
 * Asks the server to add a place, given its name and city, and reports the server's verdict to an
 * optional callback.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class FeedbackManager extends ConnectionManager {

    /**
     * The RequestHandle from get is returned so the caller can keep hold of the running request.
     */
    public static RequestHandle postFeedback(Context context, String poiName, String city, final HttpResponseHandler<JSONObject> responseHandler) {
        final RequestParams params = new RequestParams();
        // auth_token is sent only when getUser_2 returns a user; otherwise the request carries
        // just the name and city.
        if (BrinenexApplication.getUser_2() != null) {
            params.put("auth_token", BrinenexApplication.getUser_2().auth_token);
        }
        params.put("name", poiName);
        params.put("city", city);
        return get(context, "/pois/submit_request", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply counts as success only when its status field is exactly "ok". Any other
                // status goes to onFailure with an IllegalStateException. A null responseHandler
                // makes both callbacks do nothing.
                if ("ok".equals(response.optString("status")) && responseHandler != null) {
                    responseHandler.onSuccess(statusCode, response);
                } else if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, new IllegalStateException("返回数据错误!"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }
        });
    }
}
