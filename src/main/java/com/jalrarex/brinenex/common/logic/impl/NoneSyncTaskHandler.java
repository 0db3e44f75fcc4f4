/*
 * Handler reporting TYPE_NONE with empty callbacks; SyncTaskTypeFactory.create returns one for
 * unknown types or failed instantiation.
 */
package com.jalrarex.brinenex.common.logic.impl;

import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;

public class NoneSyncTaskHandler implements ISyncTaskHandler{
    @Override
    public void onTaskSuccess(String uuid, String value) {

    }

    @Override
    public void onCanceled(String uuid, String value) {

    }

    @Override
    public void onTaskFail(String uuid, String value) {

    }

    @Override
    public int type() {
        return TYPE_NONE;
    }
}
