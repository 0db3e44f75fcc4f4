/*
 * Records a comment report as a CommentReport object on AVOS Cloud, holding the reason, comment
 * URL, comment id and user id. saveEventually queues the save so it can be sent later if the
 * network is unavailable.
 */
package com.jalrarex.brinenex.common.avos;

import com.avos.avoscloud.AVObject;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;

public class AvosCommentReportObject {
    private static String TAG = AvosCommentReportObject.class.getCanonicalName();

    public static final String AVOS_COMMENT_REPORT_NAME = "CommentReport";
    public static final String AVOS_COMMENT_REPORT_REASON_TYPE = "reasonType";
    public static final String AVOS_COMMENT_REPORT_COMMENT_URL = "url";
    public static final String AVOS_COMMENT_REPORT_COMMENT_ID = "commentID";
    public static final String AVOS_COMMENT_REPORT_USER_ID = "userId";

    public static void report(String url, int commentID, int userID, int reasonType) {
        // An empty URL produces no report at all. Any exception while building or queuing the
        // object is only logged.
        if (!StrUtils.isEmpty(url)) {
            try {
                AVObject avObject = new AVObject(AVOS_COMMENT_REPORT_NAME);
                avObject.put(AVOS_COMMENT_REPORT_REASON_TYPE, reasonType);
                avObject.put(AVOS_COMMENT_REPORT_COMMENT_URL, url);
                avObject.put(AVOS_COMMENT_REPORT_COMMENT_ID, commentID);
                avObject.put(AVOS_COMMENT_REPORT_USER_ID, userID);
                avObject.saveEventually();
            } catch (Exception e) {
                Logger.e("AvosCommentReportObject_report", e.toString());
            }
        }

    }
}
