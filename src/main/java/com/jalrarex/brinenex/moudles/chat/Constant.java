/*
 * Shared string constants for the chat module: reserved identifiers for the new-friends and groups
 * list items, a removed-account marker, the customer service account's id, display name and
 * avatar, product id and name keys, and a voice-call message attribute.
 */
package com.jalrarex.brinenex.moudles.chat;

public class Constant {
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String ACCOUNT_REMOVED = "account_removed";

    /***** 客服 ******/
    public static final String OFFICIAL_NAME_ID = "kefu1";
    public static final String OFFICIAL_NAME = "出发君";
    public static final String OFFICIAL_AVATAR = "http://assets.app.example/share/logo.png";
    public static final String SERVICE = "SERVICE";

    /***** 指定聊天的商品名称 ******/
    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_NAME = "product_name";

    //扩展消息 是否是音视频呼叫
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

}
