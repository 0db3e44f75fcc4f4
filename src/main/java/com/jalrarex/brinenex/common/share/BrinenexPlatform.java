/*
 * Custom ShareSDK platform that appears under a fixed Chinese label.
 */
package com.jalrarex.brinenex.common.share;

import android.content.Context;

import cn.sharesdk.framework.CustomPlatform;

public class BrinenexPlatform extends CustomPlatform {
    public BrinenexPlatform(Context app) {
        super(app);
    }

    @Override
    public String getName() {
        return "关注";
    }

    @Override
    protected boolean checkAuthorize(int i, Object o) {
        // Always reports the platform as not authorized.
        return false;
    }

}
