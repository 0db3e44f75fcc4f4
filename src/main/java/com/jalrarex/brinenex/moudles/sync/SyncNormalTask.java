/*
 * Applies an incremental server response to local storage off the main thread and reports whether
 * the plan list needs refreshing. doInBackground first stores new and old plans, then
 * subscribed-plan additions and changes. It then replays each numbered change set from the one
 * after the constructor's maxRevision up to the response's max_revision, sending each entry to a
 * service chosen by its entity code. Afterwards it deletes the change logs given to the
 * constructor and records the new revision. Its boolean result reaches syncSaveDataSuccessed
 * through onPostExecute.
 */
package com.jalrarex.brinenex.moudles.sync;

import android.os.AsyncTask;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.service.ChangeLogService;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.model.service.DailyService;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.service.PoiCommentService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncNormalTask extends AsyncTask<JSONObject, Void, Boolean> {

	private SyncCallback mSyncCallback;
	/**
	 * This service is used only to delete the submitted change logs once the response has been
	 * applied.
	 */
	private ChangeLogService service = new ChangeLogService();
	private List<ChangeLog> mChangeLogList;
	/**
	 * The revision the local data was at; only change sets numbered above it are replayed.
	 */
	private int maxRevision;
	private int mUserId;
	public SyncNormalTask(List<ChangeLog> list, int maxRevision, SyncCallback callback, int userId) {
		this.mSyncCallback = callback;
		this.mChangeLogList = list;
		this.maxRevision = maxRevision;
		this.mUserId = userId;
	}

	@Override
	protected Boolean doInBackground(JSONObject... params) {
		JSONObject jo = params[0];
		// A missing max_revision reads as 0, so no change set is replayed and 0 is saved as the
		// current revision.
		int max_revision = jo.optInt("max_revision");
		boolean isRefresh = false;

		JSONArray newPlans = jo.optJSONArray("new_plans");
		if (newPlans != null && newPlans.length() > 0) {
			PlanService planService = new PlanService();
			for (int i = 0; i < newPlans.length(); i++) {
				JSONObject jobj = newPlans.optJSONObject(i);
				planService.applyCreatedPlan(jobj, mUserId);
			}
			// Any arriving new plan requests a refresh, whatever applyCreatedPlan did with it.
			isRefresh = true;
		}
		JSONArray oldPlans = jo.optJSONArray("old_plans");
		if (oldPlans != null && oldPlans.length() > 0) {
			PlanService planService = new PlanService();
			for (int i = 0; i < oldPlans.length(); i++) {
				JSONObject jobj = oldPlans.optJSONObject(i);
				// Old plans go through applyCreatedPlan exactly as new ones do.
				planService.applyCreatedPlan(jobj, mUserId);
			}
			isRefresh = true;
		}

		/**
		 * 订阅行程更新
		 */
		JSONObject subscribed = jo.optJSONObject("subscribed");
		if(subscribed != null){
			PlanService planService = new PlanService();
			// optJSONArray and optJSONObject hand PlanService null when "new" or "changes" is
			// absent.
			planService.createNewSubscribedPlans(subscribed.optJSONArray("new"),mUserId);
			planService.applyUpdatesForSubscribedPlans(subscribed.optJSONObject("changes"),mUserId);
		}
		
		// Change sets are applied oldest first, keyed by their number as a string. For example,
		// with maxRevision 5 and max_revision 8, the keys "6", "7" and "8" are read, and any key
		// that is absent is skipped by the null check below.
		for (int i = maxRevision + 1; i < max_revision + 1; i++) {
			JSONArray ja = jo.optJSONArray(String.valueOf(i));
			for (int j = 0; ja != null && j < ja.length(); j++) {
				JSONObject json = ja.optJSONObject(j);
				try {
					// Tags each entry with the change set it came from before it is handed to a
					// service.
					json.put("change_set", i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// An entity code that matches none of the branches below is skipped without error.
				int entity = json.optInt("entity");
				if (ChangedEntity.PLAN.value() == entity) {
					// Among change-set entries, only plan changes can set isRefresh, and only when
					// applyChangeLog returns true.
					if (new PlanService().applyChangeLog(json, mUserId, -1)) {
						isRefresh = true;
					}
				} else if (ChangedEntity.LOC.value() == entity) {
					new LocationService().applyChangeLog(json);
				} else if (ChangedEntity.FAVOURITE.value() == entity) {
					new FavouriteService().applyChangeLog(json,mUserId);
				} else if (ChangedEntity.CUSTOM_POI.value() == entity) {
					new CustomPoiService().applyChangeLog(json,mUserId);
				} else if (ChangedEntity.POI_COMMENT.value() == entity) {
					new PoiCommentService().applyChangeLog(json,mUserId);
				} else if (ChangedEntity.JOURNAL.value() == entity) {
					new JournalService().applyChangeLog(json,mUserId);
				}else if (ChangedEntity.DAILY.value() == entity) {
					new DailyService().applyChangeLog(json);
				}else if (ChangedEntity.DAILY_SEQ.value() == entity) {
					new DailyService().applySequenceChangeLog(json);
				} else if (ChangedEntity.TRANSPORT.value() == entity){
					// Transport and memo entries go through the same
					// LocationService.applyChangeLog as location entries.
					new LocationService().applyChangeLog(json);
				}else if (ChangedEntity.MEMO.value() == entity){
					new LocationService().applyChangeLog(json);
				} else if (ChangedEntity.ITINEARY.value() == entity){
					new PlanService().applyItineraryChangeLog(json);
				}
			}

		}
		// 删除变更记录
		service.removeList(mChangeLogList);
		// 更新最大版本
		if (maxRevision < max_revision) {
			// The plan-side max revision moves only forward, while the app-level revision below is
			// saved even when max_revision is equal or lower.
			new PlanService().updateMaxRevision(mUserId, max_revision);
		}
		BrinenexApplication.saveCurrentRevision(mUserId, max_revision);
		return isRefresh;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Passes on isRefresh, which is true only if plans arrived or a plan change was applied.
		mSyncCallback.syncSaveDataSuccessed(result);
	}

	@Override
	protected void onCancelled() {
		mSyncCallback.syncCancel();
	}

}
