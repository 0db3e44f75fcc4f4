/*
 * A ListView that turns off over-scroll in every constructor, so reaching either end shows no glow
 * or bounce effect. Each constructor sets the mode itself because they call different super
 * constructors rather than chaining through one another.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 滚到头时没有回弹和边缘光效的 ListView.
 */
public class NoResilienceListView extends ListView {

    public NoResilienceListView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public NoResilienceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public NoResilienceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
