package com.jalrarex.brinenex.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.plan.PlanDestinationAdapter;
import com.jalrarex.brinenex.event.EventObserver;
import com.jalrarex.brinenex.event.center.EventCenter;
import com.jalrarex.brinenex.model.destination.Destination;
import com.jalrarex.brinenex.model.destination.DestinationCatalog;
import com.jalrarex.brinenex.model.destination.DestinationGroup;
import com.jalrarex.brinenex.model.destination.DestinationSection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Shows a destination catalog in a sticky-header list with collapsible sections. It drops
 * destinations when FOREIGN_DESTINATION_CHANGED is posted.
 */
public class PlanForeignFragment extends BaseFragment {

    PlanDestinationAdapter adapter;

    private DestinationCatalog plan;

    StickyListHeadersListView listView;

    public PlanForeignFragment(DestinationCatalog plan) {
        this.plan = plan;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout's own layout params are not applied.
        View view = inflater.inflate(R.layout.plan_fragement_foreign_layout, null);
        listView = (StickyListHeadersListView) view.findViewById(R.id.plan_fragment_foreign_listview);

        adapter = new PlanDestinationAdapter(getActivity(), plan);
        listView.setAdapter(adapter);

        View footer = inflater.inflate(R.layout.view_footer, null);
        listView.addFooterView(footer);
        listView.setOnItemClickListener(itemClickListener);

        // Paired with unregister in onDestroy.
        EventCenter.register(foreignDestinationListener);

        return view;
    }

    /**
     * After the refresh every section is collapsed, so a new plan always appears with its sections
     * closed.
     */
    public void updatePlan(DestinationCatalog plan) {
        this.plan = plan;
        adapter.notifyDataSetChanged();
        for (int position : (Collection<Integer>) adapter.sectionPositions.values()) {
            collapseSection(position);
        }
    }

    @Override
    public void onDestroy() {
        EventCenter.unregister(foreignDestinationListener);
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads through the list's own adapter, so the footer and section rows return
            // non-Destination items and are ignored.
            Object object = parent.getAdapter().getItem(position);
            if (object instanceof Destination) {
                InspirationPreviewMainActivity.start(getActivity(), ((Destination) object).name);
            }
        }
    };

    /**
     * Removes every row whose destination name matches, then collapses all sections again.
     */
    public EventObserver foreignDestinationListener = new EventObserver(EventCenter.FOREIGN_DESTINATION_CHANGED, "foreign_destination_changed") {
        @Override
        public void action(Object param) {
            if (param instanceof Destination) {
                Destination destination = (Destination)param;
                List<Integer> positions = findPositions(destination);
                for(int position : positions) {
                    adapter.removeItem(position);
                }
                adapter.notifyDataSetChanged();
                for (int position : (Collection<Integer>) adapter.sectionPositions.values()){
                    collapseSection(position);
                }
            }
        }

    };

    /**
     * Flattened index in which each section counts as one row, followed by its destinations. A
     * section A with [x, y] and a section B with [z] gives A=0, x=1, y=2, B=3, z=4. Matching is by
     * name, so duplicates give several positions. A null plan or groups gives an empty list.
     */
    private List<Integer> findPositions(Destination destination) {
        int index = -1;
        List<Integer> positions = new ArrayList<>();
        if (plan != null && plan.groups != null) {
            Iterator bit = plan.groups.iterator();
            while (bit.hasNext()) {
                DestinationGroup days = (DestinationGroup) bit.next();
                Iterator cit = days.sections.iterator();
                while (cit.hasNext()) {
                    DestinationSection date = (DestinationSection) cit.next();
                    index++;
                    Iterator dit = date.destinations.iterator();
                    while (dit.hasNext()) {
                        Destination e = (Destination) dit.next();
                        index++;
                        if(e.name.equals(destination.name)) {
                            positions.add(index);
                        }
                    }
                }
            }
        }
        return positions;
    }

    /**
     * Visibility 0 shows and 1 hides. The view's visibility changes at once, then its height
     * animates over 500 ms from the current params.height to 0 or WRAP_CONTENT.
     */
    VisibilityListener listener = new VisibilityListener() {
        @Override
        public void onVisibilityChanged(View view, int visibility) {
            view.setVisibility(visibility == 0 ? View.VISIBLE : View.GONE);
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            int initialHeight = params.height;
            int endHeight = visibility == 1 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            ValueAnimator animator = ValueAnimator.ofInt(initialHeight, endHeight);
            animator.setDuration(500);
            animator.addUpdateListener(new CollapseAnimatorUpdateListener(view));
            animator.start();
        }
    };

    public interface VisibilityListener {
        // visibility: 0 显示, 1 隐藏
        void onVisibilityChanged(View view, int visibility);
    }

    /**
     * 将指定section展开
     *
     * @param position 目前使用adapter中的position
     */
    public void expandSection(int position) {
        // Does nothing if the section is already expanded. It is marked before its views change,
        // and the views may be null.
        if (adapter.isCollapsed(position)) {
            adapter.markExpanded(position);
            List<View> views = adapter.getSectionViews(position);
            if (views != null) {
                for (View view : views) {
                    notifyVisibilityChanged(view, 0);
                }
            }
        }
    }

    /**
     * 将指定section收起
     * @param position 目前使用adapter中的position
     */
    public void collapseSection(int position) {
        // Does nothing if the section is already collapsed. It is marked first, then each existing
        // row view is hidden.
        if (!adapter.isCollapsed(position)) {
            adapter.markCollapsed(position);
            List<View> views = adapter.getSectionViews(position);
            if (views != null) {
                for (View view : views) {
                    notifyVisibilityChanged(view, 1);
                }
            }
        }
    }

    /**
     * 如果存在变化的view，则通知控制显示和隐藏
     */
    private void notifyVisibilityChanged(View view, int visibility) {
        // Skips views already in the target state. For hiding, INVISIBLE counts as already hidden,
        // just like GONE.
        if ((visibility == 0 && view.getVisibility() == View.VISIBLE) || (1 == visibility && view.getVisibility() != View.VISIBLE)) {
            return;
        }

        if (listener != null) {
            listener.onVisibilityChanged(view, visibility);
        }
    }
}
