/*
 * Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework; no registry serves ShareSDK).
 * The Platform stand-in reports each share, sign-in or user lookup here.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
