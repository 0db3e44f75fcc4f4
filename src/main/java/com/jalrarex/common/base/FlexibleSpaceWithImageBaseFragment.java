/*
 * Abstract fragment that links a scrollable view, found by R.id.scroll, to a collapsible header.
 * Each scroll change reported by the observable scroll library is passed, with the root view, to
 * the subclass's updateFlexibleSpace. setArguments stores a starting scroll position. setScrollY
 * moves the scrollable to a given offset. Both scroll entry points return early when the view or
 * the scrollable is absent.
 */
package com.jalrarex.common.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.jaeger.library.R;
import com.jalrarex.brinenex.util.ViewUtils;

/**
 * Base class for a Fragment with a flexible header space that follows
 * the scroll position of its Scrollable (looked up by R.id.scroll).
 */
public abstract class FlexibleSpaceWithImageBaseFragment<S extends Scrollable> extends com.jalrarex.brinenex.moudles.base.BaseFragment implements ObservableScrollViewCallbacks {

    public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";
    /**
     * Default header height from ViewUtils.getPixels(220); setHeadHeight replaces it.
     */
    protected int headHeight = ViewUtils.getPixels(220);
    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }
    /**
     * Fragment argument for the initial scroll position
     */
    public void setArguments(int scrollY) {
        // Negative positions leave the arguments untouched, so -1 means no initial scroll is
        // stored.
        if (scrollY >= 0) {
            Bundle b = new Bundle();
            b.putInt(ARG_SCROLL_Y, scrollY);
            setArguments(b);
        }
    }

    public void setScrollY(int scrollY, int threshold) {

        // threshold is only logged; it does not affect the scroll.
        Log.w("setScrollY", "scrollY:"+scrollY+"   threshold:"+threshold);


        View view = getView();
        // No root view exists before onCreateView or after the view is destroyed, so the call is
        // skipped.
        if (view == null) {
            return;
        }

        Scrollable s = (Scrollable) view.findViewById(R.id.scroll);
        if (s == null) {
            return;
        }
        s.scrollVerticallyTo(scrollY);

    }

    public void updateFlexibleSpace(int scrollY) {
        // Unlike onScrollChanged, this does not check for a null view, so implementations may
        // receive null.
        updateFlexibleSpace(scrollY, getView());
    }

    @Override
    public final void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (getView() == null) {
            return;
        }

        Log.i("onScrollChanged", "scrollY:" + scrollY + "  firstScroll:" + firstScroll + " dragging:" + dragging);
        updateFlexibleSpace(scrollY, getView());
    }


    protected S getScrollable() {
        View view = getView();
        // Unchecked cast to S; returns null when the fragment has no view.
        return view == null ? null : (S) view.findViewById(R.id.scroll);
    }

    abstract protected void updateFlexibleSpace(int scrollY, View view);
}
