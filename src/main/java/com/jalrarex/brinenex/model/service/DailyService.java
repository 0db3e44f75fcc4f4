/*
 * Keeps Daily rows in the local database, each tied to a plan by plan_uuid and a day number, and
 * writes a ChangeLog after local creates, edits, reorders and deletes so the change can be
 * uploaded. In each of those methods the database write comes before the log. applyChangeLog,
 * applySequenceChangeLog and decodeForSync go the other way, copying server JSON into local rows
 * without writing logs. A log holds only the changed attributes, as a JSON string.
 */
package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Daily;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyService {

	private ChangeLogService mChangeLogService = new ChangeLogService();
	private DBHelper<Daily> mDbHelper;

	public DailyService() {
		mDbHelper = new DBHelper<Daily>();
	}

	public List<Daily> getDailyList(String planUuid) {
		return mDbHelper.queryForAll(Daily.class, "plan_uuid", planUuid);
	}

	/**
	 * Resolves the numeric id to a Plan through a fresh PlanService and lists the dailies by that
	 * plan's uuid; returns null when no plan has that id.
	 */
	public List<Daily> getDailyList(int planId) {
		PlanService planService = new PlanService();
		Plan plan = planService.getPlan(planId);
		if (plan != null) {
			return mDbHelper.queryForAll(Daily.class, "plan_uuid", plan.uuid);
		}
		return null;
	}

	/**
	 * Looks up by plan_uuid and day; create uses this to choose between inserting and editing.
	 */
	public Daily getDaily(String planUuid, int day) {
		return mDbHelper.query(Daily.class, "plan_uuid", planUuid, "day", day);
	}


	/**
	 * Upsert keyed on plan and day. With no stored row for that pair, the argument gets a random
	 * uuid and the current revision, is inserted, and is logged as CREATE with day, uuid,
	 * plan_uuid and desc. Otherwise the stored row takes the changes and an UPDATE is logged. Null
	 * input or an empty plan_uuid does nothing.
	 */
	public void create(Daily daily) {
		if (daily != null && !StrUtils.isEmpty(daily.plan_uuid)) {
			Daily oldDaily = getDaily(daily.plan_uuid, daily.day);
			JSONObject attributes = new JSONObject();
			if (oldDaily == null) {

				daily.revision = BrinenexApplication.getCurrentRevision();
				daily.uuid = UUID.randomUUID().toString();
				mDbHelper.create(daily);

				try {
					attributes.put("day", daily.day);
					attributes.put("uuid", daily.uuid);
					attributes.put("plan_uuid", daily.plan_uuid);
					attributes.put("desc", daily.desc);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// after handle object in local db, it also need insert a changelog for uploading to server.
				ChangeLog changeLog = new ChangeLog();
				changeLog.changeType = ChangedType.CREATE.value();
				changeLog.attributes = attributes.toString();
				changeLog.uniqueId = daily.uuid;
				changeLog.entity = ChangedEntity.DAILY.value();
				changeLog.revision = daily.revision;
				mChangeLogService.create(changeLog);
			} else {
				try {
					// A null desc counts as no change, so this path cannot clear a description.
					if (daily.desc != null && !daily.desc.equals(oldDaily.desc)) {
						attributes.put("desc", daily.desc);
						oldDaily.desc = daily.desc;
					}
					if (daily.day != oldDaily.day) {
						attributes.put("day", daily.day);
						oldDaily.day = daily.day;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The row is saved even when nothing differed; only the log depends on a change
				// being found.
				mDbHelper.update(oldDaily);

				if (attributes.keys().hasNext()) {

					// if desc or day has been modified.
					ChangeLog changeLog = new ChangeLog();
					changeLog.changeType = ChangedType.UPDATE.value();
					changeLog.attributes = attributes.toString();
					changeLog.uniqueId = oldDaily.uuid;
					changeLog.entity = ChangedEntity.DAILY.value();
					changeLog.revision = daily.revision;
					mChangeLogService.create(changeLog);
				}

			}
		}
	}

	/**
	 * Overwrites the stored row that has the argument's uuid with the argument itself. It then
	 * logs an UPDATE listing only the desc and day differences against the row read before the
	 * write. Null input, an empty uuid or an unknown uuid does nothing.
	 */
	public void update(Daily daily) {
		if (daily != null && !StrUtils.isEmpty(daily.uuid)) {
			Daily oldDaily = mDbHelper.query(Daily.class, "uuid", daily.uuid);
			if (oldDaily != null) {

				// Keeps revision from moving backwards: stored 7 with incoming 5 saves and logs 7,
				// while incoming 9 stays 9.
				if (oldDaily.revision > daily.revision) {
					daily.revision = oldDaily.revision;
				}

				mDbHelper.update(daily);

				JSONObject attributes = new JSONObject();
				try {	
					if (daily.desc != null && !daily.desc.equals(oldDaily.desc)) {
						attributes.put("desc", daily.desc);
					}
					if (daily.day != oldDaily.day) {
						attributes.put("day", daily.day);
					}

					if (attributes.keys().hasNext()) {

						// if desc or day has been modified.
						ChangeLog changeLog = new ChangeLog();
						changeLog.changeType = ChangedType.UPDATE.value();
						changeLog.attributes = attributes.toString();
						changeLog.uniqueId = daily.uuid;
						changeLog.entity = ChangedEntity.DAILY.value();
						changeLog.revision = daily.revision;
						mChangeLogService.create(changeLog);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Renumbers by position, so element i gets day i: [A, B, C] becomes days 0, 1, 2. A null entry
	 * is skipped but still uses its index. After each row is saved, one DAILY_SEQ UPDATE keyed by
	 * the plan's uuid and revision maps uuids to days, e.g. {"daily_seq":{"uuidA":0}}. plan must
	 * be non-null for a non-empty list.
	 */
	public void updateSequence(Plan plan, List<Daily> dailys) {
		if (dailys != null && dailys.size() > 0) {
			JSONObject attributes = new JSONObject();
			JSONObject dailySeq = new JSONObject();
			try {
				for (int i = 0; i < dailys.size(); i++) {
					Daily daily = dailys.get(i);
					if (daily != null) {
						daily.day = i;
						mDbHelper.update(daily);

						dailySeq.put(daily.uuid, daily.day);
					}
				}

				attributes.put("daily_seq", dailySeq);

			} catch (JSONException e) {
			}

			if (attributes.keys().hasNext()) {
				ChangeLog changeLog = new ChangeLog();
				changeLog.changeType = ChangedType.UPDATE.value();
				changeLog.attributes = attributes.toString();
				changeLog.entity = ChangedEntity.DAILY_SEQ.value();
				changeLog.uniqueId = plan.uuid;
				changeLog.revision = plan.revision;
				mChangeLogService.create(changeLog);
			}
		}
	}

	/**
	 * Logs a DELETE with empty attributes, keyed by the daily's uuid and revision.
	 */
	public void delete(Daily daily) {
		if (daily != null) {
			mDbHelper.remove(daily);
			ChangeLog changeLog = new ChangeLog();
			changeLog.changeType = ChangedType.DELETE.value();
			changeLog.attributes = new JSONObject().toString();
			changeLog.entity = ChangedEntity.DAILY.value();
			changeLog.uniqueId = daily.uuid;
			changeLog.revision = daily.revision;
			mChangeLogService.create(changeLog);
		}
	}

	/**
	 * Loads the rows whose plan_uuid and day equal the arguments and passes each to delete, so
	 * every removal gets its own log.
	 */
	public void deleteAboveDay(Plan plan, int day) {
		List<Daily> dailys = mDbHelper.queryForAll(Daily.class, "plan_uuid", plan.uuid, "day", day);
		if (dailys != null) {
			for (Daily daily : dailys) {
				delete(daily);
			}
		}
	}

	/**
	 * Applies one server change without logging it; revision comes from change_set. CREATE fills
	 * an existing or new row and saves it with createOrUpdate. UPDATE and DELETE are ignored when
	 * no local row has unique_id. entity_attributes must be present for CREATE and UPDATE, since
	 * optJSONObject yields null when it is missing.
	 */
	public void applyChangeLog(JSONObject changeLog) {
		int changeType = changeLog.optInt("change_type");
		String uniqueId = changeLog.optString("unique_id");
		JSONObject attributes = changeLog.optJSONObject("entity_attributes");

		Daily daily = mDbHelper.query(Daily.class, "uuid", uniqueId);
		if (ChangedType.CREATE.value() == changeType) {
			if (daily == null) {
				daily = new Daily();
				daily.uuid = uniqueId;
			}
			// Only keys present in the attributes overwrite fields; absent ones keep their local
			// or default values.
			if (attributes.has("day")) {
				daily.day = attributes.optInt("day");
			}

			if (attributes.has("uuid")) {
				daily.uuid = attributes.optString("uuid");
			}

			if (attributes.has("desc")) {
				daily.desc = attributes.optString("desc");
			}
			if (attributes.has("plan_uuid")) {
				daily.plan_uuid = attributes.optString("plan_uuid");
			}
			daily.revision = changeLog.optInt("change_set");
			mDbHelper.createOrUpdate(daily);
		} else if (ChangedType.UPDATE.value() == changeType && daily != null) {
			if (attributes.has("day")) {
				daily.day = attributes.optInt("day");
			}

			if (attributes.has("uuid")) {
				daily.uuid = attributes.optString("uuid");
			}

			if (attributes.has("desc")) {
				daily.desc = attributes.optString("desc");
			}
			if (attributes.has("plan_uuid")) {
				daily.plan_uuid = attributes.optString("plan_uuid");
			}

			daily.revision = changeLog.optInt("change_set");
			mDbHelper.update(daily);
		} else if (ChangedType.DELETE.value() == changeType && daily != null) {
			mDbHelper.remove(daily);
		}
	}

	/**
	 * Applies a server sequence update whose unique_id is a plan uuid and whose entity_attributes
	 * map daily uuids to days, e.g. {"u1":2} sets day 2 on the Daily with uuid u1. Unknown daily
	 * uuids are skipped, and nothing happens if the plan is not stored. The plan's revision
	 * becomes change_set, and rows are saved through their own update() rather than mDbHelper.
	 */
	public void applySequenceChangeLog(JSONObject changeLog) {
		int changeType = changeLog.optInt("change_type");
		String uniqueId = changeLog.optString("unique_id");
		if (changeType == ChangedType.UPDATE.value()) {
			DBHelper<Plan> dbHelper = new DBHelper<Plan>();
			Plan plan = dbHelper.query(Plan.class, "uuid", uniqueId);
			if (plan != null) {
				JSONObject attributes = changeLog.optJSONObject("entity_attributes");
				Iterator<String> it = attributes.keys();
				while (it.hasNext()) {
					String key = it.next();
					Daily daily = mDbHelper.query(Daily.class, "uuid", key);
					if (daily != null) {
						daily.day = attributes.optInt(key);
						daily.update();
					}
				}

				plan.revision = changeLog.optInt("change_set");
				plan.update();
			}
		}
	}

	/**
	 * Merges a server array into local rows: each object is matched by uuid to a stored Daily or
	 * becomes a new one, then is saved with createOrUpdate; no change logs are written.
	 */
	public void decodeForSync(JSONArray dailiesJson) {
		for (int i = 0; i < dailiesJson.length(); i++) {
			JSONObject json = dailiesJson.optJSONObject(i);
			Daily daily = getDailyByJson(json);
			mDbHelper.createOrUpdate(daily);
		}
	}

	/**
	 * day is always written; plan_uuid, uuid and desc are left out when empty. Returns null for
	 * null input.
	 */
	public JSONObject encode(Daily daily) {
		if (daily == null) return null;

		JSONObject dailyJson = new JSONObject();
		try {
			if (!StrUtils.isEmpty(daily.plan_uuid)) {
				dailyJson.put("plan_uuid", daily.plan_uuid);
			}
			dailyJson.put("day", daily.day);
			if (!StrUtils.isEmpty(daily.uuid)) {
				dailyJson.put("uuid", daily.uuid);
			}
			if (!StrUtils.isEmpty(daily.desc)) {
				dailyJson.put("desc", daily.desc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dailyJson;
	}

	/**
	 * Returns the stored Daily for the json's uuid, or a new one carrying that uuid, with any
	 * fields present in the json laid over it; the result is not saved here.
	 */
	private Daily getDailyByJson(JSONObject json) {
		String uuid = json.optString("uuid");
		Daily daily = mDbHelper.query(Daily.class, "uuid", uuid);
		if (daily == null) {
			daily = new Daily();
			daily.uuid = uuid;
		}

		if (json.has("day") && json.has("day")) {
			daily.day = json.optInt("day");
		}

		if (json.has("desc")) {
			daily.desc = json.optString("desc");
		}

		if (json.has("plan_uuid")) {
			daily.plan_uuid = json.optString("plan_uuid");
		}

		if (json.has("revision")) {
			daily.revision = json.optInt("revision");
		}
		return daily;
	}
}
