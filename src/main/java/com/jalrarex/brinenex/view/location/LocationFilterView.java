/*
 * Provides a filter panel with three option lists: destinations supplied by the caller, four fixed
 * categories and two fixed sort orders. bindData builds one LocationFilterItemView row per option.
 * A row click stores the choice, refreshes the row indicators and header texts, and reports all
 * three values through FilterCallback. Taps on the background, show or result layout toggle the
 * panel, which animates the result view's width between 40 dp and 248 dp while cross-fading the
 * two layouts. bindData must run with a non-empty list before any row click or header update,
 * since both read selectedDestination.name.
 */
package com.jalrarex.brinenex.view.location;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationFilterView extends FrameLayout{

    private Context context;
    private View showView;
    private View resultView;
    private LinearLayout destinationContainer;
    private LinearLayout categoryContainer;
    private LinearLayout sortContainer;
    TextView destinationView;
    TextView typeView;
    TextView sortView;
    FrameLayout showLayout;
    FrameLayout resultLayout;
    /**
     * Row height in dp, converted to pixels for each row created.
     */
    private static int itemHeightDp = 48;
    /**
     * Stays null until bindData receives a non-empty list.
     */
    PlanDestination selectedDestination = null;
    List<PlanDestination> destinations = new ArrayList<PlanDestination>();
    /**
     * These defaults match the first category and sort options; bindData replaces them.
     */
    String selectedCategory = "景点";
    String selectedSort = "热门排序";
    /**
     * Rows are kept so clearItems can remove exactly these views on rebind and the update methods
     * can refresh their indicators.
     */
    private List<LocationFilterItemView> destinationItems = new ArrayList<LocationFilterItemView>();
    private List<LocationFilterItemView> categoryItems = new ArrayList<LocationFilterItemView>();
    private List<LocationFilterItemView> sortItems = new ArrayList<LocationFilterItemView>();
    private List<String> sortOptions = new ArrayList<String>();
    private List<String> categoryOptions = new ArrayList<String>();
    /**
     * The tag is the row's index into destinations, set in addDestinationItems.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedDestination = destinations.get((Integer)v.getTag());
            updateDestinationSelection();
            updateHeaderText();
            notifyFilterChanged();
        }
    };
    /**
     * Category and sort rows carry their option string as the tag, which is also the value
     * reported.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedCategory = (String)v.getTag();
            updateCategorySelection();
            updateHeaderText();
            notifyFilterChanged();
        }
    };
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedSort = (String)v.getTag();
            updateSortSelection();
            updateHeaderText();
            notifyFilterChanged();
        }
    };
    private FilterCallback filterCallback;

    private View bgLayout;
    private View.OnClickListener bgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expansion is judged from showView at tap time, so the same listener both opens and
            // closes the panel.
            if(isExpanded()){
                hide();
            } else {
                show();
            }
        }
    };
    /**
     * Converted to pixels once, when the view is constructed.
     */
    int collapsedWidth = DensityUtil.dpToPx(40.0f);
    int expandedWidth = DensityUtil.dpToPx(248.0f);

    public LocationFilterView(Context context) {
        this(context, null);
    }

    public LocationFilterView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(context).inflate(R.layout.location_filter_view_layout, this, true);
        bgLayout = findViewById(R.id.filter_bg_layout);
        bgLayout.setOnClickListener(bgClickListener);
        destinationView = (TextView)findViewById(R.id.filter_destination_view);
        typeView = (TextView)findViewById(R.id.filter_type_view);
        sortView = (TextView)findViewById(R.id.filter_sort_view);
        showLayout = (FrameLayout)findViewById(R.id.filter_show_layout);
        resultLayout = (FrameLayout)findViewById(R.id.filter_result_layout);
        resultView = findViewById(R.id.filter_result_view);
        showView = findViewById(R.id.filter_show_view);
        // The same toggle listener is used for the background and for both header layouts.
        showLayout.setOnClickListener(bgClickListener);
        resultLayout.setOnClickListener(bgClickListener);
        destinationContainer = (LinearLayout) findViewById(R.id.destination_layout);
        categoryContainer = (LinearLayout) findViewById(R.id.category_layout);
        sortContainer = (LinearLayout) findViewById(R.id.sort_layout);
        initSortOptions();
        initCategoryOptions();
    }

    private void initSortOptions(){
        sortOptions.add("热门排序");sortOptions.add("距离最近");
    }

    private void initCategoryOptions(){
        categoryOptions.add("景点");categoryOptions.add("美食");categoryOptions.add("住宿");categoryOptions.add("其他");
    }
    /**
     * An empty list is ignored entirely, category and sort included. Otherwise the first
     * destination is selected. Rows from a previous call are replaced.
     */
    public void bindData(List<PlanDestination> infos, String category, String sort){
        if(infos.size() > 0) {
            destinations.clear();
            destinations.addAll(infos);
            selectedDestination = infos.get(0);
            selectedCategory = category;
            selectedSort = sort;
            updateHeaderText();
            // Old rows are removed before new ones are added, so repeated bindData calls do not
            // stack duplicates.
            clearItems(destinationContainer, destinationItems);
            clearItems(categoryContainer, categoryItems);
            clearItems(sortContainer, sortItems);
            addDestinationItems();
            addCategoryItems();
            addSortItems();
        }
    }

    /**
     * Removes only the rows tracked in the list; any other children of the container stay.
     */
    private void clearItems(LinearLayout container, List<LocationFilterItemView> items){
        for(LocationFilterItemView item : items){
            container.removeView(item);
        }
        items.clear();
    }

    private void updateHeaderText(){
        destinationView.setText(selectedDestination.name);
        typeView.setText(selectedCategory);
        sortView.setText(selectedSort);
    }

    private void addDestinationItems(){
        for(int i=0; i<destinations.size(); i++){
            LocationFilterItemView itemView = new LocationFilterItemView(context);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(itemHeightDp)));
            itemView.setData(destinations.get(i).name);
            // The initially marked row is the one equal to selectedDestination under
            // PlanDestination.equals, which after bindData is the first entry.
            if(destinations.get(i).equals(selectedDestination)){
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
            // The list position is stored so the click listener can look the destination up again.
            itemView.setTag(i);
            itemView.setOnClickListener(itemClickListener);
            destinationContainer.addView(itemView);
            destinationItems.add(itemView);
        }
    }

    private void addCategoryItems(){
        for(int i=0; i<categoryOptions.size(); i++){
            LocationFilterItemView itemView = new LocationFilterItemView(context);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(itemHeightDp)));
            itemView.setData(categoryOptions.get(i));
            if(categoryOptions.get(i).equals(selectedCategory)){
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
            itemView.setTag(categoryOptions.get(i));
            itemView.setOnClickListener(categoryClickListener);
            categoryContainer.addView(itemView);
            categoryItems.add(itemView);
        }
    }

    private void addSortItems(){
        for(int i=0; i<sortOptions.size(); i++){
            LocationFilterItemView itemView = new LocationFilterItemView(context);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(itemHeightDp)));
            itemView.setData(sortOptions.get(i));
            if(sortOptions.get(i).equals(selectedSort)){
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
            itemView.setTag(sortOptions.get(i));
            itemView.setOnClickListener(sortClickListener);
            sortContainer.addView(itemView);
            sortItems.add(itemView);
        }
    }

    final void updateDestinationSelection(){
        if(destinationItems != null && selectedDestination != null) {
            for(LocationFilterItemView itemView : destinationItems) {
                // Matching is by displayed name, so destinations sharing a name are all marked.
                if(selectedDestination.name.equals(itemView.getText())){
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);

                }
            }
        }
    }

    final void updateSortSelection(){
        if(sortItems != null && selectedSort != null) {
            for(LocationFilterItemView itemView : sortItems) {
                if(selectedSort.equals(itemView.getText())){
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
            }
        }
    }

    final void updateCategorySelection(){
        if(categoryItems != null && selectedCategory != null) {
            for(LocationFilterItemView itemView : categoryItems) {
               if(selectedCategory.equals(itemView.getText())){
                   itemView.setSelected(true);
               } else {
                   itemView.setSelected(false);
               }
            }
        }
    }

    public void show(){
        showAnimated();
    }

    public void hide(){
        hideAnimated();
    }

    /**
     * Timeline: the result layout fades out over 0 to 100 ms, the width grows from 40 dp to 248 dp
     * over 100 to 300 ms, and the show view fades in over 300 to 400 ms. The background becomes
     * visible at once.
     */
    public void showAnimated(){
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(resultLayout, "alpha", 1, 0);
        alphaAnimator1.setDuration(100);
        ValueAnimator sizeAnimator = ValueAnimator.ofInt(collapsedWidth, expandedWidth).setDuration(200);
        sizeAnimator.setStartDelay(100);
        sizeAnimator.setDuration(200);
        sizeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // If the width animation is cancelled, the result view is hidden.
                resultView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The width is applied through layout params on every frame, which triggers a
                // relayout.
                FrameLayout.LayoutParams params = (LayoutParams) resultView.getLayoutParams();
                params.width = (int) valueAnimator.getAnimatedValue();
                resultView.setLayoutParams(params);
            }
        });
        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(showView, "alpha", 0, 1);
        alphaAnimator2.setStartDelay(300);
        alphaAnimator2.setDuration(100);
        animatorSet.playTogether(sizeAnimator, alphaAnimator1, alphaAnimator2);
        animatorSet.start();
        bgLayout.setVisibility(VISIBLE);
    }

    /**
     * Reverse timeline: the width shrinks over 0 to 200 ms, the show view fades out over 200 to
     * 300 ms, and the result layout fades back in over 300 to 400 ms. The background is hidden at
     * once.
     */
    public void hideAnimated(){
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(showView, "alpha", 1, 0);
        alphaAnimator1.setStartDelay(200);
        alphaAnimator1.setDuration(100);
        alphaAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // If the fade-out is cancelled, the result view is made visible again.
                resultView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ValueAnimator sizeAnimator = ValueAnimator.ofInt(expandedWidth, collapsedWidth).setDuration(200);
        sizeAnimator.setDuration(200);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                FrameLayout.LayoutParams params = (LayoutParams) resultView.getLayoutParams();
                params.width = (int) valueAnimator.getAnimatedValue();
                resultView.setLayoutParams(params);
            }
        });
        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(resultLayout, "alpha", 0, 1);
        alphaAnimator2.setStartDelay(300);
        alphaAnimator2.setDuration(100);
        animatorSet.playTogether(sizeAnimator, alphaAnimator1, alphaAnimator2);
        animatorSet.start();
        bgLayout.setVisibility(GONE);
    }

    /**
     * View.isShown checks the visibility of the view and its ancestors, not its alpha.
     */
    public boolean isExpanded(){
        return showView.isShown();
    }

    /**
     * Every change reports all three current values, not just the one that changed.
     */
    final void notifyFilterChanged(){
        if(filterCallback != null) {
            filterCallback.onFilterChanged(selectedDestination, selectedCategory, selectedSort);
        }
    }

    public void setFilterCallback(FilterCallback callback) {
        this.filterCallback = callback;
    }

    public interface FilterCallback {
        public void onFilterChanged(PlanDestination destination, String category, String sort);
    }
}
