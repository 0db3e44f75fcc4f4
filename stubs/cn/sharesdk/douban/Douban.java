/*
 * Stand-in for ShareSDK's Douban platform (no registry serves ShareSDK); see cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.douban;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Douban extends Platform {
    public static final String NAME = "Douban";

    public Douban(Context context) {
        super(context, NAME);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
