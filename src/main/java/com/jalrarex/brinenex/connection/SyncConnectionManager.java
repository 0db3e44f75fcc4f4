/*
 * Pushes local changes to the server and pulls back updates, taking either a full sync or an
 * incremental one. syncLog picks the path from the stored revision and the static flag
 * mNeedSyncAll. The full path posts all the user's data as form fields to "/users/my.json". The
 * incremental path posts a JSON body of change logs to "/users/sync.json". Each reply goes to
 * SyncFirstTask or SyncNormalTask, and SyncCallback hears syncGetDataSuccessed or syncFail. A
 * successful full sync clears the flag, and an incremental reply with "sync_all" sets it, so the
 * next syncLog then runs a full sync.
 */
package com.jalrarex.brinenex.connection;

import android.content.Context;
import android.util.Log;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.ChangeLogService;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.PartnerService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.moudles.sync.SyncCallback;
import com.jalrarex.brinenex.moudles.sync.SyncFirstTask;
import com.jalrarex.brinenex.moudles.sync.SyncNormalTask;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncConnectionManager extends ConnectionManager {

    /**
     * Static and shared by all calls. When true, the next syncLog takes the full path even if a
     * revision is stored.
     */
    public static boolean mNeedSyncAll;

    /**
     * 同步数据
     */
    public static void syncLog(Context context, final SyncCallback syncCallback) {
        Log.i("SyncConnectionManager", "threadName====" + Thread.currentThread().getName());
        // A revision of 0 means no earlier sync was recorded, so everything must be sent.
        int revision = BrinenexApplication.getCurrentRevision();
        if (revision == 0 || mNeedSyncAll) {
            syncFirstTime(context, syncCallback);
        } else {
            syncNormal(context, revision, syncCallback);
        }
    }

    /**
     * 第一次同步
     */
    private static void syncFirstTime(Context context, final SyncCallback syncCallback) {
        Log.i("SyncService", "=======syncFirstTime");
        User user = BrinenexApplication.getUser_2();
        // With no logged-in user the method returns without a request and without calling
        // syncCallback.
        if (user != null) {
            // main_account is the id every service below encodes data for, and it is also passed
            // to SyncFirstTask.
            final int userId = user.main_account;
            PlanService planService = new PlanService();
            RequestParams params = new RequestParams();
            List<String> created = planService.encodeCreated(userId);
            // A null created list aborts with syncFail before any request. The updated list gets
            // no such check.
            if (created == null) {
                syncCallback.syncFail();
                return;
            }
            for (String planStr : created) {
                // add, not put, so "created[]" repeats once per plan and the server receives an
                // array.
                params.add("created[]", planStr);
            }

            List<String> update = planService.encodeUpdated(userId);

            for (String planStr : update) {
                params.add("updated[]", planStr);
            }

            // Each service's encoded result is turned into one string field with toString.
            String poiStr = new CustomPoiService().encodeForSync(userId).toString();
            params.put("custom_poi", poiStr);
            String favorite = new FavouriteService().encodeForSync(userId).toString();
            params.put("favourite", favorite);
            String journal = new JournalService().encodeForSync(userId).toString();
            params.put("journal", journal);
            String poiComment = new PoiCommentService().encodeForSync(userId).toString();
            params.put("poi_comment", poiComment);
            // Reads the user again from BrinenexApplication rather than using the user fetched
            // above. "android" carries the app version code.
            params.put("auth_token", BrinenexApplication.getUser_2().auth_token);
            params.put("android", BrinenexApplication.getVersionCode());
            Log.i("SyncService", "=======syncFirstTime222");
            // Posts form parameters to a relative path. syncNormal instead passes an absolute URL
            // with a string body.
            post(context, "/users/my.json",
                    params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Log.i("SyncService", "==========syncFirstTime onSuccess");
                            Log.i("SyncConnectionManager", "threadName====" + Thread.currentThread().getName());
                            // Hands the reply to SyncFirstTask, which also gets syncCallback and
                            // userId. Only after that is the arrival of data reported.
                            SyncFirstTask task = new SyncFirstTask(syncCallback, userId);
                            task.execute(response);
                            syncCallback.syncGetDataSuccessed();
                            // Cleared only on success, so a failed full sync is done in full again
                            // on the next call.
                            if (mNeedSyncAll) {
                                mNeedSyncAll = false;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            Log.i("SyncService", "==========onFailure");
                            Log.i("SyncConnectionManager", "threadName====" + Thread.currentThread().getName());
                            syncCallback.syncFail();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.i("SyncService", "==========onFailure222 onSuccess");
                            Log.i("SyncConnectionManager", "threadName====" + Thread.currentThread().getName());
                            syncCallback.syncFail();
                        }
                    });
        }
    }

    /**
     * 普通的同步
     */
    private static void syncNormal(Context context, int revision, final SyncCallback syncCallback) {
        Log.i("SyncService", "==========syncNormal");
        Log.i("SyncConnectionManager", "threadName====" + Thread.currentThread().getName());
        User user = BrinenexApplication.getUser_2();
        if (user != null) {
            final int userId = user.main_account;
            // A final copy so the callback can pass the revision that was sent to SyncNormalTask.
            final int maxRevision = revision;
            JSONObject params = new JSONObject();
            ChangeLogService logService = new ChangeLogService();
            // Read once before the request, so SyncNormalTask works on exactly the logs that were
            // sent. Logs written after this read are not part of this sync.
            final List changeLogs = logService.getLogs(userId);
            // A JSONException is only printed. The request still goes out with whatever fields
            // were set before it.
            try {
                params.put("auth_token", user.auth_token);
                params.put("android", BrinenexApplication.getVersionCode());
                // The revision is sent as a string, not a number.
                params.put("max_revision", String.valueOf(maxRevision));
                params.put("plans", new PlanService().getPlanUUIDsFromUser(user));
                params.put("subscribed", new PartnerService().buildSyncParams(user.main_account));
                params.put("changes", logService.getLogsArr(changeLogs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("SyncService", "==========syncNormal22");
            // The JSON is sent as a string body, and the URL is made absolute here with HOST_URL.
            post(context, HttpClient.HOST_URL + "/users/sync.json", params.toString(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i("SyncService", "==========onSuccess");
                    Log.i("SyncConnectionManager", "threadName====" + Thread.currentThread().getName());
                    syncCallback.syncGetDataSuccessed();
                    new SyncNormalTask(changeLogs, maxRevision, syncCallback, userId).execute(response);
                    // optBoolean gives false when "sync_all" is absent. This path only ever sets
                    // the flag; clearing it happens after a full sync.
                    if (response.optBoolean("sync_all")) {
                        mNeedSyncAll = true;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    Log.i("SyncService", "==========onFailure ");
                    Log.i("SyncConnectionManager", "threadName====" + Thread.currentThread().getName());
                    syncCallback.syncFail();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.i("SyncService", "==========onFailure " + throwable.getMessage());
                    Log.i("SyncConnectionManager", "threadName====" + Thread.currentThread().getName());
                    syncCallback.syncFail();
                }
            });
        }
    }

}
