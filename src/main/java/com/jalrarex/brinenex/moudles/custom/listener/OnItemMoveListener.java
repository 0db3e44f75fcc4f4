/*
 * Callback reporting that an item moved from one position to another.
 */
package com.jalrarex.brinenex.moudles.custom.listener;

public interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
