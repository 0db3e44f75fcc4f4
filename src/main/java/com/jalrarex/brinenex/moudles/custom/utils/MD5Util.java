/*
 * Turns a string into its MD5 digest as lowercase hex, hashing the UTF-8 bytes and writing each
 * byte as two hex digits.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5Util {
    /**
     * Returns null for null text and an empty string if the MD5 digest cannot be obtained.
     */
    public static String toMD5(String text) {
        MessageDigest messageDigest=null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        if (text!=null) {
            byte[] byteArray = new byte[0];
            try {
                byteArray = text.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] md5Bytes = messageDigest.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                // Masks off sign extension, so byte -1 becomes 255 and is printed as ff.
                int val = md5Bytes[i] & 0xff;
                // Pads one-digit values, so 10 gives 0a and the result is always 32 characters
                // long.
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        }else{
            return  null;
        }
    }
}
