/*
 * Hands the intent that launched this activity to a WeChat API object, with this activity as the
 * event handler, and then finishes straight away. Every callback only writes a log line and does
 * not read the message, request or response it is given.
 */
package com.jalrarex.brinenex.wxapi;

import android.os.Bundle;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.jalrarex.brinenex.util.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Entry point for callbacks from WeChat. It hands the launching intent to the WeChat API and only
 * logs the requests and responses it gets, then closes.
 */
public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    private final String tag = WXEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
        // The activity has no screen of its own, so it closes as soon as the intent has been
        // handed over.
        finish();
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        Logger.e(tag, "onGetMessageFromWXReq: ");
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        Logger.e(tag, "onGetMessageFromWXReq: ");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.d(tag, "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.d(tag, "onResp");
    }
}
