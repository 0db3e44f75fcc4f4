/*
 * Stand-in for ShareSDK's WeChat WXMediaMessage (no registry serves ShareSDK): a message WeChat
 * hands to the app in WechatHandlerActivity's callbacks; the app reads nothing from it.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
}
