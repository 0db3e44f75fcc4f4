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
 * Same catalog list as the foreign page, fed by INTERNAL_DESTINATION_CHANGED instead.
 */
public class PlanInternalFragment extends BaseFragment {
    StickyListHeadersListView listView;

    PlanDestinationAdapter adapter;

    private DestinationCatalog plan;

    public PlanInternalFragment(DestinationCatalog plan) {
        this.plan = plan;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the root keeps its layout params.
        View view = inflater.inflate(R.layout.plan_fragement_internal_layout, container, false);
        listView = (StickyListHeadersListView) view.findViewById(R.id.plan_fragment_internal_listview);
        adapter = new PlanDestinationAdapter(getActivity(), plan);
        View footer = inflater.inflate(R.layout.view_footer, null);
        // The footer is added before setAdapter and takes the last list position.
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // Paired with unregister in onDestroy.
        EventCenter.register(destinationListener);

        return view;
    }

    /**
     * Swaps in the new catalog, refreshes, then collapses every section that is still open.
     */
    public void updatePlan(DestinationCatalog plan) {
        this.plan = plan;
        adapter.notifyDataSetChanged();
        for (int position : (Collection<Integer>) adapter.sectionPositions.values()){
            collapseSection(position);
        }
    }

    @Override
    public void onDestroy() {
        EventCenter.unregister(destinationListener);
        super.onDestroy();
    }

    /**
     * Removes each row whose name matches the changed destination, refreshes, and re-collapses all
     * sections.
     */
    public EventObserver destinationListener = new EventObserver(EventCenter.INTERNAL_DESTINATION_CHANGED, "internal_remove_destination") {
        @Override
        public void action(Object param) {
            if (param instanceof Destination) {
                Destination destination = (Destination)param;
                List<Integer> positions = findPositions(destination);
                for (int position : positions) {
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
     * Index counts one row per section, then one per destination. Section A [x, y] followed by B
     * [z] maps to A=0, x=1, y=2, B=3, z=4. Name equality means duplicates all match. Without a
     * plan or groups, the result is empty.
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

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only Destination rows open a preview. Section rows and the footer are ignored.
            Object object = parent.getAdapter().getItem(position);
            if (object instanceof Destination) {
                InspirationPreviewMainActivity.start(getActivity(), ((Destination) object).name);
            }
        }
    };

    /**
     * Visibility 0 shows and 1 hides. Visibility is set immediately, and the height then animates
     * for 500 ms toward 0 or WRAP_CONTENT.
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
        // Returns early if the section is already expanded. The mark is set before any view
        // changes, and null views are allowed.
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
        // Returns early if the section is already collapsed. It is marked first, and only then are
        // existing views hidden.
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
        // Nothing is sent when a view already matches. Hiding treats any non-VISIBLE state as
        // done.
        if ((visibility == 0 && view.getVisibility() == View.VISIBLE) || (1 == visibility && view.getVisibility() != View.VISIBLE)) {
            return;
        }

        if (listener != null) {
            listener.onVisibilityChanged(view, visibility);
        }
    }

}
