/*
 * Records local edits as ChangeLog rows in the database and turns stored rows into JSON for
 * syncing. create stamps each log with the signed-in user's main account, a timestamp in seconds
 * and a random UUID, stores it, and then asks the application to schedule a sync. Once a batch has
 * been handled, removeList deletes those rows and, when any of them created or updated a POI
 * comment, sends a single delayed broadcast so that views refresh.
 */
package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;
import com.jalrarex.brinenex.util.Contants;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLogService {

    private DBHelper<ChangeLog> mDBHelper;

    public ChangeLogService() {
        mDBHelper = new DBHelper<ChangeLog>();
    }

    public void create(ChangeLog changeLog) {
        // When no user is signed in, the user field is left as the caller set it.
        if (BrinenexApplication.getUser_2() != null) {
            changeLog.user = BrinenexApplication.getUser_2().main_account;
        }
        // Divides the millisecond clock by 1000 and truncates to an int, giving whole seconds.
        changeLog.timestamp = (int) (new Date().getTime() / 1000);
        changeLog.uuid = UUID.randomUUID().toString();
        mDBHelper.create(changeLog);
        // The sync is requested only after the row has been stored, so it can pick up this log.
        BrinenexApplication.sendSyncMessageDelayed();
    }

    public void removeAll() {
        mDBHelper.removeAll(ChangeLog.class);
    }

    public void removeList(List<ChangeLog> logs) {
        for (ChangeLog log : logs) {
            mDBHelper.remove(log);
        }

        // The loop stops at the first create or update of a POI comment, so at most one broadcast
        // is sent per call, however many such logs the batch holds.
        for (ChangeLog log : logs) {
            if (log != null && log.entity == ChangedEntity.POI_COMMENT.value() &&
                    (log.changeType == ChangedType.CREATE.value() || log.changeType == ChangedType.UPDATE
                            .value())) {
                BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_POI_COMMENT_CHANGED);
                break;
            }
        }
    }

    public List<ChangeLog> getLogs(int user){
        return mDBHelper.queryForAll(ChangeLog.class, "user", user);
    }


    public ChangeLog getLog(String unique_id){
        return mDBHelper.query(ChangeLog.class,"uniqueId",unique_id);
    }

    /**
     * Produces one JSON object per log; a log whose fields throw JSONException is printed and left
     * out, and the remaining logs are still added.
     */
    public JSONArray getLogsArr(List<ChangeLog> logs){
        JSONArray changelogs = new JSONArray();

        for (ChangeLog log : logs) {
            JSONObject logJson = new JSONObject();
            try {
                logJson.put("change_type", log.changeType);
                logJson.put("entity", log.entity);
                logJson.put("unique_id", log.uniqueId);
                logJson.put("revision", log.revision);
                // The stored attribute text is parsed back into an object, so entity_attributes is
                // sent as nested JSON rather than as a string.
                logJson.put("entity_attributes", new JSONObject(log.attributes));
                logJson.put("timestamp", log.timestamp);
                logJson.put("uuid", log.uuid);

                changelogs.put(logJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return changelogs;
    }
}
