/*
 * Stand-in for the Wildfire IM push client's PushService (no registry serves it). No push server is
 * reached, so attaching sets nothing up; messages reach the app through the in-memory
 * ChatManager alone.
 */
package cn.wildfirechat.push;

import android.content.Context;

public class PushService {
    public static void attachApplication(Context context) {
    }
}
