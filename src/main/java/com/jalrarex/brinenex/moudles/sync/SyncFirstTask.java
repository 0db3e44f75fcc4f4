/*
 * Applies a full server snapshot to local storage off the main thread. doInBackground reads the
 * JSON passed to execute and, only when its status is 1, writes the following through their
 * services: created, updated and versioned plans with their dailies, then favourites, custom POIs,
 * POI comments and journals. It then stores subscribed plans, links each one to the user, runs the
 * location custom POI UUID check and saves the revision. The task returns true in every case, so
 * onPostExecute reports a save with refresh true even when the status was not 1.
 */
package com.jalrarex.brinenex.moudles.sync;

import android.os.AsyncTask;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.model.service.DailyService;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PartnerService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.service.PoiCommentService;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncFirstTask extends AsyncTask<JSONObject, Void, Boolean> {

	private SyncCallback mSyncCallback;
	private int mUserId;

	public SyncFirstTask(SyncCallback callback, int userId) {
		mSyncCallback = callback;
		mUserId = userId;
	}

	@Override
	protected Boolean doInBackground(JSONObject... params) {
		// Only the first argument is read, so execute must be given at least one JSONObject.
		JSONObject jsonData = params[0];
		int status = jsonData.optInt("status");
		// optInt yields 0 when "revision" is absent, and that 0 is what gets saved as the current
		// revision.
		int maxRevision = jsonData.optInt("revision");
		// Any other status, including a missing one read as 0, skips every write and the revision
		// save.
		if (status == 1) {
			JSONArray created = jsonData.optJSONArray("created");
			PlanService planService = new PlanService();
			DailyService dailyService = new DailyService();
			if (created != null && created.length() > 0) {
				for (int i = 0; i < created.length(); i++) {
					JSONObject jo = created.optJSONObject(i);
					planService.applyCreatedPlan(jo, mUserId);

					// Each plan's nested dailies are decoded right after that plan is applied.
					JSONArray dailies = jo.optJSONArray("dailies");
					if (dailies != null) {
						dailyService.decodeForSync(dailies);
					}
				}
			}

			JSONArray updated = jsonData.optJSONArray("updated");
			if (updated != null && updated.length() > 0) {
				for (int i = 0; i < updated.length(); i++) {
					JSONObject jo = updated.optJSONObject(i);
					planService.applyUpdatedPlan(jo, mUserId);

					JSONArray dailies = jo.optJSONArray("dailies");
					if (dailies != null) {
						dailyService.decodeForSync(dailies);
					}
				}
			}

			JSONArray versioned = jsonData.optJSONArray("versioned");
			if (versioned != null) {
				for (int i = 0; i < versioned.length(); i++) {
					JSONObject jo = versioned.optJSONObject(i);
					planService.applyVersionedPlan(jo, mUserId);

					JSONArray dailies = jo.optJSONArray("dailies");
					if (dailies != null) {
						new DailyService().decodeForSync(dailies);
					}
				}
			}

			JSONArray favourite = jsonData.optJSONArray("favourite");
			if (favourite != null) {
				new FavouriteService().decodeForSync(favourite,mUserId);
			}

			JSONArray custom_poi = jsonData.optJSONArray("custom_poi");
			if (custom_poi != null) {
				new CustomPoiService().decodeForSync(custom_poi,mUserId);
			}

			JSONArray poi_comment = jsonData.optJSONArray("poi_comment");
			if (poi_comment != null) {
				new PoiCommentService().decodeForSync(poi_comment,mUserId);
			}

			JSONArray journal = jsonData.optJSONArray("journal");
			if (journal != null) {
				new JournalService().decodeForSync(journal,mUserId);
			}
			
			/**
			 * 将订阅行程从服务端获取下来
			 */
			JSONArray subscribed = jsonData.optJSONArray("subscribed");
			if(subscribed != null && subscribed.length() > 0){
				int count = subscribed.length();
				PartnerService partnerService = new PartnerService();
				Plan plan = null;
				JSONObject job = null;
				for(int i = 0 ; i < count ; i ++){
					job = subscribed.optJSONObject(i);
					if(job != null){
						// Subscribed plans are stored with user id 0 rather than mUserId. The user
						// link is made separately through PartnerService by the plan's server_id,
						// and a null plan skips it.
						plan = planService.applyCreatedPlan(job, 0);
						if(plan != null)
							partnerService.createByNewSubscribedPlan(plan.server_id,mUserId);
					}
				}
			}
			
			// This check runs only after every entity above has been written.
			new LocationService().checkAllLocationCustomPoiUUID();

			// 更新最大版本
			BrinenexApplication.saveCurrentRevision(mUserId, maxRevision);
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The task result is ignored, and a first sync always asks for a refresh.
		mSyncCallback.syncSaveDataSuccessed(true);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after cancellation, so the callback gets
		// either a save or a cancel, not both.
		mSyncCallback.syncCancel();
	}

}
