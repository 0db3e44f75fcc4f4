/*
 * Loads a journal's like and comment summary and packs it into a FindLikeAndCommentVO for the
 * caller's handler. getJournalLikeAndComment sends a GET to the journal's likes.json path, and the
 * anonymous handler parses the JSON object reply. Both failure variants of the library handler
 * forward the status and throwable, so the caller gets one onFailure whatever shape the error body
 * has.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.FindLikeAndCommentVO;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞&评论
 */
public class LikeAndCommentConnectionManager extends ConnectionManager{

    public static RequestHandle getJournalLikeAndComment(Context context,int journalId, String auth_token, final HttpResponseHandler<FindLikeAndCommentVO> responseHandler) {
        RequestParams params = new RequestParams();
        if (!StrUtils.isEmpty(auth_token)) {
            // The token is sent only when it is non-empty; String.valueOf leaves a String
            // unchanged.
            params.put("auth_token", String.valueOf(auth_token));
        }
        return get(context,  "/journals/"+journalId+"/likes.json", params, new JsonHttpResponseHandler() {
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
                // A null reply still reaches the caller, as onSuccess with a freshly built,
                // unfilled VO.
                if(response != null){
                    // The likes list is built only when the key exists; otherwise this method
                    // leaves the VO's likes field untouched. Each entry contributes its id, avatar
                    // and vip flag.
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
                    // Missing liked or comments fields come through as false and 0 through
                    // optBoolean and optInt.
                    findLikeAndComment.liked = response.optBoolean("liked");
                    findLikeAndComment.comments = response.optInt("comments");
                    if(response.has("newest")){
                        // The newest array is turned into comment VOs by
                        // JsonUtil.getCommentVOList.
                        findLikeAndComment.newest = JsonUtil.getCommentVOList(response.optJSONArray("newest"));
                    }
                }

                responseHandler.onSuccess(statusCode, findLikeAndComment);
            }
        });
    }


}
