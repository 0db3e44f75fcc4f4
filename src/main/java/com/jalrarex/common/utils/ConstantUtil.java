package com.jalrarex.common.utils;

public class ConstantUtil {
    /**
     * Simple class name of the home activity, which closes the others when it finishes.
     */
    public static final String HOME_ACTIVITY = "HomeActivity";
}
