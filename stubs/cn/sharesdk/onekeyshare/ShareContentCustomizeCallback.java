/*
 * Stand-in for ShareSDK OnekeyShare's ShareContentCustomizeCallback (no registry serves ShareSDK):
 * lets the app adjust what is shared to one platform just before the share.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
