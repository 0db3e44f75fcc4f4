/*
 * Fetches weather for several destinations along two paths. getWeather signs its request with a
 * token derived from the destination list, a secret and a timestamp. It then walks the JSON object
 * body, keyed by city, and builds WeatherVO entries holding the current conditions and a forecast
 * list. getWeatherInfo first answers from a per-city cache kept by a ZnmCachedHttpQuery. Unless
 * only local data was asked for, it then queries the server and refreshes or backfills that cache
 * from the result.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.WeatherInfoBean;
import com.jalrarex.brinenex.model.VO.WeatherVO;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmCachedHttpQuery;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.common.utils.ListUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 天气相关的http请求工具类
 *
 */
public class WeatherConnectionManager extends ConnectionManager {

    private static final String tag = "WeatherConnectionManager";
    /**
     * Reassigned on every getWeatherInfo call. The listener created there reads this field, so it
     * works with whichever query was assigned most recently.
     */
    private static ZnmCachedHttpQuery query;

    public static void getWeather(Context context, final List<String> dests, final HttpResponseHandler<List<WeatherVO>> responseHandler) {
        Logger.d(tag, "getWeather: " + dests);
        // With a null or empty list, nothing is sent and no callback is made.
        if (dests != null && dests.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String dest : dests) {
                builder.append(dest);
                builder.append(",");
            }
            // Drops the trailing comma: Paris and Rome become Paris,Rome.
            builder.deleteCharAt(builder.length() - 1);

            // The HttpGetSecret pieces come partly from string resources and partly from
            // constants. HttpSecret.getSecret2 combines them into the value appended to the token
            // input.
            HttpGetSecret httpSecret = new HttpGetSecret();
            httpSecret.setSecret1("SECRET_PART_1");
            httpSecret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
            httpSecret.setSecret3("SECRET_PART_3");
            httpSecret.setSecret4("SECRET_PART_4");
            httpSecret.setSecret5("SECRET_PART_5");
            httpSecret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
            httpSecret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
            httpSecret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
            httpSecret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
            httpSecret.setSecret10("SECRET_PART_10");
            httpSecret.setSecret11("SECRET_PART_11");
            httpSecret.setSecret12("SECRET_PART_12");
            httpSecret.setSecret13(BrinenexApplication.getContext().getString(R.string.http_secret6));
            httpSecret.setSecret14(BrinenexApplication.getContext().getString(R.string.http_secret7));
            httpSecret.setSecret15(BrinenexApplication.getContext().getString(R.string.http_secret8));
            httpSecret.setSecret16(BrinenexApplication.getContext().getString(R.string.http_secret9));
            httpSecret.setSecret17(BrinenexApplication.getContext().getString(R.string.http_secret10));

            // sb is the same builder as above, so the token input is the joined names, then the
            // secret, then the timestamp.
            StringBuilder sb  = builder.append(new HttpSecret().getSecret2(httpSecret));
            long timestamp = System.currentTimeMillis();
            sb.append(timestamp);
            RequestParams params = new RequestParams();
            params.put("dests", dests);
            params.put("timestamp", String.valueOf(timestamp));
            // The token is the lowercase MD5 of that string, and the timestamp used in it is also
            // sent as its own parameter.
            params.put("token", Utils.MD5(sb.toString()).toLowerCase(Locale.getDefault()));
            get(context, "/destination_lists/weather.json", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (responseHandler != null) {
                        responseHandler.onFailure(statusCode, throwable);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // A null body becomes a failure with the message null response.
                    if (response == null && responseHandler != null) {
                        responseHandler.onFailure(statusCode, new Throwable("null response"));
                        return;
                    }
                    // Each top-level key is a city name whose value holds cache_time and an item
                    // object.
                    Iterator<String> iter = response.keys();
                    if (iter != null) {
                        List<WeatherVO> weatherVOList = new ArrayList<WeatherVO>();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (StrUtils.isEmpty(key)) {
                                continue;
                            }
                            JSONObject oneDestinationJSONObject = response.optJSONObject(key);
                            if(oneDestinationJSONObject == null) {
                                continue;
                            }
                            
                            WeatherVO weatherVO = new WeatherVO();
                            // cache_time defaults to -1 when it is absent.
                            weatherVO.cacheTime = oneDestinationJSONObject.optLong("cache_time", -1);
                            JSONObject itemJSONObject = oneDestinationJSONObject.optJSONObject("item");
                            // A city without an item object is skipped entirely, so it is absent
                            // from the result list.
                            if(itemJSONObject == null) {
                            	continue;
                            }
                            weatherVO.city = key;
                            JSONObject currentJSONObj = itemJSONObject.optJSONObject("condition");
                            if (currentJSONObj != null) {
                                try {
                                    // The condition code arrives as a string. A non-numeric value
                                    // leaves the code, name and image fields at their defaults.
                                    int conditionCode = Integer.parseInt(currentJSONObj.optString("code"));
                                    weatherVO.currentCode = conditionCode;
                                    weatherVO.currentCondition = WeatherVO.getConditionNameByCode(conditionCode);
                                    weatherVO.currentConditionImageName = WeatherVO.getConditionImageNameByCode(conditionCode);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    weatherVO.currentTemp = Integer.parseInt(currentJSONObj.optString("temp"));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            JSONArray forecastArray = itemJSONObject.optJSONArray("forecast");
                            // A city with no forecast entries is dropped, even if its current
                            // condition was parsed.
                            if (forecastArray == null || forecastArray.length() < 1) {
                                continue;
                            }
                            final int len = forecastArray.length();
                            List<WeatherVO.WeatherItem> forecast = new ArrayList<WeatherVO.WeatherItem>();
                            weatherVO.forecast = forecast;
                            for (int i = 0; i < len; i++) {
                                JSONObject oneDayWeatherJSONObject = forecastArray.optJSONObject(i);
                                if (oneDayWeatherJSONObject == null) {
                                    // A null placeholder keeps list positions aligned with the
                                    // forecast array, so readers of forecast must expect null
                                    // elements.
                                    forecast.add(null);
                                    continue;
                                }
                                WeatherVO.WeatherItem weatherItem = new WeatherVO.WeatherItem();
                                // These parse failures are swallowed without logging, leaving that
                                // day's code, high and low at their default values.
                                try {
                                    int conditionCode = Integer.parseInt(oneDayWeatherJSONObject.optString("code"));
                                    weatherItem.code = conditionCode;
                                    weatherItem.condition = WeatherVO.getConditionNameByCode(conditionCode);
                                    weatherItem.conditionImageName = WeatherVO.getConditionImageNameByCode(conditionCode);
                                } catch (NumberFormatException e) {
                                }
                                try {
                                    weatherItem.highestTemp = Integer.parseInt(oneDayWeatherJSONObject.optString("high"));
                                } catch (NumberFormatException e) {
                                }
                                try {
                                    weatherItem.lowestTemp = Integer.parseInt(oneDayWeatherJSONObject.optString("low"));
                                } catch (NumberFormatException e) {
                                }
                                weatherItem.weekday = WeatherVO.parseWeekday(oneDayWeatherJSONObject.optString("day"));
                                forecast.add(weatherItem);
                            }
                            weatherVOList.add(weatherVO);
                        }
                        // onSuccess is called even when every city was skipped, giving an empty
                        // list.
                        if (responseHandler != null) {
                            responseHandler.onSuccess(statusCode, weatherVOList);
                        }
                    } else {
                        // keys() returning null is reported as a failure with the message null
                        // JSONObject.
                        if (responseHandler != null) {
                            responseHandler.onFailure(statusCode, new Throwable("null JSONObject"));
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取天气信息
     */
    public static void getWeatherInfo(Context context,
                                      List<String> cityNames, @NonNull final HttpResponseHandler<Map<String, WeatherInfoBean.WeatherItemInfoBean>> responseHandler) {
        // Passes giveLocalInfo false, so after delivering cached data the call also queries the
        // server.
        getWeatherInfo(context, cityNames, false, responseHandler);
    }

    /**
     * 获取天气信息
     *
     * @param cityNames     城市列表
     * @param giveLocalInfo 只返回缓存的信息
     */
    public static void getWeatherInfo(Context context,
                                      List<String> cityNames, boolean giveLocalInfo, @NonNull final HttpResponseHandler<Map<String, WeatherInfoBean.WeatherItemInfoBean>> responseHandler) {
        // When ListUtils reports the list empty, the call fails at once with status 0 and nothing
        // is sent.
        if (ListUtils.isEmpty(cityNames)) {
            responseHandler.onFailure(0, new Throwable("城市信息未空，无法获取天气信息"));
            return;
        }
        query = new ZnmCachedHttpQuery<WeatherInfoBean>(
                context,
                WeatherInfoBean.class,
                new BaseHttpQuery.OnQueryFinishListener<WeatherInfoBean>() {

                    @Override
                    public void onFinish(WeatherInfoBean queryResult) {
                        // The server result counts as success only with code 1 and a non-empty
                        // data map. Otherwise its code and msg are passed to onFailure.
                        if (queryResult.code == 1 && queryResult.data != null && queryResult.data.size() > 0) {
                            Gson gson = new Gson();
                            for (Map.Entry<String, WeatherInfoBean.WeatherItemInfoBean> entryItem : queryResult.data.entrySet()) {
                                WeatherInfoBean.WeatherItemInfoBean weatherItem = entryItem.getValue();
                                // Entries with no item or no city are backfilled from the cached
                                // JSON under the same key, replacing the map value when that JSON
                                // parses.
                                if (weatherItem == null || TextUtils.isEmpty(weatherItem.city)) {
                                    String weatherJsonValue = query.getCacheValue(entryItem.getKey());
                                    if (!TextUtils.isEmpty(weatherJsonValue)) {
                                        weatherItem = gson.fromJson(weatherJsonValue, WeatherInfoBean.WeatherItemInfoBean.class);
                                        if (weatherItem != null) {
                                            queryResult.data.put(entryItem.getKey(), weatherItem);
                                        }
                                    }
                                } else {
                                    Log.i("out","value======="+weatherItem);
                                    // A complete entry overwrites the cache for its key, so the
                                    // next getWeatherInfo call can deliver it from local data.
                                    query.saveCacheValue(entryItem.getKey(), weatherItem.toJson());
                                }
                            }
                            // The server's code, 1 here, is passed in place of an HTTP status.
                            responseHandler.onSuccess(queryResult.code, queryResult.data);
                        } else {
                            responseHandler.onFailure(queryResult.code, new Throwable(queryResult.msg));
                        }
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        // Query errors pass the query's own code and message straight to
                        // onFailure.
                        responseHandler.onFailure(code, new Throwable(errMsg));
                    }
                });

        StringBuilder cityNamesBuilder = new StringBuilder();
        for (String cityName : cityNames) {
            cityNamesBuilder.append(cityName).append(",");
        }
        if (cityNamesBuilder.length() > 0) {
            cityNamesBuilder.deleteCharAt(cityNamesBuilder.length() - 1);
        }
        // LinkedHashMap keeps the order of cityNames; a duplicated name keeps a single entry.
        Map<String, WeatherInfoBean.WeatherItemInfoBean> localDatas= new LinkedHashMap<>();
        Gson gson = new Gson();
        for (String cityName : cityNames) {
            String weatherJsonValue = query.getCacheValue(cityName);
            // Each value is whatever Gson builds from the cached string for that city, with no
            // check that a cache entry exists.
            localDatas.put(cityName, gson.fromJson(weatherJsonValue, WeatherInfoBean.WeatherItemInfoBean.class));
        }
        // When cityNames has entries, localDatas has at least one key, so cached data is delivered
        // with code 1 before the server query starts. onSuccess may then fire a second time when
        // the query finishes.
        if (localDatas.size() > 0) {
            responseHandler.onSuccess(1, localDatas);
        }
        // With giveLocalInfo true, the caller gets only the cached map.
        if (giveLocalInfo){
            return;
        }
        // City names go into the city_name parameter as the single comma-joined string built
        // above, for example Paris,Rome.
        query.doGetQuery(ServerConfig.urlWithSuffix(
                String.format("tripapi/getWeather?city_name=%s",
                        cityNamesBuilder.toString())));
    }
}
