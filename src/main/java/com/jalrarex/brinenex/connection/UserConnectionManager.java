/*
 * Static helpers that call the server's /users/ endpoints through the get and post methods
 * inherited from ConnectionManager. Each method fills a RequestParams, usually with the caller's
 * auth_token, starts an asynchronous request and adapts the HTTP library's callbacks to the app's
 * HttpResponseHandler. Where needed, JsonUtil turns the JSON into value objects first. Every
 * failure overload reduces the error to a status code and throwable and drops the error body. A
 * null handler is accepted; each callback that forwards checks for it first. Only cancelRepostFeed
 * and getFriends return the RequestHandle, so only those requests can be cancelled by the caller.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;
import android.text.TextUtils;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.UserAssetVO;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state; every method is static, so calls share nothing but what ConnectionManager's get
 * and post keep, and results arrive later on the handler rather than as return values.
 */
public class UserConnectionManager extends ConnectionManager {

	/**
	 * 获取用户登陆后的票据
	 * 
	 * @param context
	 * @param uid
	 * @param unionId
	 * @param name
	 * @param image
	 * @param provider
	 * @param gender
	 * @param intro
	 * @param responseHandler
	 */
	public static void getUserToken(Context context, String uid, String unionId, String name, String image,
			String provider, int gender, String intro, final HttpResponseHandler<JSONObject> responseHandler) {
		// Taken once so the same millisecond value is both hashed into the token and sent as the
		// timestamp parameter; reading the clock twice could make the two differ.
		long timestamp = new Date().getTime();
		// Seventeen slots are filled from string literals and string resources, then HttpSecret
		// derives one value from them at the next step; putting a piece in a different slot
		// changes the derived value and therefore the token.
		HttpGetSecret secret = new HttpGetSecret();
		secret.setSecret1("SECRET_PART_1");
		secret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
		secret.setSecret3("SECRET_PART_3");
		secret.setSecret4("SECRET_PART_4");
		secret.setSecret5("SECRET_PART_5");
		secret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
		secret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
		secret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
		secret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
		secret.setSecret10("SECRET_PART_10");
		secret.setSecret11("SECRET_PART_11");
		secret.setSecret12("SECRET_PART_12");
		secret.setSecret13(BrinenexApplication.getContext().getString(R.string.http_secret6));
		secret.setSecret14(BrinenexApplication.getContext().getString(R.string.http_secret7));
		secret.setSecret15(BrinenexApplication.getContext().getString(R.string.http_secret8));
		secret.setSecret16(BrinenexApplication.getContext().getString(R.string.http_secret9));
		secret.setSecret17(BrinenexApplication.getContext().getString(R.string.http_secret10));
		// Token base is built in the fixed order timestamp digits, uid, derived secret, provider.
		// For example, timestamp 1000, uid "u1" and provider "p" give "1000u1" + secret + "p";
		// reordering or changing any input changes the hash sent below.
		String tokenBase = Long.toString(timestamp) + uid;
		tokenBase += new HttpSecret().getSecret3(secret);
		tokenBase += provider;
		RequestParams rp = new RequestParams();
		rp.put("provider", provider);
		rp.put("uid", uid);
		// TextUtils.isEmpty is true for both null and "", so unionid is simply omitted in those
		// cases instead of being sent empty.
		if (!TextUtils.isEmpty(unionId)) {
			rp.put("unionid", unionId);
		}
		// Sent as the decimal string of the same value used in tokenBase, which keeps the request
		// and the hash consistent.
		rp.put("timestamp", String.valueOf(timestamp));
		// String.valueOf turns a null name or image into the four-character text "null", so these
		// two fields are always present even when the caller has nothing.
		rp.put("name", String.valueOf(name));
		rp.put("image", String.valueOf(image));
		rp.put("gender", gender);
		// Unlike name and image, intro is left out entirely when StrUtils reports it empty.
		if (!StrUtils.isEmpty(intro)) {
			rp.put("intro", String.valueOf(intro));
		}
		// The token is the MD5 of tokenBase from Utils, lowercased, so it depends on every piece
		// concatenated above.
		rp.put("token", Utils.MD5(tokenBase).toLowerCase(Locale.getDefault()));
		
		get(context, "/users/token2.json", rp, new JsonHttpResponseHandler() {
			// The JSON object body is handed over unchanged; interpreting the token response is
			// left to the caller.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null) {
					responseHandler.onSuccess(statusCode, response);
				}
			}

			// The library picks a failure overload by the shape of the error body (JSON array, raw
			// text or JSON object); all three map to the same status-and-throwable callback so the
			// caller sees one failure path.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 获取用户个人资料
	 * 
	 * @param context
	 * @param id
	 * @param authToken
	 * @param responseHandler
	 */
	public static void getUserProfile(Context context, int id, String authToken,
			final HttpResponseHandler<UserVO> responseHandler) {
		// The numeric id is placed in the path, e.g. id 42 gives "/users/42/profile.json".
		String url = "/users/" + id + "/profile.json";
		RequestParams rp = new RequestParams();
		rp.put("auth_token", authToken);
		get(context, url, rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null) {
					// The whole response object is converted by JsonUtil.getUserVOByJson; whatever
					// that returns, including null, is passed on as the result.
					responseHandler.onSuccess(statusCode, JsonUtil.getUserVOByJson(response));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 更新个人资料
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @param authToken
	 * @param responseHandler
	 */
	public static void updateUserProfile(Context context, String key, Object value, String authToken,
			final HttpResponseHandler<JSONObject> responseHandler) {
		// A null key ends the call silently: no request is sent and the handler is never called,
		// so callers waiting on it get no callback.
		if (key == null)
			return;
		// A null value becomes "" so the key is still sent, with an empty value, instead of being
		// dropped.
		if (value == null)
			value = "";
		RequestParams params = new RequestParams();
		// Uses the RequestParams put overload that takes an Object, so the value may be a string,
		// number or other type the library accepts.
		params.put(key, value);
		params.put("auth_token", authToken);
		post(context, "/users/update.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null) {
					responseHandler.onSuccess(statusCode, response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 更新个人资料
	 * 
	 * @param context
	 * @param nickname
	 * @param imgKey
	 * @param gender
	 * @param intro
	 * @param authToken
	 * @param responseHandler
	 */
	public static void updateUserProfile(Context context, String nickname, String imgKey, int gender, String intro,
			String authToken, final HttpResponseHandler<String> responseHandler) {
		// Overload that sends several profile fields at once and returns the raw response text
		// instead of parsed JSON.
		RequestParams params = new RequestParams();
		// Name and avatar are sent only when non-empty, so an empty argument leaves that field out
		// of the request.
		if (!StrUtils.isEmpty(nickname)) {
			params.put("name", String.valueOf(nickname));
		}
		if (!StrUtils.isEmpty(imgKey)) {
			params.put("avatar", imgKey);
		}
		
		// Intro and gender are always sent, with a null intro becoming "", so unlike name and
		// avatar they cannot be left out.
		params.put("intro", intro == null ? "" : intro);
		params.put("gender", gender);
		params.put("auth_token", authToken);
		// TextHttpResponseHandler delivers the body as a string, so no JSON parsing happens here
		// and the failure overloads differ from the JSON-based methods.
		post(context, "/users/update.json", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (responseHandler != null) {
					responseHandler.onSuccess(statusCode, responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			// Covers failures where the body arrives as raw bytes; it forwards the same way as the
			// string overload.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 获取用户资料、游记和景点评论
	 * 
	 * @param context
	 * @param id
	 * @param authToken
	 * @param responseHandler
	 */
	public static void getUserAssets(Context context, String id, final String authToken,
			final HttpResponseHandler<UserAssetVO> responseHandler) {
		// The id is a String here, unlike the int ids of the other user endpoints, and is inserted
		// into the path as given.
		String url = "/users/" + id + "/assets.json";
		// Without a token rp stays null and the request goes out with no parameters at all, not
		// with an empty auth_token.
		RequestParams rp = null;
		if (authToken != null) {
			rp = new RequestParams();
			rp.put("auth_token", authToken);
		}
		get(context, url, rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null) {
					UserAssetVO assetVO = new UserAssetVO();
					// The profile, journals and POI comments come from one response and are
					// gathered into one UserAssetVO.
					assetVO.userVO = JsonUtil.getUserVOByJson(response.optJSONObject("profile"));
					JSONArray journals = response.optJSONArray("journals");
					assetVO.journalItemVOs = JsonUtil.getDiscoveryItemByJson(journals);
					List<PoiCommentVO> poiCommentVOs = new ArrayList<PoiCommentVO>();
					JSONArray poiComments = response.optJSONArray("poi_comments");
					// A missing poi_comments array leaves the list empty rather than null, so
					// callers can iterate poiCommentVOs directly.
					if (poiComments != null) {
						for (int i = 0; i < poiComments.length(); i++) {
							PoiCommentVO poiCommentVO = JsonUtil.getPoiCommentVOByJson(poiComments.optJSONObject(i));
							// Entries JsonUtil cannot turn into a PoiCommentVO are skipped, so the
							// list may be shorter than the JSON array.
							if (poiCommentVO != null) {
								// Every comment parsed here gets status 1, the same value
								// getUserPoiComments sets, so both sources yield comments in the
								// same state.
								poiCommentVO.status = 1;
								poiCommentVOs.add(poiCommentVO);
							}
						}
					}
					assetVO.poiCommentVOs = poiCommentVOs;
					responseHandler.onSuccess(statusCode, assetVO);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 获取用户游记
	 * 
	 * @param context
	 * @param userId
	 * @param lastJournalId
	 * @param responseHandler
	 */
	public static void getUserJournals(Context context, int userId, int lastJournalId,
			final HttpResponseHandler<List<DiscoveryItemVO>> responseHandler) {
		String url = "/users/" + userId + "/journals.json";
		RequestParams rp = new RequestParams();
		// The last journal id goes out as jid; the response is expected to be a top-level JSON
		// array, which is why the array onSuccess overload is the one overridden.
		rp.put("jid", lastJournalId);
		get(context, url, rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				if (responseHandler != null) {
					// JsonUtil.getDiscoveryItemByJson converts the array; its result, whatever it
					// is for an empty array, goes straight to the handler.
					responseHandler.onSuccess(statusCode, JsonUtil.getDiscoveryItemByJson(response));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 获取用户景点评论
	 * 
	 * @param context
	 * @param id
	 * @param lastCommentId
	 * @param responseHandler
	 */
	public static void getUserPoiComments(Context context, int id, int lastCommentId,
			final HttpResponseHandler<List<PoiCommentVO>> responseHandler) {
		String url = "/users/" + id + "/poi_comments.json";
		RequestParams rp = new RequestParams();
		// The last comment id is sent as cid, the same way getUserJournals sends jid.
		rp.put("cid", lastCommentId);
		get(context, url, rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				if (responseHandler != null) {
					List<PoiCommentVO> list = new ArrayList<PoiCommentVO>();
					// A null array gives an empty list, and entries that fail to parse are skipped
					// before status is set to 1 on the rest.
					if (response != null) {
						for (int i = 0; i < response.length(); i++) {
							PoiCommentVO poiCommentVO = JsonUtil.getPoiCommentVOByJson(response.optJSONObject(i));
							if (poiCommentVO != null) {
								poiCommentVO.status = 1;
								list.add(poiCommentVO);
							}
						}
					}
					responseHandler.onSuccess(statusCode, list);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 关注用户
	 * 
	 * @param context
	 * @param userId
	 * @param authToken
	 * @param responseHandler
	 */
	public static void followUser(Context context, final int userId, String authToken,
			final HttpResponseHandler<String> responseHandler) {
		// Following is requested with GET, and the reply is treated as plain text, so success
		// means only that the HTTP call succeeded; the body is left for the caller to read.
		String url = "/users/" + userId + "/follow.json";
		RequestParams rp = new RequestParams();
		rp.put("auth_token", authToken);
		get(context, url, rp, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (responseHandler != null) {
					responseHandler.onSuccess(statusCode, responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 取消关注用户
	 * 
	 * @param context
	 * @param userId
	 * @param authToken
	 * @param responseHandler
	 */
	public static void unfollowUser(Context context, int userId, String authToken,
			final HttpResponseHandler<String> responseHandler) {
		// Mirrors followUser with the unfollow path; same text handling and same failure
		// forwarding.
		String url = "/users/" + userId + "/unfollow.json";
		RequestParams rp = new RequestParams();
		rp.put("auth_token", authToken);
		get(context, url, rp, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (responseHandler != null) {
					responseHandler.onSuccess(statusCode, responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 获取用户的追随者列表
	 * 
	 * @param context
	 * @param userId
	 * @param offset
	 * @param authToken
	 * @param responseHandler
	 */
	public static void getFollower(Context context, int userId, int offset, String authToken,
			final HttpResponseHandler<List<UserVO>> responseHandler) {
		String url = "/users/" + userId + "/follower.json";
		RequestParams rp = new RequestParams();
		// Offset is always sent; with authToken, TextUtils.isEmpty skips both null and "", so an
		// empty token is not sent.
		rp.put("offset", offset);
		if (!TextUtils.isEmpty(authToken)) {
			rp.put("auth_token", authToken);
		}
		get(context, url, rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				if (responseHandler != null) {
					List<UserVO> list = new ArrayList<UserVO>();
					// Each element is converted on its own and null results are dropped, so the
					// list can be shorter than the response array.
					for (int i = 0; i < response.length(); i++) {
						UserVO userVO = JsonUtil.getUserVOByJson(response.optJSONObject(i));
						if (userVO != null) {
							list.add(userVO);
						}
					}
					responseHandler.onSuccess(statusCode, list);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 获取用户的追随列表
	 * 
	 * @param context
	 * @param userId
	 * @param offset
	 * @param authToken
	 * @param responseHandler
	 */
	public static void getFollowing(Context context, int userId, int offset, String authToken,
			final HttpResponseHandler<List<UserVO>> responseHandler) {
		String url = "/users/" + userId + "/following.json";
		RequestParams rp = new RequestParams();
		rp.put("offset", offset);
		// Only null is checked here, so an empty token is still sent as auth_token="", unlike
		// getFollower which omits it.
		if (authToken != null) {
			rp.put("auth_token", authToken);
		}
		get(context, url, rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				if (responseHandler != null) {
					// Conversion is left to JsonUtil.parseUserVOList instead of the
					// element-by-element loop used in getFollower.
					responseHandler.onSuccess(statusCode, JsonUtil.parseUserVOList(response));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 获取收藏列表的更新info
	 * 
	 * @param context
	 * @param authToken
	 * @param responseHandler
	 */
	public static void getFavouriteCreateAt(Context context, String authToken,
			final HttpResponseHandler<Map<String, String>> responseHandler) {
		RequestParams rp = new RequestParams();
		rp.put("auth_token", authToken);
		get(context, "/users/favourites.json", rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				if (responseHandler != null) {
					// The favourites array is reduced by JsonUtil.getFavouriteCreatedTime to a map
					// of strings, which is what the handler receives.
					responseHandler.onSuccess(statusCode, JsonUtil.getFavouriteCreatedTime(response));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 检验邮件是否被注册
	 * 
	 * @param context
	 * @param email
	 * @param responseHandler
	 */
	public static void checkEmail(Context context, String email, final HttpResponseHandler<JSONObject> responseHandler) {
		RequestParams rp = new RequestParams();
		rp.put("email", email);
		// Sent as POST with the address as the only parameter; the JSON reply is passed through
		// unparsed.
		post(context, "/users/check_email.json", rp, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null) {
					responseHandler.onSuccess(statusCode, response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 注册
	 * 
	 * @param context
	 * @param email
	 * @param nickname
	 * @param password
	 * @param confirm
	 * @param responseHandler
	 */
	public static void register(Context context, String email, String nickname, String password, String confirm,
			final HttpResponseHandler<JSONObject> responseHandler) {
		// The password and its confirmation are both sent; nothing here compares them, so any
		// check happens on the server or in the caller.
		RequestParams rp = new RequestParams();
		rp.put("email", email);
		rp.put("nickname", nickname);
		rp.put("password", password);
		rp.put("confirm", confirm);
		post(context, "/users/register.json", rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null) {
					responseHandler.onSuccess(statusCode, response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * {@summary <br />
	 * 登陆}
	 */
	public static void login(Context context, String login, String password,
			final HttpResponseHandler<JSONObject> responseHandler) {
		RequestParams rp = new RequestParams();
		// Whatever the caller passes as login is sent under the key "email".
		rp.put("email", login);
		rp.put("password", password);
		post(context, "/users/login.json", rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null) {
					responseHandler.onSuccess(statusCode, response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 查看邮件是否验证通过
	 * 
	 * @param context
	 * @param authToken
	 * @param responseHandler
	 */
	public static void emailVerified(Context context, String authToken,
			final HttpResponseHandler<Boolean> responseHandler) {
		RequestParams rp = new RequestParams();
		rp.put("auth_token", authToken);
		get(context, "/users/email_verified.json", rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null) {
					// Defaults to false, and optBoolean also yields false when the key is missing
					// or not a boolean, so the handler always receives a definite value.
					boolean verified = false;
					if (response != null) {
						verified = response.optBoolean("verified");
					}
					responseHandler.onSuccess(statusCode, verified);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}
		});
	}

	/**
	 * 重新发送邮件
	 * 
	 * @param context
	 * @param authToken
	 */
	public static void resendEmail(Context context, String authToken) {
		// Takes no handler, so the caller learns nothing about the result; both callbacks are
		// empty.
		RequestParams rp = new RequestParams();
		rp.put("auth_token", authToken);
		get(context, "/users/resend_email.json", rp, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

			};

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			};
		});
	}

	/**
	 * 获取用户的新浪好友
	 * 
	 * @param context
	 * @param authToken
	 * @param uid
	 * @param wbToken
	 * @param expireTime
	 * @param offset
	 * @param responseHandler
	 */
	public static void getSinaWeiboFriends(Context context, String authToken, String uid, String wbToken,
			String expireTime, int offset, final HttpResponseHandler<JSONObject> responseHandler) {
		// Sends the app token together with the uid, weibo_token, expiry and offset; the JSON
		// object reply is passed on as is.
		RequestParams rp = new RequestParams();
		rp.put("auth_token", authToken);
		rp.put("uid", uid);
		rp.put("weibo_token", wbToken);
		rp.put("expires_at", expireTime);
		rp.put("offset", offset);
		get(context, "/users/weibo_friends.json", rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (responseHandler != null) {
					responseHandler.onSuccess(statusCode, response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, error);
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

		});
	}

	/**
	 * 分享信息
	 * 
	 * @param context
	 * @param authToken
	 * @param type
	 * @param id
	 * @param uuId
	 * @param responseHandler
	 */
	public static void repostFeed(Context context, String authToken, ResourceType type, int id, String uuId,
			final HttpResponseHandler<Boolean> responseHandler) {
		RequestParams rp = new RequestParams();
		// A positive id takes priority; uuid is used only when id is zero or negative. For example
		// id 0 with uuId "abc" sends uuid=abc, and id 7 sends id=7 even if uuId is set. When
		// neither applies, no identifier is sent.
		if (id > 0) {
			rp.put("id", id);
		} else if (!StrUtils.isEmpty(uuId)) {
			rp.put("uuid", uuId);
		}
		// type.value() is called directly, so type must not be null or the call throws before any
		// request is made.
		rp.put("type", type.value());
		rp.put("auth_token", authToken);
		get(context, "/users/feed_repost.json", rp, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The handler receives true only when status is exactly "ok"; any other or missing
				// status gives false. It is called only when the body is non-null.
				if (responseHandler != null && response != null) {
					if ("ok".equals(response.optString("status"))) {
						responseHandler.onSuccess(statusCode, true);
					} else {
						responseHandler.onSuccess(statusCode, false);
					}
				}
			}

			// Text-body failures occur when the reply cannot be parsed as JSON; they are forwarded
			// like the JSON failures.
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

		});
	}

	/**
	 * 取消分享信息
	 * 
	 * @param context
	 * @param authToken
	 * @param id
	 * @param responseHandler
	 */
	public static RequestHandle cancelRepostFeed(Context context, String authToken, int id,
			final HttpResponseHandler<Boolean> responseHandler) {
		RequestParams rp = new RequestParams();
		rp.put("id", id);
		rp.put("auth_token", authToken);
		// The RequestHandle is returned so the caller can cancel the request, for example when its
		// screen goes away.
		return get(context, "/users/feed_cancel_repost.json", rp, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Same status mapping as repostFeed: "ok" gives true, anything else false, and a
				// null body gives no callback.
				if (responseHandler != null && response != null) {
					if ("ok".equals(response.optString("status"))) {
						responseHandler.onSuccess(statusCode, true);
					} else {
						responseHandler.onSuccess(statusCode, false);
					}
				}
			}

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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

		});
	}

	/**
	 * 绑定增加cid
	 * 
	 * @param context
	 * @param authToken
	 * @param cid
	 */
	public static void bindGeTuiCid(Context context, String authToken, String cid) {
		// Takes no handler, so binding is fire-and-forget; the caller cannot see whether the cid
		// was stored.
		RequestParams rp = new RequestParams();
		rp.put("auth_token", authToken);
		rp.put("cid", cid);
		get(context, "/users/add_gt_cid.json", rp, new JsonHttpResponseHandler() {

			// A successful reply is ignored on purpose; only failures leave a trace, in the log.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			}

			// Each failure overload logs only the throwable's text; the status code and body are
			// discarded.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logger.e("onFailure", "" + throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Logger.e("onFailure", "" + throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				Logger.e("onFailure", "" + throwable);
			}

		});
	}

	/**
	 * 解除绑定
	 * 
	 * @param context
	 * @param authToken
	 * @param cid
	 */
	public static void unbindGeTuiCid(Context context, String authToken, String cid) {
		RequestParams rp = new RequestParams();
		rp.put("auth_token", authToken);
		rp.put("cid", cid);
		get(context, "/users/remove_gt_cid.json", rp, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Unlike bindGeTuiCid, the success reply is logged too, through the same
				// error-level Logger.e call used for failures.
				Logger.e("onSuccess", "" + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logger.e("onFailure", "" + throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Logger.e("onFailure", "" + throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				Logger.e("onFailure", "" + throwable);
			}

		});
	}

	/**
	 * 获取好友列表
	 * 
	 * @param context
	 * @param authToken
	 * @param offset
	 * @param planId
	 * @param responseHandler
	 */
	public static RequestHandle getFriends(Context context, String authToken, int offset, int planId,
			final HttpResponseHandler<List<UserVO>> responseHandler) {
		RequestParams rp = new RequestParams();
		rp.put("auth_token", authToken);
		rp.put("offset", offset);
		rp.put("plan_id", planId);
		// Returns the RequestHandle so a list load can be cancelled; plan_id is always sent, even
		// when it is zero.
		return get(context, "/users/friends.json", rp, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// Returns early without parsing when there is no handler.
				if (responseHandler == null) {
					return;
				}
				if (response == null) {
					// A null array is reported as a failure with a null throwable, so handlers
					// must accept a null throwable in onFailure.
					responseHandler.onFailure(statusCode, null);
				} else {
					// Conversion goes through JsonUtil.parseUserVOList, the same as getFollowing.
					responseHandler.onSuccess(statusCode, JsonUtil.parseUserVOList(response));
				}
			}

			// Text-body failures, such as a reply that is not valid JSON, are forwarded the same
			// way as the two JSON failure shapes below.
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				if (responseHandler != null) {
					responseHandler.onFailure(statusCode, throwable);
				}
			}

		});
	}

}
