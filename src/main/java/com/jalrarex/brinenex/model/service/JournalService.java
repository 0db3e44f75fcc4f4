/*
 * Keeps journal rows in the local database and records each accepted local create, update and
 * delete as a change log entry for sync. Each journal is keyed by its plan's uuid. Local edits go
 * from create, update or delete through the inner proxy to the database, then to ChangeLogService.
 * Remote changes arrive through applyChangeLog, which writes straight to the database without
 * logging. decodeForSync and encodeForSync exchange a user's full journal set as JSON, and every
 * write goes through the proxy, which may send a local broadcast.
 */
package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Journal;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalService {

    private ChangeLogService mChangeLogService = new ChangeLogService();
    /**
     * Every database call in this class goes through this proxy rather than DBHelper directly, so
     * writes can trigger the view-refresh broadcast.
     */
    private JournalDbHelperProxy mDbHelper = new JournalDbHelperProxy();

    public JournalService() {
    }

    /**
     * Looks up by plan_uuid because a journal uses its plan's uuid as its key.
     */
    public Journal getJournal(String plan_uuid) {
        return mDbHelper.query("plan_uuid", plan_uuid);
    }

    public void create(Journal journal) {
        // A journal without a plan uuid has no sync key, so it is neither stored nor logged.
        if (journal == null || StrUtils.isEmpty(journal.plan_uuid)) return;

        // Stamped before the insert so the stored row and the change log entry carry the same
        // revision.
        journal.revision = BrinenexApplication.getCurrentRevision();

        mDbHelper.create(journal);

        // The CREATE entry carries the full attribute set; a JSONException is only printed, so the
        // entry is still logged with whatever keys were put before the failure.
        JSONObject attrs = new JSONObject();
        try {
            attrs.put("user_id", journal.user_id);
            attrs.put("uuid", journal.plan_uuid);// unique id 以plan uuid 为准
            attrs.put("status", journal.status);
            attrs.put("summary", journal.summary);
            attrs.put("intro", journal.intro);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ChangeLog changeLog = new ChangeLog();
        changeLog.changeType = ChangedType.CREATE.value();
        changeLog.attributes = attrs.toString();
        changeLog.uniqueId = journal.plan_uuid;
        changeLog.entity = ChangedEntity.JOURNAL.value();
        changeLog.revision = journal.revision;
        mChangeLogService.create(changeLog);
    }

    /**
     * Only journals already stored are changed; an unknown plan uuid makes this a no-op with no
     * log entry.
     */
    public void update(Journal journal) {
        if (journal == null || StrUtils.isEmpty(journal.plan_uuid)) return;

        Journal old = mDbHelper.query("plan_uuid", journal.plan_uuid);
        if (old != null) {
            // Revision never moves backwards: with stored 5 and incoming 3 the journal is saved
            // and logged at 5; an incoming 7 stays 7.
            if (old.revision > journal.revision) journal.revision = old.revision;

            // Builds a delta against the stored row: summary and intro are sent only when non-null
            // and different, so a null value counts as no change, while any status difference is
            // sent.
            JSONObject attrs = new JSONObject();
            try {
                if (journal.summary != null && !journal.summary.equals(old.summary)) {
                    attrs.put("summary", journal.summary);
                }
                if (journal.intro != null && !journal.intro.equals(old.intro)) {
                    attrs.put("intro", journal.intro);
                }

                if (journal.status != old.status) {
                    attrs.put("status", journal.status);
                }

                // Plan details are added whenever the plan has them, changed or not, so updating a
                // journal whose plan has a non-empty with_whom always yields a log entry even if
                // the journal itself is unchanged.
                PlanService planService = new PlanService();
                Plan plan = planService.getPlan(journal.plan_uuid);
                if (plan != null) {
                    if (plan.capita_spending != null && plan.capita_spending.length() > 0) {
                        attrs.put("average", plan.capita_spending);
                    }

                    if (plan.compact_degree != null && plan.compact_degree.length() > 0) {
                        attrs.put("compact", plan.compact_degree);
                    }
                    if (plan.with_whom != null && plan.with_whom.length() > 0) {
                        attrs.put("gowith", plan.with_whom);
                    }
                    if (plan.plan_label != null && plan.plan_label.length() > 0) {
                        // Each '、' in the label is sent as '!', so "a、b" becomes "a!b".
                        attrs.put("label", plan.plan_label.replace("、", "!"));
                    }
                }

                // An empty delta writes no log entry, but the row is still updated below.
                if (attrs.keys().hasNext()) {
                    ChangeLog changeLog = new ChangeLog();
                    changeLog.changeType = ChangedType.UPDATE.value();
                    changeLog.attributes = attrs.toString();
                    changeLog.uniqueId = journal.plan_uuid;
                    changeLog.entity = ChangedEntity.JOURNAL.value();
                    changeLog.revision = journal.revision;
                    mChangeLogService.create(changeLog);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even if building the delta threw, so a stored journal always gets the new
            // values and any raised revision.
            mDbHelper.update(journal);
        }
    }

    /**
     * Removes the row and logs a DELETE with empty attributes keyed by plan uuid; only a null
     * journal is rejected here.
     */
    public void delete(Journal journal) {
        if (journal == null) return;

        mDbHelper.remove(journal);

        ChangeLog changeLog = new ChangeLog();
        changeLog.changeType = ChangedType.DELETE.value();
        changeLog.attributes = new JSONObject().toString();
        changeLog.entity = ChangedEntity.JOURNAL.value();
        changeLog.uniqueId = journal.plan_uuid;
        changeLog.revision = journal.revision;
        mChangeLogService.create(changeLog);
    }

    /**
     * Applies one change from the server: change_type picks create, update or delete, unique_id is
     * the plan uuid, entity_attributes holds the values and change_set becomes the revision. No
     * change log entry is written, so applied remote changes are not sent back out.
     */
    public void applyChangeLog(JSONObject o, int user_id) {
        int changeType = o.optInt("change_type");
        String uniqueId = o.optString("unique_id");
        JSONObject entityAttributes = o.optJSONObject("entity_attributes");
        Journal journal = mDbHelper.query("plan_uuid", uniqueId);

        if (ChangedType.CREATE.value() == changeType) {
            // A CREATE for a uuid already stored overwrites that row, so a repeated create acts as
            // an update.
            if (journal == null) { // create
                journal = new Journal();
                journal.plan_uuid = uniqueId;
            }
            // The caller's user id is the default; a user_id attribute in the payload overrides
            // it.
            journal.user_id = user_id;
            if (entityAttributes.has("status")) {
                journal.status = entityAttributes.optInt("status");
            }
            if (entityAttributes.has("user_id")) {
                journal.user_id = entityAttributes.optInt("user_id");
            }
            if (entityAttributes.has("summary")) {
                journal.summary = entityAttributes.optString("summary");
            }
            if (entityAttributes.has("intro")) {
                journal.intro = entityAttributes.optString("intro");
            }
            if (entityAttributes.has("hot")) {
                journal.hot = entityAttributes.optInt("hot");
            }
            // The revision is taken from change_set as given, even if lower than the stored one; a
            // missing change_set gives 0 from optInt.
            journal.revision = o.optInt("change_set");
            mDbHelper.createOrUpdate(journal);
        } else if (ChangedType.UPDATE.value() == changeType) {
            // Updates and deletes for a uuid not stored locally are ignored.
            if (journal != null) {
                journal.user_id = user_id;
                if (entityAttributes.has("status")) {
                    journal.status = entityAttributes.optInt("status");
                }
                if (entityAttributes.has("user_id")) {
                    journal.user_id = entityAttributes.optInt("user_id");
                }
                if (entityAttributes.has("summary")) {
                    journal.summary = entityAttributes.optString("summary");
                }
                if (entityAttributes.has("intro")) {
                    journal.intro = entityAttributes.optString("intro");
                }
                if (entityAttributes.has("hot")) {
                    journal.hot = entityAttributes.optInt("hot");
                }
                journal.revision = o.optInt("change_set");

                //没有属性变化时，不需要发出通知
                if (!entityAttributes.keys().hasNext()) {
                    // The row is still saved, since user id and revision may change, but no
                    // broadcast is sent.
                    mDbHelper.updateWithoutNotification(journal);
                } else {
                    mDbHelper.update(journal);
                }
            }
        } else if (ChangedType.DELETE.value() == changeType) {
            if (journal != null) {
                mDbHelper.remove(journal);
            }
        }
    }

    /**
     * Replaces the user's whole journal set: every local row for userId is removed first, then
     * each array entry is upserted. Because of that removal, the uuid lookup in getJournalByJson
     * can only find rows owned by other users. Each write sends its own broadcast.
     */
    public void decodeForSync(JSONArray jArray, int userId) {
        mDbHelper.removeAll("user_id", userId);

        for (int i = 0; i < jArray.length(); i++) {
            Journal journal = getJournalByJson(userId, jArray.optJSONObject(i));
            mDbHelper.createOrUpdate(journal);
        }
    }

    /**
     * Serialises every stored journal of the user with encode, in the order queryForAll returns
     * them.
     */
    public JSONArray encodeForSync(int user_id) {
        JSONArray jArray = new JSONArray();
        List<Journal> journalList = mDbHelper.queryForAll("user_id", user_id);
        for (Journal journal : journalList) {
            jArray.put(encode(journal));
        }

        return jArray;
    }

    /**
     * plan_uuid, summary and intro are left out when empty; status and revision are always
     * written. user_id is not included, so when these objects are decoded, getJournalByJson falls
     * back to the caller's user id.
     */
    public JSONObject encode(Journal journal) {
        if (journal == null) return null;
        JSONObject o = new JSONObject();
        try {
            if (!StrUtils.isEmpty(journal.plan_uuid)) {
                o.put("plan_uuid", journal.plan_uuid);
            }
            o.put("status", journal.status);
            if (!StrUtils.isEmpty(journal.summary)) {
                o.put("summary", journal.summary);
            }
            if (!StrUtils.isEmpty(journal.intro)) {
                o.put("intro", journal.intro);
            }
            o.put("revision", journal.revision);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Returns null for an entry without plan_uuid. Otherwise starts from the stored row, if any,
     * and overwrites only the fields present in the object. user_id is the exception: it is always
     * set, from the object or else from the argument.
     */
    private Journal getJournalByJson(int user_id, JSONObject object) {
        String plan_uuid = object.optString("plan_uuid");
        if (StrUtils.isEmpty(plan_uuid)) return null;

        Journal journal = mDbHelper.query("plan_uuid", plan_uuid);
        if (journal == null) {
            journal = new Journal();
            journal.plan_uuid = plan_uuid;
        }

        if (object.has("status")) {
            journal.status = object.optInt("status");
        }

        if (object.has("user_id")) {
            journal.user_id = object.optInt("user_id");
        } else {
            journal.user_id = user_id;
        }

        if (object.has("summary")) {
            journal.summary = object.optString("summary");
        }
        if (object.has("intro")) {
            journal.intro = object.optString("intro");
        }
        if (object.has("revision")) {
            journal.revision = object.optInt("revision");
        }
        return journal;
    }

    /**
     * Create, update, createOrUpdate, remove and removeAll send a delayed journal-status local
     * broadcast when the affected-row count is positive, so callers never send it themselves.
     * Queries send nothing.
     */
    private class JournalDbHelperProxy {
        private DBHelper<Journal> mDbHelper = new DBHelper<Journal>();

        private Journal query(String column, Object columnValue) {
            return mDbHelper.query(Journal.class, column, columnValue);
        }

        private List<Journal> queryForAll(String column, Object columnValue) {
            return mDbHelper.queryForAll(Journal.class, column, columnValue);
        }

        private int create(Journal data) {
            int result = mDbHelper.create(data);
            if (result > 0) {
                BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_JOURNAL_STATUS_CHANGED);
            }
            return result;
        }

        private int update(Journal data) {
            int result = mDbHelper.update(data);
            if (result > 0) {
                BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_JOURNAL_STATUS_CHANGED);
            }
            return result;
        }

        /**
         * The same write as update, but with no broadcast; applyChangeLog uses it when a synced
         * update carries no attributes.
         */
        private int updateWithoutNotification(Journal data) {
            return mDbHelper.update(data);
        }

        private int createOrUpdate(Journal data) {
            int result = mDbHelper.createOrUpdate(data);
            if (result > 0) {
                BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_JOURNAL_STATUS_CHANGED);
            }
            return result;
        }

        private int remove(Journal data) {
            int result = mDbHelper.remove(data);
            if (result > 0) {
                BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_JOURNAL_STATUS_CHANGED);
            }

            return result;
        }

        private int removeAll(String column, Object columnValue) {
            int result = mDbHelper.removeAll(Journal.class, column, columnValue);
            if (result > 0) {
                BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_JOURNAL_STATUS_CHANGED);
            }

            return result;
        }
    }
}
