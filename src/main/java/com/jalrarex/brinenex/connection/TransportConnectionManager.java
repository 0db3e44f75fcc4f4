/*
 * Looks up transport details: a flight by number and date, a flight through a second host with a
 * different response format, and a train's full list of stops. Each method sends a GET through the
 * inherited get helper and returns its RequestHandle. The JSON object body is checked for a
 * success marker, and its data section is parsed into a model for the typed handler. A null body
 * or a missing success marker is reported through onFailure with a null throwable, so callers must
 * handle that case.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.location.TrainRouteVO;
import com.jalrarex.brinenex.model.impl.FlightBean;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.util.JsonUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 交通相关的http请求工具类
 */
public class TransportConnectionManager extends ConnectionManager {

	/**
	 * 查询飞机班次信息
	 * */
	public static RequestHandle searchFlight(Context context, String transportNo, String departureTime,
			final HttpResponseHandler<LocationTransport> responseHandler) {
		RequestParams params = new RequestParams();
		// String.valueOf on a null String yields the text null, so a missing number is sent as
		// flight_no=null rather than being left out.
		params.put("flight_no", String.valueOf(transportNo));
		params.put("date", String.valueOf(departureTime));
		return get(context, "/transports/search_flight.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null && response != null) {
					// Success requires status ok; the data object is then parsed by
					// JsonUtil.parseFlight.
					if ("ok".equals(response.optString("status"))) {
						responseHandler.onSuccess(statusCode, JsonUtil.parseFlight(response.optJSONObject("data")));
					} else {
						responseHandler.onFailure(statusCode, null);
					}
				} else if (responseHandler != null) {
					// A null body is also turned into a failure with the HTTP status code and no
					// throwable.
					responseHandler.onFailure(statusCode, null);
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
     * 查询飞机班次信息
     * */
    public static RequestHandle searchFlightByZnm(Context context, String flightNo, String flightDate,
                                          final HttpResponseHandler<FlightBean> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("flightNo", String.valueOf(flightNo));
        params.put("flightDate", String.valueOf(flightDate));
        // This call prefixes the path with HttpClient.TRANSPORT_HOST_URL instead of passing a bare
        // path like the other methods.
        return get(context, HttpClient.TRANSPORT_HOST_URL + "/v3/common/airLineInfo", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (responseHandler != null && response != null) {
                        // This service marks success with code 1 rather than status ok. optInt
                        // gives 0 for a missing code, which counts as failure.
                        if (response.optInt("code") == 1) {
                            // data is read as a string and mapped by Gson straight onto
                            // FlightBean's fields.
                            responseHandler.onSuccess(statusCode, new GsonBuilder().create().fromJson(response.optString("data"), FlightBean.class));
                        } else {
                            responseHandler.onFailure(statusCode, null);
                        }
                    } else if (responseHandler != null) {
                        responseHandler.onFailure(statusCode, null);
                    }
                }catch (Exception e){
                    // Any exception thrown while parsing or inside the caller's callbacks ends up
                    // here and is reported with status 0 and no throwable.
                    responseHandler.onFailure(0,null);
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
	 * 查询列车所有站点信息
	 * */
	public static RequestHandle searchTrain(Context context, String transportNo,
			final HttpResponseHandler<TrainRouteVO> responseHandler) {
		RequestParams params = new RequestParams();
		// The train number is the only parameter; no date is sent.
		params.put("train_no", String.valueOf(transportNo));
		return get(context, "/transports/search_train.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null && response != null) {
					if ("ok".equals(response.optString("status"))) {
						// The data object becomes a TrainRouteVO through
						// JsonUtil.parseTrainRouteVO.
						responseHandler.onSuccess(statusCode, JsonUtil.parseTrainRouteVO(response.optJSONObject("data")));
					} else {
						responseHandler.onFailure(statusCode, null);
					}
				} else if (responseHandler != null) {
					responseHandler.onFailure(statusCode, null);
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
