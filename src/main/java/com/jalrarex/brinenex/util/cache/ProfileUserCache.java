/*
 * Fetches the logged-in user's assets from the server and folds the returned POI comments into the
 * local comment store. getUserData does nothing when there is no user, and it ignores failures and
 * empty results. Otherwise it sets the poi_update flag and hands the response to UpdataDBPoiTask,
 * which runs off the main thread. That task loads the user's local comments and overwrites each
 * one whose UUID matches a server comment.
 */
package com.jalrarex.brinenex.util.cache;

import android.content.Context;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.UserAssetVO;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import android.os.AsyncTask;

import java.util.List;

public class ProfileUserCache {

    public static void getUserData(Context context) {
        if (BrinenexApplication.getUser_2() != null) {
            int id = BrinenexApplication.getUser_2().getId();
            String auth_token = BrinenexApplication.getUser_2().auth_token;
            UserConnectionManager.getUserAssets(context, id + "", auth_token, new HttpResponseHandler<UserAssetVO>() {
                @Override
                public void onFailure(int status, Throwable error) {
                }

                @Override
                public void onSuccess(int status, UserAssetVO userAssetVO) {
                    if (userAssetVO == null) {
                        return;
                    }
                    if (userAssetVO.poiCommentVOs != null && userAssetVO.poiCommentVOs.size() > 0) {
                        // The flag is saved before the background update runs, so it is already
                        // true while rows are still being written.
                        BrinenexApplication.save("poi_update", true);
                        new UpdataDBPoiTask().execute(userAssetVO);
                    }
                }
            });
        }
    }

    static class UpdataDBPoiTask extends AsyncTask<UserAssetVO, Void, Void> {

        @Override
        protected Void doInBackground(UserAssetVO... userAssetVO) {
            List<PoiCommentVO> poiCommentVOs = userAssetVO[0].poiCommentVOs;

            PoiCommentService poiCommentService = new PoiCommentService();
            List<PoiComment> poiCommentList = new PoiCommentService().getPoiCommentList(BrinenexApplication.getUser_2().getId());

            if (poiCommentList != null) {
                for (int j = 0; j < poiCommentVOs.size(); j++) {
                    for (int k = 0; k < poiCommentList.size(); k++) {
                        // Every server comment is compared with every local one. Server comments
                        // with no local match are not inserted, and a UUID shared by several local
                        // rows updates all of them.
                        if (poiCommentVOs.get(j).getUUID().equals(poiCommentList.get(k).getUUID())) {
                            poiCommentList.get(k).setValueByVO(poiCommentVOs.get(j));
                            poiCommentService.update(poiCommentList.get(k));
                        }
                    }
                }
            }
            return null;
        }
    }
}
