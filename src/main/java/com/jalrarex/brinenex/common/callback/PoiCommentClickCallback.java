/*
 * Declares three click callbacks, each of which passes only the list index of the item concerned.
 */
package com.jalrarex.brinenex.common.callback;

public interface PoiCommentClickCallback {


    public void onLikeClicked(int position);

    public void onCommentCountClicked(int position);

    public void onRepostClicked(int position);
}
