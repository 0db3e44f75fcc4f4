/*
 * Reads and writes a user's integer push-settings value, handling replies as plain text through
 * TextHttpResponseHandler. updatePushSettings posts the value and getPushSettings gets it back and
 * parses it. Both attach auth_token only when it is non-empty and forward every outcome to the
 * handler, which must be non-null.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;

import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.util.StrUtils;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class NotificationSettingConnectionManager extends ConnectionManager {

	/**
	 * The settings integer is posted as is, and the success body is passed to the handler
	 * unparsed.
	 */
	public static RequestHandle updatePushSettings(Context context, int settings, String auth_token, final HttpResponseHandler<String> responseHandler) {
		RequestParams params = new RequestParams();
		params.put("settings", settings);
		if (!StrUtils.isEmpty(auth_token)) {
			params.put("auth_token", String.valueOf(auth_token));
		}
		return post(context, "/users/update_push_settings.json", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				responseHandler.onFailure(statusCode, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				responseHandler.onSuccess(statusCode, response);
			}
		});
	}


	public static RequestHandle getPushSettings(Context context, String auth_token, final HttpResponseHandler<Integer> responseHandler) {
		RequestParams params = new RequestParams();
		if (!StrUtils.isEmpty(auth_token)) {
			params.put("auth_token", String.valueOf(auth_token));
		}
		return get(context, "/users/get_push_settings.json", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				responseHandler.onFailure(statusCode, throwable);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				int setting=0;
				try {
					// Any parse failure, including a null body or surrounding whitespace such as "
					// 3", falls back to 0 rather than reporting failure.
					setting = Integer.valueOf(response);
				}catch (Exception e){
					setting = 0;
				}
				responseHandler.onSuccess(statusCode, setting);
			}
		});
	}
}
