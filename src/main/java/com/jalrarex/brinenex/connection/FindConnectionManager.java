/*
 * Sends GET requests for discovery listings, search, activity feeds and topic pages through the
 * inherited get helper, and turns each JSON reply into model objects for a caller-supplied
 * HttpResponseHandler. Every public static method follows one path: it builds RequestParams, often
 * adding the logged-in user's auth_token from BrinenexApplication, and calls get with an anonymous
 * JsonHttpResponseHandler. That callback either forwards the status code and throwable on failure,
 * or parses the body through JsonUtil, Jackson or inline code and forwards the result on success.
 * Several endpoints are signed: they fill an HttpGetSecret, turn it into a secret string with
 * HttpSecret, and send a timestamp plus a lowercased MD5 token built from the path or query
 * values, that timestamp and the secret. The four search wrappers go through subSearch, which
 * hands back raw JSON that each wrapper reshapes into a one-entry SparseArray keyed by the result
 * total.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.DestinationItemVO;
import com.jalrarex.brinenex.model.VO.DestinationItemsVO;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.VO.HomeSearchResultVO;
import com.jalrarex.brinenex.model.VO.JournalVO;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.VO.RouteVO;
import com.jalrarex.brinenex.model.VO.ThemeVO;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryIndexVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryIndexVOV2;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryRouteVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryThemeVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedDiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedItemVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedsDiscoveryVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedsVO;
import com.jalrarex.brinenex.model.VO.topic.TopicDetailListVO;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.model.suggest.Suggest;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static request methods and declares no fields, so no state is shared between calls
 * here. Methods that return a RequestHandle let the caller keep it to cancel the request. The void
 * methods give the caller no such handle.
 */
public class FindConnectionManager extends ConnectionManager {
    /**
     * 获取首页数据
     */
    public static RequestHandle discoveryIndex(Context context, final HttpResponseHandler<DiscoveryIndexVO> responseHandler) {
        // Fetches the first discovery index. When nobody is logged in, params stays null and get
        // receives null instead of an empty RequestParams. When a user is present, the single
        // auth_token entry is the only query value.
        String path = "/discovery/index.json";
        RequestParams params = null;
        // getUser_2 is called once for the null test and again to read auth_token, so both calls
        // must return the same user for the token to match the check.
        if (BrinenexApplication.getUser_2() != null) {
            params = new RequestParams();
            params.put("auth_token", BrinenexApplication.getUser_2().auth_token);
        }
        // The returned RequestHandle is the caller's only way to cancel this call. Each callback
        // checks responseHandler for null, so callers may pass null and simply fire the request.
        return get(context, path, params, new JsonHttpResponseHandler() {
            // Three failure overloads are overridden: plain-text body, JSON-object body and
            // JSON-array body. Each one drops the headers and the error body and forwards only the
            // status code and the throwable, so the caller cannot see the server's error payload.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            // No status field is checked here. Any JSON object that arrives as a success is handed
            // to parseDiscoveryIndexVO, and whatever that returns, including a partly filled
            // object, reaches the caller as success.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, JsonUtil.parseDiscoveryIndexVO(json));
                }
            }
        });
    }

    /**
     * Paged version of the discovery index. Params are always created because offset is always
     * sent, for example offset=0 for the first page and a larger offset for later pages, with
     * auth_token added only for a logged-in user.
     */
    public static RequestHandle discoveryIndexV2(Context context, int offset, final HttpResponseHandler<DiscoveryIndexVOV2> responseHandler) {
        String path = "/v2/discovery/index.json";
        RequestParams params = new RequestParams();
        if (BrinenexApplication.getUser_2() != null) {
            params.put("auth_token", BrinenexApplication.getUser_2().auth_token);
        }
        params.put("offset", offset);
        return get(context, path, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            // Only the text and JSON-object failure overloads are forwarded here. No JSON-array
            // failure overload is overridden for this endpoint.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            // An HTTP success is not enough to count as success. The body must also carry status
            // "ok".
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if (responseHandler != null) {
                    // optString returns an empty string when status is missing, so a body without
                    // status fails this test. For example, {"status":"error"} with HTTP 200
                    // becomes onFailure(200, null), so handlers must accept a null throwable.
                    if ("ok".equals(json.optString("status"))) {
                        responseHandler.onSuccess(statusCode, JsonUtil.parseDiscoveryIndexVOV2(json));
                    } else {
                        responseHandler.onFailure(statusCode, null);
                    }
                }
            }
        });
    }

    /**
     * Loads the search keyword list with no query parameters and no auth token.
     */
    public static RequestHandle discoveryKeywords(Context context, final HttpResponseHandler<List<String>> responseHandler) {
        String path = "/v2/discovery/keywords.json";
        return get(context, path, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if (responseHandler != null) {
                    // As in discoveryIndexV2, a non-"ok" status is reported through onFailure with
                    // a null throwable even though the HTTP call succeeded.
                    if ("ok".equals(json.optString("status"))) {
                        // optJSONArray yields null when keywords is missing or is not an array,
                        // and that null is passed straight to parseHotwords. Any empty or null
                        // handling is therefore left to parseHotwords.
                        JSONArray jsonArray = json.optJSONArray("keywords");
                        responseHandler.onSuccess(statusCode, JsonUtil.parseHotwords(jsonArray));
                    } else {
                        responseHandler.onFailure(statusCode, null);
                    }
                }
            }
        });
    }

    /**
     * Requests a collection page at a caller-supplied path and parses it as an EventVO. A path
     * without a leading slash gets one, so "events/12" becomes "/events/12". A path that already
     * starts with "/" is used unchanged, and a null path is passed to get as null.
     */
    public static RequestHandle getCollections(Context context, String path, final HttpResponseHandler<EventVO> responseHandler) {
        if (path != null && !path.startsWith("/")) {
            path = "/" + path;
        }
        return get(context, path, null, new JsonHttpResponseHandler() {
            // This method overrides only the JSON-object failure overload. Failures that arrive
            // with a plain-text or array body are not forwarded to responseHandler by this class.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if (responseHandler != null) {
                    EventVO eventVO = JsonUtil.parseEventVO(json);
                    responseHandler.onSuccess(statusCode, eventVO);
                }
            }
        });
    }

    /**
     * Loads one page of discovery routes from a signed endpoint. currentTime is milliseconds since
     * the epoch and goes into both the timestamp parameter and the token. The request therefore
     * has to be sent soon after it is built and cannot be replayed with a different path.
     */
    public static void discoveryRoute(Context context, int offset, final HttpResponseHandler<DiscoveryRouteVO> responseHandler) {
        long currentTime = new Date().getTime();
        String path = "/journal_lists/discovery";
        // Offset 0 keeps the bare path "/journal_lists/discovery", while offset 20 gives
        // "/journal_lists/discovery/20". The path is final before signing, so the token always
        // covers exactly the path that is requested.
        if (offset != 0) {
            path = path + "/" + offset;
        }
        // The numbered slots are filled from literals and string resources, and
        // HttpSecret.getSecret combines them. The slots filled and the slot-11 value differ per
        // endpoint: this one sets 13, 15 and 17 but not 16. A new signed call should copy the slot
        // set of the endpoint it targets rather than any neighbour.
        HttpGetSecret httpGetSecret = new HttpGetSecret();
        httpGetSecret.setSecret1("SECRET_1");
        httpGetSecret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
        httpGetSecret.setSecret3("SECRET_3");
        httpGetSecret.setSecret4("SECRET_4");
        httpGetSecret.setSecret5("SECRET_5");
        httpGetSecret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
        httpGetSecret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
        httpGetSecret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
        httpGetSecret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
        httpGetSecret.setSecret10("SECRET_10");
        httpGetSecret.setSecret11("SECRET_11_A");
        httpGetSecret.setSecret12("SECRET_12");
        httpGetSecret.setSecret13(BrinenexApplication.getContext().getString(R.string.http_secret6));
        httpGetSecret.setSecret14(BrinenexApplication.getContext().getString(R.string.http_secret7));
        httpGetSecret.setSecret15(BrinenexApplication.getContext().getString(R.string.http_secret8));
        httpGetSecret.setSecret17(BrinenexApplication.getContext().getString(R.string.http_secret10));
        // token = MD5 of path, timestamp and the shared signing secret
        StringBuilder stringBuilder = new StringBuilder(path).append("+").append(currentTime)
                .append(new HttpSecret().getSecret(httpGetSecret));
        // The timestamp is sent as a decimal string, the same text appended into the signed
        // string, so the server sees the value that was hashed.
        RequestParams params = new RequestParams();
        params.put("timestamp", String.valueOf(currentTime));
        // The MD5 result is lowercased before it is sent. The server is given only the timestamp
        // and this token, never the secret itself.
        params.put("token", Utils.MD5(stringBuilder.toString()).toLowerCase(Locale.getDefault()));
        get(context, path, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, throwable);
            }

            // responseHandler is used without a null check in every callback, so callers must pass
            // a non-null handler here.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                DiscoveryRouteVO discoveryRouteVO = new DiscoveryRouteVO();
                // total comes straight from the response and is not the size of routes. After
                // items are dropped below, total can exceed the list length.
                discoveryRouteVO.total = json.optInt("total");
                List<DiscoveryItemVO> discoveryItemVOs = new ArrayList<>();
                JSONArray jsonArray = json.optJSONArray("items");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject returns null for a non-object entry, and
                        // getDiscoveryByJson may return null. Such null entries are skipped, so
                        // routes holds only parsed items.
                        DiscoveryItemVO discoveryItemVO = JsonUtil.getDiscoveryByJson(jsonArray.optJSONObject(i));
                        if (discoveryItemVO != null) {
                            // Type values of 2 and above are all collapsed to 3, and lower types
                            // are kept. For example, 2 becomes 3, 5 becomes 3 and 1 stays 1, so
                            // views only need to handle types below 2 and type 3 for this list.
                            if (discoveryItemVO.type >= 2) {
                                discoveryItemVO.type = 3;
                            }
                            discoveryItemVOs.add(discoveryItemVO);
                        }
                    }
                }
                discoveryRouteVO.routes = discoveryItemVOs;
                responseHandler.onSuccess(statusCode, discoveryRouteVO);
            }
        });
    }

    /**
     * Fetches like, comment, share and action metadata for an event page by appending "/meta.json"
     * to eventPath. auth_token is added only for a logged-in user.
     */
    public static void getEventMeta(Context context, String eventPath, final HttpResponseHandler<EventVO> responseHandler) {
        RequestParams requestParams = new RequestParams();
        if (BrinenexApplication.getUser_2() != null)
            requestParams.put("auth_token", BrinenexApplication.getUser_2().auth_token);
        // An empty or null eventPath sends nothing and never calls responseHandler, so a caller
        // waiting on the callback will wait forever in that case.
        if (!StrUtils.isEmpty(eventPath)) {
            get(context, eventPath + "/meta.json", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The super calls run the library's default handling first. responseHandler
                    // must be non-null because it is called unconditionally.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    responseHandler.onFailure(statusCode, throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                    super.onSuccess(statusCode, headers, json);
                    // The EventVO is filled field by field with opt readers, so a missing key
                    // yields false, 0 or an empty string rather than an error. Key names are read
                    // exactly as written, including the camel-case actionUrl and actionType beside
                    // the snake-case keys.
                    EventVO meta = new EventVO();
                    meta.showExtPanel = json.optBoolean("show_ext_panel");
                    meta.liked = json.optBoolean("liked");
                    meta.likesCount = json.optInt("likes_count");
                    meta.commentsCount = json.optInt("comments_count");
                    meta.image1 = json.optString("image1");
                    meta.image2 = json.optString("image2");
                    meta.type = json.optInt("type");
                    meta.name = json.optString("name");
                    meta.url = json.optString("url");
                    meta.commentsAction = json.optString("comments_action");
                    meta.comments = json.optBoolean("comments");
                    meta.share = json.optBoolean("share");
                    meta.action = json.optBoolean("action");
                    meta.actionName = json.optString("action_name");
                    meta.action = json.optBoolean("action");
                    meta.actionUrl = json.optString("actionUrl");
                    meta.actionType = json.optInt("actionType");
                    meta.shareTitle = json.optString("share_title");
                    meta.shareText = json.optString("share_text");
                    meta.shareImage = json.optString("share_image");
                    meta.eventUrl = json.optString("event_url");
                    meta.shareUrl = json.optString("share_url");
                    responseHandler.onSuccess(statusCode, meta);
                }
            });
        }
    }

    /**
     * Loads discovery themes for a numeric id from a signed path such as "/themes/discovery/7".
     * The token covers that path and the timestamp, the same way as in discoveryRoute.
     */
    public static void discoveryTheme(Context context, int id, final HttpResponseHandler<DiscoveryThemeVO> responseHandler) {
        long currentTime = new Date().getTime();
        String path = "/themes/discovery/" + id;
        // This endpoint fills slots 14 to 17 and leaves slot 13 unset, with its own slot-11
        // literal. The secret string therefore differs from the one built in discoveryRoute.
        HttpGetSecret httpGetSecret = new HttpGetSecret();
        httpGetSecret.setSecret1("SECRET_1");
        httpGetSecret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
        httpGetSecret.setSecret3("SECRET_3");
        httpGetSecret.setSecret4("SECRET_4");
        httpGetSecret.setSecret5("SECRET_5");
        httpGetSecret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
        httpGetSecret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
        httpGetSecret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
        httpGetSecret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
        httpGetSecret.setSecret10("SECRET_10");
        httpGetSecret.setSecret11("SECRET_11_B");
        httpGetSecret.setSecret12("SECRET_12");
        httpGetSecret.setSecret14(BrinenexApplication.getContext().getString(R.string.http_secret7));
        httpGetSecret.setSecret15(BrinenexApplication.getContext().getString(R.string.http_secret8));
        httpGetSecret.setSecret16(BrinenexApplication.getContext().getString(R.string.http_secret9));
        httpGetSecret.setSecret17(BrinenexApplication.getContext().getString(R.string.http_secret10));
        StringBuilder stringBuilder = new StringBuilder(path).append("+").append(currentTime)
                .append(new HttpSecret().getSecret(httpGetSecret));
        RequestParams params = new RequestParams();
        params.put("timestamp", String.valueOf(currentTime));
        params.put("token", Utils.MD5(stringBuilder.toString()).toLowerCase(Locale.getDefault()));
        get(context, path, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                // Unlike discoveryRoute, every parsed entry is added as returned, including any
                // null from getDiscoveryByJson, and types are not remapped. The adapter receiving
                // themes must cope with both.
                DiscoveryThemeVO discoveryThemeVO = new DiscoveryThemeVO();
                discoveryThemeVO.total = json.optInt("total");
                List<DiscoveryItemVO> discoveryItemVOs = new ArrayList<>();
                // A missing or non-array themes value leaves the list empty, and total still comes
                // from the response.
                JSONArray jsonArray = json.optJSONArray("themes");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DiscoveryItemVO discoveryItemVO = JsonUtil.getDiscoveryByJson(jsonArray.optJSONObject(i));
                        discoveryItemVOs.add(discoveryItemVO);
                    }
                }
                discoveryThemeVO.themes = discoveryItemVOs;
                responseHandler.onSuccess(statusCode, discoveryThemeVO);
            }
        });
    }

    /**
     * Loads a route by appending ".json" to the caller's url, for example "/routes/5" becomes
     * "/routes/5.json". auth_token is sent only when the caller's token is non-empty, so the same
     * method serves guests and logged-in users.
     */
    public static void getRoute(Context context, String url, String authToken, final HttpResponseHandler<RouteVO> responseHandler) {
        RequestParams requestParams = new RequestParams();
        if (!StrUtils.isEmpty(authToken)) {
            requestParams.put("auth_token", String.valueOf(authToken));
        }
        get(context, url + ".json", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            // The whole body goes to getRouteByJson with no status check. responseHandler must be
            // non-null.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                responseHandler.onSuccess(statusCode, JsonUtil.getRouteByJson(json));
            }
        });
    }

    /**
     * Same request shape as getRoute but parsed as a JournalVO. Only the plain-text failure
     * overload is forwarded, and no super calls are made.
     */
    public static void getJournal(Context context, String url, String authToken, final HttpResponseHandler<JournalVO> responseHandler) {
        RequestParams requestParams = new RequestParams();
        if (!StrUtils.isEmpty(authToken)) {
            requestParams.put("auth_token", String.valueOf(authToken));
        }
        get(context, url + ".json", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailure(statusCode, throwable);
            }

            // responseHandler is called without a null check, so callers must supply one.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                responseHandler.onSuccess(statusCode, JsonUtil.getJournalByJson(json));
            }
        });
    }

    /**
     * Same request shape as getRoute, parsed with getThemeByJson.
     */
    public static void getTheme(Context context, String url, String authToken, final HttpResponseHandler<ThemeVO> responseHandler) {
        RequestParams requestParams = new RequestParams();
        if (!StrUtils.isEmpty(authToken)) {
            requestParams.put("auth_token", String.valueOf(authToken));
        }
        get(context, url + ".json", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                responseHandler.onSuccess(statusCode, JsonUtil.getThemeByJson(json));
            }
        });
    }


    /**
     * Builds the destination picker from one unsigned request. Names are grouped into rows of at
     * most three, and each row carries a header id and label. The tag, hot, domestic and abroad
     * arrays are read without null checks, so the response must contain all four.
     */
    public static void getAllDestinations(Context context, final HttpResponseHandler<DestinationItemsVO> responseHandler) {
        get(context, "/destination_lists/discovery", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                // Rows are appended in a fixed order: all tag rows (headerId 0), then domestic
                // rows (headerId 1), then abroad rows (headerId 2). Adapters can use headerId to
                // place section headers.
                List<DestinationItemVO> destinationItemVOs = new ArrayList<DestinationItemVO>();
                int i;
                int j;
                JSONArray jsonTagArray = json.optJSONArray("tag");
                // Each step of three makes one row. j starts at i, which is always in range
                // because i < length, and the next two slots are added only while in bounds. For a
                // tag array of length 7, the rows are [0,1,2], [3,4,5] and [6].
                for (i = 0; i < jsonTagArray.length(); i = i + 3) {
                    DestinationItemVO destinationItemVO = new DestinationItemVO();
                    List<String> destList = new ArrayList<>();
                    j = i;
                    destList.add(jsonTagArray.optString(j));
                    if (++j < jsonTagArray.length())
                        destList.add(jsonTagArray.optString(j));
                    if (++j < jsonTagArray.length())
                        destList.add(jsonTagArray.optString(j));
                    destinationItemVO.headerId = 0;
                    // The label is hot tags, shown as the section header for these rows.
                    destinationItemVO.headerStr = "热门标签";
                    destinationItemVO.items = destList;
                    destinationItemVOs.add(destinationItemVO);
                }
                // Hot destinations are not chunked. They go into a flat list kept apart from
                // destList in the final object.
                List<String> hots = new ArrayList<String>();
                JSONArray jsonHotArray = json.optJSONArray("hot");
                for (i = 0; i < jsonHotArray.length(); i++) {
                    hots.add(jsonHotArray.optString(i));
                }
                JSONArray jsonDomesticArray = json.optJSONArray("domestic");
                for (i = 0; i < jsonDomesticArray.length(); i = i + 3) {
                    DestinationItemVO destinationItemVO = new DestinationItemVO();
                    List<String> destList = new ArrayList<>();
                    j = i;
                    destList.add(jsonDomesticArray.optString(j));
                    if (++j < jsonDomesticArray.length())
                        destList.add(jsonDomesticArray.optString(j));
                    if (++j < jsonDomesticArray.length())
                        destList.add(jsonDomesticArray.optString(j));
                    destinationItemVO.headerId = 1;
                    // The label is domestic.
                    destinationItemVO.headerStr = "国内";
                    destinationItemVO.items = destList;
                    destinationItemVOs.add(destinationItemVO);
                }
                JSONArray jsonAbroadArray = json.optJSONArray("abroad");
                for (i = 0; i < jsonAbroadArray.length(); i = i + 3) {
                    DestinationItemVO destinationItemVO = new DestinationItemVO();
                    List<String> destList = new ArrayList<>();
                    j = i;
                    destList.add(jsonAbroadArray.optString(j));
                    if (++j < jsonAbroadArray.length())
                        destList.add(jsonAbroadArray.optString(j));
                    if (++j < jsonAbroadArray.length())
                        destList.add(jsonAbroadArray.optString(j));

                    destinationItemVO.headerId = 2;
                    // The label is abroad.
                    destinationItemVO.headerStr = "国外";
                    destinationItemVO.items = destList;
                    destinationItemVOs.add(destinationItemVO);
                }
                DestinationItemsVO destinationItemsVO = new DestinationItemsVO();
                destinationItemsVO.hots = hots;
                destinationItemsVO.destList = destinationItemVOs;
                responseHandler.onSuccess(statusCode, destinationItemsVO);
            }
        });
    }

    /**
     * Lists routes and themes for one destination. The destination text is appended to the path as
     * given, and that exact path is signed, so the caller must pass it in the form the server
     * expects in the URL.
     */
    public static void discoveryRoutesAndThemes(Context context, String destination, final HttpResponseHandler<List<DiscoveryItemVO>> responseHandler) {
        String path = "/destination_lists/routes_and_themes/" + destination;
        long currentTime = new Date().getTime();
        // The slot set here matches subSearch, including the slot-11 literal: slots 13, 14, 16 and
        // 17, without 15.
        HttpGetSecret httpGetSecret = new HttpGetSecret();
        httpGetSecret.setSecret1("SECRET_1");
        httpGetSecret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
        httpGetSecret.setSecret3("SECRET_3");
        httpGetSecret.setSecret4("SECRET_4");
        httpGetSecret.setSecret5("SECRET_5");
        httpGetSecret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
        httpGetSecret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
        httpGetSecret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
        httpGetSecret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
        httpGetSecret.setSecret10("SECRET_10");
        httpGetSecret.setSecret11("SECRET_11_C");
        httpGetSecret.setSecret12("SECRET_12");
        httpGetSecret.setSecret13(BrinenexApplication.getContext().getString(R.string.http_secret6));
        httpGetSecret.setSecret14(BrinenexApplication.getContext().getString(R.string.http_secret7));
        httpGetSecret.setSecret16(BrinenexApplication.getContext().getString(R.string.http_secret9));
        httpGetSecret.setSecret17(BrinenexApplication.getContext().getString(R.string.http_secret10));
        StringBuilder stringBuilder = new StringBuilder(path).append("+").append(currentTime)
                .append(new HttpSecret().getSecret(httpGetSecret));
        RequestParams params = new RequestParams();
        params.put("timestamp", String.valueOf(currentTime));
        params.put("token", Utils.MD5(stringBuilder.toString()).toLowerCase(Locale.getDefault()));
        get(context, path, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                // The result is one flat list: route items first, passed to getDiscoveryItemByJson
                // with section 0 and the label recommended routes, then theme items with section 1
                // and the label themed destinations. If both arrays are missing, an empty list is
                // still reported as success.
                List<DiscoveryItemVO> discoveryItemVOs = new ArrayList<>();
                JSONArray jsonArray = json.optJSONArray("routes");
                if (jsonArray != null) {
                    List<DiscoveryItemVO> discoveryRoute = JsonUtil.getDiscoveryItemByJson(jsonArray, 0, "推荐路线");
                    discoveryItemVOs.addAll(discoveryRoute);
                }
                jsonArray = json.optJSONArray("themes");
                if (jsonArray != null) {
                    List<DiscoveryItemVO> discoveryThemes = JsonUtil.getDiscoveryItemByJson(jsonArray, 1, "主题旅行地");
                    discoveryItemVOs.addAll(discoveryThemes);
                }
                responseHandler.onSuccess(statusCode, discoveryItemVOs);
            }
        });
    }

    /**
     * Runs the combined search. Unlike the path-signed endpoints, the token here covers the
     * URL-encoded keyword instead of the path, and only slots 1 to 11 are filled.
     */
    public static RequestHandle homeSearch(Context context, String keyword, final HttpResponseHandler<HomeSearchResultVO> responseHandler) {
        long currentTime = new Date().getTime();
        HttpGetSecret httpGetSecret = new HttpGetSecret();
        httpGetSecret.setSecret1("SECRET_1");
        httpGetSecret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
        httpGetSecret.setSecret3("SECRET_3");
        httpGetSecret.setSecret4("SECRET_4");
        httpGetSecret.setSecret5("SECRET_5");
        httpGetSecret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
        httpGetSecret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
        httpGetSecret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
        httpGetSecret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
        httpGetSecret.setSecret10("SECRET_10");
        httpGetSecret.setSecret11("SECRET_11_D");
        String stringBuilder = null;
        try {
            // "" + keyword turns a null keyword into "null" before encoding. URL encoding turns
            // spaces into "+", so keyword "a b" at time T signs "a+b+T" followed by the secret.
            // UTF-8 is always supported by the Java platform, so the catch branch below is not
            // reached in practice.
            stringBuilder = URLEncoder.encode("" + keyword, "utf-8") + "+"
                    + String.valueOf(currentTime) + new HttpSecret().getSecret(httpGetSecret);
        } catch (UnsupportedEncodingException e) {

        }
        RequestParams params = new RequestParams();
        params.put("timestamp", String.valueOf(currentTime));
        params.put("token", Utils.MD5(stringBuilder).toLowerCase(Locale.getDefault()));
        // The raw keyword is sent as a parameter, while its encoded form is the one used in the
        // token.
        params.put("keyword", keyword);
        return get(context, "/search.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            // The body goes to parseHomeSearchResult with no status check.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if(responseHandler != null){
                    responseHandler.onSuccess(statusCode, JsonUtil.parseHomeSearchResult(json));
                }
            }
        });

    }

    /**
     * Fetches type-ahead suggestions. This call is unsigned and sends only the keyword.
     */
    public static RequestHandle homeSuggestionSearch(Context context, String keyword, final HttpResponseHandler<Suggest> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        return get(context, "/v2/search/suggest", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            // Jackson maps the whole JSON text onto Suggest. Any mapping error, or a missing
            // status that makes getStatus() null, is caught and reported through onFailure with
            // that exception. A status other than "ok" is reported with a null throwable. Nothing
            // is parsed when responseHandler is null.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                Suggest suggest;
                if (responseHandler != null) {
                    try {
                        ObjectMapper objectMapper = new ObjectMapper();
                        suggest = objectMapper.readValue(json.toString(), Suggest.class);
                        if (suggest.getStatus().equals("ok")) {
                            responseHandler.onSuccess(statusCode, suggest);
                        } else {
                            responseHandler.onFailure(statusCode, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseHandler.onFailure(statusCode, e);
                    }
                }
            }
        });
    }

    /**
     * Shared signed search call behind searchUser, searchJournal, searchTheme and searchPoi. type
     * selects the result kind (1 journals, 2 themes, 3 users, 4 places, as those callers use it).
     * The raw JSON goes back so each wrapper can parse it.
     */
    public static RequestHandle subSearch(Context context, String keyword, int type, int offset,
                                           Map<String, String> parms, final HttpResponseHandler<JSONObject> responseHandler) {
        long currentTime = new Date().getTime();
        HttpGetSecret httpGetSecret = new HttpGetSecret();
        httpGetSecret.setSecret1("SECRET_1");
        httpGetSecret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
        httpGetSecret.setSecret3("SECRET_3");
        httpGetSecret.setSecret4("SECRET_4");
        httpGetSecret.setSecret5("SECRET_5");
        httpGetSecret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
        httpGetSecret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
        httpGetSecret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
        httpGetSecret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
        httpGetSecret.setSecret10("SECRET_10");
        httpGetSecret.setSecret11("SECRET_11_C");
        httpGetSecret.setSecret12("SECRET_12");
        httpGetSecret.setSecret13(BrinenexApplication.getContext().getString(R.string.http_secret6));
        httpGetSecret.setSecret14(BrinenexApplication.getContext().getString(R.string.http_secret7));
        httpGetSecret.setSecret16(BrinenexApplication.getContext().getString(R.string.http_secret9));
        httpGetSecret.setSecret17(BrinenexApplication.getContext().getString(R.string.http_secret10));
        String stringBuilder = null;
        try {
            // Keyword, type and offset are each URL-encoded and joined with "+", then the
            // timestamp and secret are appended. For keyword "tea", type 3, offset 20 and time T,
            // the hashed text is "tea+3+20+T" plus the secret.
            stringBuilder = URLEncoder.encode("" + keyword, "utf-8") + "+"
                    + URLEncoder.encode(String.valueOf(type), "utf-8") + "+"
                    + URLEncoder.encode(String.valueOf(offset), "utf-8") + "+"
                    + currentTime + new HttpSecret().getSecret(httpGetSecret);
        } catch (UnsupportedEncodingException e) {

        }
        // Caller extras such as plan_id are copied first and are not part of the token. The
        // standard keys put afterwards replace any extra with the same name, so timestamp, token,
        // keyword, type and offset always hold the signed values.
        RequestParams params = parms != null ? new RequestParams(parms) : new RequestParams();
        params.put("timestamp", String.valueOf(currentTime));
        params.put("token", Utils.MD5(stringBuilder).toLowerCase(Locale.getDefault()));
        params.put("keyword", keyword);
        params.put("type", type);
        params.put("offset", offset);
        return get(context, "/search.json", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            // The raw body is forwarded with no status check. Wrappers see whatever the server
            // sent.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, json);
                }
            }
        });
    }

    /**
     * Searches users, optionally limited by a plan. plan_id is added only when planId is positive,
     * so 0 or a negative value searches without that filter.
     */
    public static RequestHandle searchUser(Context context, String keyword, int planId, int offset, final HttpResponseHandler<SparseArray<List<UserVO>>> responseHandler) {
        Map<String, String> params = null;
        if (planId > 0) {
            params = new HashMap<>();
            params.put("plan_id", String.valueOf(planId));
        }
        return subSearch(context, keyword, 3, offset, params, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                // The result is a SparseArray with a single entry whose key is the total hit count
                // and whose value is this page of users. For total 57, keyAt(0) is 57 and
                // valueAt(0) holds the page, and callers read both that way.
                if (responseHandler != null && json != null) {
                    int total = json.optInt("total");
                    List<UserVO> userList = JsonUtil.parseUserVOList(json.optJSONArray("items"));
                    SparseArray<List<UserVO>> sparseArray = new SparseArray<>();
                    sparseArray.put(total, userList);
                    responseHandler.onSuccess(statusCode, sparseArray);
                }
            }
        });
    }

    /**
     * Journal search (type 1) without extras. It returns void, so the caller cannot cancel it.
     */
    public static void searchJournal(Context context, String keyword, int offset, final HttpResponseHandler<SparseArray<List<DiscoveryItemVO>>> responseHandler) {
        subSearch(context, keyword, 1, offset, null, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                // json is used without a null check here, unlike in searchUser. total and the
                // parsed items are packed into a one-entry SparseArray keyed by total.
                if (responseHandler != null) {
                    int total = json.optInt("total");
                    List<DiscoveryItemVO> list = JsonUtil.getDiscoveryItemByJson(json.optJSONArray("items"));
                    SparseArray<List<DiscoveryItemVO>> sparseArray = new SparseArray<List<DiscoveryItemVO>>();
                    sparseArray.put(total, list);

                    responseHandler.onSuccess(statusCode, sparseArray);
                }
            }
        });
    }

    /**
     * Theme search (type 2), shaped exactly like searchJournal.
     */
    public static void searchTheme(Context context, String keyword, int offset, final HttpResponseHandler<SparseArray<List<DiscoveryItemVO>>> responseHandler) {
        subSearch(context, keyword, 2, offset, null, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                if (responseHandler != null) {
                    int total = json.optInt("total");
                    List<DiscoveryItemVO> list = JsonUtil.getDiscoveryItemByJson(json.optJSONArray("items"));
                    SparseArray<List<DiscoveryItemVO>> sparseArray = new SparseArray<List<DiscoveryItemVO>>();
                    sparseArray.put(total, list);
                    responseHandler.onSuccess(statusCode, sparseArray);
                }
            }
        });
    }

    /**
     * Place search (type 4). Each parsed Location is wrapped in its own LocationVO.
     */
    public static RequestHandle searchPoi(Context context, String keyword, int offset, final HttpResponseHandler<SparseArray<List<LocationVO>>> responseHandler) {
        return subSearch(context, keyword, 4, offset, null, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                if (responseHandler != null) {
                    int total = json.optInt("total");
                    List<Location> locations = JsonUtil.parseToLocationList(json.optJSONArray("items"));
                    List<LocationVO> locationVOs = new ArrayList<>();
                    // A null list from parseToLocationList yields an empty list, so the
                    // SparseArray value is never null.
                    if (locations != null) {
                        for (Location location : locations) {
                            LocationVO locationVO = new LocationVO();
                            locationVO.location = location;
                            locationVOs.add(locationVO);
                        }
                    }
                    SparseArray<List<LocationVO>> sparseArray = new SparseArray<>();
                    sparseArray.put(total, locationVOs);
                    responseHandler.onSuccess(statusCode, sparseArray);
                }
            }
        });
    }

    /**
     * Pages the hot feed around item index idx. before = -1 sends before=idx to page backward, and
     * before = 1 sends after=idx to page forward. Any other value, such as 0, sends no parameters
     * and so asks for the default first page.
     */
    public static RequestHandle getHotFeed(Context context, int before, long idx, final HttpResponseHandler<FeedsVO> responseHandler) {
        RequestParams requestParams = null;
        if (before == -1) {
            requestParams = new RequestParams();
            requestParams.put("before", idx);
        } else if (before == 1) {
            requestParams = new RequestParams();
            requestParams.put("after", idx);
        }
        return get(context, "/discovery/feed.json", requestParams, new JsonHttpResponseHandler() {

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

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            // Three guards run in order. With no handler there is nothing to do. A null body or a
            // status other than "ok" becomes onFailure with a null throwable, so a success
            // reaching the caller always came from an "ok" body.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if (responseHandler == null) {
                    return;
                }
                if (json == null) {
                    responseHandler.onFailure(statusCode, null);
                    return;
                }
                if (!"ok".equals(json.optString("status"))) {
                    responseHandler.onFailure(statusCode, null);
                    return;
                }

                // addAll relies on FeedsVO creating mFeedItems and mTopics itself. Missing or
                // empty data and topics arrays leave those lists as created instead of replacing
                // them with null.
                FeedsVO vo = new FeedsVO();

                List<FeedItemVO> items = JsonUtil.parseFeedList(json.optJSONArray("data"));
                if (!Utils.emptyCollection(items)) {
                    vo.mFeedItems.addAll(items);
                }

                List<TopicVO> topics = JsonUtil.parseTopicList(json.optJSONArray("topics"));
                if (!Utils.emptyCollection(topics)) {
                    vo.mTopics.addAll(topics);
                }

                responseHandler.onSuccess(statusCode, vo);
            }
        });
    }

    /**
     * Same paging rule as getHotFeed, against the v2 feed. It also sends auth_token for a
     * logged-in user.
     */
    public static RequestHandle getHotFeedV2(Context context, int before, long idx, final HttpResponseHandler<FeedsDiscoveryVO> responseHandler) {
        RequestParams requestParams = null;
        if (before == -1) {
            requestParams = new RequestParams();
            requestParams.put("before", idx);
        } else if (before == 1) {
            requestParams = new RequestParams();
            requestParams.put("after", idx);
        }
        if (BrinenexApplication.getUser_2() != null) {
            // requestParams is created lazily. It is still null here when before is neither -1 nor
            // 1, and a logged-in user still needs somewhere to put the token.
            if (requestParams == null) {
                requestParams = new RequestParams();
            }
            requestParams.put("auth_token", BrinenexApplication.getUser_2().auth_token);
        }
        return get(context, "/v2/discovery/feed.json", requestParams, new JsonHttpResponseHandler() {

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

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if (responseHandler == null) {
                    return;
                }
                if (json == null) {
                    responseHandler.onFailure(statusCode, null);
                    return;
                }
                if (!"ok".equals(json.optString("status"))) {
                    responseHandler.onFailure(statusCode, null);
                    return;
                }

                FeedsDiscoveryVO vo = new FeedsDiscoveryVO();

                // Discovery items are parsed with parseFeedDiscoveryList, while topics use the
                // same parser as the v1 feed.
                List<FeedDiscoveryItemVO> items = JsonUtil.parseFeedDiscoveryList(json.optJSONArray("data"));
                if (!Utils.emptyCollection(items)) {
                    vo.mFeedItems.addAll(items);
                }

                List<TopicVO> topics = JsonUtil.parseTopicList(json.optJSONArray("topics"));
                if (!Utils.emptyCollection(topics)) {
                    vo.mTopics.addAll(topics);
                }

                responseHandler.onSuccess(statusCode, vo);
            }
        });
    }

    /**
     * Pages the user-specific feed with the same before/after rule as getHotFeed. Params are
     * always created, and auth_token is added only when non-empty.
     */
    public static RequestHandle getUserFeed(Context context, int before, long idx, String authToken, final HttpResponseHandler<List<FeedItemVO>> responseHandler) {
        RequestParams requestParams = new RequestParams();
        if (!TextUtils.isEmpty(authToken)) {
            requestParams.put("auth_token", authToken);
        }
        if (before == -1) {
            requestParams.put("before", idx);
        } else if (before == 1) {
            requestParams.put("after", idx);
        }
        return get(context, "/v2/users/feed.json", requestParams, new JsonHttpResponseHandler() {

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

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, throwable);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if (responseHandler == null) {
                    return;
                }
                if (json == null) {
                    responseHandler.onFailure(statusCode, null);
                    return;
                }
                if (!"ok".equals(json.optString("status"))) {
                    responseHandler.onFailure(statusCode, null);
                    return;
                }

                // Unlike the hot feeds, the parsed list is passed on directly with no emptiness
                // check. The caller receives whatever parseFeedList returns for data.
                List<FeedItemVO> items = JsonUtil.parseFeedList(json.optJSONArray("data"));

                responseHandler.onSuccess(statusCode, items);
            }
        });
    }

    /**
     * Loads recommended users. auth_token is put unconditionally, so callers are expected to pass
     * the logged-in user's token.
     */
    public static RequestHandle getRecommendedUsers(Context context, String authToken, final HttpResponseHandler<List<UserVO>> responseHandler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("auth_token", authToken);
        return get(context, "/discovery/recommended_users.json", requestParams, new JsonHttpResponseHandler() {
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if (responseHandler == null) {
                    return;
                }
                // A null body and a non-"ok" status share one branch. Both are reported as a
                // failure with a null throwable.
                if (json == null || !"ok".equals(json.optString("status"))) {
                    responseHandler.onFailure(statusCode, null);
                    return;
                }

                List<UserVO> items = JsonUtil.parseUserVOList(json.optJSONArray("data"));

                responseHandler.onSuccess(statusCode, items);
            }
        });
    }

    /**
     * Convenience overload that asks for the non-hot listing by passing hot = false.
     */
    public static RequestHandle getTopicDetailList(Context context, String name, String createdAt, final HttpResponseHandler<TopicDetailListVO> responseHandler) {
        return getTopicDetailList(context, name, false, createdAt, responseHandler);
    }

    /**
     * Loads a topic listing from a full url taken from the caller instead of "/topic.json" with a
     * name. created_at is sent only when non-empty.
     */
    public static RequestHandle getTopicDetailListByNotify(Context context, String url, String createdAt, final HttpResponseHandler<TopicDetailListVO> responseHandler) {
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(createdAt)) {
            params.put("created_at", createdAt);
        }
        return get(context, url, params, new JsonHttpResponseHandler() {

            // The body goes to parseTopicDetailListVO with no status check, the same as in the
            // name-based overload.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, JsonUtil.parseTopicDetailListVO(json));
                }
            }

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
     * name is always sent. hot = true adds hot=1, and created_at is added only when non-empty, so
     * the first page can be requested with a null or empty createdAt.
     */
    public static RequestHandle getTopicDetailList(Context context, String name, boolean hot, String createdAt, final HttpResponseHandler<TopicDetailListVO> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        if (!TextUtils.isEmpty(createdAt)) {
            params.put("created_at", createdAt);
        }
        if (hot) {
            params.put("hot", 1);
        }
        return get(context, "/topic.json", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, JsonUtil.parseTopicDetailListVO(json));
                }
            }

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
}
