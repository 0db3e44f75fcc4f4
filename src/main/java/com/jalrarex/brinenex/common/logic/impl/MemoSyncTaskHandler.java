/*
 * Sync handler reporting TYPE_MEMO whose callbacks all do nothing, so memo task outcomes trigger
 * no follow-up here.
 */
package com.jalrarex.brinenex.common.logic.impl;

import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;

public class MemoSyncTaskHandler implements ISyncTaskHandler {
    @Override
    public void onTaskSuccess(String uuid, String value) {
        // 这里不处理
    }

    @Override
    public void onCanceled(String uuid, String value) {

    }

    @Override
    public void onTaskFail(String uuid, String value) {

    }

    @Override
    public int type() {
        return TYPE_MEMO;
    }
}
