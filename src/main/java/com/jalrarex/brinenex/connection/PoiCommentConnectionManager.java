/*
 * Static methods that send comment-related GET requests through ConnectionManager.get and turn the
 * JSON replies into the caller's types. Each method builds its RequestParams, sends the request,
 * and parses the reply inside an anonymous JsonHttpResponseHandler. The parsed value and status
 * code, or the status code and throwable on failure, go to the caller's HttpResponseHandler. Like
 * and unlike are handed to LikeConnectionManager with a comment path. Both comment lists share one
 * private request builder.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.DailyPoiCommentsListItemVO;
import com.jalrarex.brinenex.model.VO.PoiCommentLikeVO;
import com.jalrarex.brinenex.model.VO.PoiCommentsVO;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点评(印象): the comments of a POI or a custom POI, likes on one comment, the current user's like
 * state of all comments, and the daily picture list. A null handler still sends the request.
 */
public class PoiCommentConnectionManager extends ConnectionManager {

    /**
     * Likes the comment with this uuid and reports the new like count (-1 when the reply's status
     * is not "ok"), as LikeConnectionManager.like does.
     */
    public static RequestHandle likeComment(Context context, String uuid, String auth_token,
                                            HttpResponseHandler<Integer> responseHandler) {
        // The comment is addressed by its uuid inside the path, not as a request parameter.
        return LikeConnectionManager.like(context, "/pois/comments/" + uuid, auth_token, responseHandler);
    }

    public static RequestHandle unlikeComment(Context context, String uuid, String auth_token,
                                              HttpResponseHandler<Integer> responseHandler) {
        // Uses the same path as likeComment, so a like and its undo act on one comment.
        return LikeConnectionManager.unlike(context, "/pois/comments/" + uuid, auth_token, responseHandler);
    }

    /**
     * 获取poi的点评, from offset on: {"rating": 4.5, "comments": [...]}.
     */
    public static RequestHandle getPoiComments(Context context, int poiId, String auth_token, int offset,
                                               HttpResponseHandler<PoiCommentsVO> responseHandler) {
        // Built-in POIs are addressed by their int id. getCustomPoiComments addresses custom ones
        // by uuid; the two differ only in this path.
        return getComments(context, "/pois/" + poiId + "/comments.json", auth_token, offset, responseHandler);
    }

    /**
     * 获取自定义地点的点评, same reply as getPoiComments.
     */
    public static RequestHandle getCustomPoiComments(Context context, String uuid, String auth_token, int offset,
                                                     HttpResponseHandler<PoiCommentsVO> responseHandler) {
        return getComments(context, "/custom_pois/" + uuid + "/comments.json", auth_token, offset, responseHandler);
    }

    private static RequestHandle getComments(Context context, String url, String auth_token, int offset,
                                             final HttpResponseHandler<PoiCommentsVO> responseHandler) {
        RequestParams params = new RequestParams();
        // offset is always sent, so a first page must pass 0 explicitly; the server continues the
        // list from there.
        params.put("offset", offset);
        // The token is added only when non-empty, so a request without one goes out anonymously
        // instead of with an empty auth_token.
        if (!StrUtils.isEmpty(auth_token)) {
            params.put("auth_token", auth_token);
        }
        return get(context, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler != null) {
                    PoiCommentsVO poiCommentsVO = new PoiCommentsVO();
                    // A missing rating becomes 0 rather than failing the parse.
                    poiCommentsVO.rating = response.optDouble("rating", 0);
                    // An absent or empty "comments" array leaves comments null.
                    poiCommentsVO.comments = JsonUtil.getPoiCommentListByJsonArray(response.optJSONArray("comments"));
                    responseHandler.onSuccess(statusCode, poiCommentsVO);
                }
            }

            // JsonHttpResponseHandler chooses the onFailure overload by how the error body parses,
            // as JSON or as plain text. Both overloads are overridden so either kind of error
            // reaches the caller.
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
     * The current user's like state of comments, keyed by comment uuid:
     * {"uuid": {"likes": 3, "liked": true, "comments": 1}, ...}.
     */
    public static RequestHandle getUserPoiCommentLikes(Context context, String auth_token,
                                                       final HttpResponseHandler<Map<String, PoiCommentLikeVO>> responseHandler) {
        RequestParams params = new RequestParams();
        if (!StrUtils.isEmpty(auth_token)) {
            params.put("auth_token", auth_token);
        }
        return get(context, "/pois/comments/likes.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler != null) {
                    // A new map is built for each reply; an empty JSON object yields an empty map
                    // rather than null.
                    Map<String, PoiCommentLikeVO> likes = new HashMap<String, PoiCommentLikeVO>();
                    Iterator<String> keys = response.keys();
                    while (keys.hasNext()) {
                        String uuid = keys.next();
                        // Values that are not JSON objects are skipped, so one malformed entry
                        // does not drop the others.
                        JSONObject item = response.optJSONObject(uuid);
                        if (item != null) {
                            PoiCommentLikeVO likeVO = new PoiCommentLikeVO();
                            // Missing fields fall back to the optX defaults: 0 likes, not liked, 0
                            // comments.
                            likeVO.likes = item.optInt("likes");
                            likeVO.liked = item.optBoolean("liked");
                            likeVO.comments = item.optInt("comments");
                            likes.put(uuid, likeVO);
                        }
                    }
                    responseHandler.onSuccess(statusCode, likes);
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
     * 每日点评图片, the days before until ("yyyy-MM-dd"), newest first:
     * [{"time": "2016-05-01", "data": [{"image": ..., "url": ...}, ...]}, ...]. An empty list
     * means there are no earlier days.
     */
    public static RequestHandle getDailyPoiCommentsList(Context context, String until,
                                                        final HttpResponseHandler<List<DailyPoiCommentsListItemVO>> responseHandler) {
        RequestParams params = new RequestParams();
        // until is sent as given; the server returns the days before it.
        params.put("until", until);
        return get(context, "/pois/comments/daily.json", params, new JsonHttpResponseHandler() {
            // This reply is a top-level JSON array, so the JSONArray overload of onSuccess is the
            // one overridden here.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                if (responseHandler != null) {
                    // Parsing is left entirely to JsonUtil.parseDailyPoiCommentsList; the raw
                    // array is passed through unchanged.
                    responseHandler.onSuccess(statusCode, JsonUtil.parseDailyPoiCommentsList(response));
                }
            }

            // Three failure overloads cover an error body that parses as a JSON array, a JSON
            // object, or plain text.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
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
