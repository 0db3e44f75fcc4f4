/*
 * A bottom panel for picking travel destinations. It keeps the chosen places in a list, mirrors
 * each one as a tile in a horizontal strip, and updates a summary line and a next-step arrow to
 * match the count. updateSelectedPlaces, setSelectedPlaces and addSelectedPlaces all end with a
 * summary refresh; tapping a tile removes it and tells the remove listener. The strip opens and
 * closes with paired height and dim-background animations. The panel either passes the list to a
 * next-step listener or, after showConfirmText, posts it on EventBus and finishes the hosting
 * activity.
 */
package com.jalrarex.brinenex.moudles.custom;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.brinenex.moudles.custom.view.ShadowDrawable;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.SpannableStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseDestinationLayout extends FrameLayout implements View.OnClickListener {

    private TextView hintText;
    private TextView descText;
    private TextView viewText;
    private TextView nextStepText;
    private ImageView nextStepIv;
    private LinearLayout next_step_ll;
    private TextView confirmText;
    private LinearLayout selectedPlaceRootLayout;
    private LinearLayout selectedPlaceLayout;
    private HorizontalScrollView selectedPlaceParentLayout;
    private OnNextStepClickListener listener;
    private OnRemoveDestinationListener removeListener;

    /**
     * Kept so that a new open or close can cancel animations still in progress.
     */
    private ValueAnimator bgAnimation;
    private ValueAnimator heightAnimation;
    /**
     * Pending runnable that hides the strip after a close; it is removed whenever the strip is
     * toggled again.
     */
    private Runnable hideTask;
    /**
     * Milliseconds shared by both animations and the delayed hide, so the strip is hidden just as
     * the collapse ends.
     */
    private final int MAX_ANIMATION_DURATION = 300;

    /**
     * Order matches the child order of selectedPlaceLayout; removal by id relies on this to drop
     * the tile at the same index.
     */
    private ArrayList<DestinationBean.DestinationItemBean> selectedPlaces = new ArrayList<>();

    private int imageSize;
    private int marginLeft;

    private View rootView;

    public ChooseDestinationLayout(Context context) {
        super(context);
        initView();
    }

    public ChooseDestinationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChooseDestinationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.znm_view_choose_destination_layout, this);

        hintText = (TextView) rootView.findViewById(R.id.text1);
        descText = (TextView) rootView.findViewById(R.id.text2);
        viewText = (TextView) rootView.findViewById(R.id.view_text);
        viewText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        viewText.getPaint().setAntiAlias(true);
        nextStepText = (TextView) rootView.findViewById(R.id.next_step_text);
        nextStepIv = (ImageView) rootView.findViewById(R.id.next_step_iv);
        next_step_ll = (LinearLayout) rootView.findViewById(R.id.next_step_ll);
        confirmText = (TextView) rootView.findViewById(R.id.confirm_text);
        selectedPlaceRootLayout = (LinearLayout) rootView.findViewById(R.id.selected_place_root_layout);
        selectedPlaceLayout = (LinearLayout) rootView.findViewById(R.id.selected_place_layout);
        selectedPlaceParentLayout = (HorizontalScrollView) rootView.findViewById(R.id.selected_place_parent_layout);

        // Fits three square tiles across the screen after 72dp is taken off. For example, on a
        // 1080px screen where 72dp is 216px, each tile is (1080 - 216) / 3 = 288px.
        imageSize = (AndroidPlatformUtil.getDeviceScreenWidth(getContext()) - AndroidPlatformUtil.dpToPx(72, getContext())) / 3;
        marginLeft = AndroidPlatformUtil.dpToPx(12, getContext());

        viewText.setOnClickListener(this);
        next_step_ll.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        selectedPlaceRootLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_text:
                // The view link toggles the strip, opening it when it is not visible and closing
                // it otherwise.
                if (selectedPlaceRootLayout.getVisibility() != View.VISIBLE) {
                    updateViewVisible(true);
                } else {
                    updateViewVisible(false);
                }
                break;
            case R.id.next_step_ll:
                if (listener != null) {
                    // The listener receives the live list, not a copy.
                    listener.onNextStepClick(selectedPlaces);
                }
                break;
            case R.id.selected_place_root_layout:
                // A tap on the dim area closes the strip only when no background animation is
                // running. Taps during a transition are ignored, and so are taps made before any
                // animation has been created.
                if (bgAnimation != null && !bgAnimation.isRunning()) {
                    updateViewVisible(false);
                }
                break;
            case R.id.confirm_text:
                // With an empty selection, a toast asks the user to choose a destination first and
                // nothing is posted.
                if (!ListUtils.isEmpty(selectedPlaces)) {
                    // Posts the live list, so subscribers see any later changes to it.
                    EventBus.getDefault().post(new EventBusModel.ChooseDestinationEvent(selectedPlaces));
                    Context context = getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                } else {
                    Toast.show("请先选择出行目的地");
                }
                break;
        }
    }

    /**
     * Switches to confirm mode: the confirm button replaces the next-step link and gets a shadowed
     * background in the z1 color.
     */
    public void showConfirmText() {
        confirmText.setVisibility(View.VISIBLE);
        next_step_ll.setVisibility(View.GONE);
        int shadowSize = AndroidPlatformUtil.dpToPx(2);
        int color = ContextCompat.getColor(getContext(), R.color.z1);
        int shadowColor = ContextCompat.getColor(getContext(), R.color.z1_40);
        ShadowDrawable.setShadowDrawable(confirmText, color,
                AndroidPlatformUtil.dpToPx(21), shadowColor, shadowSize, 0, shadowSize);
    }

    /**
     * With no places, it shows the hint and a gray arrow and hides the view link; otherwise it
     * shows the count and a blue arrow.
     */
    private void updateNextLayout() {
        int size = selectedPlaces.size();
        if (size == 0) {
            hintText.setVisibility(View.VISIBLE);
            viewText.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            descText.setText("选择目的地...");
            nextStepText.setTextColor(getResources().getColor(R.color.x2));
            nextStepIv.setImageResource(R.drawable.common_right_gray_arrow_48_48);
        } else {
            hintText.setVisibility(View.GONE);
            viewText.setVisibility(View.VISIBLE);
            descText.setVisibility(View.VISIBLE);
            // The count begins at index 3 of "已选 N 个目的地", after two characters and a space, and
            // covers as many characters as it has digits. For 12 places the colored bold span
            // covers "12" with length 2.
            int start = 3;
            int length = ("" + size).length();
            SpannableString colorSpannable = SpannableStringUtils.getColorSpannable("已选 " + size + " 个目的地", getResources().getColor(R.color.z1), start, length);
            descText.setText(SpannableStringUtils.getStyleSpannable(colorSpannable, Typeface.BOLD, start, length));
            nextStepText.setTextColor(getResources().getColor(R.color.z1));
            nextStepIv.setImageResource(R.drawable.common_right_blue_arrow);
        }
    }

    /**
     * Every transition starts fresh: any pending hide and both running animations are cancelled
     * first. This keeps a stale hide from closing a strip that was just opened.
     */
    public void updateViewVisible(final boolean show) {
        int[] vLocation = new int[2];
        selectedPlaceLayout.getLocationOnScreen(vLocation);
        selectedPlaceRootLayout.removeCallbacks(hideTask);
        if (bgAnimation != null) {
            bgAnimation.cancel();
        }
        if (heightAnimation != null) {
            heightAnimation.cancel();
        }

        // Full strip height is one tile plus the 18dp top and bottom margins each tile gets.
        int height = imageSize + AndroidPlatformUtil.dpToPx(36);

        ValueAnimator heightAnimator;
        if (show) {
            viewText.setText("收起");
            // The strip must be visible before it grows; on close it stays visible until hideTask
            // runs.
            selectedPlaceRootLayout.setVisibility(View.VISIBLE);
            heightAnimator = ValueAnimator.ofInt(0, height);
            // Background alpha rises to 153 out of 255, which is 60 percent black.
            bgAnimation = ValueAnimator.ofInt(0, 153);
        } else {
            viewText.setText("查看");
            heightAnimator = ValueAnimator.ofInt(height, 0);
            bgAnimation = ValueAnimator.ofInt(153, 0);
            hideTask = new Runnable() {
                @Override
                public void run() {
                    selectedPlaceRootLayout.setVisibility(View.GONE);
                }
            };
            // Hiding waits for the animation length so the collapse is seen before the strip
            // leaves the layout.
            selectedPlaceRootLayout.postDelayed(hideTask, MAX_ANIMATION_DURATION);
        }
        heightAnimation = heightAnimator;
        heightAnimator.setDuration(MAX_ANIMATION_DURATION);
        bgAnimation.setDuration(MAX_ANIMATION_DURATION);

        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast requires selectedPlaceLayout's parent to be a FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectedPlaceLayout.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                selectedPlaceLayout.setLayoutParams(layoutParams);
            }
        });

        bgAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Black with the animated alpha; for example, 153 gives 0x99000000.
                int argb = Color.argb((int) animation.getAnimatedValue(), 0, 0, 0);
                selectedPlaceRootLayout.setBackgroundColor(argb);
            }
        });

        heightAnimator.start();
        bgAnimation.start();
    }


    public void updateSelectedPlaces(final DestinationBean.DestinationItemBean placeItem, boolean isAdd) {
        // Matches by place_id and removes only the first match, plus the tile at the same index
        // when one exists. Stored items need a non-null place_id for the equals call.
        if (!isAdd) {
            int size = selectedPlaces.size();
            for (int i = 0; i < size; i++) {
                if (selectedPlaces.get(i).place_id.equals(placeItem.place_id)) {
                    selectedPlaces.remove(i);
                    if (selectedPlaceLayout.getChildCount() > i) {
                        selectedPlaceLayout.removeViewAt(i);
                    }
                    break;
                }
            }
        } else {
            // No duplicate check: adding the same place twice gives two entries and two tiles.
            selectedPlaces.add(placeItem);
            final View placeView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_result_layout, null);

            TextView placeNameView = (TextView) placeView.findViewById(R.id.place_name_text);
            TextView placeChNameView = (TextView) placeView.findViewById(R.id.place_name_en_text);
            NetworkImageView placeImgView = (NetworkImageView) placeView.findViewById(R.id.place_icon);
            placeNameView.setText(placeItem.place_name_cn);
            placeChNameView.setText(placeItem.place_name_en);
            BrinenexApplication.setFontApe(placeChNameView);

            placeImgView.displayImage(placeItem.place_img);
            ImageView placeCheckedView = (ImageView) placeView.findViewById(R.id.place_checked_icon);
            // The tile's check icon shows a close mark, so tapping the tile removes it.
            placeCheckedView.setImageResource(R.drawable.close_white);

            // Removes the item by object equality and this exact tile, and passes the place_id and
            // place_name_cn to the two-argument listener method. The strip closes when the last
            // tile goes.
            placeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPlaces.remove(placeItem);
                    if (removeListener != null) {
                        removeListener.onRemoveDestination(placeItem.place_id, placeItem.place_name_cn);
                    }
                    selectedPlaceLayout.removeView(placeView);
                    updateNextLayout();
                    if (selectedPlaceLayout.getChildCount() == 0) {
                        updateViewVisible(false);
                    }
                }
            });
            // Added before sizing because a view inflated without a parent has no layout params
            // until addView assigns defaults.
            selectedPlaceLayout.addView(placeView);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) placeView.getLayoutParams();
            layoutParams.height = imageSize;
            layoutParams.width = imageSize;
            layoutParams.leftMargin = marginLeft;
            layoutParams.topMargin = AndroidPlatformUtil.dpToPx(18);
            layoutParams.bottomMargin = AndroidPlatformUtil.dpToPx(18);
            placeView.setLayoutParams(layoutParams);
        }
        updateNextLayout();
    }

    /**
     * Returns the internal list itself; changing it from outside updates neither the tiles nor the
     * summary.
     */
    public List<DestinationBean.DestinationItemBean> getSelectedPlaces() {
        return selectedPlaces;
    }

    /**
     * Replaces the whole selection; the argument must be non-null because its size is read
     * directly.
     */
    public void setSelectedPlaces(List<DestinationBean.DestinationItemBean> selected_destinations) {
        selectedPlaces.clear();
        if (selectedPlaceLayout != null) {
            selectedPlaceLayout.removeAllViews();
        }
        // Each add refreshes the summary, so only the empty case needs an explicit refresh.
        if (selected_destinations.size() > 0) {
            for (DestinationBean.DestinationItemBean item : selected_destinations) {
                updateSelectedPlaces(item, true);
            }
        } else {
            updateNextLayout();
        }
    }

    /**
     * Appends to the current selection without clearing it first.
     */
    public void addSelectedPlaces(List<DestinationBean.DestinationItemBean> selected_destinations) {
        if (!ListUtils.isEmpty(selected_destinations)) {
            for (DestinationBean.DestinationItemBean item : selected_destinations) {
                updateSelectedPlaces(item, true);
            }
        } else {
            updateNextLayout();
        }
    }

    public void setOnNextStepClickListener(OnNextStepClickListener listener) {
        this.listener = listener;
    }

    public void setOnRemoveDestinationListener(OnRemoveDestinationListener listener) {
        this.removeListener = listener;
    }

    public interface OnNextStepClickListener {
        void onNextStepClick(ArrayList<DestinationBean.DestinationItemBean> data);
    }

    public interface OnRemoveDestinationListener {
        void onRemoveDestination(String placeId, String placeName);
        void onRemoveDestination(String placeId, String placeName, int placeSelectedSize);
    }
}
