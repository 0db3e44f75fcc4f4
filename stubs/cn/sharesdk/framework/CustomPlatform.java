/*
 * Stand-in for ShareSDK's CustomPlatform (no registry serves ShareSDK): the base of an app-defined
 * platform, which names itself and decides through checkAuthorize which actions may go ahead.
 */
package cn.sharesdk.framework;

import android.content.Context;

public abstract class CustomPlatform extends Platform {
    public CustomPlatform(Context context) {
        super(context, null);
    }

    @Override
    public abstract String getName();

    @Override
    protected abstract boolean checkAuthorize(int action, Object extra);
}
