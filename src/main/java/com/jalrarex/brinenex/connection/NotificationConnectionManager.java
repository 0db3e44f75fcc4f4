/*
 * Wraps the notification endpoints: it fetches a page of notifications and marks one or all of
 * them as read, each through the inherited get helper with auth_token as a query parameter.
 * getNotificationList maps the JSON array reply field by field into Notification objects. The two
 * mark calls forward the reply's "status" string. When their preconditions fail, the mark calls
 * send nothing and return null, so callers must allow for a null RequestHandle.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Notification;
import com.jalrarex.brinenex.util.StrUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationConnectionManager extends ConnectionManager {
	/**
	 * Returns nothing, so the request cannot be tracked. "after" takes precedence over "before":
	 * after=5 with before=9 sends only after=5, and when both are zero or less no cursor is sent
	 * at all. An empty auth_token leaves that parameter out.
	 */
	public static void getNotificationList(Context context, int before, int after, String auth_token, final HttpResponseHandler<List<Notification>> responseHandler) {
		RequestParams params = new RequestParams();
		if (after > 0) {
			params.put("after", String.valueOf(after));
		} else if (before > 0) {
			params.put("before", String.valueOf(before));
		}
		if (!StrUtils.isEmpty(auth_token)) {
			params.put("auth_token", auth_token);
		}
		params.put("platform", String.valueOf(2));
		get(context, "/notifications.json", params, new JsonHttpResponseHandler() {
			// All three failure overloads are overridden because the library reports a JSON array error
			// body, a JSON object or missing body, and a text error body through different callbacks.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				super.onFailure(statusCode, headers, throwable, response);
				responseHandler.onFailure(statusCode, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
				super.onFailure(statusCode, headers, throwable, response);
				responseHandler.onFailure(statusCode, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				responseHandler.onFailure(statusCode, throwable);
			}

			// A null array produces an empty list. The "text" key fills message and "read" fills
			// hasread, and missing keys come through as optString's empty string or optInt's 0.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				List<Notification> notifications = new ArrayList<>();
				if (response != null) {
					for (int i = 0; i < response.length(); i++) {
						JSONObject jsonObject = response.optJSONObject(i);
						Notification notification = new Notification();
						notification.avatar = jsonObject.optString("avatar");
						notification.message = jsonObject.optString("text");
						notification.hasread = jsonObject.optInt("read");
						notification.id = jsonObject.optInt("id");
						notification.category = jsonObject.optInt("category");
						notification.user_id = jsonObject.optInt("user_id");
						notification.from_user_id = jsonObject.optInt("from_user_id");
						notification.reference = jsonObject.optString("reference");
						notification.image = jsonObject.optString("image");
						notification.link = jsonObject.optString("link");
						notification.sub_category = jsonObject.optInt("sub_category");
						notification.from_user_name = jsonObject.optString("from_user_name");
						notification.time = jsonObject.optString("time");
						notifications.add(notification);
					}
				}
				responseHandler.onSuccess(statusCode, notifications);
			}
		});
	}
	/**
	 * 标记消息为已读
     */
	public static RequestHandle markNotificationRead(Context context, int id, String auth_token, final HttpResponseHandler<String> responseHandler){
		// Sends only when id is positive and auth_token is non-empty; otherwise it returns null
		// without calling the handler.
		if(id>0&&!StrUtils.isEmpty(auth_token)){
			String url = "/notifications/"+id+"/mark_as_read.json";
			RequestParams requestParams = new RequestParams();
			requestParams.put("auth_token", auth_token);
			return get(context, url, requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
					super.onFailure(statusCode, headers, throwable, response);
					if (responseHandler!=null) {
						responseHandler.onFailure(statusCode, throwable);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
					super.onFailure(statusCode, headers, response, throwable);
					if (responseHandler!=null) {
						responseHandler.onFailure(statusCode, throwable);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// A null reply body calls neither callback, and a body without "status" yields
					// optString's empty string.
					if (responseHandler!=null&&response!=null) {
						responseHandler.onSuccess(statusCode,response.optString("status"));
					}
				}
			});
		}
		return null;
	}
	/**
	 * 标记全部消息为已读
	 */
	public static RequestHandle markAllNotificationRead(Context context, String auth_token, final HttpResponseHandler<String> responseHandler){
		// An empty auth_token sends nothing and returns null without calling the handler.
		if(!StrUtils.isEmpty(auth_token)){
			RequestParams requestParams = new RequestParams();
			requestParams.put("auth_token", auth_token);
			return get(context, "/notifications/mark_all_as_read.json", requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
					super.onFailure(statusCode, headers, throwable, response);
					if (responseHandler!=null) {
						responseHandler.onFailure(statusCode, throwable);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
					super.onFailure(statusCode, headers, response, throwable);
					if (responseHandler!=null) {
						responseHandler.onFailure(statusCode, throwable);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (responseHandler!=null&&response!=null) {
						responseHandler.onSuccess(statusCode,response.optString("status"));
					}
				}
			});
		}
		return null;
	}
}
