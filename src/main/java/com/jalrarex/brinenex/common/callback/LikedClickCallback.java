/*
 * Declares one callback that passes a list position together with the new liked state.
 */
package com.jalrarex.brinenex.common.callback;

public interface LikedClickCallback {
    public void liked(int position, boolean isLiked);
}
