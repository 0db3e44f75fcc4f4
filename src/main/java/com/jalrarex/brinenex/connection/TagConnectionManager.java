/*
 * Sends tag-related GET requests through the inherited get helper and turns loopj's JSON callbacks
 * into calls on the app's typed HttpResponseHandler. getTags hands a JSON array body to JsonUtil
 * to build a tag list. getTagDetail builds query parameters and then assembles a TagDetailVO from
 * the total and items of a JSON object body. Each overridden failure overload passes on only the
 * status code and throwable, dropping the headers and the error body.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.TagDetailVO;
import com.jalrarex.brinenex.model.VO.TagTotalVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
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
 * 和标签相关的http请求工具类
 *
 */
public class TagConnectionManager extends ConnectionManager {

    /**
     * Returns the RequestHandle from get so the caller can cancel the request. A null
     * responseHandler turns every callback into a no-op.
     */
    public static RequestHandle getTags(Context context, final HttpResponseHandler<List<TagTotalVO>> responseHandler) {
        return get(context, "/discovery/tags.json", null, new JsonHttpResponseHandler() {
            // Only the JSON-array overload of onSuccess is overridden, so the tag list is built
            // only when the body parses as an array.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, JsonUtil.getTagList(response));
                }
            }

            // loopj picks the failure overload by how the error body parsed: as an object, an
            // array or plain text. All three are overridden so that any failure reaches the
            // caller.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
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
     * 获取 发现的 标签详情
     *
     * @param tagValue 标签名称
     * @param type 标签类型
     * @param offset 起始位置
     * */
    public static void getTagDetail(Context context, String tagValue, final int type, int offset,
                                    final HttpResponseHandler<TagDetailVO> responseHandler) {
        // Parameters are added only when they carry something: for type 2, offset 0 and an empty
        // tagValue, the query is just type=2.
        RequestParams params = new RequestParams();
        params.put("type", type);
        if (offset > 0) {
            params.put("offset", offset);
        }
        if (!StrUtils.isEmpty(tagValue)) {
            params.put("tag", tagValue);
        }
        get(context, "/search/tags.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // None of these callbacks checks responseHandler for null, so the caller must
                // supply one.
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                TagDetailVO tagDetailVO = new TagDetailVO();
                // optInt yields 0 when total is missing or not numeric.
                tagDetailVO.total = response.optInt("total");
                List<DiscoveryItemVO> items = new ArrayList<DiscoveryItemVO>();
                JSONArray itemsJson = response.optJSONArray("items");
                // A missing items array leaves an empty list rather than null.
                if (itemsJson != null) {
                    for (int i = 0; i < itemsJson.length(); i++) {
                        JSONObject object = itemsJson.optJSONObject(i);
                        DiscoveryItemVO item = JsonUtil.getDiscoveryByJson(object);
                        // The requested type is copied onto every parsed item, which is why type
                        // is final and captured by this handler.
                        item.type = type;
                        items.add(item);
                    }
                }
                tagDetailVO.items = items;
                responseHandler.onSuccess(statusCode, tagDetailVO);
            }
        });
    }
}
