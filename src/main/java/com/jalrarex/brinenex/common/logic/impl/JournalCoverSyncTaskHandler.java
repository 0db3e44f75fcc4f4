/*
 * On a successful cover sync, swaps the stored cover name of the Plan with that uuid for the new
 * value. It first deletes the image under the old name. Cancellation and failure leave the plan
 * untouched.
 */
package com.jalrarex.brinenex.common.logic.impl;

import android.text.TextUtils;

import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.task.ImageUploader;

public class JournalCoverSyncTaskHandler implements ISyncTaskHandler {
    private final PlanService mPlanService = new PlanService();

    @Override
    public void onTaskSuccess(String uuid, String value) {
        // Both values must be non-empty; otherwise the result is ignored.
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(value)) {
            Plan plan = mPlanService.getPlan(uuid);
            if (plan != null) {
                // 删除旧的封面图片
                ImageUploader.getInstance().deleteUserImage(plan.cover_name);
                plan.cover_name = value;
                mPlanService.update(plan, null, false);
            }
        }
    }

    @Override
    public void onCanceled(String uuid, String value) {
    }

    @Override
    public void onTaskFail(String uuid, String value) {
    }

    @Override
    public int type() {
        return TYPE_COVER;
    }
}
