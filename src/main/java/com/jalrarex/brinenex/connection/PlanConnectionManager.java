/*
 * Wraps the plan and destination endpoints as static GET calls. Each method builds RequestParams,
 * usually carrying an auth_token, and passes a path to the inherited get. It turns the library's
 * JsonHttpResponseHandler callbacks into the app's typed HttpResponseHandler, so callers receive
 * parsed value objects or a success flag instead of raw JSON. Six of the eight plan and invitation
 * calls count a body whose status field is "ok" as success, and all eight tolerate a null handler;
 * the two destination calls use their handler without a null check. No state is kept between
 * calls, and each method returns the RequestHandle that get produces.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.DestinationCategoryVO;
import com.jalrarex.brinenex.model.VO.DestinationCountryVO;
import com.jalrarex.brinenex.model.VO.DestinationListVO;
import com.jalrarex.brinenex.model.VO.DestinationVO;
import com.jalrarex.brinenex.model.VO.ServerPlanVO;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method is static and goes through the get helper inherited from
 * ConnectionManager.
 */
public class PlanConnectionManager extends ConnectionManager {
    /**
     * Fetches the whole destination catalogue in one call and reshapes it into a two-element list:
     * the foreign tree first, the domestic tree second.
     */
    public static RequestHandle planAddSearch(Context context, final HttpResponseHandler<List<DestinationListVO>> responseHandler) {

        return get(context, "/destination_lists/all.json", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Forwards only the status code and the throwable; the response text is dropped
                // after the superclass call.
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Both lists start null and are only created when a top-level entry with the
                // matching name arrives. If the response has no such entry, the result list still
                // has two slots and that slot holds null.
                DestinationListVO foreignList = null;
                DestinationListVO domesticList = null;
                // The try sits inside this loop, so a JSONException stops parsing the current
                // top-level entry but keeps the rest of the loop going. A list already assigned
                // keeps whatever categories were added before the exception.
                for (int j = 0; j < response.length(); j++) {
                    try {
                        JSONObject jsonObj = (JSONObject) response.get(j);
                        // Matching is by the exact name "国外" (foreign). Entries with any other
                        // name are ignored. A second entry with the same name replaces the first,
                        // because the variable is simply reassigned.
                        if ("国外".equals(jsonObj.optString("name"))) {
                            foreignList = new DestinationListVO();
                            foreignList.name = jsonObj.optString("name");
                            foreignList.level = jsonObj.optInt("level");
                            foreignList.items = new ArrayList<DestinationCategoryVO>();
                            // The entry is expected to carry an items array of categories; each
                            // category is handled by one of two branches below.
                            JSONArray categoryArray = jsonObj.optJSONArray("items");
                            for (int t = 0; t < categoryArray.length(); t++) {
                                JSONObject categoryObject = categoryArray.optJSONObject(t);
                                String categoryName = categoryObject.optString("name");
                                // Ordinary categories become a category → country → city tree. The
                                // category named "热门" (hot) is instead flattened into hotList,
                                // which keeps only city names.
                                if (!"热门".equals(categoryName)) {
                                    DestinationCategoryVO categoryVO = new DestinationCategoryVO();
                                    categoryVO.name = categoryName;
                                    categoryVO.items = new ArrayList<DestinationCountryVO>();
                                    JSONArray countryArray = categoryObject.optJSONArray("items");
                                    for (int k = 0; k < countryArray.length(); k++) {
                                        DestinationCountryVO countryVO = new DestinationCountryVO();
                                        // getJSONObject, getString and getJSONArray throw
                                        // JSONException when a key is missing, unlike the opt*
                                        // calls above. One malformed country therefore ends
                                        // parsing of the whole top-level entry.
                                        JSONObject countryObject = countryArray.getJSONObject(k);
                                        countryVO.name = countryObject.getString("name");
                                        countryVO.items = new ArrayList<>();
                                        final JSONArray cityArray = countryObject.getJSONArray("items");
                                        for (int m = 0; m < cityArray.length(); m++) {
                                            JSONObject cityObject = cityArray.getJSONObject(m);
                                            // Each city object is turned into a DestinationVO by
                                            // JsonUtil, so this tree shares its city format with
                                            // the other parsers there.
                                            countryVO.items.add(JsonUtil.getDestinationVOByJson(cityObject));
                                        }
                                        categoryVO.items.add(countryVO);
                                    }
                                    foreignList.items.add(categoryVO);
                                } else {
                                    // Hot cities keep only their name string; the rest of each
                                    // city object is discarded.
                                    JSONArray cityArray = categoryObject.optJSONArray("items");
                                    for (int m = 0; m < cityArray.length(); m++) {
                                        JSONObject cityObject = cityArray.getJSONObject(m);
                                        foreignList.hotList.add(cityObject.getString("name"));
                                    }

                                }
                            }
                        } else if ("国内".equals(jsonObj.optString("name"))) {
                            domesticList = new DestinationListVO();
                            domesticList.name = jsonObj.optString("name");
                            domesticList.level = jsonObj.optInt("level");
                            domesticList.items = new ArrayList<DestinationCategoryVO>();
                            JSONArray categoryArray = jsonObj.optJSONArray("items");
                            for (int a = 0; a < categoryArray.length(); a++) {
                                JSONObject categoryObject = categoryArray.optJSONObject(a);
                                if (!"热门".equals(categoryObject.optString("name"))) {
                                    DestinationCategoryVO categoryVO = new DestinationCategoryVO();
                                    categoryVO.name = categoryObject.optString("name");
                                    categoryVO.items = new ArrayList<DestinationCountryVO>();
                                    JSONArray countryArray = categoryObject.optJSONArray("items");
                                    for (int b = 0; b < countryArray.length(); b++) {
                                        DestinationCountryVO countryVO = new DestinationCountryVO();
                                        JSONObject countryObject = countryArray.getJSONObject(b);
                                        countryVO.name = countryObject.getString("name");
                                        countryVO.items = new ArrayList<>();
                                        final JSONArray cityArray = countryObject.getJSONArray("items");
                                        for (int c = 0; c < cityArray.length(); c++) {
                                            JSONObject cityObject = cityArray.getJSONObject(c);
                                            countryVO.items.add(JsonUtil.getDestinationVOByJson(cityObject));
                                        }
                                        categoryVO.items.add(countryVO);
                                    }
                                    domesticList.items.add(categoryVO);
                                } else {
                                    JSONArray cityArray = categoryObject.optJSONArray("items");
                                    for (int m = 0; m < cityArray.length(); m++) {
                                        JSONObject cityObject = cityArray.getJSONObject(m);
                                        domesticList.hotList.add(cityObject.getString("name"));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Fixed order: index 0 foreign, index 1 domestic. Callers index by position, so
                // the order must not change.
                List<DestinationListVO> list = new ArrayList<DestinationListVO>();
                list.add(foreignList);
                list.add(domesticList);
                responseHandler.onSuccess(statusCode, list);
            }
        });
    }


    /**
     * 搜索目的地
     *
     * @param context
     * @param text 搜索关键字
     * @param responseHandler
     * @return
     */
    public static RequestHandle destinationSearch(Context context, String text, final HttpResponseHandler<List<DestinationVO>> responseHandler) {
        // Milliseconds since the epoch. The same value is hashed into the token and sent as the
        // timestamp parameter, so both must come from this single reading.
        long timestamp = new Date().getTime();

        // Gathers the signing parts from literals and string resources. Each setter receives a
        // specific part, and the resource numbers do not follow the setter numbers, so keep every
        // pairing exactly as written.
        HttpGetSecret httpGetSecret = new HttpGetSecret();
        httpGetSecret.setSecret1("SECRET_PART_1");
        httpGetSecret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
        httpGetSecret.setSecret3("SECRET_PART_3");
        httpGetSecret.setSecret4("SECRET_PART_4");
        httpGetSecret.setSecret5("SECRET_PART_5");
        httpGetSecret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
        httpGetSecret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
        httpGetSecret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
        httpGetSecret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
        httpGetSecret.setSecret10("SECRET_PART_10");
        httpGetSecret.setSecret11("SECRET_PART_11");

        // Stays empty only if the encoding call throws; UTF-8 is a charset every Java platform
        // must support.
        String secret = "";
        try {
            // The keyword must be non-null because toString is called on it. URL encoding turns
            // spaces into '+'. For text "a b" and timestamp 1000, the hashed string is "a+b+1000"
            // followed by the value from HttpSecret.
            secret = URLEncoder.encode(text.toString(), "utf-8") + "+" +
                    timestamp + new HttpSecret().getSecret(httpGetSecret);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // The keyword goes out unencoded and RequestParams encodes it for the query. The token,
        // however, is computed over the URL-encoded form built above.
        params.put("keyword", String.valueOf(text));

        // Utils.MD5 output is lowercased with the default locale before being sent as the
        // signature.
        params.put("token", Utils.MD5(secret).toLowerCase(Locale.getDefault()));
        params.put("timestamp", String.valueOf(timestamp));

        return get(context, "/destination_lists/search", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                List<DestinationVO> list = new ArrayList<DestinationVO>();
                // Expects the results nested as hits.hits, each holding its fields under _source.
                JSONArray hitsArray = response.optJSONObject("hits").optJSONArray("hits");
                for (int i = 0; i < hitsArray.length(); i++) {
                    DestinationVO destination = new DestinationVO();
                    try {
                        // Missing fields fall back to the opt* defaults: "" for strings and 0 for
                        // hot.
                        JSONObject obj = hitsArray.getJSONObject(i).optJSONObject("_source");
                        destination.name = obj.optString("name");
                        // The destinations array is kept as its JSON text, or as an empty string
                        // when the field is absent.
                        destination.destinations = obj.optJSONArray("destinations") == null ? "" : obj.optJSONArray("destinations").toString();
                        destination.searchName = obj.optString("search_name");
                        destination.hot = obj.optInt("hot");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    list.add(destination);
                }
                responseHandler.onSuccess(statusCode, list);
            }
        });

    }

    /**
     * 规划邀请的地址
     * @param context
     * @param planId 计划id
     * @param authToken 含有用户信息的token
     * @param responseHandler  返回一个String数组 0: 环信的群id 1: 分享url
     * @return
     */
    public static RequestHandle getPlanInvitationUrl(Context context, int planId, String authToken
            , final HttpResponseHandler<String[]> responseHandler) {
        // The caller passes the token explicitly, unlike rejectPartnerOfPlan, which reads it from
        // the application user.
        RequestParams params = new RequestParams();
        params.put("auth_token", authToken);

        return get(context, "/plans/" + planId + "/invitation.json", params, new JsonHttpResponseHandler() {
            // The three onFailure overloads cover failure bodies parsed as a JSON object, a JSON
            // array or plain text. All of them forward only the status code and the throwable.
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler == null) {
                    return;
                }
                // A 2xx reply without status "ok" is reported through onFailure with a null
                // throwable, so handlers must accept a null throwable.
                if (response != null && "ok".equals(response.optString("status"))) {
                    // Index 0 is the group id and index 1 is the share URL; optString yields ""
                    // for a missing field.
                    responseHandler.onSuccess(statusCode, new String[]{response.optString("hx_group_id"), response.optString("url")});

                } else {
                    responseHandler.onFailure(statusCode, null);
                }
            }
        });
    }

    /**
     * 邀请规划的伙伴
     * @param context
     * @param planId
     * @param userId
     * @param authToken
     * @param responseHandler  成功后返回的是 规划的环信群id
     * @return
     */
    public static RequestHandle inviteBrinenexUser(Context context, int planId, int userId,
                                                  String authToken, final HttpResponseHandler<String> responseHandler) {
        RequestParams params = new RequestParams();
        // user_id is the user being invited; auth_token identifies the caller.
        params.put("user_id", userId);
        params.put("auth_token", authToken);

        return get(context, "/plans/" + planId + "/invite.json", params, new JsonHttpResponseHandler() {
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler == null) {
                    return;
                }
                // Left null unless status is "ok", yet it is still delivered through onSuccess.
                // Callers tell a refused invite apart by the null value, not by a failure
                // callback.
                String hxGroupId = null;
                if (response != null && "ok".equals(response.optString("status"))) {
                    hxGroupId = response.optString("hx_group_id");
                }
                responseHandler.onSuccess(statusCode, hxGroupId);
            }
        });
    }

    /**
     * 获取行程所有的成员
     * @param context
     * @param planId
     * @param authToken
     * @param responseHandler
     * @return
     */
    public static RequestHandle getPartnersOfPlan(Context context, int planId, String authToken,
                                                  final HttpResponseHandler<List<SimpleAvatarVO>> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("auth_token", authToken);

        return get(context, "/plans/" + planId + "/partners.json", params, new JsonHttpResponseHandler() {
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler == null) {
                    return;
                }
                // A non-ok status yields a null list through onSuccess. An ok status with no
                // partners array is passed to JsonUtil as null.
                List<SimpleAvatarVO> partnerList = null;
                if (response != null && "ok".equals(response.optString("status"))) {
                    partnerList = JsonUtil.parseSimpleAvatarVOList(response.optJSONArray("partners"));
                }
                responseHandler.onSuccess(statusCode, partnerList);
            }
        });
    }

    /**
     * 将用户从行程的规划伙伴中移除
     *
     * @param context
     * @param planId          行程id
     * @param userId          用户id
     * @param responseHandler boolean 返回结果
     * @return
     */
    public static RequestHandle rejectPartnerOfPlan(Context context, int planId, int userId,
                                                    final HttpResponseHandler<Boolean> responseHandler) {
        RequestParams params = new RequestParams();
        // The token comes from the application's current user. With no user, the request goes out
        // without auth_token and the server decides the result.
        User user = BrinenexApplication.getUser_2();
        if (user != null) {
            params.put("auth_token", user.auth_token);
        }

        return get(context, "/plans/" + planId + "/partners/" + userId + "/reject.json", params,
                new JsonHttpResponseHandler() {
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

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (responseHandler == null) {
                            return;
                        }
                        // False covers only a 2xx reply whose status is not "ok"; transport and
                        // HTTP errors reach onFailure instead.
                        boolean success = response != null && "ok".equals(response.optString("status"));
                        responseHandler.onSuccess(statusCode, success);
                    }
                });
    }

    public static RequestHandle getPlan(Context context, String invite_id, String authToken,
                                        final HttpResponseHandler<ServerPlanVO> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("auth_token", authToken);

        // Prefixes INVITATION_HOST_URL instead of giving a bare relative path like the other
        // calls. invite_id is placed into the path as is.
        return get(context, HttpClient.INVITATION_HOST_URL + "/invitations/" + invite_id + ".json", params, new JsonHttpResponseHandler() {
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler != null) {
                    // No status check: the raw body, even null, goes to
                    // JsonUtil.parseServerPlanVO, and its result is reported as success.
                    responseHandler.onSuccess(statusCode, JsonUtil.parseServerPlanVO(response));
                }
            }
        });
    }

    /**
     * 加入一个行程的规划伙伴
     *
     * @param context
     * @param inviteId         邀请id
     * @param authToken
     * @param responseHandler  成功会返回环信的群id
     * @return
     */
    public static RequestHandle joinPartner(Context context, String inviteId, String authToken, final HttpResponseHandler<String> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("auth_token", authToken);
        // Uses a relative path, unlike getPlan, although both address an invitation by id.
        return get(context, "/invitations/" + inviteId + "/join.json", params, new JsonHttpResponseHandler() {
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler != null) {
                    // Also has no status check. The result is null for a null body, "" when
                    // hx_group_id is absent, and otherwise the group id the caller joined.
                    responseHandler.onSuccess(statusCode, response == null ? null : response.optString("hx_group_id"));
                }
            }
        });
    }

    /**
     * 拒绝加入一个行程的规划伙伴邀请
     *
     * @param context
     * @param inviteId
     * @param authToken
     * @param responseHandler 返回 操作结果
     * @return
     */
    public static RequestHandle refuseInvitation(Context context, String inviteId, String authToken, final HttpResponseHandler<Boolean> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("auth_token", authToken);
        return get(context, "/invitations/" + inviteId + "/refuse.json", params, new JsonHttpResponseHandler() {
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler != null) {
                    // Same success rule as rejectPartnerOfPlan: true only when the body's status
                    // is "ok".
                    boolean success = response != null && "ok".equals(response.optString("status"));
                    responseHandler.onSuccess(statusCode, success);
                }
            }
        });
    }

    /**
     * 离开一个行程的规划伙伴
     *
     * @param context
     * @param planId
     * @param authToken
     * @param responseHandler  返回 操作结果
     * @return
     */
    public static RequestHandle leavePlanPartner(Context context, int planId, String authToken,
                                                 final HttpResponseHandler<Boolean> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("auth_token", authToken);
        return get(context, "/plans/" + planId + "/partners/leave.json", params, new JsonHttpResponseHandler() {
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Logs the full response body at error level on every success, before the handler
                // check, so it runs even with a null handler.
                Logger.e("leavePlanPartner", "" + response);
                if (responseHandler != null) {
                    // Reports true only for status "ok"; any other 2xx body gives false rather
                    // than a failure callback.
                    boolean success = response != null && "ok".equals(response.optString("status"));
                    responseHandler.onSuccess(statusCode, success);
                }
            }
        });
    }

}
