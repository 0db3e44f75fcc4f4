/*
 * Single no-argument callback, onLoadMore, with no data passed.
 */
package com.jalrarex.brinenex.moudles.custom.listener;

public interface OnRequestDataListener {
    void onLoadMore();
}
