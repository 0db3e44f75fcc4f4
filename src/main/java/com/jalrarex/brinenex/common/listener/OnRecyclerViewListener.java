/*
 * Item click and long-click callbacks that take the clicked item's position.
 */
package com.jalrarex.brinenex.common.listener;

public interface OnRecyclerViewListener {
    void onItemClick(int position);
    boolean onItemLongClick(int position);
}
