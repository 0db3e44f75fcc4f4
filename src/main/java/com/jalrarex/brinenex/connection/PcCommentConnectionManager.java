/*
 * Static request helpers for the replies and likes attached to a POI comment identified by pc_id,
 * plus one helper that loads a whole POI comment. Each method builds RequestParams and calls the
 * inherited get or post with a path under /pois/comments/{pc_id}/. It passes an anonymous loopj
 * handler that turns the raw callbacks into the app's HttpResponseHandler<T>. JSON or text bodies
 * are parsed into CommentVO lists, an integer count, SimpleAvatarVO lists or a PoiCommentVO, while
 * raw strings are handed back for posting and deleting. Every callback is guarded by a null check
 * on responseHandler, so a caller may pass null and just fire the request.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;
import android.text.TextUtils;

import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.CommentVO;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.util.JsonUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PcCommentConnectionManager extends ConnectionManager {
    /**
     * 获取pc评论下的所有回复
     * 
     * @param context
     * @param pc_id
     * @param cid
     *            从cid回复开始获取
     * @param responseHandler
     */
    public static void getPcCommentsOfPoiComment(Context context, String pc_id, int cid,
            final HttpResponseHandler<List<CommentVO>> responseHandler) {
        // desc=1 and id=cid go with the query; cid is the reply id the listing starts from, as the
        // Javadoc says.
        RequestParams params = new RequestParams();
        params.put("desc", 1);
        params.put("id", cid);
        get(context, "/pois/comments/" + pc_id + "/comments.json", params,
                new JsonHttpResponseHandler() {
                    // JsonHttpResponseHandler chooses among these three failure overloads by how
                    // the error body parsed: raw text, a JSON object or a JSON array. All three
                    // are overridden so that every kind of failure reaches
                    // responseHandler.onFailure with just the status and the throwable, and the
                    // body is dropped.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        if (responseHandler != null) {
                            responseHandler.onFailure(statusCode, throwable);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject errorResponse) {
                        if (responseHandler != null) {
                            responseHandler.onFailure(statusCode, throwable);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONArray errorResponse) {
                        if (responseHandler != null) {
                            responseHandler.onFailure(statusCode, throwable);
                        }
                    }

                    // Only the JSONArray success form is overridden, so a success body that is a
                    // single JSON object does not reach responseHandler through this method.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        if (responseHandler != null) {
                            List<CommentVO> commentVOs = new ArrayList<CommentVO>();
                            CommentVO vo = null;
                            JSONObject jsonObject = null;
                            // Array entries that are not JSON objects are skipped, and missing
                            // fields take the opt defaults of 0, "" or false. For example,
                            // [{"id":7,"content":"hi"}, 3] yields one CommentVO with id 7, content
                            // "hi", to_id 0 and to_name "".
                            for (int i = 0; i < response.length(); ++i) {
                                jsonObject = response.optJSONObject(i);
                                if (jsonObject != null) {
                                    vo = new CommentVO();
                                    vo.id = jsonObject.optInt("id");
                                    vo.time = jsonObject.optString("time");
                                    vo.content = jsonObject.optString("content");

                                    vo.from_id = jsonObject.optInt("from_id");
                                    vo.from_name = jsonObject
                                            .optString("from_name");
                                    vo.from_avatar = jsonObject
                                            .optString("from_avatar");
                                    vo.vipUser = jsonObject.optBoolean("vip");

                                    vo.to_id = jsonObject.optInt("to_id");
                                    vo.to_name = jsonObject.optString("to_name");
                                    vo.to_avatar = jsonObject.optString("to_avatar");

                                    commentVOs.add(vo);
                                }
                            }
                            // Called even when no entry parsed, so the caller receives an empty
                            // list rather than a failure.
                            responseHandler.onSuccess(statusCode, commentVOs);
                        }
                    }

                });
    }

    /**
     * 获取pc评论的回复总数
     * 
     * @param context
     * @param pc_id
     * @param responseHandler
     */
    public static void getPcCommentCountOfPoiComment(Context context, String pc_id,
            final HttpResponseHandler<Integer> responseHandler) {
        // No query parameters; the endpoint's plain-text body is expected to be just the number.
        RequestParams params = null;
        get(context, "/pois/comments/" + pc_id + "/comments_count.json", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        if (responseHandler != null) {
                            responseHandler.onFailure(statusCode, throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (responseHandler != null) {
                            int count = 0;
                            try {
                                // The body is parsed as a decimal integer and unboxed. "12" gives
                                // 12, while "12 ", "abc" or a null body throw
                                // NumberFormatException and are reported as success with a count
                                // of 0, so a malformed count never reaches onFailure.
                                count = Integer.valueOf(responseString);
                            } catch (NumberFormatException e) {
                                count = 0;
                            }
                            responseHandler.onSuccess(statusCode, count);
                        }
                    }
                });
    }

    /**
     * 发布回复
     * 
     * @param context
     * @param pc_id
     * @param auth_token
     * @param content
     * @param to_cid
     * @param to_id
     * @param responseHandler
     */
    public static void newPcComment(Context context, String pc_id, String auth_token,
            String content, int to_cid, int to_id, final HttpResponseHandler<String> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("auth_token", auth_token);

        // to_id and to_cid are added only when positive; passing 0 or a negative value leaves them
        // out of the request entirely instead of sending a zero.
        if (to_id > 0) {
            params.put("to_id", to_id);
        }
        if (to_cid > 0) {
            params.put("to_cid", to_cid);
        }

        // The constant r=id is added to every new-reply post after the optional target fields.
        params.put("r", "id");
        post(context, "/pois/comments/" + pc_id + "/comments/new.json", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        if (responseHandler != null) {
                            responseHandler.onFailure(statusCode, throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (responseHandler != null) {
                            // The response body is passed through unparsed; interpreting it is
                            // left to the caller.
                            responseHandler.onSuccess(statusCode, responseString);
                        }
                    }
                });
    }

    /**
     * 删除pc评论的回复
     * 
     * @param context
     * @param pc_id
     * @param auth_token
     * @param cid
     * @param responseHandler
     */
    public static void deletePcComment(Context context, String pc_id, String auth_token, int cid,
            final HttpResponseHandler<String> responseHandler) {
        // Deletion is sent as a GET with the token and the reply id as query parameters, not as a
        // post.
        RequestParams params = new RequestParams();
        params.put("auth_token", auth_token);
        params.put("id", cid);
        get(context, "/pois/comments/" + pc_id + "/comments/destroy.json", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        if (responseHandler != null) {
                            responseHandler.onFailure(statusCode, throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (responseHandler != null) {
                            // As with posting, the raw body goes back untouched and any status the
                            // library treats as success is reported through onSuccess.
                            responseHandler.onSuccess(statusCode, responseString);
                        }
                    }
                });
    }

    /**
     * 获取pc评论的点赞用户
     * 
     * @param context
     * @param pc_id
     * @param responseHandler
     */
    public static void getLikesOfPoiComment(Context context, String pc_id,
            final HttpResponseHandler<ArrayList<SimpleAvatarVO>> responseHandler) {
        // No parameters, so the like list is requested without an auth token.
        RequestParams params = null;
        get(context, "/pois/comments/" + pc_id + "/likes.json", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        if (responseHandler != null) {
                            responseHandler.onFailure(statusCode, throwable);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject errorResponse) {
                        if (responseHandler != null) {
                            responseHandler.onFailure(statusCode, throwable);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONArray errorResponse) {
                        if (responseHandler != null) {
                            responseHandler.onFailure(statusCode, throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                        if (responseHandler != null) {
                            ArrayList<SimpleAvatarVO> avatars = new ArrayList<SimpleAvatarVO>();
                            // A null or empty array gives an immediate success with an empty list,
                            // skipping the loop.
                            if (jsonArray == null || jsonArray.length() <= 0) {
                                responseHandler.onSuccess(statusCode, avatars);
                                return;
                            }
                            SimpleAvatarVO avatar = null;
                            JSONObject jsonObject = null;
                            int length = jsonArray.length();
                            for (int i = 0; i < length; ++i) {
                                jsonObject = jsonArray.optJSONObject(i);
                                if (jsonObject != null) {
                                    // id defaults to -1 and only entries with a positive id are
                                    // kept, so objects missing id or carrying 0 are dropped. A
                                    // missing avatar stays null rather than "". For example,
                                    // [{"id":5,"avatar":"a.png"},{"id":0}] yields one
                                    // SimpleAvatarVO with id 5 and vip false.
                                    final int id = jsonObject.optInt("id", -1);
                                    final String avatarUrl = jsonObject.optString("avatar", null);
                                    final boolean vipUser = jsonObject.optBoolean("vip", false);
                                    if (id > 0) {
                                        avatar = new SimpleAvatarVO();
                                        avatar.id = id;
                                        avatar.avatar = avatarUrl;
                                        avatar.vipUser = vipUser;
                                        avatars.add(avatar);
                                    }
                                }
                            }
                            responseHandler.onSuccess(statusCode, avatars);
                        }
                    }
                });
    }

    /**
     * Loads one POI comment by handing poiId to get as the address argument directly, with no
     * /pois/comments/ prefix added here. It reports the object JsonUtil builds from the JSON
     * response.
     */
    public static void getPoiCommentVO(Context context, String poiId, String authToken,
            final HttpResponseHandler<PoiCommentVO> responseHandler) {
        RequestParams requestParams = null;
        // TextUtils.isEmpty is true for both null and "", so anonymous callers send no parameters
        // at all and requestParams stays null.
        if (!TextUtils.isEmpty(authToken)) {
            requestParams = new RequestParams();
            requestParams.put("auth_token", authToken);
        }
        get(context, poiId, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONArray errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            // Only the JSONObject success form is handled; an array body does not reach
            // responseHandler through this method.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler != null) {
                    // All field mapping for PoiCommentVO is delegated to JsonUtil, so whatever it
                    // returns for this object is passed on unchanged as the success value.
                    responseHandler.onSuccess(statusCode, JsonUtil.getPoiCommentVOByJson(response));
                }
            }
        });
    }
}
