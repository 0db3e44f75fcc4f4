/*
 * Draws a row of dot indicators and highlights one of them. setCount rebuilds the dots and
 * highlights the first one. show moves the highlight by resetting the previously highlighted dot,
 * which is kept in last.
 */
package com.jalrarex.brinenex.moudles.find.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LooperIndexView extends LinearLayout {

    private int count;
    private List<View> list = new ArrayList<>();
    private View last;

    public LooperIndexView(final Context context) {
        super(context);
    }

    public LooperIndexView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LooperIndexView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCount(int count) {
        this.count = count;
        list.clear();
        removeAllViews();
        // One LayoutParams object is shared by every dot, giving each the same size and right
        // margin.
        LayoutParams params = new LayoutParams(ViewUtils.getPixels(6), ViewUtils.getPixels(6));
        params.rightMargin = ViewUtils.getPixels(8);
        // The loop counts down, but dots are appended in order, so i == count is the first dot and
        // show(0) runs right after it is added. A count of zero or less adds no dots.
        for (int i = count; i > 0; i--) {
            View indexView = new View(getContext());
            indexView.setBackgroundResource(R.drawable.shape_oval_white_40_solid);
            indexView.setLayoutParams(params);
            this.addView(indexView);
            list.add(indexView);
            if (i == count) {
                show(0);
            }
        }
    }

    /**
     * Positions past the end are ignored, and reselecting the current dot does nothing. For
     * example, show(2) after show(0) returns dot 0 to the dim background and lights dot 2.
     */
    public void show(int pos) {
        if (pos >= list.size()) {
            return;
        }
        if (list.get(pos) == last) {
            return;
        }
        if (last != null) {
            last.setBackgroundResource(R.drawable.shape_oval_white_40_solid);
        }
        View view = list.get(pos);
        view.setBackgroundResource(R.drawable.shape_oval_white_solid);
        last = view;
    }
}
