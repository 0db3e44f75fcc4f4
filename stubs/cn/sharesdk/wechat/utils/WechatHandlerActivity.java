/*
 * Stand-in for ShareSDK's WechatHandlerActivity (no registry serves ShareSDK): the screen WeChat
 * opens in the app. No WeChat client runs here, so nothing sends it a message; the two callbacks
 * are the app's to override.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    /** A message the user picked in WeChat to send to this app. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** A message from this app that the user opened in WeChat. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
