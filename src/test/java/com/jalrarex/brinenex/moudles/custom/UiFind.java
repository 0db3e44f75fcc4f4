/*
 * Finds a shown TextView by its exact text with a depth-first walk that skips invisible views and
 * their subtrees. tap then clicks the nearest ancestor that has a click listener, as a finger on
 * that text would.
 */
package com.jalrarex.brinenex.moudles.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds shown text in a view tree, and taps it as a user would (the nearest clickable view). */
public final class UiFind {
    private UiFind() {
    }

    public static TextView text(View view, String text) {
        // contentEquals compares the whole CharSequence, so styled text matches and partial text
        // does not.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        // An invisible group is skipped with all of its children. The first match in child order
        // wins.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void tap(View root, String text) {
        View view = text(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" shown");
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }
}
