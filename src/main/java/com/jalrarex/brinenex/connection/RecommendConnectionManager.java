/*
 * Requests recommendation data from the server and turns each JSON reply into view objects for an
 * HttpResponseHandler. Every method is static and asynchronous. It sends through the inherited
 * post or get helper, and its anonymous JsonHttpResponseHandler forwards a failure as
 * onFailure(statusCode, throwable) and a success as one parsed object. The two destination methods
 * POST a JSON body signed with a timestamp and an MD5 token; the others send GET requests to
 * recommends paths. getDurationForCitiesByPlan returns a list of PlanCityVO, which is the input
 * type getPlanForCities takes.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.LocationListItemHeaderVO;
import com.jalrarex.brinenex.model.VO.RecommendVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryMoreVO;
import com.jalrarex.brinenex.model.VO.plan.PlanCityVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; each call builds its own request and handler, so calls do not share state.
 */
public class RecommendConnectionManager extends ConnectionManager {

    /**
     * Posts the destinations as JSON and splits the reply into a routes list and a themes list.
     * Each list is filled group by group: one group per destination in list order, then one
     * trailing group under the fixed key "其它". Group indexes count from 0, so with two
     * destinations the groups get 0, 1 and then 2 for the trailing one.
     */
    public static void getLocationRecommends(final Context context, final List<PlanDestination> destinations,
                                             final HttpResponseHandler<RecommendVO> responseHandler) {
        // Milliseconds from Date.getTime. The same value goes into the token and into the
        // timestamp query parameter, so the two always agree.
        long unixTimeStamp = new Date().getTime();
        // This one string is both the POST body and part of the hashed token, so the body sent
        // must be exactly the string that was signed.
        String paramStr = JsonUtil.getPlanDestJsonString(destinations);

        // Collects parts from string literals and app string resources into an HttpGetSecret.
        // HttpSecret.getSecret then combines them into the suffix appended to the token before
        // hashing.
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
        String httpSecret = new HttpSecret().getSecret(httpGetSecret);
        // Layout is path, "+", body, "+", timestamp, then the suffix with no separator. With body
        // "[]" and timestamp 1000 the string starts
        // "/destination_lists/routes_and_themes_for_cities+[]+1000".
        String token = "/destination_lists/routes_and_themes_for_cities" + "+" + paramStr + "+" + unixTimeStamp + httpSecret;
        RequestParams params = new RequestParams();
        params.put("timestamp", String.valueOf(unixTimeStamp));
        // Only the lower-cased hash is sent, never the token itself. The lower-casing uses the
        // default locale.
        params.put("token", Utils.MD5(token).toLowerCase(Locale.getDefault()));
        // The query string is attached to the URL by hand because the POST body already carries
        // the JSON. HOST_URL is prepended here.
        String absoluteUrl = HttpClient.HOST_URL + "/destination_lists/routes_and_themes_for_cities?" + params.toString();
        post(context, absoluteUrl, paramStr, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Passes only the status and throwable on; the response body text is dropped.
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Both lists start empty. If a JSONException interrupts parsing, the caller still
                // gets non-null lists holding whatever was added before the failure.
                RecommendVO recommendVO = new RecommendVO();
                recommendVO.routes = new ArrayList<DiscoveryItemVO>();
                recommendVO.themes = new ArrayList<DiscoveryItemVO>();
                try {
                    // getJSONObject throws if "routes" is missing, which jumps straight to the
                    // catch and skips themes too. Both lists then stay empty.
                    JSONObject routesJson = response.getJSONObject("routes");
                    int i = 0;
                    for (PlanDestination destination : destinations) {
                        // optJSONArray gives null, rather than throwing, for a destination name
                        // the reply does not contain.
                        JSONArray routeJsonArray = routesJson.optJSONArray(destination.name);
                        List<DiscoveryItemVO> discoveryList = JsonUtil.getDiscoveryItemByJson(routeJsonArray,
                                                                                              i, destination.name);
                        recommendVO.routes.addAll(discoveryList);
                        i++;
                    }
                    // After the loop, i equals destinations.size(), so the trailing group gets the
                    // next index after the last destination.
                    JSONArray routeJsonArray = routesJson.optJSONArray("其它");
                    List<DiscoveryItemVO> discoveryList = JsonUtil.getDiscoveryItemByJson(routeJsonArray,
                                                                                          i, "其它");
                    recommendVO.routes.addAll(discoveryList);

                    // Parsed only after routes have succeeded. A missing "themes" object leaves
                    // routes filled but themes empty.
                    JSONObject themesJson = response.getJSONObject("themes");
                    // Restarts at 0 so each destination's theme group carries the same index as
                    // its route group.
                    int j = 0;
                    for (PlanDestination destination : destinations) {
                        JSONArray themeJsonArray = themesJson.optJSONArray(destination.name);
                        List<DiscoveryItemVO> themeList = JsonUtil.getDiscoveryItemByJson(themeJsonArray,
                                                                                          j, destination.name);
                        recommendVO.themes.addAll(themeList);
                        j++;
                    }
                    JSONArray themeJsonArray = themesJson.optJSONArray("其它");
                    List<DiscoveryItemVO> themeList = JsonUtil.getDiscoveryItemByJson(themeJsonArray,
                                                                                      j, "其它");
                    recommendVO.themes.addAll(themeList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Called even after a JSONException, so a malformed reply reaches the caller as a
                // success with partial or empty lists.
                responseHandler.onSuccess(statusCode, recommendVO);
            }
        });
    }

    /**
     * Uses the same endpoint and signing as getLocationRecommends, but merges everything into one
     * flat list. For each destination it adds that destination's routes, tagged with the fourth
     * argument 1, then its themes, tagged 2. There is no trailing fixed-key group.
     */
    public static void getAllRecommends(final Context context, final List<PlanDestination> destinations,
                                        final HttpResponseHandler<List<DiscoveryItemVO>> responseHandler) {
        long unixTimeStamp = new Date().getTime();
        String paramStr = JsonUtil.getPlanDestJsonString(destinations);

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
        String httpSecret = new HttpSecret().getSecret(httpGetSecret);
        String token = "/destination_lists/routes_and_themes_for_cities" + "+" + paramStr + "+" + unixTimeStamp + httpSecret;
        RequestParams params = new RequestParams();
        params.put("timestamp", String.valueOf(unixTimeStamp));
        params.put("token", Utils.MD5(token).toLowerCase(Locale.getDefault()));
        String absoluteUrl = HttpClient.HOST_URL + "/destination_lists/routes_and_themes_for_cities?" + params.toString();
        post(context, absoluteUrl, paramStr, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                List<DiscoveryItemVO> discoveries = new ArrayList<DiscoveryItemVO>();
                try {

                    // Both objects are fetched before the loop. If either is missing, nothing is
                    // added and an empty list is delivered as success.
                    JSONObject routesJson = response.getJSONObject("routes");
                    JSONObject themesJson = response.getJSONObject("themes");
                    // Shared by a destination's route and theme groups. For destinations [A, B]
                    // the order is A routes (0, 1), A themes (0, 2), B routes (1, 1), B themes (1,
                    // 2).
                    int number = 0;
                    for (PlanDestination planDestination : destinations) {
                        JSONArray routeJsonArray = routesJson.optJSONArray(planDestination.name);
                        List<DiscoveryItemVO> routeList = JsonUtil.getDiscoveryItemByJson(routeJsonArray,
                                                                                          number, planDestination.name, 1);
                        discoveries.addAll(routeList);
                        JSONArray themeJsonArray = themesJson.optJSONArray(planDestination.name);
                        List<DiscoveryItemVO> themeList = JsonUtil.getDiscoveryItemByJson(themeJsonArray,
                                                                                          number, planDestination.name, 2);
                        discoveries.addAll(themeList);
                        number++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                responseHandler.onSuccess(statusCode, discoveries);
            }
        });
    }

    /**
     * Sends a GET to the caller's path plus "/recommends.json" with no parameters.
     */
    public static RequestHandle getRecommends(Context context, String path,
                                              final HttpResponseHandler<List<DiscoveryItemVO>> responseHandler) {
        String url = path + "/recommends.json";
        return get(context, url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Stays null when the response is null, so the caller gets null there. An empty
                // array gives an empty list.
                List<DiscoveryItemVO> list = null;
                if (response != null) {
                    list = new ArrayList<DiscoveryItemVO>();
                    for (int i = 0; i < response.length(); i++) {
                        // optJSONObject yields null for an element that is not an object. That
                        // null goes to getDiscoveryByJson, and its result is added without a
                        // check.
                        list.add(JsonUtil.getDiscoveryByJson(response.optJSONObject(i)));
                    }
                }
                responseHandler.onSuccess(statusCode, list);
            }
        });
    }

    /**
     * Sends a GET to the same URL shape as getRecommends but reads an object holding "total" and a
     * "journals" array.
     */
    public static RequestHandle getJournalRecommends(Context context, String path,
                                                     final HttpResponseHandler<DiscoveryMoreVO> responseHandler) {
        String url = path + "/recommends.json";
        return get(context, url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                DiscoveryMoreVO discoveries = new DiscoveryMoreVO();
                // optInt yields 0 when "total" is absent.
                discoveries.total = response.optInt("total");
                JSONArray jsonArray = response.optJSONArray("journals");
                // Without a "journals" array, discoveryItemVOList keeps whatever value
                // DiscoveryMoreVO gives it by default.
                if (jsonArray != null) {
                    List<DiscoveryItemVO> list = new ArrayList<DiscoveryItemVO>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(JsonUtil.getDiscoveryByJson(jsonArray.optJSONObject(i)));
                    }
                    discoveries.discoveryItemVOList = list;
                }
                responseHandler.onSuccess(statusCode, discoveries);
            }
        });
    }

    public static RequestHandle getJournalRecommendsByUUID(Context context, String journalId,
                                                           final HttpResponseHandler<List<DiscoveryItemVO>> responseHandler) {
        // journalId goes into the path as given, with no encoding.
        String url = "/journals/" + journalId + "/recommends.json";
        return get(context, url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                List<DiscoveryItemVO> list = null;
                if (response != null) {
                    list = new ArrayList<DiscoveryItemVO>();
                    for (int i = 0; i < response.length(); i++) {
                        list.add(JsonUtil.getDiscoveryByJson(response.optJSONObject(i)));
                    }
                }
                responseHandler.onSuccess(statusCode, list);
            }
        });
    }

    public static RequestHandle getRouteRecommends(Context context, String routeId,
                                                   final HttpResponseHandler<List<DiscoveryItemVO>> responseHandler) {
        // routeId goes into the path as given. The reply is parsed exactly as in getRecommends.
        String url = "/routes/show/" + routeId + "/recommends.json";
        return get(context, url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                List<DiscoveryItemVO> list = null;
                if (response != null) {
                    list = new ArrayList<DiscoveryItemVO>();
                    for (int i = 0; i < response.length(); i++) {
                        list.add(JsonUtil.getDiscoveryByJson(response.optJSONObject(i)));
                    }
                }
                responseHandler.onSuccess(statusCode, list);
            }
        });
    }

    public static RequestHandle getThemeRecommends(Context context, String themeId,
                                                   final HttpResponseHandler<List<DiscoveryItemVO>> responseHandler) {
        // themeId goes into the path as given. The reply is parsed exactly as in getRecommends.
        String url = "/themes/show/" + themeId + "/recommends.json";
        return get(context, url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                List<DiscoveryItemVO> list = null;
                if (response != null) {
                    list = new ArrayList<DiscoveryItemVO>();
                    for (int i = 0; i < response.length(); i++) {
                        list.add(JsonUtil.getDiscoveryByJson(response.optJSONObject(i)));
                    }
                }
                responseHandler.onSuccess(statusCode, list);
            }
        });
    }

    // 根据目的地得到路线的天数信息
    public static RequestHandle getDurationForCitiesByPlan(Context context, List<PlanDestination> planDestinations,
                                                           int days, final HttpResponseHandler<List<PlanCityVO>> responseHandler) {
        // Sends the destination names joined by commas, so ["Paris", "Rome"] becomes "Paris,Rome".
        // "destinations" is left out for a null or empty list, while "days" is always sent.
        RequestParams params = new RequestParams();
        if (planDestinations != null && planDestinations.size() > 0) {
            StringBuilder citiesBuilder = new StringBuilder();
            for (int i = 0; i < planDestinations.size(); i++) {
                citiesBuilder.append(planDestinations.get(i).name + ",");
            }
            if (citiesBuilder.length() > 0) {
                // Removes the trailing comma that the loop leaves after the last name.
                citiesBuilder.deleteCharAt(citiesBuilder.length() - 1);
                params.put("destinations", citiesBuilder.toString());
            }
        }
        params.put("days", days);
        String url = "/v2/recommends/duration_for_cities.json";
        return get(context, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                List<PlanCityVO> list = null;
                if (response != null) {
                    list = new ArrayList<PlanCityVO>();
                    for (int i = 0; i < response.length(); i++) {
                        // Entries that parsePlanCityVO returns as null are skipped, so the list
                        // can be shorter than the reply array.
                        PlanCityVO planCityVO = JsonUtil.parsePlanCityVO(response.optJSONObject(i));
                        if (planCityVO != null) {
                            list.add(planCityVO);
                        }
                    }
                }
                responseHandler.onSuccess(statusCode, list);
            }
        });
    }

    /**
     * Sends the cities with their day counts and reads back one array of locations per day. The
     * reply is flattened into one list: a header item for each day, followed by that day's
     * locations.
     */
    public static RequestHandle getPlanForCities(Context context, final Plan plan, List<PlanCityVO> planCityVOs,
                                                 final HttpResponseHandler<ArrayList<IPlanDetailItem>> responseHandler) {
        RequestParams params = new RequestParams();
        if (planCityVOs != null) {
            JSONArray citiesArray = new JSONArray();
            JSONObject cityObj = new JSONObject();
            try {
                for (PlanCityVO vo : planCityVOs) {
                    // A fresh object for each city, so every array entry is distinct rather than
                    // one shared object.
                    cityObj = new JSONObject();
                    cityObj.put("city", vo.city);
                    cityObj.put("days", vo.days);
                    citiesArray.put(cityObj);
                }
            } catch (JSONException e) {

            }
            // "destinations" is sent only when at least one city was encoded; otherwise the
            // request has no parameters.
            if (citiesArray.length() > 0) {
                params.put("destinations", citiesArray.toString());
            }
        }
        String url = "/v2/recommends/plan_for_cities.json";
        return get(context, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                responseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray daysArray) {
                super.onSuccess(statusCode, headers, daysArray);
                // Stays null when the reply is null, so the caller gets null rather than an empty
                // list.
                ArrayList<IPlanDetailItem> items = null;
                if (daysArray != null) {
                    items = new ArrayList<IPlanDetailItem>();
                    String planDates = plan.departure_date;
                    StringBuilder builder = new StringBuilder();
                    // Declared outside the day loop and keyed by city in first-seen order, so it
                    // builds up across days. If day 1 is in Paris and day 2 is in Rome, the
                    // headers read "Paris" and then "Paris-Rome".
                    Map<String, String> citys = new LinkedHashMap<String, String>();
                    for (int i = 0; i < daysArray.length(); i++) {
                        JSONArray array = daysArray.optJSONArray(i);
                        LocationListItemHeaderVO headerVO = new LocationListItemHeaderVO();
                        // The header carries the 0-based day index and seqOfDay -1. Locations in
                        // that day get positions from 0 upward.
                        headerVO.setWhichDay(i);
                        // Day labels count from 1, so index 0 shows "DAY 1".
                        headerVO.dayName = "DAY " + (i + 1);
                        headerVO.setSeqOfDay(-1);
                        items.add(headerVO);
                        for (int j = 0; j < array.length(); j++) {
                            Location location = JsonUtil.getLocationByJson(array.optJSONObject(j));
                            if (location != null) {
                                location.setSeqOfDay(j);
                                location.setWhichDay(i);
                                // Every location from this reply is marked read-only and tied to
                                // the given plan's id.
                                location.setReadOnly(true);
                                location.setPlanId(plan.id);
                                items.add(location);
                                if (!StrUtils.isEmpty(location.city)) {
                                    citys.put(location.city, location.city);
                                }
                            }
                        }
                        Date dayDate = null;
                        // Re-parsed every day from departure_date in "yyyy/MM/dd" form, then
                        // offset by the day index. Day index 2 therefore gets the departure date
                        // plus two days.
                        if (!StrUtils.isEmpty(planDates)) {
                            Date date = Utils.getDate(planDates, "yyyy/MM/dd");
                            dayDate = Utils.addDay(date, i);
                        }
                        // Reused across days, so it is cleared before each header's city string is
                        // built.
                        builder.setLength(0);
                        for (String city : citys.keySet()) {
                            builder.append(city).append("-");
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        headerVO.locationName = builder.toString();
                        // With no departure date, weekday and date stay unset on the header.
                        if (dayDate != null) {
                            headerVO.weekday = Utils.getWeekOfDate(dayDate);
                            headerVO.date = Utils.getDateStr(dayDate);
                        }
                    }
                }
                responseHandler.onSuccess(statusCode, items);
            }
        });
    }

}
