/*
 * Fetches favourites from the server and turns each JSON reply into a list of IFavouriteVO for the
 * caller's HttpResponseHandler. Both methods build RequestParams, send a GET through the inherited
 * get helper, and parse the reply inside an anonymous JsonHttpResponseHandler. Results therefore
 * arrive later on the callback rather than as a return value. getFavourites reads a flat array
 * that mixes location and ordinary favourites. getLocationFavorites sends a name-to-destinations
 * map and flattens the grouped reply into one list.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.IFavouriteVO;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteConnectionManager extends ConnectionManager {

	public static void getFavourites(Context context, int user_id, String auth_token, int type, String dest,
			final HttpResponseHandler<List<IFavouriteVO>> responseHandler) {
		String url = "/favourites/all.json";
		// A user_id of 0 keeps the plain all.json path; any other id is put into the path, e.g. 42
		// gives /favourites/all/42.json.
		if (user_id != 0) {
			url = "/favourites/all/" + user_id + ".json";
		}
		RequestParams params = new RequestParams();
		// Only a positive type is sent, so 0 or a negative value means no type filter; dest and
		// auth_token are likewise left out when empty.
		if (type > 0) {
			params.put("type", type);
		}
		if (!StrUtils.isEmpty(dest)) {
			params.put("dest", dest);
		}
		if (!StrUtils.isEmpty(auth_token)) {
			params.put("auth_token", auth_token);
		}
		get(context, url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				List<IFavouriteVO> list = new ArrayList<IFavouriteVO>();
				// A null reply still reaches the caller, as onSuccess with an empty list.
				if (response != null) {
					for (int i = 0; i < response.length(); i++) {
						JSONObject jsonObject = response.optJSONObject(i);
						// Array entries that are not JSON objects are skipped.
						if (jsonObject != null) {
							int type = jsonObject.optInt("type");
							// The per-item type field picks the parser: items equal to
							// FavoriteType.LOCATION's value go through getLocationByJson, and all
							// others go through getFavourite.
							if (type == FavoriteType.LOCATION.value()) {
								list.add(JsonUtil.getLocationByJson(jsonObject));
							} else {
								list.add(JsonUtil.getFavourite(jsonObject));
							}
						}
					}
				}
				responseHandler.onSuccess(statusCode, list);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				super.onFailure(statusCode, headers, errorResponse, throwable);
				// Only the status code and throwable are forwarded; the error body is not passed
				// to the caller.
				responseHandler.onFailure(statusCode, throwable);
			}

		});
	}

	/**************************************************
	 * 获取目的地的收藏信息
	 **************************************************/
	public static void getLocationFavorites(Context context, List<PlanDestination> planDestinations, String auth_token,
			final HttpResponseHandler<List<IFavouriteVO>> responseHandler) {
		String url = HttpClient.HOST_URL + "/users/favourites_by_destinations.json";
		RequestParams params = new RequestParams();
		if (!StrUtils.isEmpty(auth_token)) {
			params.put("auth_token", auth_token);
		}
		// With a null list the destinations parameter is left out of the request.
		if (planDestinations != null) {

			JSONObject jsonObject = new JSONObject();
			for (PlanDestination planDestination : planDestinations) {
				JSONArray jsonArray;
				try {
					// Each destinations string must parse as a JSON array and is stored under the
					// destination's name, e.g. name "A" with "[3,5]" adds "A":[3,5]. A name seen
					// twice keeps only the later array. An entry whose string fails to parse is
					// dropped while the rest are still sent.
					if (!StrUtils.isEmpty(planDestination.destinations)) {
						jsonArray = new JSONArray(planDestination.destinations);
						jsonObject.put(planDestination.name, jsonArray);
					}
				} catch (JSONException e) {
				}
			}
			// The whole map goes out as one JSON text parameter.
			params.put("destinations", jsonObject.toString());
		}

		get(context, url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				List<IFavouriteVO> list = new ArrayList<IFavouriteVO>();
				if (response != null) {
					for (int i = 0; i < response.length(); i++) {
						JSONObject jsonObject = response.optJSONObject(i);
						String name = jsonObject.optString("name");
						JSONArray jsonArray = jsonObject.optJSONArray("items");
						// Groups without a name or without an items array add nothing, but i still
						// counts them, so the index given to getFavoriteItemByJson is the group's
						// position in the reply.
						if (!StrUtils.isEmpty(name) && jsonArray != null) {
							list.addAll(JsonUtil.getFavoriteItemByJson(jsonArray, i, name));
						}
					}
					// Items from all groups are concatenated in reply order into a single list.
					responseHandler.onSuccess(statusCode, list);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				super.onFailure(statusCode, headers, errorResponse, throwable);
				responseHandler.onFailure(statusCode, throwable);
			}

		});

	}
}
