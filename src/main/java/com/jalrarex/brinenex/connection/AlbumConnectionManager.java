/*
 * Fetches one page of albums and converts the JSON array reply into AlbumVO objects before passing
 * them to the caller's handler.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.AlbumVO;
import com.jalrarex.brinenex.util.JsonUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

public class AlbumConnectionManager extends ConnectionManager {

    public static RequestHandle getAlums(Context context, int page, final HttpResponseHandler<List<AlbumVO>> responseHandler) {
        // The path is relative, so ConnectionManager.get prefixes the API host; page 2 requests
        // /discovery/collections/last/2.json. A null responseHandler is allowed, and then every
        // result is dropped.
        return get(context, "/discovery/collections/last/" + page + ".json", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, JsonUtil.getAlbumList(response));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, error);
                }
            }

            // Both failure overloads forward the error. A success body that is not a JSON array,
            // or an error body that parses as a JSON object, never reaches responseHandler,
            // because no other overload is overridden.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }
        });
    }
}
