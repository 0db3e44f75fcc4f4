/*
 * Converts a UUID to and from 16 big-endian bytes and turns a UUID string into a notes path by
 * Base64-encoding those bytes with URL-safe character swaps.
 */
package com.jalrarex.brinenex.util;

import android.util.Base64;

import java.util.UUID;

public class UuidUtil {

    public static String toNotesUrl(String uuidStr) {
        String urlStr = "";
        try {
            if (!StrUtils.isEmpty(uuidStr)) {
                UUID uuid = UUID.fromString(uuidStr);
                byte[] uuidBytes = asByteArray(uuid);
                // Sixteen bytes encode to 22 characters plus "==" padding, and Base64.DEFAULT adds
                // a trailing newline, which the next line strips.
                urlStr = Base64.encodeToString(uuidBytes, Base64.DEFAULT);
                urlStr = urlStr.replace("==\n", "");
                // "/" and "+" become "_" and "-", so the code fits in a URL path; a malformed UUID
                // is logged and leaves the result "".
                urlStr = urlStr.replace("/", "_");
                urlStr = urlStr.replace("+", "-");
            }
        } catch (Exception e) {
            Logger.d(UuidUtil.class.getName() + "_toNotesUrl", e.toString());
        }
        if (!StrUtils.isEmpty(urlStr)) {
            return "/notes/" + urlStr;
        }
        return urlStr;
    }

    public static byte[] asByteArray(UUID uuid) {

        long mostSigBits = uuid.getMostSignificantBits();
        long leastSigBits = uuid.getLeastSignificantBits();
        byte[] buffer = new byte[16];

        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) (mostSigBits >>> 8 * (7 - i));
        }
        for (int i = 8; i < 16; i++) {
            // Shift distances here are negative, but Java masks long shifts to six bits, so -8
            // acts as 56 and byte 15 gets shift 0, continuing big-endian order.
            buffer[i] = (byte) (leastSigBits >>> 8 * (7 - i));
        }

        return buffer;
    }

    public static UUID toUUID(byte[] buffer) {
        long msl = 0;
        for (int i = 0; i < 8; i++)
            msl = (msl << 8) | (buffer[i] & 0xff);

        long lsl = 0;
        for (int i = 8; i < 16; i++)
            lsl = (lsl << 8) | (buffer[i] & 0xff);

        return new UUID(msl, lsl);

    }

}
