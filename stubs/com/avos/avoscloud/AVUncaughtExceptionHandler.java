/*
 * Stand-in for LeanCloud's AVUncaughtExceptionHandler (no registry serves the old SDK): the crash
 * reporter. It sends no report; a crash goes on to the handler that was in place before it.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public AVUncaughtExceptionHandler(Context context) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** (sic) Whether crashes are to be reported; there is nowhere to report them to here. */
    public void enableCrashHanlder(boolean enable) {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (previous != null && previous != this) {
            previous.uncaughtException(t, e);
        }
    }
}
