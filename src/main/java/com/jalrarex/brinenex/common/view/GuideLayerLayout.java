package com.jalrarex.brinenex.common.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A transparent layer over the whole screen holding guide views (tips) at given positions. show
 * puts it over the activity's content; removeGuideLayout takes it away again.
 */
public class GuideLayerLayout extends FrameLayout {

    public GuideLayerLayout(Context context) {
        super(context);
    }

    /** Adds a guide view, taking it from any layer it was in before. */
    public void addGuideView(View guideView, FrameLayout.LayoutParams params) {
        if (guideView.getParent() instanceof ViewGroup) {
            ((ViewGroup) guideView.getParent()).removeView(guideView);
        }
        addView(guideView, params);
    }

    public void show() {
        if (getParent() != null || !(getContext() instanceof Activity)) {
            return;
        }
        ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
        if (content != null) {
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Whether the layer is on screen. */
    public boolean imageViewIssShown() {
        return getParent() != null;
    }

    public void removeGuideLayout() {
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
