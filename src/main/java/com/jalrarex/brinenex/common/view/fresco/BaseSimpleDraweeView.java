/*
 * Extends Fresco's SimpleDraweeView with the same four constructors, each forwarding to super and
 * then calling init, plus a manually kept attach flag. The flag changes only through
 * callOnAttachedToWindow and callOnDetachedFromWindow, not through the framework attach callbacks,
 * which just delegate to super.
 */
package com.jalrarex.brinenex.common.view.fresco;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.util.Logger;

public class BaseSimpleDraweeView extends SimpleDraweeView {
    /**
     * Starts false, is set by callOnAttachedToWindow and is cleared by callOnDetachedFromWindow.
     */
    private boolean attached = false;

    public BaseSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public BaseSimpleDraweeView(Context context) {
        super(context);
        init();
    }

    public BaseSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A second call without a callOnDetachedFromWindow in between logs an error, and the flag
     * still ends up true.
     */
    public void callOnAttachedToWindow() {
        if (attached) {
            Logger.e("callOnAttachedToWindow", " has already attahced 1 1 111 1 1 1 1  1");
        }
        attached = true;
    }

    public void callOnDetachedFromWindow() {
        attached = false;
    }
}
