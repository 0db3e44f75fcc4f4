/*
 * Wraps Fresco's SimpleDraweeView so that a caller can fire the attach and detach callbacks by
 * hand. The private attached flag records only these manual calls, because the framework's own
 * calls go straight to the overridden methods and never touch it.
 */
package com.jalrarex.brinenex.view.fresco;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.util.Logger;

public class BaseSimpleDraweeView extends SimpleDraweeView {

    private boolean attached = false;

    public BaseSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        getType();
    }

    public BaseSimpleDraweeView(Context context) {
        super(context);
        getType();
    }

    public BaseSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getType();
    }

    public BaseSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getType();
    }

    private void getType() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // Manually dispatches the attach callback, e.g. for views recycled inside lists
    public void callAttachedToWindow() {
        // A repeated attach only writes a debug log. It still sets the flag and dispatches
        // onAttachedToWindow again, so the callback can run twice in a row.
        if (attached)
            Logger.debug("callOnAttachedToWindow", " has already attahced 1 1 111 1 1 1 1  1");
        attached = true;
        onAttachedToWindow();
    }

    // Manually dispatches the detach callback
    public void callDetachedFromWindow() {
        // This mirrors the attach path. Detaching when the flag is already false logs, then still
        // dispatches, so a redundant detach is not blocked.
        if (!attached)
            Logger.debug("callOnAttachedToWindow", " has already detahced 22 2 2 2  2 22 2 ");
        attached = false;
        onDetachedFromWindow();
    }

}
