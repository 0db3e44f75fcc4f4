/*
 * Declares one callback that hands the implementer the position of a clicked item.
 */
package com.jalrarex.brinenex.common.callback;

public interface LocationClickCallback {
    public void clickLocation(int position);
}
