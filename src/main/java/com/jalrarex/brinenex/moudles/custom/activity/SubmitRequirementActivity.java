/*
 * A screen where a user picks destinations, a travel time and a service package, then submits a
 * trip requirement. initData reads the incoming DestinationBean or creates an empty one, registers
 * with EventBus and requests the designer's pricing packages, keeping only the visible ones in
 * packageList. initActivity dereferences requirementInfo, so it depends on initData having run
 * first. It fills the destination and time fields from intent extras and inflates one card per
 * package. The destination and date screens report back through ChooseDestinationEvent and
 * ChooseDateEvent, which update the shared requirementInfo; each change reruns
 * checkSubmitTextEnable, and submitRequirement validates the same inputs before handing
 * requirementInfo to CommitOrderPresenter.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.custom.model.Constants;
import com.jalrarex.brinenex.moudles.custom.model.DesignerHomeBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.PackageBean;
import com.jalrarex.brinenex.moudles.custom.model.StudioDetailBean;
import com.jalrarex.brinenex.moudles.custom.presenter.CommitOrderPresenter;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmCachedHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.DateTimeUtils;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.UserManager;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.custom.view.ShadowDrawable;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.SpannableStringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each static enter overload puts a different set of intent extras. initData and initActivity read
 * whichever extras are present and fall back to defaults for the rest.
 */
public class SubmitRequirementActivity extends BaseProgressActivity implements View.OnClickListener {
    private ScrollView scrollView;
    private TextView destinationText;
    private TextView timeText;
    private TextView submitText;
    /**
     * Grey submit button, shown until checkSubmitTextEnable finds every input present. It still
     * calls submitRequirement, so tapping it reports what is missing.
     */
    private TextView invalidSubmitText;
    private ImageView tipIcon;
    private LinearLayout timeMenuLayout;
    private FlexboxLayout packageFlex;
    private TextView studyPackageText;
    private View notPayTipIcon;
    /**
     * These per-field warnings are shown by submitRequirement for missing input. They are hidden
     * again by the matching event handler or by a package selection.
     */
    private View destinationTipText;
    private View timeTipText;
    private View packageTipText;
    /**
     * Card of the currently selected package, or null before any selection. packageItemClickEvent
     * compares against it to skip a repeated selection and to undo the previous card's highlight.
     */
    private View selectPackageView;

    private int dayCount = -1;
    /**
     * Parsed id of the chosen package, or -1 until a card is selected. submitRequirement treats -1
     * as no package even when requirementInfo.packageId arrived already set.
     */
    private int selectedPackageId = -1;
    /**
     * Becomes false only in initTravelDate, once that method has produced date or day-count text.
     * Nothing sets it back to true, and submitRequirement uses it as the time check.
     */
    private boolean dateIsEmpty = true;
    /**
     * Designer id from the intent, turned into an empty string in initData when absent. Empty
     * means no designer: the package tag icons are shown and the designer request is skipped.
     */
    private String designerId = null;
    private String[] timeMenu = new String[]{"3天", "5天", "7天", "..."};
    /**
     * Visible packages from the pricing response, appended in server order by the query callback.
     * initPackageFlex turns them into cards.
     */
    private List<PackageBean.DataBean> packageList = new ArrayList<>();
    /**
     * The requirement being built, shared with the child screens and the presenter. It is null
     * until initData sets it from the destinationInfo extra or from a new instance.
     */
    private DestinationBean requirementInfo = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_submit_requirement_layout;
    }

    @Override
    protected void getViews() {
        scrollView = findViewById(R.id.scroll_view);
        destinationText = findViewById(R.id.destination_text);
        timeText = findViewById(R.id.time_text);
        tipIcon = findViewById(R.id.tip_icon);
        timeMenuLayout = findViewById(R.id.time_menu_layout);
        packageFlex = findViewById(R.id.package_flex);
        studyPackageText = findViewById(R.id.study_package_text);
        submitText = findViewById(R.id.submit_text);
        invalidSubmitText = findViewById(R.id.invalid_submit_text);
        notPayTipIcon = findViewById(R.id.not_pay_tip_icon);
        destinationTipText = findViewById(R.id.destination_tip_text);
        timeTipText = findViewById(R.id.time_tip_text);
        packageTipText = findViewById(R.id.package_tip_text);
    }

    /**
     * Intent extras override fields of the incoming bean. data is filled only when the bean has no
     * destinations, and dayCount is replaced only when its extra is present. designer_id, the
     * customize type, designerBean and summary are overwritten even when their extras are missing.
     */
    @Override
    protected void initActivity() {
        if (ListUtils.isEmpty(requirementInfo.data)) {
            requirementInfo.data = (List<DestinationBean.DestinationItemBean>) getIntent().getSerializableExtra("selectedDestinations");
        }
        requirementInfo.designer_id = getIntent().getStringExtra("designer_id");
        requirementInfo.setItemCustomizeType(getIntent().getIntExtra("customItemType", 0));
        requirementInfo.designerBean = (DesignerHomeBean.DesignerHomeItemBean) getIntent().getSerializableExtra("designerBean");
        requirementInfo.summary = (StudioDetailBean.SummaryBean) getIntent().getSerializableExtra("studioInfo");
        String dayCountExtra = getIntent().getStringExtra("dayCount");
        if (dayCountExtra != null) {
            requirementInfo.dayCount = dayCountExtra;
        }
        // Either call may already enable the submit button when the incoming bean holds enough
        // input.
        setDestinationText();
        initTravelDate();
        // When the designer is being changed, destination and time are fixed: both fields are
        // disabled, so their click listeners never fire, and they are greyed with color x2.
        if (getIntent().getBooleanExtra("changeDesigner", false)) {
            destinationText.setEnabled(false);
            timeText.setEnabled(false);
            int colorX=ContextCompat.getColor(this, R.color.x2);
            destinationText.setTextColor(colorX);
            timeText.setTextColor(colorX);
        }

        if (PreferencesUtils.getBoolean("key_is_new_user", !UserManager.getInstance(this).isLogin())) {
            tipIcon.setVisibility(View.VISIBLE);
        }

        tipIcon.setVisibility(View.GONE);

        // One drawable instance from ViewBgUtils serves as the background of both input fields.
        Drawable commonDrawable = ViewBgUtils.getDrawable(0, 0, ContextCompat.getColor(this, R.color.b7), 1, AndroidPlatformUtil.dpToPx(4));
        ViewCompat.setBackground(destinationText, commonDrawable);
        ViewCompat.setBackground(timeText, commonDrawable);
        ViewBgUtils.setShapeBg(invalidSubmitText, 0, Color.parseColor("#d7d7d7"), AndroidPlatformUtil.dpToPx(27));
        // Underlines the whole existing label of the package-details link.
        String studyText = studyPackageText.getText().toString();
        SpannableStringUtils.setUnderlineSpan(studyPackageText, studyText, 0, studyText.length());
        // Cards are built from packageList as it stands at this moment. Packages added to the list
        // later get no card from this call.
        initPackageFlex();
        destinationText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        tipIcon.setOnClickListener(this);
        submitText.setOnClickListener(this);
        invalidSubmitText.setOnClickListener(this);
        studyPackageText.setOnClickListener(this);
    }

    /**
     * Prepares state that initActivity relies on: after this method runs, requirementInfo and
     * designerId are never null.
     */
    @Override
    protected void initData() {
        super.initData();
        setNavigationTitle("提交需求");
        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Results and errors go out through notifyLoadFinish as one of three status codes: finish,
        // empty or failure.
        ZnmCachedHttpQuery<PackageBean> query = new ZnmCachedHttpQuery<>(this, PackageBean.class,
                new BaseHttpQuery.OnQueryFinishListener<PackageBean>() {
                    @Override
                    public void onFinish(PackageBean result) {
                        // Reports MSG_LOAD_FINISH whenever the server list is non-empty, even if
                        // every entry was filtered out as invisible. An empty result reports
                        // MSG_LOAD_EMPTY and a failed request reports MSG_LOAD_FAILURE.
                        if (!ListUtils.isEmpty(result.data)) {
                            for (PackageBean.DataBean itemBean : result.data) {
                                // Invisible packages are skipped, and the remaining ones keep
                                // their server order.
                                if (!itemBean.visible) {
                                    continue;
                                }
                                packageList.add(itemBean);
                            }
                            notifyLoadFinish(MSG_LOAD_FINISH);
                        } else {
                            notifyLoadFinish(MSG_LOAD_EMPTY);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        notifyLoadFinish(MSG_LOAD_FAILURE);
                    }
                });
        requirementInfo = (DestinationBean) getIntent().getSerializableExtra("destinationInfo");
        if (requirementInfo == null) {
            requirementInfo = new DestinationBean();
        }
        designerId = getIntent().getStringExtra("designer_id");
        if (designerId == null) {
            designerId = "";
        }
        // With no designer the query ends in an empty value, as in
        // '/triporder/pricing?designer_id='.
        query.doGetQuery(ServerConfig.urlWithSuffix("/triporder/pricing?designer_id=" + designerId));
        CommitOrderPresenter.Companion.isNewUser(this, false);
        CommitOrderPresenter.Companion.requestVipInfo(this);
        // Designer details are requested only for a non-empty id, and requirementInfo is passed
        // along with it.
        if (!TextUtils.isEmpty(designerId)) {
            CommitOrderPresenter.Companion.requestDesignerInfo(this, designerId, requirementInfo);
        }
        // Home-search entry: the place search screen opens on top at once, with the level index
        // (default -1) and the bean from the destinationInfo extra.
        if (getIntent().getBooleanExtra("isHomeSearch", false)) {
            DestinationBean bean = (DestinationBean) getIntent().getSerializableExtra("destinationInfo");
            PlaceSearchActivity.enter(this, getIntent().getIntExtra("designerLevelIndex", -1), bean, true);
        }
    }

    /**
     * Enables submit when three things hold: at least one destination, either a date range with
     * dates or a day count that parses above 0, and a non-empty packageId. Example: two
     * destinations, dayCount "5" and packageId "2" pass; dayCount "0" with no dateBean fails.
     * Nothing here hides the active button again once it is shown.
     */
    private void checkSubmitTextEnable() {
        if (!ListUtils.isEmpty(requirementInfo.data)
                && ((requirementInfo.dateBean != null && !ListUtils.isEmpty(requirementInfo.dateBean.getDate()))
                || ConvertUtils.stringToInt(requirementInfo.dayCount) > 0)
                && !TextUtils.isEmpty(requirementInfo.packageId)) {
            invalidSubmitText.setVisibility(View.GONE);
            submitText.setVisibility(View.VISIBLE);
            notPayTipIcon.setVisibility(View.VISIBLE);
            // The active button is drawn by ShadowDrawable in color z1 with 27dp corners and a
            // z1_40 shadow sized by shadowSize, which is 3dp.
            int shadowSize = AndroidPlatformUtil.dpToPx(3);
            ShadowDrawable.setShadowDrawable(submitText, ContextCompat.getColor(this, R.color.z1), AndroidPlatformUtil.dpToPx(27),
                    ContextCompat.getColor(this, R.color.z1_40),
                    shadowSize, 0, shadowSize);
        }
    }

    /**
     * Joins place_name_cn of every destination with commas, so names A, B and C give "A,B,C". When
     * there are no destinations the field keeps its current text.
     */
    private void setDestinationText() {
        if (ListUtils.isEmpty(requirementInfo.data)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (DestinationBean.DestinationItemBean itemBean : requirementInfo.data) {
            builder.append(itemBean.place_name_cn);
            builder.append(",");
        }
        // Drops the comma appended after the last name.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        destinationText.setText(builder.toString());
        checkSubmitTextEnable();
    }

    /**
     * Inflates one card per package, using the disabled layout when enable is false, and sends
     * every card's clicks to packageItemClickEvent. All cards share commonDrawable as their idle
     * background. They also share one width: screen width minus 48dp, for example 1080 - 144 = 936
     * px at density 3.
     */
    private void initPackageFlex() {
        AndroidPlatformUtil.dpToPx(8);
        // These color lists switch on the selected state: white (or white_60) when the card is
        // selected, theme colors b1, b2 or z1 otherwise. Because setSelected on a card also
        // reaches its child views, selecting a card recolors them all.
        ColorStateList selectedTextColor = new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},
                new int[]{}}, new int[]{Color.WHITE, ContextCompat.getColor(this, R.color.b1)});
        ColorStateList descTextColor = new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},
                new int[]{}}, new int[]{ContextCompat.getColor(this, R.color.white_60), ContextCompat.getColor(this, R.color.b2)});
        ColorStateList dayPriceTextColor = new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},
                new int[]{}}, new int[]{Color.WHITE, ContextCompat.getColor(this, R.color.z1)});

        final Drawable commonDrawable = ViewBgUtils.getDrawable(0, ContextCompat.getColor(this, R.color.b8), AndroidPlatformUtil.dpToPx(16));
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(mScrWidth - AndroidPlatformUtil.dpToPx(48), ViewGroup.LayoutParams.WRAP_CONTENT);
        for (final PackageBean.DataBean itemInfo : packageList) {
            // Builds descList, which initPackageDescFlex iterates next.
            itemInfo.initDescList();
            final View itemView = View.inflate(this, itemInfo.enable ? R.layout.item_package_layout : R.layout.item_package_disabled_layout, null);
            TextView titleText = itemView.findViewById(R.id.title_text);
            TextView dayPriceText = itemView.findViewById(R.id.day_price_text);
            ImageView tagIcon = itemView.findViewById(R.id.tag_icon);
            ImageView selectIcon = itemView.findViewById(R.id.select_icon);
            FlexboxLayout descFlex = itemView.findViewById(R.id.desc_flex);
            final View contentLayout = itemView.findViewById(R.id.content_layout);
            titleText.setText(itemInfo.name);
            dayPriceText.setText(itemInfo.day_price);
            ViewCompat.setBackground(itemView, commonDrawable);
            initPackageDescFlex(descFlex, itemInfo, selectedTextColor, descTextColor);
            // The parsed id selects the per-type colors, tags and selected background.
            final int itemId = ConvertUtils.stringToInt(itemInfo.id);
            if (itemInfo.enable) {
                TextView signText = itemView.findViewById(R.id.price_sign_text);
                TextView daySuffixText = itemView.findViewById(R.id.price_suffix_text);
                final TextView tipText = itemView.findViewById(R.id.tip_text);
                final TextView packageDescText = itemView.findViewById(R.id.package_desc_text);

                titleText.setTextColor(selectedTextColor);
                dayPriceText.setTextColor(dayPriceTextColor);
                signText.setTextColor(dayPriceTextColor);
                daySuffixText.setTextColor(dayPriceTextColor);
                setPackageDescTextColor(packageDescText, itemId);
                // The banner reads "• <apply_scene> 更多人选择此套餐 •" and shares the idle background
                // drawable.
                packageDescText.setText("• " + itemInfo.apply_scene + " 更多人选择此套餐 •");
                ViewCompat.setBackground(packageDescText, commonDrawable);

                ViewBgUtils.setSelectorBg(mContext, selectIcon, android.R.attr.state_selected,
                        new int[]{R.drawable.gray_unselected_icon, R.drawable.package_selected_icon});
                tipText.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},
                        new int[]{}}, new int[]{ContextCompat.getColor(this, R.color.white_80), ContextCompat.getColor(this, R.color.z1)}));
                // Restores a selection carried in by the incoming bean. A preset packageId
                // highlights its card and sets selectedPackageId exactly as a click would.
                if (itemInfo.id != null && itemInfo.id.equals(requirementInfo.packageId)) {
                    packageItemClickEvent(itemView, itemInfo, commonDrawable);
                }
                // Tags appear only when no designer is involved. The awesome type gets the tip
                // text and a tag icon; the standard type gets only a tag icon.
                if (TextUtils.isEmpty(designerId)) {
                    if (itemId == Constants.PackageConstants.PACKAGE_TYPE_AWESOME) {
                        tipText.setVisibility(View.VISIBLE);
                        tagIcon.setImageResource(R.drawable.comment_best_icon);
                    } else if (itemId == Constants.PackageConstants.PACKAGE_TYPE_STANDARD) {
                        tagIcon.setImageResource(R.drawable.most_popular_icon);
                    }
                }
                // The content height is known only after layout, so it is read in a posted
                // runnable. The banner then gets at least that height.
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        packageDescText.setMinHeight(contentLayout.getHeight());
                    }
                });
            } else {
                // For a disabled card, once it is laid out, the strike line is made 5dp wider than
                // the price block, for example 200 + 15 = 215 px at density 3.
                final View priceLayout = itemView.findViewById(R.id.price_layout);
                final View priceLine = itemView.findViewById(R.id.price_line);
                priceLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) priceLine.getLayoutParams();
                        lp.width = priceLayout.getWidth() + AndroidPlatformUtil.dpToPx(5);
                        priceLine.setLayoutParams(lp);
                    }
                });
            }

            // Clicks on disabled cards also arrive here and produce a toast instead of a
            // selection.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packageItemClickEvent(itemView, itemInfo, commonDrawable);
                }
            });
            // Every card is added with the same LayoutParams instance.
            packageFlex.addView(itemView, layoutParams);
        }
    }

    /**
     * Disabled packages only show a toast, and clicking the already selected card does nothing.
     * Otherwise the previous card is unselected, its content background is reset to the shared
     * idle drawable and its banner is hidden. The new card is then marked selected, its id is
     * stored as an int and as a string along with day_price, and its type-specific background is
     * applied before the submit state is rechecked.
     */
    private void packageItemClickEvent(View itemView, PackageBean.DataBean itemInfo, Drawable bgDrawable) {
        if (!itemInfo.enable) {
            Toast.show("设计师暂不提供该套餐");
            return;
        }
        if (selectPackageView == itemView) {
            return;
        }
        final int itemId = ConvertUtils.stringToInt(itemInfo.id);
        View contentLayout = itemView.findViewById(R.id.content_layout);
        TextView descText = itemView.findViewById(R.id.package_desc_text);
        if (selectPackageView != null && selectPackageView != itemView) {
            selectPackageView.setSelected(false);
            ViewCompat.setBackground(selectPackageView.findViewById(R.id.content_layout), bgDrawable);
            TextView packageDescText = selectPackageView.findViewById(R.id.package_desc_text);
            setPackageDescTextVisible(packageDescText, false);
        }
        itemView.setSelected(true);
        selectedPackageId = itemId;
        // Stores the string form of the parsed int, the same value submitRequirement later gives
        // the presenter.
        requirementInfo.packageId = "" + selectedPackageId;
        requirementInfo.packagePrice = itemInfo.day_price;
        selectPackageView = itemView;
        setSelectedPackageBg(contentLayout, itemId);
        checkSubmitTextEnable();
        packageTipText.setVisibility(View.GONE);
        setPackageDescTextVisible(descText, true);
    }

    /**
     * Showing animates the top margin from 0 to 36dp over 250 ms, while the view becomes visible
     * at once. Hiding only sets GONE, with no animation, and leaves the last margin in place.
     */
    private void setPackageDescTextVisible(final TextView packageDescText, boolean selected) {
        if (selected) {
            ValueAnimator animator = ObjectAnimator.ofInt(0, AndroidPlatformUtil.dpToPx(36));
            animator.setDuration(250);
            // Requires the banner's parent to be a FrameLayout; otherwise this cast throws
            // ClassCastException.
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) packageDescText.getLayoutParams();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    lp.topMargin = (int) valueAnimator.getAnimatedValue();
                    packageDescText.setLayoutParams(lp);
                }
            });
            animator.start();
        }
        packageDescText.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Lays out a package's descList entries in two columns, each (screen width - 100dp) / 2 wide,
     * for example (1080 - 300) / 2 = 390 px at density 3. Enabled items get state-dependent
     * colors, and disabled ones show a strike line.
     */
    private void initPackageDescFlex(FlexboxLayout flexboxLayout, PackageBean.DataBean itemInfo, ColorStateList selectedTextColor, ColorStateList descTextColor) {
        int itemWidth = (mScrWidth - AndroidPlatformUtil.dpToPx(100)) / 2;
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (PackageBean.DescBean descInfo : itemInfo.descList) {
            View itemView = View.inflate(this, itemInfo.enable ? R.layout.item_package_desc_layout : R.layout.item_disabled_package_desc_layout, null);
            TextView titleText = itemView.findViewById(R.id.title_text);
            TextView descText = itemView.findViewById(R.id.desc_text);
            titleText.setText(descInfo.title);
            descText.setText(descInfo.desc);
            if (itemInfo.enable) {
                titleText.setTextColor(selectedTextColor);
                descText.setTextColor(descTextColor);
            } else {
                final View deleteLine = itemView.findViewById(R.id.delete_line);
                deleteLine.setVisibility(View.VISIBLE);
            }
            if (!itemInfo.enable) {
                final View contentLayout = itemView.findViewById(R.id.content_layout);
                final View deleteLine = itemView.findViewById(R.id.delete_line);
                // Stretch the strike-through line across the disabled item's content
                deleteLine.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) deleteLine.getLayoutParams();
                        // The line extends 4dp past the measured content width, for example 300 px
                        // becomes 312 px at density 3.
                        lp.width = contentLayout.getWidth() + AndroidPlatformUtil.dpToPx(4);
                        deleteLine.setLayoutParams(lp);
                    }
                });
            }
            // All description items share the one LayoutParams created above.
            flexboxLayout.addView(itemView, lp);
        }
    }

    /**
     * Applies one fixed color to a card's title, price, sign and suffix text: b1 when selected is
     * true, white when false. The card must contain all four views.
     */
    private void setPackageTextColor(View selectedView, boolean selected) {
        int selectedTextColor = Color.WHITE;
        if (selected) {
            selectedTextColor = ContextCompat.getColor(this, R.color.b1);
        }
        TextView titleText = selectedView.findViewById(R.id.title_text);
        TextView dayPriceText = selectedView.findViewById(R.id.day_price_text);
        TextView signText = selectedView.findViewById(R.id.price_sign_text);
        TextView daySuffixText = selectedView.findViewById(R.id.price_suffix_text);
        titleText.setTextColor(selectedTextColor);
        dayPriceText.setTextColor(selectedTextColor);
        signText.setTextColor(selectedTextColor);
        daySuffixText.setTextColor(selectedTextColor);
    }

    /**
     * Picks the selected-card background by package type. Find and base share one two-color
     * left-to-right gradient, while standard and awesome each have their own. Any other id keeps
     * the plain b8 drawable, and all variants use 16dp corners.
     */
    private void setSelectedPackageBg(View view, int itemId) {
        int radius = AndroidPlatformUtil.dpToPx(16);
        Drawable result = ViewBgUtils.getDrawable(0, ContextCompat.getColor(this, R.color.b8), radius);
        switch (itemId) {
            case Constants.PackageConstants.PACKAGE_TYPE_FIND:
            case Constants.PackageConstants.PACKAGE_TYPE_BASE:
                result = ViewBgUtils.getDrawable(0, GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#70e097"), Color.parseColor("#33cc99")}, radius);
                break;
            case Constants.PackageConstants.PACKAGE_TYPE_STANDARD:
                result = ViewBgUtils.getDrawable(0, GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#70e0ca"), ContextCompat.getColor(this, R.color.z1)}, radius);
                break;
            case Constants.PackageConstants.PACKAGE_TYPE_AWESOME:
                result = ViewBgUtils.getDrawable(0, GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#f5d431"), ContextCompat.getColor(this, R.color.t1)}, radius);
                break;
        }
        ViewCompat.setBackground(view, result);
    }

    /**
     * Sets the banner color by package type. An unknown id leaves textColor at 0, which draws
     * fully transparent text.
     */
    private void setPackageDescTextColor(TextView textView, int itemId) {
        int textColor = 0;
        switch (itemId) {
            case Constants.PackageConstants.PACKAGE_TYPE_FIND:
            case Constants.PackageConstants.PACKAGE_TYPE_BASE:
                textColor = Color.parseColor("#33cc99");
                break;
            case Constants.PackageConstants.PACKAGE_TYPE_STANDARD:
                textColor = ContextCompat.getColor(this, R.color.z1);
                break;
            case Constants.PackageConstants.PACKAGE_TYPE_AWESOME:
                textColor = ContextCompat.getColor(this, R.color.t1);
                break;
        }

        textView.setTextColor(textColor);
    }

    /**
     * Clicks on destination and time open child screens with the current requirement. Their
     * results come back through the onEvent handlers below.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.destination_text:
                // requirementInfo.data may be any List, so it is copied into an ArrayList for the
                // chooser.
                ArrayList<DestinationBean.DestinationItemBean> itemBeans = new ArrayList<>();
                if (!ListUtils.isEmpty(requirementInfo.data)) {
                    itemBeans.addAll(requirementInfo.data);
                }
                ChooseDestinationActivity.enter(this, true, itemBeans, requirementInfo.designer_id);
                break;
            case R.id.tip_icon:
                RuleDetailActivity.Companion.enter(mContext, "活动规则", PreferencesUtils.getString("key_first_order_free_rule"));
                break;
            case R.id.study_package_text:
                WebViewActivity.enter(this, "套餐详情", ServerConfig.getPackageUrl());
                break;
            case R.id.submit_text:
            case R.id.invalid_submit_text:
                submitRequirement();
                break;
            case R.id.time_text:
                CalendarActivity.enter(this, requirementInfo, true);
                break;
        }
    }

    /**
     * Checks destination, time and package in that order. Every failing check shows its tip, but
     * only the first message is shown as a toast. Example: with no destination and no package,
     * both tips appear, the view scrolls to the top and the toast says 请选择目的地. With nothing
     * missing, CommitOrderPresenter starts with the package id as a string.
     */
    private void submitRequirement() {
        String errorMessage = null;
        // Destination is judged by the displayed text, which setDestinationText fills from
        // requirementInfo.data.
        if (TextUtils.isEmpty(destinationText.getText().toString())) {
            errorMessage = "请选择目的地";
            destinationTipText.setVisibility(View.VISIBLE);
        }
        if (dateIsEmpty) {
            errorMessage = errorMessage == null ? "请选择出行时间" : errorMessage;
            timeTipText.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(requirementInfo.packageId) || selectedPackageId == -1) {
            errorMessage = errorMessage == null ? "请选择套餐" : errorMessage;
            packageTipText.setVisibility(View.VISIBLE);
        }

        if (errorMessage != null) {
            scrollView.smoothScrollTo(0, 0);
            Toast.show(errorMessage);
            return;
        }
        new CommitOrderPresenter(this, "" + selectedPackageId, requirementInfo).startCommitOrder();
    }

    /**
     * Opens the screen with chosen destinations and a designer id. The overloads below differ only
     * in which extras they set.
     */
    public static void enter(Context context, boolean fromAdvisory, ArrayList<DestinationBean.DestinationItemBean> destinationItemBeans, String designerId) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("fromAdvisory", fromAdvisory);
        intent.putExtra("selectedDestinations", destinationItemBeans);
        intent.putExtra("designer_id", designerId);
        context.startActivity(intent);
    }

    /**
     * Only the pager index is stored, under fromPager.
     */
    public static void enter(Context context, int pagerIndex, boolean isSearch) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("fromPager", pagerIndex);
        context.startActivity(intent);
    }

    /**
     * designer_id feeds the pricing query and, when non-empty, the designer request.
     */
    public static void enter(Context context, String designerId, String studioId) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("designer_id", designerId);
        intent.putExtra("studio_id", studioId);
        context.startActivity(intent);
    }

    public static void enter(Context context, StudioDetailBean.SummaryBean summaryBean) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("studioInfo", summaryBean);
        context.startActivity(intent);
    }

    public static void enter(Context context, DesignerHomeBean.DesignerHomeItemBean itemBean, StudioDetailBean.SummaryBean summary, String designerId) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("designerBean", itemBean);
        intent.putExtra("studioInfo", summary);
        intent.putExtra("designer_id", designerId);
        context.startActivity(intent);
    }

    public static void enter(Context context, String designerId, ArrayList<DestinationBean.DestinationItemBean> destinationItemBeans) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("designer_id", designerId);
        intent.putExtra("selectedDestinations", destinationItemBeans);
        context.startActivity(intent);
    }

    public static void enter(Context context, ArrayList<DestinationBean.DestinationItemBean> destinationItemBeans) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("selectedDestinations", destinationItemBeans);
        context.startActivity(intent);
    }

    /**
     * Passes a prepared requirement bean, which initData adopts as requirementInfo.
     */
    public static void enter(Context context, DestinationBean destinationInfo) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("destinationInfo", destinationInfo);
        context.startActivity(intent);
    }

    /**
     * changeDesigner true locks the destination and time fields in initActivity.
     */
    public static void enter(Context context, DestinationBean destinationInfo, boolean changeDesigner) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("destinationInfo", destinationInfo);
        intent.putExtra("changeDesigner", changeDesigner);
        context.startActivity(intent);
    }

    /**
     * hasDestinationPager is stored as isHomeSearch; when it is true, initData opens the place
     * search screen immediately.
     */
    public static void enter(Context context, int designerLevelIndex, DestinationBean destinationInfo, boolean hasDestinationPager) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("designerLevelIndex", designerLevelIndex);
        intent.putExtra("destinationInfo", destinationInfo);
        intent.putExtra("isHomeSearch", hasDestinationPager);
        context.startActivity(intent);
    }

    /**
     * customItemType reaches requirementInfo through setItemCustomizeType and defaults to 0 when
     * absent.
     */
    public static void enter(Context context, int customItemType) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("customItemType", customItemType);
        context.startActivity(intent);
    }

    /**
     * The string dayCount replaces the bean's value, so the time field shows "共N天  暂未确定出行时间" until
     * dates are picked.
     */
    public static void enter(Context context, ArrayList<DestinationBean.DestinationItemBean> selectedCityBeans, String dayCount, String designerId) {
        Intent intent = new Intent(context, SubmitRequirementActivity.class);
        intent.putExtra("selectedDestinations", selectedCityBeans);
        intent.putExtra("dayCount", dayCount);
        intent.putExtra("designer_id", designerId);
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread because it updates views. If the new list is empty,
     * setDestinationText returns early and the field keeps its previous text, though the warning
     * is still cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.ChooseDestinationEvent event) {
        requirementInfo.data = event.destinationList;
        setDestinationText();
        destinationTipText.setVisibility(View.GONE);
    }

    /**
     * Copies both dayCount and dateBean from the calendar's bean, so each pick replaces the
     * previous one. When both are present, initTravelDate prefers the date range.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.ChooseDateEvent event) {
        requirementInfo.dayCount = event.destinationInfo.dayCount;
        requirementInfo.dateBean = event.destinationInfo.dateBean;
        initTravelDate();
        timeTipText.setVisibility(View.GONE);
    }

    /**
     * With a date range the text reads "共<days>天  <first to last date as yyyy.MM.dd>". With only
     * dayCount "5" it reads "共5天  暂未确定出行时间". With neither, the field and dateIsEmpty stay
     * unchanged.
     */
    private void initTravelDate() {
        StringBuilder builder = new StringBuilder();
        if (requirementInfo.dateBean != null && !ListUtils.isEmpty(requirementInfo.dateBean.getDate())) {
            List<Date> dateList = requirementInfo.dateBean.getDate();
            builder.append("共");
            builder.append(requirementInfo.dateBean.getDaysBetween());
            builder.append("天");
            builder.append("  ");
            // The range runs from the first to the last element of the date list.
            builder.append(DateTimeUtils.getBetweenDate(dateList.get(0), dateList.get(dateList.size() - 1), "yyyy.MM.dd"));
        } else if (!TextUtils.isEmpty(requirementInfo.dayCount)) {
            builder.append("共");
            builder.append(requirementInfo.dayCount);
            builder.append("天");
            builder.append("  暂未确定出行时间");
        }
        if (builder.length() > 0) {
            dateIsEmpty = false;
            timeText.setText(builder.toString());
            checkSubmitTextEnable();
        }
    }

    /**
     * Unregisters before super.onDestroy, so no event reaches the handlers once teardown has
     * begun.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
