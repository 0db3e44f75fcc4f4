/*
 * Builds a MagicIndicator 120 pixels high above a ViewPager 600 pixels high, with one blank page
 * per title, and wires them through the shared BaseCommonNavigatorAdapter.getInstance(). The tests
 * tap titles and read the CommonNavigator's title views. They expect the pager to follow a tap and
 * the selected title to take colour z1 while the others take b2. They expect widths in descending
 * order when the titles fit, and a horizontal scroll view when thirty titles do not. The last test
 * expects a second setup on the shared adapter to leave the first screen's titles driving the
 * first pager.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.MagicIndicator;
import com.jalrarex.brinenex.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The destination tabs' indicator, set up as the destination screen does. */
@RunWith(RobolectricTestRunner.class)
public class BaseCommonNavigatorAdapterTest {

    /**
     * These three fields are replaced on each open(), so after a second open they refer to the
     * newer screen; the third test keeps the first pager in a local.
     */
    private Activity host;
    private ViewPager pager;
    private MagicIndicator indicator;

    private void open(final List<String> titles) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        indicator = new MagicIndicator(host);
        pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        // Each page is an empty View added to the container and returned as its own key, which
        // isViewFromObject then compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        host.setContentView(root);
        BaseCommonNavigatorAdapter.getInstance().initNavigatorAdapter(host, titles, pager, indicator);
        // Runs posted layout work so the navigator has built and measured its title views before
        // tests read them.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    private TextView title(int index) {
        // Expects the CommonNavigator as the indicator's first child; the title view is cast to
        // TextView because the tests read its colour and width.
        return (TextView) ((CommonNavigator) indicator.getChildAt(0)).getPagerTitleView(index);
    }

    @Test
    public void tappedTitleTurnsPageAndTakesSelectedColour() {
        open(Arrays.asList("国内", "国外", "海岛"));
        int selected = host.getResources().getColor(R.color.z1);
        int normal = host.getResources().getColor(R.color.b2);
        // Page 0 starts as the current page, so title 0 already carries the selected colour before
        // any tap.
        assertEquals(selected, title(0).getCurrentTextColor());

        title(2).performClick();
        // the pager slides to the page; frames are drawn (computeScroll) until it rests
        for (int frame = 0; frame < 50; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        assertEquals(2, pager.getCurrentItem());
        assertEquals(selected, title(2).getCurrentTextColor());
        assertEquals(normal, title(0).getCurrentTextColor());
        // titles that fit share the width by weight 2 : 1.2 : 1
        assertTrue(title(0).getWidth() > title(1).getWidth());
        assertTrue(title(1).getWidth() > title(2).getWidth());
    }

    @Test
    public void titlesWiderThanScreenScroll() {
        // Thirty copies of one title are too wide to share the indicator's width, so the navigator
        // is expected to place them in a horizontally scrolling container as its first child.
        open(Collections.nCopies(30, "目的地"));
        assertTrue(((CommonNavigator) indicator.getChildAt(0)).getChildAt(0) instanceof HorizontalScrollView);
    }

    @Test
    public void eachScreensTitlesTurnItsOwnPager() {
        open(Arrays.asList("国内", "国外"));
        ViewPager firstPager = pager;
        TextView firstTitle = title(1);
        // The second open gives the same singleton adapter a new title list and a new pager.
        open(Arrays.asList("亚洲", "欧洲", "美洲"));

        // Clicking title 1 of the first screen must move only the first pager, to page 1, while
        // the second stays on page 0. This shows that each set of title views keeps the pager it
        // was built with, not the one the singleton was given last.
        firstTitle.performClick();
        assertEquals(1, firstPager.getCurrentItem());
        assertEquals(0, pager.getCurrentItem());
    }
}
