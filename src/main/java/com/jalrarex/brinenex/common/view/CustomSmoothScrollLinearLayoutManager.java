/*
 * Linear layout manager whose smooth scroll to a position first starts the default scroll and then
 * starts an extra scroller aimed at the same position.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomSmoothScrollLinearLayoutManager extends LinearLayoutManager {

    public CustomSmoothScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);
        MySmoothScroller smoothScroller = new MySmoothScroller();
        smoothScroller.setTargetPosition(position);
        // startSmoothScroll makes this scroller the active one and stops the one started by the
        // super call if that one is still running.
        startSmoothScroll(smoothScroller);
    }

    /**
     * All four callbacks are empty, so this scroller supplies no scroll steps of its own.
     */
    private class MySmoothScroller extends RecyclerView.SmoothScroller {

        @Override
        protected void onStart() {
        }

        @Override
        protected void onStop() {
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        }

        @Override
        protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, Action action) {
        }
    }
}
