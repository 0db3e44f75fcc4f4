/*
 * Callbacks fired when a topic name is checked or removed.
 */
package com.jalrarex.brinenex.common.listener;

public interface OnTopicSelectListener {
    public void onCheckTopicVO(String topicName);
    public void onRemoveTopicVO(String topicName);
}
