/*
 * Builds point-of-interest lookups, sends them through the inherited get helper, and turns the
 * JSON replies into LocationVO results for the caller's HttpResponseHandler. The signed search
 * calls start by taking one timestamp and an optional lat/lon JSON object. They join those values
 * and their query fields into a token string with '+' separators and a suffix, then MD5 the token
 * in lower case. The token goes out as the "token" parameter next to the same plain values.
 * Replies from the search endpoints all go through getLocationVOList, while the id-based lookups
 * map the whole reply with JsonUtil.getLocationByJson.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;
import android.util.Log;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.HttpResponseHandlers;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.CreatePoiHeaderVO;
import com.jalrarex.brinenex.model.VO.LocationListVO;
import com.jalrarex.brinenex.model.VO.LocationNearVO;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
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
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; get comes from ConnectionManager, and every public method returns the
 * library's RequestHandle for the request it starts.
 */
public class LocationConnectionManager extends ConnectionManager {

	/**
	 * Searches /pois/search by category and the destination's destinations string, optionally
	 * around a position; destination must be non-null because its destinations field is read in
	 * both token branches and in the parameters. isOrderByDistance is sent as "distance" 1 or 0
	 * and also decides which sort value becomes each result's distance.
	 */
	public static RequestHandle findByCondition(Context context, String category, final PlanDestination destination, final PositionVO location, final boolean isOrderByDistance,
													 final HttpResponseHandler<List<LocationVO>> handler) {
		// One timestamp is both hashed into the token and sent as the "timestamp" parameter, so it
		// is taken once and reused; reading the clock twice could make the two disagree.
		long timestamp = new Date().getTime();
		JSONObject locationObject = new JSONObject();
		// With no position the object stays empty, the "location" parameter is left out, and the
		// token takes the fixed-suffix branch below.
		if (location != null) {
			try {
				locationObject.put("lat", location.latitude);
				locationObject.put("lon", location.longitude);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// HttpGetSecret gathers eleven parts, some literal and some from string resources, and
		// HttpSecret.getSecret turns them into the suffix appended to the token; across the signed
		// calls here only the setSecret11 value changes.
		HttpGetSecret httpGetSecret = new HttpGetSecret();
		httpGetSecret.setSecret1("TTz9?");
		httpGetSecret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
		httpGetSecret.setSecret3("-fienph");
		httpGetSecret.setSecret4("@9#]yz");
		httpGetSecret.setSecret5("+8/39&r");
		httpGetSecret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
		httpGetSecret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
		httpGetSecret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
		httpGetSecret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
		httpGetSecret.setSecret10("hic");
		httpGetSecret.setSecret11("+t4568r");
		// If URL encoding throws, token stays empty and that empty string is what gets hashed and
		// sent.
		String token = "";
		try {
			if (location != null) {
				// Token layout: encoded category, 1 or 0, timestamp, encoded destinations and
				// encoded location JSON joined by '+', then the getSecret result appended with no
				// separator. For example, category "food", distance ordering on and timestamp 1000
				// start the string as "food+1+1000+".
				token = URLEncoder.encode(category, "utf-8") + "+" + (isOrderByDistance? 1 : 0) + "+" + timestamp + "+" + URLEncoder.encode(destination.destinations, "utf-8" ) + "+" + URLEncoder.encode(locationObject.toString(), "utf-8") + new HttpSecret(
				).getSecret(httpGetSecret);
			} else {
				// Without a position the location field is dropped and a fixed literal suffix
				// takes the place of the getSecret result.
				token = URLEncoder.encode(category, "utf-8") + "+" + (isOrderByDistance ? 1 : 0) + "+" + timestamp + "+" + URLEncoder.encode(destination.destinations, "utf-8" ) + "+8/39&rTTz9?@9#]yz" + "*[628zr";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		// The parameters carry the same values that went into the token, but unencoded, because
		// RequestParams does its own URL encoding.
		RequestParams params = new RequestParams();
		params.put("category", category);
		if (isOrderByDistance) {
			params.put("distance", String.valueOf(1));
		} else {
			params.put("distance", String.valueOf(0));
		}
		if (location != null) {
			params.put("location", locationObject.toString());
		}
		params.put("destinations", destination.destinations);
		params.put("timestamp", String.valueOf(timestamp));
		String md5Token = Utils.MD5(token).toLowerCase(Locale.getDefault());
		params.put("token", md5Token);

		// Passing isOrderByDistance to the parser keeps the sort value it reads as distance in
		// step with the ordering that was requested.
		return get(context, "/pois/search", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				handler.onFailure(statusCode, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				handler.onFailure(statusCode, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				List<LocationVO> locationVOList = getLocationVOList(location, object, isOrderByDistance);
				handler.onSuccess(statusCode, locationVOList);
			}
		});
	}

	/**
	 * Keyword search on /pois/search. planDestination may be null, in which case "destinations" is
	 * not sent and an empty string is hashed in its place. The reply is wrapped in a
	 * LocationListVO that also carries the keyword as searchKey.
	 */
	public static RequestHandle search(Context context, final PlanDestination planDestination, final PositionVO location, final String keyword,
											final HttpResponseHandler<LocationListVO> handler) {
		long timestamp = new Date().getTime();
		RequestParams params = new RequestParams();
		if (planDestination != null) {
			params.put("destinations", planDestination.destinations);
		}
		params.put("keyword", keyword);
		params.put("timestamp", String.valueOf(timestamp));
		JSONObject locationObject = new JSONObject();
		if (location != null) {
			try {
				locationObject.put("lat", location.latitude);
				locationObject.put("lon", location.longitude);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Unlike findByCondition, "location" is always sent, as "{}" when there is no position,
		// although the token includes it only when a position exists.
		params.put("location", locationObject.toString());

		HttpGetSecret httpGetSecret = new HttpGetSecret();
		httpGetSecret.setSecret1("TTz9?");
		httpGetSecret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
		httpGetSecret.setSecret3("-fienph");
		httpGetSecret.setSecret4("@9#]yz");
		httpGetSecret.setSecret5("+8/39&r");
		httpGetSecret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
		httpGetSecret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
		httpGetSecret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
		httpGetSecret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
		httpGetSecret.setSecret10("hic");
		httpGetSecret.setSecret11("+wfe?@78r");
		String token = "";
		try {
			if (location != null) {
				// Same layout as findByCondition without the category and distance fields:
				// keyword+timestamp+destinations+location, followed by the getSecret suffix.
				token = URLEncoder.encode(keyword, "utf-8" ) + "+" + timestamp + "+" + URLEncoder.encode(planDestination != null ? planDestination.destinations : "", "utf-8" ) + "+" + URLEncoder.encode(locationObject.toString(), "utf-8" ) + new HttpSecret(
				).getSecret(httpGetSecret);
			} else {
				token = URLEncoder.encode(keyword, "utf-8" ) + "+" + timestamp + "+" + URLEncoder.encode(planDestination != null ? planDestination.destinations : "", "utf-8" ) + "+8/39&rTTz9?@9#]yz" + "*[628zr";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String md5Token = Utils.MD5(token).toLowerCase(Locale.getDefault());
		params.put("token", md5Token);
		return get(context, "/pois/search", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				handler.onFailure(statusCode, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				LocationListVO locationListVO = new LocationListVO();
				locationListVO.searchKey = keyword;
				// Passing false makes each distance come from the last element of the hit's sort
				// array.
				locationListVO.locationVOList = getLocationVOList(location, object, false);
				handler.onSuccess(statusCode, locationListVO);
			}
		});
	}

	/**
	 * Queries /pois/search_nearby with nearby_count sent as "id". The reply yields the parsed list
	 * plus the hits.total count in a LocationNearVO.
	 */
	public static RequestHandle searchNearBy(Context context, final PositionVO location, final int nearby_count, final HttpResponseHandler<LocationNearVO> handler) {
		long timestamp = new Date().getTime();
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(nearby_count));
		JSONObject locationObject = new JSONObject();
		if (location != null) {
			try {
				locationObject.put("lat", location.latitude);
				locationObject.put("lon", location.longitude);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		HttpGetSecret httpGetSecret = new HttpGetSecret();
		httpGetSecret.setSecret1("TTz9?");
		httpGetSecret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
		httpGetSecret.setSecret3("-fienph");
		httpGetSecret.setSecret4("@9#]yz");
		httpGetSecret.setSecret5("+8/39&r");
		httpGetSecret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
		httpGetSecret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
		httpGetSecret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
		httpGetSecret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
		httpGetSecret.setSecret10("hic");
		httpGetSecret.setSecret11("+t4we@78r");
		String token = "";
		try {
    		// This endpoint has no fixed-suffix branch: the location JSON, possibly "{}", and the
    		// getSecret result are always part of the token.
    		token = timestamp + "+" + URLEncoder.encode(locationObject.toString(), "utf-8" ) + new HttpSecret().getSecret(httpGetSecret);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("location", locationObject.toString());
		String md5Token = Utils.MD5(token).toLowerCase(Locale.getDefault());
		params.put("token", md5Token);
		params.put("timestamp", String.valueOf(timestamp));
		return get(context, "/pois/search_nearby", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				handler.onFailure(statusCode, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				LocationNearVO locationNearVO = new LocationNearVO();
				locationNearVO.locationVOList = getLocationVOList(location, object, false);
				// When the reply has no "hits" object, total is left at the LocationNearVO
				// default.
				if (object != null) {
					JSONObject hits = object.optJSONObject("hits");
					if (hits != null) {
						locationNearVO.total = hits.optInt("total");
					}
				}
				handler.onSuccess(statusCode, locationNearVO);
			}
		});


	}

	/**
	 * Delegates with size 0, so no "size" parameter is sent.
	 */
	public static RequestHandle searchNearByMore(Context context, final PositionVO location, final int nearby_count, final int offset, final String query_category,
												 final HttpResponseHandler<List<LocationVO>> handler) {
		return searchNearByMore(context, location, nearby_count, offset, 0, query_category, handler);
	}


	/**
	 * Fetches a further page from /pois/search_nearby_more, signed exactly like searchNearBy,
	 * including the same setSecret11 value. "offset" is always sent, "size" only when positive and
	 * "category" only when query_category is non-empty.
	 */
	public static RequestHandle searchNearByMore(Context context, final PositionVO location, final int nearby_count, final int offset, final int size,
													  final String query_category, final HttpResponseHandler<List<LocationVO>> handler) {

		long timestamp = new Date().getTime();
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(nearby_count));
		JSONObject locationObject = new JSONObject();
		if (location != null) {
			try {
				locationObject.put("lat", location.latitude);
				locationObject.put("lon", location.longitude);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (size > 0) {
			params.put("size", size);
		}
		HttpGetSecret httpGetSecret = new HttpGetSecret();
		httpGetSecret.setSecret1("TTz9?");
		httpGetSecret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
		httpGetSecret.setSecret3("-fienph");
		httpGetSecret.setSecret4("@9#]yz");
		httpGetSecret.setSecret5("+8/39&r");
		httpGetSecret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
		httpGetSecret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
		httpGetSecret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
		httpGetSecret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
		httpGetSecret.setSecret10("hic");
		httpGetSecret.setSecret11("+t4we@78r");
		String token = "";
		try {
			token = timestamp + "+" + URLEncoder.encode(locationObject.toString(), "utf-8" ) + new HttpSecret().getSecret(httpGetSecret);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("location", locationObject.toString());
		String md5Token = Utils.MD5(token).toLowerCase(Locale.getDefault());
		params.put("token", md5Token);
		params.put("timestamp", String.valueOf(timestamp));
		params.put("offset", String.valueOf(offset));
		if(!StrUtils.isEmpty(query_category)){
			params.put("category", String.valueOf(query_category));
		}
		return get(context, "/pois/search_nearby_more", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				handler.onFailure(statusCode, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				// Passing true makes each distance come from the first sort value rather than the
				// last.
				handler.onSuccess(statusCode, getLocationVOList(location, object, true));
			}
		});


	}

	/**
	 * Unsigned query of /v2/search/pc_poi taking separate user and image coordinates with their
	 * own offsets; location must be non-null because its fields are read right away.
	 */
	public static RequestHandle searchNearByMore(Context context, final PositionVO location, final int userOffset, final int imgOffset,
													  final HttpResponseHandlers<List<LocationVO>, CreatePoiHeaderVO> handler) {
		RequestParams params = new RequestParams();
		params.put("user_lat", Double.valueOf(location.latitude));
		params.put("user_lon", Double.valueOf(location.longitude));
		params.put("user_offset", String.valueOf(userOffset));
		// Image coordinates and img_offset go out only when both image latitude and longitude are
		// above zero; for example 31.2/121.5 is sent, while 0.0/121.5 or -33.9/151.2 is not.
		if (location.img_longitude > 0.0D && location.img_latitude > 0.0D) {
			params.put("img_lat", Double.valueOf(location.img_latitude));
			params.put("img_lon", Double.valueOf(location.img_longitude));
			params.put("img_offset", String.valueOf(imgOffset));
		}
		return get(context, "/v2/search/pc_poi", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				handler.onFailure(statusCode, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				CreatePoiHeaderVO vo = null;
				// vo stays null when the reply has no "img_coor", so the handler's second argument
				// is null in that case; the "user_coor" list is parsed either way.
				if(object.has("img_coor")){
					vo = new CreatePoiHeaderVO();
					JSONObject img_coor = object.optJSONObject("img_coor");
					vo.setTotal(img_coor.optJSONObject("hits").optInt("total"));
					vo.setLocationVOs(getLocationVOList(location, img_coor, false));
				}
				handler.onSuccess(statusCode, getLocationVOList(location, object.optJSONObject("user_coor"), false), vo);
			}
		});
	}

	/**
	 * Walks object.hits.hits in reply order and builds one LocationVO per entry: location comes
	 * from the entry's "_source", and when a position was given, distance comes from its "sort"
	 * array. If the inner hits array is absent, an empty list is returned. Example: sort [12.0,
	 * 345.6] gives 345.6 when order_by_distance is false and 12.0 when it is true.
	 */
	private static List<LocationVO> getLocationVOList(PositionVO location, JSONObject object, boolean order_by_distance){
		List<LocationVO> locationVOList = new ArrayList<>();
		JSONObject hits = object.optJSONObject("hits");
		JSONArray hitsArray = (JSONArray)hits.opt("hits");
		if (hitsArray != null) {
			for (int i = 0; i < hitsArray.length(); i++) {
				LocationVO locationVO = new LocationVO();

				JSONObject source = null;
				try {
					source = hitsArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONObject sourceObject = source.optJSONObject("_source");
				if (sourceObject != null) {
					locationVO.location = JsonUtil.getLocationByJson(sourceObject);
				}

				// Without a position no distance is read, so each entry keeps the LocationVO
				// default.
				if (location != null) {
					try {
						JSONArray sortArray = source.optJSONArray("sort");
						if (!order_by_distance) {
							// Parsing via toString accepts the sort value whether the JSON holds
							// it as a number or as a string.
							locationVO.distance = Double.valueOf(sortArray.get(sortArray.length() - 1).toString());
						} else {
							locationVO.distance = Double.valueOf(sortArray.get(0).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				locationVOList.add(locationVO);
			}
		}
		return locationVOList;
	}

	/**
	 * Unsigned search of /custom_pois/search.json by "dest" and "keyword" that hands the raw reply
	 * object to the handler, which may be null.
	 */
	public static RequestHandle setCoordinateSearch(Context context, String destinations, String keyword, final HttpResponseHandler<JSONObject> responseHandler){
        RequestParams params = new RequestParams();
		params.put("dest", destinations);
		params.put("keyword",keyword);
        return get(context, "/custom_pois/search.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}


			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null) {
					responseHandler.onSuccess(statusCode, response);
				}
			}
		});
	}

	/**
	 * Fetches one POI by numeric id with no query parameters; a null reply body calls neither
	 * handler callback.
	 */
	public static RequestHandle getPoiInfo(Context context, final int id, final HttpResponseHandler<Location> responseHandler) {
		return get(context, "/pois/" + id + ".json", null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (responseHandler != null && response != null) {
                    Location location = JsonUtil.getLocationByJson(response);
                    responseHandler.onSuccess(statusCode, location);
                }
			}
		});
	}

	/**
	 * Fetches one location by string id and maps the whole reply with JsonUtil.getLocationByJson.
	 */
	public static RequestHandle getLocationInfo(Context context, final String id, final HttpResponseHandler<Location> responseHandler) {
		return get(context, "/locations/" + id + ".json", null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Logs the raw reply at warning level before any checks.
				Log.w("getLocationInfo >", response + " ");

				// Replies whose text is shorter than five characters, such as "{}", count as
				// failures and are reported with a null throwable.
				if (response != null && response.toString().length() >= 5) {

					if (responseHandler != null && response != null) {
						Location location = JsonUtil.getLocationByJson(response);
						responseHandler.onSuccess(statusCode, location);
					}
				}else if (responseHandler != null) {
					responseHandler.onFailure(statusCode,null);
				}
			}
		});
	}

}
