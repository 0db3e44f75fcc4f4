package com.jalrarex.brinenex.common.view.viewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrarex.brinenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPagerIndicatorTest {

    @Test
    public void theBarUnderTheCurrentPageIsPainted() {
        // as the discovery tabs lay it out: no background of its own
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        ViewPagerIndicator indicator = new ViewPagerIndicator(host);
        root.addView(indicator, new FrameLayout.LayoutParams(300, 60));
        host.setContentView(root);
        indicator.setIndicatorText("路线", "专题");
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // left half, just above the hairline at the bottom
        assertEquals(host.getResources().getColor(R.color.common_green), shot.getPixel(75, 57));
    }
}
