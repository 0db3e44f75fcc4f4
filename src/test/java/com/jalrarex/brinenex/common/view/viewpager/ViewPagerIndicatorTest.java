/*
 * Checks the tab indicator for a view pager in three ways. It paints the green bar under the
 * current tab, a new set of titles replaces the old tabs, and an empty title set leaves no tabs
 * after reset. The first two tests idle the main looper after setting titles, so the views are in
 * place before they are read.
 */
package com.jalrarex.brinenex.common.view.viewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes drawing into a bitmap produce real pixels for the colour check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPagerIndicatorTest {

    @Test
    public void theBarUnderTheCurrentPageIsPainted() {
        // as the discovery tabs lay it out: no background of its own
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        ViewPagerIndicator indicator = new ViewPagerIndicator(host);
        // A fixed 300 by 60 size puts the sampled pixel at known coordinates.
        root.addView(indicator, new FrameLayout.LayoutParams(300, 60));
        host.setContentView(root);
        indicator.setIndicatorText("路线", "专题");
        shadowOf(Looper.getMainLooper()).idle();

        // The snapshot is drawn from the root, so whatever lies behind the indicator is included
        // too.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // If the two tabs split the 300 px width evenly, x 75 is the middle of the first tab, and
        // y 57 is 3 px above the bottom of the 60 px bar.
        root.draw(new Canvas(shot));
        // left half, just above the hairline at the bottom
        assertEquals(host.getResources().getColor(R.color.common_green), shot.getPixel(75, 57));
    }

    @Test
    public void newTitlesReplaceTheOldOnes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPagerIndicator indicator = new ViewPagerIndicator(host);
        host.setContentView(indicator);
        indicator.setIndicatorText("路线", "专题");
        shadowOf(Looper.getMainLooper()).idle();
        // Three titles follow two, so the title row should hold exactly three children, not five.
        indicator.setIndicatorText("最新", "精选", "关注");
        shadowOf(Looper.getMainLooper()).idle();

        // The indicator's first child is the row of title views.
        ViewGroup texts = (ViewGroup) indicator.getChildAt(0);
        assertEquals(3, texts.getChildCount());
        assertEquals("最新", ((TextView) texts.getChildAt(0)).getText().toString());
    }

    @Test
    public void resetWithNoTitlesShowsNone() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPagerIndicator indicator = new ViewPagerIndicator(host);
        // The indicator is never attached or laid out; reset runs straight after an empty title
        // list.
        indicator.setIndicatorText(new ArrayList<CharSequence>());
        indicator.reset();
        assertEquals(0, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
    }
}
