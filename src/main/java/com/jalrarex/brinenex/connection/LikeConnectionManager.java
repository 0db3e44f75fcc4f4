/*
 * Talks to the server's like endpoints for any resource whose base path the caller passes in as
 * url. Each method appends a fixed suffix (likes.json, like.json or unlike.json) and adds
 * auth_token when it is non-empty. It then issues a GET through the inherited get helper and
 * parses the reply in an anonymous JsonHttpResponseHandler before handing a typed result to the
 * caller's HttpResponseHandler. The same likes.json suffix is read three ways: as a full
 * like-and-comment summary, as a bare avatar list, or as a per-id map of like and comment counts.
 * Every failure variant forwards only the status code and throwable.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.UserLike;
import com.jalrarex.brinenex.model.VO.FindLikeAndCommentVO;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞类
 */
public class LikeConnectionManager extends ConnectionManager{

    /**
     * A base url such as /journals/7 becomes /journals/7/likes.json. The reply is parsed exactly
     * as in LikeAndCommentConnectionManager.getJournalLikeAndComment, so both parsers need the
     * same edit if the reply format changes.
     */
    public static RequestHandle getLikeAndComment(Context context,String url,String auth_token, final HttpResponseHandler<FindLikeAndCommentVO> responseHandler) {
        RequestParams params = new RequestParams();
        if (!StrUtils.isEmpty(auth_token)) {
            params.put("auth_token", String.valueOf(auth_token));
        }
        return get(context,  url+"/likes.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FindLikeAndCommentVO findLikeAndComment = new FindLikeAndCommentVO();
                if(response != null){
                    // Each likes entry yields an avatar VO with id, avatar and vip flag; when the
                    // key is absent the VO's likes field is not touched.
                    if(response.has("likes")){
                        List<SimpleAvatarVO> list = new ArrayList<SimpleAvatarVO>();
                        JSONArray jsonArray = response.optJSONArray("likes");
                        for(int i=0;i<jsonArray.length();i++){
                            SimpleAvatarVO avatarVO = new SimpleAvatarVO();
                            JSONObject like = jsonArray.optJSONObject(i);
                            avatarVO.id = like.optInt("id");
                            avatarVO.avatar = like.optString("avatar");
                            avatarVO.vipUser = like.optBoolean("vip");
                            list.add(avatarVO);
                        }
                        findLikeAndComment.likes = list;
                    }
                    // Absent liked or comments fields become false and 0.
                    findLikeAndComment.liked = response.optBoolean("liked");
                    findLikeAndComment.comments = response.optInt("comments");
                    if(response.has("newest")){
                        findLikeAndComment.newest = JsonUtil.getCommentVOList(response.optJSONArray("newest"));
                    }
                }

                responseHandler.onSuccess(statusCode, findLikeAndComment);
            }
        });
    }

    /**
     * The like action is also sent as a GET, and the caller receives the likes count from the
     * reply.
     */
    public static RequestHandle like(Context context,String url,String auth_token, final HttpResponseHandler<Integer> responseHandler) {
        RequestParams params = new RequestParams();
        if (!StrUtils.isEmpty(auth_token)) {
            params.put("auth_token", String.valueOf(auth_token));
        }
        return get(context, url+"/like.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // -1 marks a reply whose status is not "ok", which lets callers tell it apart from
                // a real count of 0. An "ok" reply with no likes field gives 0.
                int likes = -1;
                if("ok".equals(response.optString("status"))){
                    likes = response.optInt("likes");
                }

                responseHandler.onSuccess(statusCode, likes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }
        });
    }


    /**
     * Works like like, with the unlike.json suffix and the same -1 convention for a non-"ok"
     * status.
     */
    public static RequestHandle unlike(Context context,String url,String auth_token, final HttpResponseHandler<Integer> responseHandler) {
        RequestParams params = new RequestParams();
        if (!StrUtils.isEmpty(auth_token)) {
            params.put("auth_token", String.valueOf(auth_token));
        }
        return get(context,  url+"/unlike.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int likes = -1;
                if("ok".equals(response.optString("status"))){
                    likes = response.optInt("likes");
                }

                responseHandler.onSuccess(statusCode, likes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }
        });
    }

    /**
     * Returns only the parsed likes array, read from the same likes.json path as
     * getLikeAndComment.
     */
    public static RequestHandle likes(Context context,String url,String auth_token, final HttpResponseHandler<List<SimpleAvatarVO>> responseHandler) {
        RequestParams params = new RequestParams();
        if (!StrUtils.isEmpty(auth_token)) {
            params.put("auth_token", String.valueOf(auth_token));
        }
        return get(context,  url+"/likes.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                List<SimpleAvatarVO> list = JsonUtil.parseSimpleAvatarVOList(response.optJSONArray("likes"));
                responseHandler.onSuccess(statusCode, list);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }
        });

    }

    /**
     * Here the likes.json reply is read as an object keyed by id, each value holding likes and
     * comments fields. For example, {"12":{"likes":"3","comments":"1"}} gives a UserLike with id
     * 12, like "3" and common "1".
     */
    public static RequestHandle likesUser(Context context,String url,String auth_token, final HttpResponseHandler<List<UserLike>> responseHandler) {
        RequestParams params = new RequestParams();
        if (!StrUtils.isEmpty(auth_token)) {
            params.put("auth_token", String.valueOf(auth_token));
        }
        return get(context,  url+"/likes.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                List<UserLike> list = new ArrayList<UserLike>();
                Iterator it = response.keys();

                while (it.hasNext()) {
                    // Each top-level key must be a decimal integer, because Integer.parseInt
                    // throws NumberFormatException otherwise.
                    String  id = it.next().toString();
                    UserLike userLike = new UserLike();
                    userLike.setId(Integer.parseInt(id));
                    // getJSONObject and getString throw JSONException when the inner object or
                    // field is missing. The exception is printed, and the UserLike is still added
                    // with whatever fields were set before the failure.
                    try {
                        userLike.setLike(response.getJSONObject(id).getString("likes"));
                        userLike.setCommon(response.getJSONObject(id).getString("comments"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    list.add(userLike);
                }


                // The list follows the order in which response.keys() yields the ids.
                responseHandler.onSuccess(statusCode, list);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }
        });

    }



}
