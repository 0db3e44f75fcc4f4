/*
 * Stores a user's favourites locally, logs local creates, updates and deletes as ChangeLogs for
 * upload, applies server change logs and full-sync arrays without logging, and encodes favourites
 * to JSON. Every database call goes through FavouriteDbHelperProxy, which sends a delayed local
 * favourite-changed broadcast after any create, update, createOrUpdate, remove or removeAll that
 * touches at least one row. The duplicate checks in create, update and delete pair resourceId with
 * the current user's main_account from BrinenexApplication.getUser_2, or 0 when that returns null.
 * Change-log attributes use snake_case keys such as resource_id, while full-sync JSON uses
 * resourceId and backgroundImage.
 */
package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Favourite;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteService {

	/**
	 * Reads and writes both go through this proxy, so views hear of each change.
	 */
	private FavouriteDbHelperProxy mDBHelper;
	
	private ChangeLogService mChangeLogService;

	/**
	 * Overrides each write so the favourite-changed broadcast is sent only when the returned row
	 * count is positive; a write that affects nothing stays silent.
	 */
	private class FavouriteDbHelperProxy extends DBHelper<Favourite> {

		@Override
		public int create(Favourite data) {
			int ret = super.create(data);
			if (ret > 0) {
				BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_FAVOURITE_CHANGED);
			}
			return ret;
		}

		@Override
		public int update(Favourite data) {
			int ret = super.update(data);
			if (ret > 0) {
				BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_FAVOURITE_CHANGED);
			}
			return ret;
		}
		
		/**
		 * Calls the base update directly, skipping the broadcast added in the override.
		 */
		public int updateButNoBroadcast (Favourite favourite) {
			return super.update(favourite);
		}

		@Override
		public int createOrUpdate(Favourite data) {
			int ret = super.createOrUpdate(data);
			if (ret > 0) {
				BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_FAVOURITE_CHANGED);
			}
			return ret;
		}

		@Override
		public int remove(Favourite data) {
			int ret = super.remove(data);
			if (ret > 0) {
				BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_FAVOURITE_CHANGED);
			}
			return ret;
		}

		@Override
		public int removeAll(Class<Favourite> clazz, String field, Object value) {
			int ret = super.removeAll(clazz, field, value);
			if (ret > 0) {
				BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_FAVOURITE_CHANGED);
			}
			return ret;
		}
	}
	
	

	public FavouriteService() {
		this.mDBHelper = new FavouriteDbHelperProxy();
		mChangeLogService = new ChangeLogService();
	}

	/**
	 * Ordered by favid; DBHelper's list is returned as is, which is why encodeForSync guards
	 * against null.
	 */
	public List<Favourite> getFavourites(int userId) {
		return mDBHelper.queryForAllOrderby(Favourite.class, "userId",
				userId, "favid", false);
	}

	/**
	 * Same query narrowed by type, and never returns null.
	 */
	public List<Favourite> getFavourites(int userId, FavoriteType type) {
		List<Favourite> list = mDBHelper.queryForAllOrderby(Favourite.class,
				"userId", userId, "type", type.value(),
				"favid", false);
		return list == null ? new ArrayList<Favourite>() : list;
	}

	public Favourite getByUUID(String uuid) {
		return mDBHelper.query(Favourite.class, "uuid", uuid);
	}

	/**
	 * Finds the favourite for an item by its type and url under the user's main_account; returns
	 * null when either argument is null.
	 */
	public Favourite getFavourite(IFindItemVO findItemVO, User user) {
		if (findItemVO != null && user != null) {
			return getByType(user.main_account, findItemVO.getType(),
					findItemVO.getUrl());
		}
		return null;
	}

	/**
	 * All three fields must match; when several rows do, the first one returned wins.
	 */
	public Favourite getByType(int userId, int type, String resoucreId) {
		Map<String, Object> fieldValues = new HashMap<String, Object>();
		fieldValues.put("userId", userId);
		fieldValues.put("type", type);
		fieldValues.put("resourceId", resoucreId);
		List<Favourite> list = mDBHelper.queryForAll(Favourite.class,
				fieldValues);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Maps the item onto a new Favourite, with the url as resourceId, and delegates to
	 * create(Favourite).
	 */
	public boolean create(IFindItemVO findItemVO, User user) {
		if (findItemVO != null && user != null) {
			Favourite fav = new Favourite();
			fav.resourceId = findItemVO.getUrl();
			fav.title = findItemVO.getTitle();
			fav.userId = user.main_account;
			fav.subtitle = findItemVO.getSubTitle();
			fav.type = findItemVO.getType();
			fav.backgroundImage = findItemVO.getImage();

			return create(fav);
		}
		return false;
	}

	/**
	 * Returns true without inserting when a row with the same resourceId already exists for the
	 * current user, or for user 0 when there is none, so repeat calls never duplicate. Otherwise
	 * it assigns a random uuid and fills a null or 0 userId from the current user, returning false
	 * if there is none. It then stamps created_at as yyyy-MM-dd HH:mm:ss text plus the current
	 * revision, inserts, and logs a CREATE with six attributes.
	 */
	public boolean create(Favourite fav) {
		List<Favourite> list = null;
		User user = BrinenexApplication.getUser_2();
		if (user != null) {
			list = mDBHelper.queryForAllOrderby(Favourite.class,
					"resourceId", fav.resourceId, "userId",
					user.main_account, "favId", false);
		} else {
			list = mDBHelper.queryForAllOrderby(Favourite.class,
					"resourceId", fav.resourceId, "userId", 0,
					"favId", false);
		}

		if (list != null && list.size() != 0) {
			return true;
		}

		// The uuid is set before the userId check, so a false return still leaves the argument
		// holding a uuid that was never stored.
		fav.uuid = UUID.randomUUID().toString();
		if (fav.userId == null || fav.userId == 0) {
			if (user == null) {
				return false;
			}
			fav.userId = user.main_account;
		}

		fav.created_at = Utils.getDateStr(new Date(),
				"yyyy-MM-dd HH:mm:ss");
		fav.revision = BrinenexApplication.getCurrentRevision();
		mDBHelper.create(fav);

		JSONObject attributes = new JSONObject();
		try {
			attributes.put("type", fav.type);
			attributes.put("resource_id", fav.resourceId);
			attributes.put("title", fav.title);
			attributes.put("subtitle", fav.subtitle);
			attributes.put("background_image", fav.backgroundImage);
			attributes.put("created_at", fav.created_at);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChangeLog changeLog = new ChangeLog();
		changeLog.changeType = ChangedType.CREATE.value();
		changeLog.attributes = attributes.toString();
		changeLog.uniqueId = fav.uuid;
		changeLog.entity = ChangedEntity.FAVOURITE.value();
		// Read again from getCurrentRevision rather than copied from fav.revision.
		changeLog.revision = BrinenexApplication.getCurrentRevision();
		mChangeLogService.create(changeLog);

		return true;
	}

	/**
	 * Finds the stored row by resourceId for the current user (or user 0) and returns false if
	 * there is none. Otherwise it saves the argument, with its revision kept from going backwards,
	 * and logs an UPDATE holding only the fields that differ from the stored row.
	 */
	public boolean update(Favourite fav) {
		User user = BrinenexApplication.getUser_2();
		List<Favourite> list = null;
		if (user != null) {
			list = mDBHelper.queryForAllOrderby(Favourite.class,
					"resourceId", fav.resourceId, "userId",
					user.main_account, "favId", false);
		} else {
			list = mDBHelper.queryForAllOrderby(Favourite.class,
					"resourceId", fav.resourceId, "userId", 0,
					"favId", false);
		}

		if (list != null && list.size() > 0) {
			Favourite favourite = list.get(0);
			// Stored 10 with incoming 4 saves and logs 10; incoming 12 stays 12.
			if (favourite.revision > fav.revision) {
				fav.revision = favourite.revision;
			}
			JSONObject attributes = new JSONObject();
			try {
				if (fav.type != favourite.type) {
					attributes.put("type", fav.type);
				}
				// Empty text in the argument counts as unchanged, so clearing a field through this
				// path never reaches the log.
				if (!StrUtils.isEmpty(fav.resourceId)
						&& !fav.resourceId.equals(favourite.resourceId)) {
					attributes.put("resource_id", fav.resourceId);
				}
				if (!StrUtils.isEmpty(fav.title)
						&& !fav.title.equals(favourite.title)) {
					attributes.put("title", fav.title);
				}
				if (!StrUtils.isEmpty(fav.subtitle)
						&& !fav.subtitle.equals(favourite.subtitle)) {
					attributes.put("subtitle", fav.subtitle);
				}
				if (!StrUtils.isEmpty(fav.backgroundImage)
						&& !fav.backgroundImage.equals(favourite.backgroundImage)) {
					attributes.put("background_image", fav.backgroundImage);
				}
				if (!StrUtils.isEmpty(fav.created_at)
						&& !fav.created_at.equals(favourite.created_at)) {
					attributes.put("created_at", fav.created_at);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The argument, not the stored row, is written, and the proxy broadcasts the change.
			mDBHelper.update(fav);
			
			if (attributes.keys().hasNext()) {
				ChangeLog changeLog = new ChangeLog();
				changeLog.changeType = ChangedType.UPDATE.value();
				changeLog.attributes = attributes.toString();
				changeLog.entity = ChangedEntity.FAVOURITE.value();
				changeLog.revision = fav.revision;
				changeLog.uniqueId = fav.uuid;
				mChangeLogService.create(changeLog);
			}
			return true;
		}
		return false;
	}

	/**
	 * 			该方法会更新 该 favourite 但是不会发送广播.
	 */
	public boolean updateCreateButNoSendingBroadcast(Favourite fav) {
		
		// The row count is discarded; true is returned whatever the update did.
		mDBHelper.updateButNoBroadcast(fav);
		
		return true;
	}

	/**
	 * Resolves the item through getFavourite and returns false when nothing matches.
	 */
	public boolean delete(IFindItemVO findItemVO, User user) {
		Favourite fav = getFavourite(findItemVO, user);
		if (fav != null) {
			return delete(fav);
		}
		return false;
	}

	/**
	 * When the argument has no uuid, it borrows the uuid of the first row with the same resourceId
	 * for the current user (or user 0). With a uuid, it removes every row carrying it and logs a
	 * DELETE with empty attributes and the argument's revision. Returns true even when no uuid was
	 * found and nothing was removed. fav must be non-null.
	 */
	public boolean delete(Favourite fav) {
		if (StrUtils.isEmpty(fav.uuid)) {
			List<Favourite> list = null;
			User user = BrinenexApplication.getUser_2();
			if (user != null) {
				list = mDBHelper.queryForAllOrderby(Favourite.class,
						"resourceId", fav.resourceId,
						"userId", user.main_account, "favId",
						false);
			} else {
				list = mDBHelper.queryForAllOrderby(Favourite.class,
						"resourceId", fav.resourceId,
						"userId", 0, "favId", false);
			}
			if (list != null && list.size() > 0) {
				fav.uuid = list.get(0).uuid;
			}
		}

		if (!StrUtils.isEmpty(fav.uuid)) {
			mDBHelper.removeAll(Favourite.class, "uuid", fav.uuid);
			ChangeLog changeLog = new ChangeLog();
			changeLog.changeType = ChangedType.DELETE.value();
			changeLog.attributes = new JSONObject().toString();
			changeLog.entity = ChangedEntity.FAVOURITE.value();
			changeLog.uniqueId = fav.uuid;
			changeLog.revision = fav.revision;
			mChangeLogService.create(changeLog);
		}

		return true;
	}

	/**
	 * Applies one server change for userId without logging it, and always returns true. CREATE
	 * fills an existing or new row and saves it only when resourceId is non-empty. UPDATE and
	 * DELETE are ignored when no local row has unique_id. entity_attributes must be present for
	 * CREATE and UPDATE, since optJSONObject yields null when it is missing.
	 */
	public boolean applyChangeLog(JSONObject changeLog, int userId) {
		int changeType = changeLog.optInt("change_type");
		String uniqueId = changeLog.optString("unique_id");
		JSONObject attributes = changeLog.optJSONObject("entity_attributes");

		Favourite favourite = getByUUID(uniqueId);
		if (ChangedType.CREATE.value() == changeType) {
			if(favourite==null){
				favourite = new Favourite();
				favourite.uuid = uniqueId;
			}
			// Only keys present in the attributes overwrite fields; others keep their values.
			if (attributes.has("type")) {
				favourite.type = attributes.optInt("type");
			}

			if (attributes.has("resource_id")) {
				favourite.resourceId = attributes.optString("resource_id");
			}

			if (attributes.has("title")) {
				favourite.title = attributes.optString("title");
			}
			if (attributes.has("subtitle")) {
				favourite.subtitle = attributes.optString("subtitle");
			}
			if (attributes.has("background_image")) {
				favourite.backgroundImage = attributes
						.optString("background_image");
			}
			if (attributes.has("created_at")) {
				favourite.created_at = attributes.optString("created_at");
			}

			// change_set becomes the revision, and the owner is always the userId argument.
			favourite.revision = changeLog.optInt("change_set");
			favourite.userId = userId;
			if(!StrUtils.isEmpty(favourite.resourceId)){
				mDBHelper.createOrUpdate(favourite);
			}
		} else if (ChangedType.UPDATE.value() == changeType && favourite != null) {
			if (attributes.has("type")) {
				favourite.type = attributes.optInt("type");
			}

			if (attributes.has("resource_id")) {
				favourite.resourceId = attributes.optString("resource_id");
			}

			if (attributes.has("title")) {
				favourite.title = attributes.optString("title");
			}
			if (attributes.has("subtitle")) {
				favourite.subtitle = attributes.optString("subtitle");
			}
			if (attributes.has("background_image")) {
				favourite.backgroundImage = attributes
						.optString("background_image");
			}
			if (attributes.has("created_at")) {
				favourite.created_at = attributes.optString("created_at");
			}
			favourite.revision = changeLog.optInt("change_set");
			favourite.userId = userId;

			mDBHelper.update(favourite);
		} else if (ChangedType.DELETE.value() == changeType
				&& favourite != null) {
			mDBHelper.remove(favourite);
		}

		return true;
	}


	/**
	 * Imports a full-sync array written with encode's camelCase keys. Each object updates the row
	 * with its uuid or fills a new Favourite, gets the given userId, and is saved with
	 * createOrUpdate. No change logs are written, and the result is always true.
	 */
	public boolean decodeForSync(JSONArray favouritesJson, int userId) {
		for (int i = 0; i < favouritesJson.length(); i++) {
			JSONObject json = favouritesJson.optJSONObject(i);
			Favourite fav = getByUUID(json.optString("uuid"));
			if (fav == null) {
				fav = new Favourite();
			}
			if (json.has("type")) {
				fav.type = json.optInt("type");
			}
			if (json.has("resourceId")) {
				fav.resourceId = json.optString("resourceId");
			}

			if (json.has("title")) {
				fav.title = json.optString("title");
			}

			if (json.has("subtitle")) {
				fav.subtitle = json.optString("subtitle");
			}

			if (json.has("backgroundImage")) {
				fav.backgroundImage = json.optString("backgroundImage");
			}

			if (json.has("revision")) {
				fav.revision = json.optInt("revision");
			}

			if (json.has("created_at")) {
				fav.created_at = json.optString("created_at");
			}

			// A new Favourite gets a uuid only when the json carries one.
			if (json.has("uuid")) {
				fav.uuid = json.optString("uuid");
			}

			fav.userId = userId;
			mDBHelper.createOrUpdate(fav);
		}

		return true;
	}

	/**
	 * Returns an empty array when the user has no favourites or the query yields null.
	 */
	public JSONArray encodeForSync(int userId) {
		JSONArray favouritesJson = new JSONArray();

		List<Favourite> favourites = getFavourites(userId);
		if (favourites == null) {
			return favouritesJson;
		}
		for (Favourite fav : favourites) {
			favouritesJson.put(encode(fav));
		}

		return favouritesJson;
	}

	/**
	 * Writes every field, including user_id and revision, with the keys decodeForSync reads back,
	 * though decodeForSync ignores user_id and uses its own argument.
	 */
	public JSONObject encode(Favourite fav) {
		JSONObject json = new JSONObject();
		try {

			json.put("uuid", fav.uuid);
			json.put("user_id", fav.userId);
			json.put("type", fav.type);
			json.put("resourceId", fav.resourceId);
			json.put("title", fav.title);
			json.put("subtitle", fav.subtitle);
			json.put("backgroundImage", fav.backgroundImage);
			json.put("created_at", fav.created_at);
			json.put("revision", fav.revision);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
