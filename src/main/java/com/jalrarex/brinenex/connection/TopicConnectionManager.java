/*
 * Wraps the topic endpoints: the latest topics, a search by name, creating a topic and paging
 * through a selectable list. Each method issues a GET through the inherited get helper and returns
 * its RequestHandle so the caller can cancel it. The JSON object body must have a status field
 * equal to ok before the typed handler receives a parsed result. Object and plain-text failure
 * bodies are forwarded as the status code plus the throwable. A null responseHandler turns every
 * callback into a no-op.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.util.JsonUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TopicConnectionManager extends ConnectionManager {

    /**
     * The count is part of the path rather than a parameter: size 20 requests /topic/last/20.json.
     */
    public static RequestHandle getLastTopics(Context context, int size, final HttpResponseHandler<List<TopicVO>> responseHandler) {
        return get(context, "/topic/last/" + size + ".json", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler != null) {
                    // When the body is null or status is anything but ok, neither onSuccess nor
                    // onFailure is called.
                    if (response != null && "ok".equals(response.optString("status"))) {
                        // The topics sit under data and are parsed by JsonUtil.parseTopicList, the
                        // same parser getTopicSelectList uses.
                        responseHandler.onSuccess(statusCode, JsonUtil.parseTopicList(response.optJSONArray("data")));
                    }
                }
            }

            // Both failure overloads forward only statusCode and throwable, discarding the headers
            // and the error body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }
        });
    }

    /**
     * Sends tag as the name query parameter of /topic/search.
     */
    public static RequestHandle searchTopics(Context context, String tag,
                                             final HttpResponseHandler<List<TopicVO>> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("name", tag);
        return get(context, "/topic/search", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler != null) {
                    if (response != null && "ok".equals(response.optString("status"))) {
                        // This endpoint lists its results under topics, not data, and they go
                        // through parseTopicString instead of parseTopicList.
                        responseHandler.onSuccess(statusCode, JsonUtil.parseTopicString(response.optJSONArray("topics")));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }
        });
    }

    /**
     * Creation is sent as a GET, with the topic name and auth_token in the query string.
     */
    public static RequestHandle createTopic(Context context, String topicName, String auth_token,
                                            final HttpResponseHandler<String> responseHandler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("name", topicName);
        requestParams.put("auth_token", auth_token);
        return get(context, "/topic/create", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler != null) {
                    if (response != null && "ok".equals(response.optString("status"))) {
                        // No data from the body is passed on; success is reported as the literal
                        // string ok.
                        responseHandler.onSuccess(statusCode, "ok");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

        });
    }

    /**
     * The page number is placed in the path: page 3 requests /topic/list/3.json.
     */
    public static RequestHandle getTopicSelectList(Context context, int page,
                                                   final HttpResponseHandler<List<TopicVO>> responseHandler) {
        String url = "/topic/list/" + page + ".json";
        return get(context, url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler != null) {
                    // Same status check as getLastTopics: a response without status ok produces no
                    // callback.
                    if (response != null && "ok".equals(response.optString("status"))) {
                        responseHandler.onSuccess(statusCode, JsonUtil.parseTopicList(response.optJSONArray("data")));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }
        });
    }

}
