package com.jalrarex.brinenex.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import com.jalrarex.brinenex.moudles.custom.view.CommonNavigationBar;

/**
 * Puts a tab indicator into a navigation bar in place of its title.
 */
public class NavigationBarHelper {

    /**
     * The indicator takes the title's place and position, as wide as its tabs and height pixels
     * high; the title is hidden.
     */
    public static void setTabStyle(CommonNavigationBar navigationBar, MagicIndicator indicator, int height) {
        TextView title = navigationBar.getTitleText();
        ViewGroup parent = (ViewGroup) title.getParent();
        ViewGroup.LayoutParams src = title.getLayoutParams();
        ViewGroup.LayoutParams lp;
        if (src instanceof RelativeLayout.LayoutParams) {
            lp = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) src);
        } else if (src instanceof FrameLayout.LayoutParams) {
            lp = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) src);
        } else if (src instanceof LinearLayout.LayoutParams) {
            lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) src);
        } else {
            lp = new ViewGroup.LayoutParams(src);
        }
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = height;
        title.setVisibility(View.GONE);
        parent.addView(indicator, parent.indexOfChild(title) + 1, lp);
    }
}
