package com.brinenex.chatuikit;

import cn.wildfirechat.remote.ChatManager;

/**
 * The chat client the kit works with, set by WfcUIKit.init.
 */
public class ChatManagerHolder {
    public static ChatManager gChatManager;
}
