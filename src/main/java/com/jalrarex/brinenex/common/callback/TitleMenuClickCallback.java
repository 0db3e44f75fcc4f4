/*
 * Declares seven parameterless menu-action callbacks, so each action has to be handled without any
 * argument passed in.
 */
package com.jalrarex.brinenex.common.callback;

public interface TitleMenuClickCallback {
    public void comment();

    public void like();

    public void changeCollected();

    public void share(); // 分享

    public void copy(); //拷贝

    public void editJournal();

    public void publishJournal();
}
