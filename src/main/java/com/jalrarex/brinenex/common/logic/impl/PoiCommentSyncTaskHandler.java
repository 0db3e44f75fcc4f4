/*
 * Finalizes a POI comment once its sync tasks are finished. A success or a cancellation checks how
 * many tasks still count against the comment's uuid. When none remain, it marks the comment with
 * status 1, saves it and starts the sync service. A failure does nothing, so the comment is not
 * finalized by that callback.
 */
package com.jalrarex.brinenex.common.logic.impl;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.model.service.SyncTaskService;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.util.Logger;

public class PoiCommentSyncTaskHandler implements ISyncTaskHandler {
    private SyncTaskService mSyncTaskService = new SyncTaskService();
    private PoiCommentService mPoiCommentService = new PoiCommentService();

    @Override
    public void onTaskSuccess(String uuid, String value) {
        Logger.e("PoiCommentSyncTaskHandler", "onTaskSuccess++++++++++++++++++++++++++++++++++");
        taskOver(uuid, value);
    }

    /**
     * A null uuid is skipped. A remaining count of zero or below triggers finalization; for
     * example, 2 left means the comment waits for later callbacks.
     */
    private void taskOver(String uuid, String value) {
        if (uuid != null) {
            int remain = mSyncTaskService.countOfOwnerUuid(uuid);

            Logger.e("PoiCommentSyncTaskHandler", "remain -------------------> " + remain);

            if (remain <= 0) {
                PoiComment poiComment = mPoiCommentService.getPoiCommentByUuid(uuid);
                if (poiComment != null) {
                    Logger.e("PoiCommentSyncTaskHandler", " done done done done done done done done done done done done done done done");
                    poiComment.status = 1;
                    mPoiCommentService.update(poiComment);
                    // 启动同步服务
                    ServiceManager.startSyncService(BrinenexApplication.getContext());
                }
            }
        }
    }

    @Override
    public void onCanceled(String uuid, String value) {
        // A cancelled task counts as finished, just like a successful one.
        taskOver(uuid, value);
    }

    @Override
    public void onTaskFail(String uuid, String value) {

    }

    @Override
    public int type() {
        return TYPE_POI_COMMENT;
    }
}
