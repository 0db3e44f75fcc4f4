package com.jalrarex.brinenex.moudles.chat.applib.controller;

import android.content.Context;
import android.text.TextUtils;

import cn.wildfirechat.remote.ChatManager;

import com.jalrarex.brinenex.moudles.chat.applib.model.HXSDKModel;

/**
 * Process-wide chat helper: the last instance created is the one getInstance returns. onInit
 * keeps the application context and builds the settings model; the chat itself goes through the
 * chat client (ChatManager).
 */
public abstract class HXSDKHelper {

    private static HXSDKHelper me;

    protected Context appContext;

    protected HXSDKModel hxModel;

    private boolean sdkInited = false;

    public HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    /**
     * Returns true once initialised; later calls keep the first context and model.
     */
    public synchronized boolean onInit(Context context) {
        if (sdkInited) {
            return true;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        hxModel = createModel();
        sdkInited = true;
        return true;
    }

    protected abstract HXSDKModel createModel();

    /**
     * True when the chat client has a signed-in user.
     */
    public boolean isLogined() {
        return !TextUtils.isEmpty(ChatManager.Instance().getUserId());
    }

    public void openNotification() {
        if (hxModel != null) {
            hxModel.setSettingMsgNotification(true);
        }
    }

    public void closeNotification() {
        if (hxModel != null) {
            hxModel.setSettingMsgNotification(false);
        }
    }

    /**
     * Whether new chat messages may raise a notification; true before initialisation.
     */
    public boolean isNotificationOpen() {
        return hxModel == null || hxModel.getSettingMsgNotification();
    }
}
