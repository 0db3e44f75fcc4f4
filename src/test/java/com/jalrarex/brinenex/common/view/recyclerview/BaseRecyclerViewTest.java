/*
 * Checks that a RecyclerView subclass places added header and footer views as its first children.
 * It covers a header added after rows are already laid out and a footer added before any adapter
 * is set. Layout is forced by hand at a fixed size, so child counts can be read right away.
 */
package com.jalrarex.brinenex.common.view.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerViewTest {

    /**
     * Measures at exactly 480 by 800 and lays out at the same bounds, so the list creates the
     * children that fit and the child counts are settled when read.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void aHeaderAddedToAShownListAppearsAboveTheRows() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseRecyclerView list = new BaseRecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows are plain TextViews; the anonymous subclass is needed because ViewHolder is
                // abstract.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                // Two rows, both of which fit in the 800 px height, so both are laid out.
                return 2;
            }
        });
        host.setContentView(list);
        layout(list);
        assertEquals(2, list.getChildCount());

        TextView header = new TextView(host);
        list.addHeaderView(header);
        // A second pass lays out the header, which then sits at index 0 while row 0 moves to index
        // 1.
        layout(list);
        assertEquals(3, list.getChildCount());
        assertSame(header, list.getChildAt(0));
        assertEquals("row 0", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void aFooterAddedBeforeTheAdapterIsShown() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseRecyclerView list = new BaseRecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        TextView footer = new TextView(host);
        // This test never sets an adapter, so the footer alone becomes child 0.
        list.addFooterView(footer);
        host.setContentView(list);
        layout(list);
        assertSame(footer, list.getChildAt(0));
    }
}
