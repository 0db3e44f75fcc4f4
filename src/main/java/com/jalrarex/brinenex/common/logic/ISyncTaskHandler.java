/*
 * Callbacks for a sync task's success, cancellation or failure, keyed by uuid, with type()
 * returning one of the TYPE_ constants.
 */
package com.jalrarex.brinenex.common.logic;

public interface ISyncTaskHandler {
    public final static int TYPE_NONE = 0;
    public final static int TYPE_MEMO = 1;
    public final static int TYPE_POI_COMMENT = 2;
    public final static int TYPE_COVER = 3;

    void onTaskSuccess(String uuid, String value);

    void onCanceled(String uuid, String value);

    void onTaskFail(String uuid, String value);

    int type();
}
