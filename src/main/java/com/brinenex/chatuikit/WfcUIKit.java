package com.brinenex.chatuikit;

import android.app.Application;

import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.remote.ChatManager;

/**
 * Sets up the chat kit once per process: keeps the chat client in ChatManagerHolder and registers
 * the text messages the conversation screen sends.
 */
public class WfcUIKit {

    public void init(Application application) {
        ChatManagerHolder.gChatManager = ChatManager.Instance();
        ChatManager.Instance().registerMessageContent(TextMessageContent.class);
    }
}
