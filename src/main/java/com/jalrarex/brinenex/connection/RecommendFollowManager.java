/*
 * Fetches recommended users from "/v2/recommends/users.json" and maps the JSON object reply into a
 * RecommendFollow with Jackson's ObjectMapper. The reply is turned back into text and parsed again
 * by Jackson, so the field mapping follows RecommendFollow's own structure.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.recommendFollow.RecommendFollow;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

public class RecommendFollowManager extends ConnectionManager {

    /**
     * Sends a GET with no parameters. Only a JSON object reply reaches the mapping code.
     */
    public static RequestHandle getRecommendFollow(Context context,
                                                   final HttpResponseHandler<RecommendFollow> responseHandler) {
        String url = "/v2/recommends/users.json";
        return get(context, url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A new mapper for each reply. Unlike the other handlers in this package,
                // super.onSuccess is not called here.
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // If mapping throws IOException, the stack trace is printed and
                    // responseHandler receives the failure callback.
                    RecommendFollow recommendFollow = mapper.readValue(response.toString(), RecommendFollow.class);
                    responseHandler.onSuccess(statusCode, recommendFollow);
                } catch (IOException e) {
                    e.printStackTrace();
                    responseHandler.onFailure(statusCode, e);
                }
            }
        });
    }
}
