/*
 * Callback for a tap on a list item, given its view and position.
 */
package com.jalrarex.brinenex.moudles.custom.listener;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
