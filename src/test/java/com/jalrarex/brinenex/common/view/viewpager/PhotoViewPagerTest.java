/*
 * Checks that calling showPhotos a second time on the same viewer replaces every page built for
 * the first list. The test records the pager's child views after the first call and asserts that
 * none of them remain after the second.
 */
package com.jalrarex.brinenex.common.view.viewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewPagerTest {

    @Test
    public void anotherPhotoListReplacesEveryPageOfTheFormerOne() {
        // as a detail screen opens the viewer on one tapped photo list, then on another
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoViewPager viewer = new PhotoViewPager(host);
        host.setContentView(viewer);
        // Five photos starting at index 2; once the looper has idled, the pager holds three page
        // views.
        viewer.showPhotos(Arrays.asList("/p/a.jpg", "/p/b.jpg", "/p/c.jpg", "/p/d.jpg", "/p/e.jpg"), 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The viewer's first child is the pager, and its children are the page views.
        ViewGroup pager = (ViewGroup) viewer.getChildAt(0);
        List<View> formerPages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            formerPages.add(pager.getChildAt(i));
        }
        assertEquals(3, formerPages.size());

        viewer.showPhotos(Arrays.asList("/q/v.jpg", "/q/w.jpg", "/q/x.jpg", "/q/y.jpg", "/q/z.jpg"), 2);
        shadowOf(Looper.getMainLooper()).idle();
        // a page kept from the former list would still show its photo
        for (View page : formerPages) {
            // indexOfChild gives -1 for a view that is no longer a child.
            assertEquals(-1, pager.indexOfChild(page));
        }
    }
}
