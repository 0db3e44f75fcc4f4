/*
 * Builds the comment requests, all against paths derived from a caller-supplied resource URL or
 * id, and adapts the client's replies to the app's HttpResponseHandler. Listing parses a JSON
 * array into CommentVO objects; creating, deleting and counting hand back the raw response text
 * for the caller to parse. Every request goes through the shared client in ConnectionManager,
 * which adds the API host to relative paths. Unlike the album request, these handlers call
 * responseHandler without a null check, so callers must supply one.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.CommentVO;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

public class CommentConnectionManager extends ConnectionManager {

    /**
     * Appends /comments.json to url, so /journals/7 becomes /journals/7/comments.json. The page
     * number is sent as the id parameter, and desc=1 is always sent.
     */
    public static RequestHandle getComments(Context context, String url, int page, final HttpResponseHandler<List<CommentVO>> responseHandler) {
        url += "/comments.json";

        RequestParams params = new RequestParams();
        params.put("id", page);
        params.put("desc", 1);
        return get(context, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                responseHandler.onFailure(statusCode, error);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                List<CommentVO> commentVOList = JsonUtil.getCommentVOList(response);
                responseHandler.onSuccess(statusCode, commentVOList);
            }
        });
    }

    /**
     * Optional fields are left out rather than sent empty: to_cid and to_id only when greater than
     * zero, and auth_token only when not empty. content and r=id are always sent, and the text
     * reply is passed on unparsed.
     */
    public static RequestHandle createComment(Context context, String url, int to_cid, String content,int to_id,
                                              String auth_token, final HttpResponseHandler<String> responseHandler) {

        RequestParams params = new RequestParams();
        params.put("content", content);
        if (to_cid > 0) {
            params.put("to_cid", to_cid);
        }
        if (to_id > 0) {
            params.put("to_id", String.valueOf(to_id));
        }
        if (!StrUtils.isEmpty(auth_token)) {
            params.put("auth_token", String.valueOf(auth_token));
        }
        params.put("r", "id");
        url += "/comments/new.json";
        return post(context, url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                responseHandler.onSuccess(statusCode, responseString);
            }

        });
    }

    /**
     * Sends the comment id and token as GET query parameters to /comments/destroy.json under url.
     * Both outcomes report status 0 instead of the real status code, as do the two count requests
     * below.
     */
    public static RequestHandle deleteComment(Context context, String url, int cid, String auth_token, final HttpResponseHandler<String> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("id", cid);
        params.put("auth_token", auth_token);
        url += "/comments/destroy.json";
        return get(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailure(0, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                responseHandler.onSuccess(0, responseString);
            }
        });
    }

    public static RequestHandle getJournalCommentCount(Context context, int journal_id, final HttpResponseHandler<String> responseHandler) {
        // Journal 12 gives /journals/12/comments_count.json, which get then prefixes with the API
        // host; the count comes back as unparsed text.
        String url = "/journals/" + journal_id + "/comments_count.json";

        return get(context, url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailure(0, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                responseHandler.onSuccess(0, responseString);
            }
        });
    }

    public static RequestHandle getEventCommentCount(Context context, String url, final HttpResponseHandler<String> responseHandler) {
        // Strip the site host so the path is resolved against the API host
        if (url.contains("http://app.example")) {
            url = url.replace("http://app.example", "");
        }
        url+= "/comments_count.json";
        return get(context, url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailure(0, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                responseHandler.onSuccess(0, responseString);
            }
        });
    }

}
