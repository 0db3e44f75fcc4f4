/*
 * Opens a share dialog for a topic. The title, text, link and image go onto a RepostDialog, a
 * ChatMessage of resource type TOPIC built from the same values is attached, and the dialog is
 * shown. Only a completed share does anything further, which is to log the topic_share analytics
 * event; errors and cancels are ignored.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShareUtils {
    public static void onShare(final Context context, String title, String content, String url, String imageUrl) {
        RepostDialog repostDialog = new RepostDialog(context, false, true);
        repostDialog.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                MobclickAgent.onEvent(context, "topic_share");
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        repostDialog.setUrl(url);
        // The one url fills the link, site and site-url fields, so these three cannot differ.
        repostDialog.setSite(url);
        repostDialog.setSiteUrl(url);
        repostDialog.setTitle(title);
        repostDialog.setText(content);
        repostDialog.setImageUrl(imageUrl);
        ChatMessage message = new ChatMessage();
        message.setTitle(title);
        // The subtitle is set to an empty string, and content reaches only the dialog text, not
        // the message.
        message.setSubTitle("");
        message.setResourceType(ResourceType.TOPIC);
        message.setUrl(url);
        message.setImage(imageUrl);
        repostDialog.setChatMessage(message);
        repostDialog.show();
    }
}
