/*
 * Callback for a long press on a list item, returning a boolean.
 */
package com.jalrarex.brinenex.moudles.custom.listener;

import android.view.View;

public interface OnRecyclerViewItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
