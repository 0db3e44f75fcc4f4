/*
 * Records a POI comment report as a PoiCommentReport object on AVOS Cloud, keyed by the comment
 * UUID and queued with saveEventually.
 */
package com.jalrarex.brinenex.common.avos;

import com.avos.avoscloud.AVObject;
import com.jalrarex.brinenex.util.StrUtils;

public class AvosPoiCommentReportObject {

    private static String TAG = AvosPoiCommentReportObject.class.getCanonicalName();

    public static final String AVOS_COMMENT_REPORT_NAME = "PoiCommentReport";
    public static final String AVOS_COMMENT_REPORT_REASON_TYPE = "reasonType";
    public static final String AVOS_COMMENT_REPORT_COMMENT_UUID = "commentUUID";
    public static final String AVOS_COMMENT_REPORT_USER_ID = "userId";

    /**
     * Identifies the comment by UUID alone; no URL or numeric comment id is sent.
     */
    public static void report(String uuid, int userID, int reasonType) {
        try {
            // An empty UUID saves nothing, and any exception is dropped without logging.
            if (!StrUtils.isEmpty(uuid)) {
                AVObject avObject = new AVObject(AVOS_COMMENT_REPORT_NAME);
                avObject.put(AVOS_COMMENT_REPORT_REASON_TYPE, reasonType);
                avObject.put(AVOS_COMMENT_REPORT_COMMENT_UUID, uuid);
                avObject.put(AVOS_COMMENT_REPORT_USER_ID, userID);
                avObject.saveEventually();
            }
        } catch (Exception e) {
        }
    }
}
