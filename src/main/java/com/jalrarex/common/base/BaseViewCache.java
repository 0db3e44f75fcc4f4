package com.jalrarex.common.base;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Looks views up by id under an activity's window or a root view and keeps them, so each id is
 * searched once.
 */
public class BaseViewCache {

    private final SparseArray<View> views = new SparseArray<View>();
    private Activity activity;
    private View root;

    public BaseViewCache(Activity activity) {
        this.activity = activity;
    }

    public BaseViewCache(View root) {
        this.root = root;
    }

    public <T extends View> T getViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            view = activity != null ? activity.findViewById(id) : root.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return (T) view;
    }

    public void setText(int id, CharSequence text) {
        TextView view = getViewById(id);
        view.setText(text);
    }

    /**
     * colorRes is a colour resource id.
     */
    public void setTextColor(int id, int colorRes) {
        TextView view = getViewById(id);
        view.setTextColor(view.getResources().getColor(colorRes));
    }

    /**
     * An ImageView gets resId as its image, any other view as its background.
     */
    public void setImageOrBackgroundRes(int id, int resId) {
        View view = getViewById(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    public void clear() {
        views.clear();
    }
}
