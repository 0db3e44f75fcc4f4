/*
 * Turns a latitude/longitude pair into a single place name by querying a geocoding endpoint and
 * picking a name out of the first result. decodeGeolocation builds the query and sends it through
 * the shared mClient, using the full GEOCODE_HOST_URL address rather than the get helper. The
 * anonymous handler then checks the reply step by step and walks its address components. It hands
 * the chosen name, or null when any check fails, to the caller's handler. The parsing expects a
 * status field, a results array, and address_components entries carrying types and long_name.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeolocationDecodeConnectionManager extends ConnectionManager {
    private static final String tag = "GeolocationDecodeConnectionManager";

    public static RequestHandle decodeGeolocation(Context context, float latitude, float longitude,
                                                                   final HttpResponseHandler<String> httpResponseHandler) {
        Logger.d(tag, "decodeGeolocation: " + latitude + "," + longitude);
        // With no handler nobody would receive the result, so no request is sent and null is
        // returned instead of a RequestHandle.
        if (httpResponseHandler == null) {
            return null;
        }
        RequestParams params = new RequestParams();
        // The coordinates are joined as "lat,lng" using float's default string form, e.g. 31.2 and
        // 121.5 give "31.2,121.5".
        params.put("latlng", latitude + "," + longitude);
        params.put("sensor", "true");
        params.put("language", "zh_CN");
        return mClient.get(HttpClient.GEOCODE_HOST_URL + "/maps/api/geocode/json", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // do/while(false) works as a block that any failed check can break out of. Every
                // break falls through to onSuccess with null, while a complete parse returns early
                // with the name.
                do {
                    if (!"OK".equals(response.optString("status"))) {
                        Logger.e(tag, "decodeGeolocation | onSuccess: error status: " + response.optString("status"));
                        break;
                    }

                    final JSONArray resultsArray = response.optJSONArray("results");
                    if (resultsArray == null || resultsArray.length() < 1) {
                        Logger.e(tag, "decodeGeolocation | onSuccess: no array: results");
                        break;
                    }

                    // Only the first result is inspected; later results are ignored.
                    final JSONObject object = resultsArray.optJSONObject(0);
                    if (object == null) {
                        Logger.e(tag, "decodeGeolocation | onSuccess: results array's size is 0");
                        break;
                    }

                    final JSONArray addressComponentsArray = object.optJSONArray("address_components");
                    if (addressComponentsArray == null || addressComponentsArray.length() < 1) {
                        Logger.e(tag, "decodeGeolocation | onSuccess: no JsonObject address_components");
                        break;
                    }

                    String locality = null;
                    String level_1 = null;
                    String level_2 = null;
                    final int size = addressComponentsArray.length();
                    // A later component overwrites an earlier one of the same type, and one
                    // component can fill more than one of the three slots if its types list
                    // several matches.
                    for (int i = 0; i < size; ++i) {
                        final JSONObject component = addressComponentsArray.optJSONObject(i);
                        if (component == null) {
                            continue;
                        }
                        final JSONArray typeArray = component.optJSONArray("types");
                        if (typeArray == null) {
                            continue;
                        }
                        // fastjson converts the types array into a List<String> so it can be
                        // iterated as plain strings.
                        List<String> types = JSON.parseArray(typeArray.toString(), String.class);
                        if (types == null) {
                            continue;
                        }
                        for (final String type : types) {
                            if (type.equals("locality")) {
                                locality = component.optString("long_name");
                            } else if (type.equals("administrative_area_level_1")) {
                                level_1 = component.optString("long_name");
                            } else if (type.equals("administrative_area_level_2")) {
                                level_2 = component.optString("long_name");
                            }
                        }
                    }

                    Logger.d(tag, "decodeGeolocation | onSuccess: locality = " + locality +
                                    ", adminLevel1 = " + level_1 +
                                    ", adminLevel2 = " + level_2);
                    // Fallback order is locality, then administrative_area_level_2, then level_1,
                    // then the first result's formatted_address. For example, with no locality,
                    // level_2 "B" and level_1 "A", the result is "B".
                    if (StrUtils.isEmpty(locality)) {
                        if (!StrUtils.isEmpty(level_2)) {
                            locality = level_2;
                        } else {
                            if (!StrUtils.isEmpty(level_1)) {
                                locality = level_1;
                            } else {
                                // This re-reads the same first result held in object; optString
                                // yields an empty string if formatted_address is absent.
                                locality = response.optJSONArray("results")
                                              .optJSONObject(0).optString("formatted_address");
                            }
                        }
                    }
                    httpResponseHandler.onSuccess(statusCode, locality);
                    return;
                } while (false);
                httpResponseHandler.onSuccess(statusCode, null);
            }

            // Both failure variants of the library handler report the status and throwable, so the
            // caller sees one onFailure whatever form the error body takes.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                httpResponseHandler.onFailure(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                httpResponseHandler.onFailure(statusCode, throwable);
            }
        });
    }
}
