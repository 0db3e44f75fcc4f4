/*
 * Watches every layout pass of the activity's content view, compares the visible window frame with
 * the root view height and calls the listener only when the keyboard state flips. The listener is
 * attached in the constructor and stays until destroy is called.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 通过窗口可见区域的变化判断软键盘的弹出与收起.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View contentView;
    private KeyBoardListener keyBoardListener;
    /**
     * Starts as hidden, so a first layout with no keyboard reports nothing.
     */
    private boolean lastShown;

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.keyBoardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = contentView.getRootView().getHeight();
        // Height covered below the visible frame; for example a 2000-pixel root with the visible
        // bottom at 1200 gives 800, above the 400 that a fifth allows, so it counts as shown.
        int keyboardHeight = screenHeight - visible.bottom;
        // a fifth of the screen hidden counts as a keyboard, less is a system bar
        boolean shown = screenHeight > 0 && keyboardHeight > screenHeight / 5;
        // Reports only changes, so further layouts while the keyboard stays open do not call the
        // listener again.
        if (shown != lastShown) {
            lastShown = shown;
            if (keyBoardListener != null) {
                keyBoardListener.onKeyboardChange(shown, shown ? keyboardHeight : 0);
            }
        }
    }

    /**
     * Removes the layout listener and drops the callback so the view tree no longer calls into
     * this object.
     */
    public void destroy() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        keyBoardListener = null;
    }
}
