/*
 * Stand-in for Walle's channel reader (com.meituan.android.walle; no registry serves it). Walle
 * reads the channel that its packaging step writes into the APK's signing block; this build has no
 * such step, so there is never a channel and callers use their default.
 */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
