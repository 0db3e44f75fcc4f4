/*
 * Declares one callback that passes the clicked tag's text to the implementer.
 */
package com.jalrarex.brinenex.common.callback;

public interface TagClickCallback {
    public void clickTag(String tag);
}
