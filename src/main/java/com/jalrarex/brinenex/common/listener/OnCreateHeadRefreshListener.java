package com.jalrarex.brinenex.common.listener;

/**
 * 创建头部刷新
 */
public interface OnCreateHeadRefreshListener {
    /**
     * 当用户松手是创建头部,并作刷新
     */
    public void onHeadRefresh();
}
