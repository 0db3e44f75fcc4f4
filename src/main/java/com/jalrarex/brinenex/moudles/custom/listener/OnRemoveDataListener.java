/*
 * Callback invoked with the position of an entry being removed.
 */
package com.jalrarex.brinenex.moudles.custom.listener;

public interface OnRemoveDataListener {
    void onRemove(int position);
}
