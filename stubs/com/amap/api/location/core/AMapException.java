/*
 * Stand-in for AMap location 1.x's AMapException (no registry serves that SDK): the outcome of a
 * fix; error code 0 means the fix succeeded.
 */
package com.amap.api.location.core;

public class AMapException extends Exception {
    public static final int CODE_SUCCESS = 0;
    /** No position is known to this device. */
    public static final int CODE_NO_FIX = 33;

    private final int errorCode;

    public AMapException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
