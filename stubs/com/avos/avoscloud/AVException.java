/*
 * Stand-in for LeanCloud's AVException (no registry serves the old SDK): a failed store call.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}
