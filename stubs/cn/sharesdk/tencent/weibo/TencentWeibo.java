/*
 * Stand-in for ShareSDK's Tencent Weibo platform (no registry serves ShareSDK); see cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {
    public static final String NAME = "TencentWeibo";

    public TencentWeibo(Context context) {
        super(context, NAME);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
