/*
 * Builds the home tab: loadData fetches the home data through a cached GET and keeps the payload
 * in homeInfo, and initFragment turns that payload into the screen. initFragment reads homeInfo
 * without a null check, so it must only run after a successful load has stored it. It fills
 * contentLayout with up to five sections in a fixed order: editor picks, footer banner, designers,
 * routes and user reviews; a list with no entries leaves its section out. A scroll listener slides
 * the host activity's toolbar and the parent fragment's tabs, and mHandler drives a two-image
 * slogan carousel that initSlogan and onDestroy stop. EventBus is registered in initFragment and
 * unregistered in onDestroy, and its events refresh the free-customize entry and the advisory
 * orders.
 */
package com.jalrarex.brinenex.moudles.custom.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.advisory.activity.AdvisoryListActivity;
import com.jalrarex.brinenex.moudles.advisory.presenter.AdvisoryPresenter;
import com.jalrarex.brinenex.moudles.custom.activity.BestScheduleListActivity;
import com.jalrarex.brinenex.moudles.custom.activity.ExcellentDesignerListActivity;
import com.jalrarex.brinenex.moudles.custom.activity.HomeCommentListActivity;
import com.jalrarex.brinenex.moudles.custom.activity.RecommendListActivity;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.custom.dialog.HomeAdDialog;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.HomeDataBean;
import com.jalrarex.brinenex.moudles.custom.model.TargetUserInfo;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmCachedHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.ACache;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.UserManager;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.custom.view.AutoViewPager;
import com.jalrarex.brinenex.moudles.custom.view.CommentView;
import com.jalrarex.brinenex.moudles.custom.view.HomeRecommendAdapter;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.brinenex.moudles.custom.view.ShadowDrawable;
import com.jalrarex.brinenex.moudles.custom.view.StarRatingBar;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.home.fragment.InspirationFragment;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.SpannableStringUtils;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页Fragment
 */

public class HomeFragment extends BaseProgressFragment implements View.OnClickListener {
    /**
     * Bundle key that newInstance writes and initFragment reads to choose between the normal and
     * recommend layouts.
     */
    private static final String PARAMS_KEY_STYLE = "fragmentStyle";
    private View detailText;
    private View customizeText;
    private View advisoryText;
    private NetworkImageView freeCustomizeIcon;
    private View homeLogoIcon;
    private View sloganImageLayout;
    private View sloganDescText;
    private NetworkImageView sloganImage;
    private NetworkImageView sloganImage2;
    private View textBgView;
    private View customContainerLayout;
    private TextView orderText;
    private AutoViewPager headerActivityPager;
    private AutoViewPager activityPager;
    private LinearLayout contentLayout;
    private SwipeRefreshLayout refreshLayout;
    private View headerLayout;
    private NestedScrollView nestedScrollView;
    /**
     * Integer.MIN_VALUE marks that no scroll baseline has been taken yet; the first onScrollChange
     * replaces it with the current scroll position, and no shown code resets it.
     */
    private int baseScrollY = Integer.MIN_VALUE;

    /**
     * Toolbar offset, as a positive number of pixels, captured together with the scroll baseline;
     * later translations are computed relative to it.
     */
    private float translationy = 0;
    /**
     * Scroll position from the previous callback, compared with the new one to decide whether to
     * show or hide the activity's add icon.
     */
    private int lastY = 0;

    /**
     * Payload of the last successful loadData; it stays null until a load returns code 1 with
     * data, and every add*Layout method and the slogan carousel read it.
     */
    private HomeDataBean.HomeDataItemBean homeInfo;
    /**
     * Only assigned when there are recommended articles, which is why onResume, onPause and the
     * touch listener check it for null before touching autoplay.
     */
    private AutoViewPager recommendPager;
    private AdvisoryPresenter presenter;
    private View containerLayout;
    /**
     * Set to 12dp in initFragment; the designer pager uses -pagerGap, the route pager -3 *
     * pagerGap and the review pager +pagerGap as page margins.
     */
    private int pagerGap;
    private float scrollY;
    private Drawable maskDrawable;
    private int maskColor;
    private int recommendHeight;
    private View spaceView;
    private int fragmentStyle;
    /**
     * Height-to-width ratio applied to card images, e.g. a 300px wide image gets (int) (300 * 4/3)
     * = 400px height.
     */
    private final float H_W = 4 / 3f;
    private float minScale = 0.6f;
    private int appLayoutStatus;
    private boolean isFling = false;
    private boolean hasFreeLayout ;
    
    private int iconWidth =  AndroidPlatformUtil.dpToPx(136);
    private int iconHeight =  AndroidPlatformUtil.dpToPx(42);
    private int scrollDistance = AndroidPlatformUtil.dpToPx(34);
    private AppBarLayout appBarLayout;
    private boolean isExpand;
    private boolean isTargetUser =false;
    /**
     * Keeps the free-customize dialog to one showing per fragment instance, even though isNewUser
     * can run again on every LoginEvent.
     */
    private boolean shownCustomizeDialog =false;

    /**
     * Velocity limits passed to the pagers: 10000 for editor picks and reviews, 5000 for designers
     * and routes.
     */
    private final int VELOCITY_LIMIT_10000 = 10000;
    private final int VELOCITY_LIMIT_5000 = 5000;
    private final int APP_LAYOUT_STATUS_COLLAPSE = 0;
    private final int APP_LAYOUT_STATUS_CHANGING = 1;
    private final int APP_LAYOUT_STATUS_EXPAND = 2;
    /**
     * Label for the order link; initFragment underlines characters 0 to 5 of it.
     */
    private final String ZNM_ORDER_TEXT = "悦途游订单";
    /**
     * Values stored under PARAMS_KEY_STYLE; only the recommend style changes the layout, by adding
     * 24dp top padding to customContainerLayout.
     */
    private final int FRAGMENT_STYLE_NORMAL = 0;
    private final int FRAGMENT_STYLE_RECOMMEND = 1;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_new_home_layout;
    }

    @Override
    protected void getViews() {
        detailText = mContentView.findViewById(R.id.detail_text);
        customizeText = mContentView.findViewById(R.id.customize_text);
        advisoryText = mContentView.findViewById(R.id.advisory_text);
        freeCustomizeIcon = mContentView.findViewById(R.id.free_customize_icon);
        homeLogoIcon = mContentView.findViewById(R.id.home_logo_icon);
        sloganImageLayout = mContentView.findViewById(R.id.slogan_image_layout);
        sloganDescText = mContentView.findViewById(R.id.slogan_desc_text);
        sloganImage = mContentView.findViewById(R.id.slogan_image);
        sloganImage2 = mContentView.findViewById(R.id.slogan_image2);
        textBgView = mContentView.findViewById(R.id.text_bg_view);
        customContainerLayout = mContentView.findViewById(R.id.custom_container_layout);
        orderText = mContentView.findViewById(R.id.order_text);
        headerActivityPager = mContentView.findViewById(R.id.header_activity_pager);
        // Created in code rather than found in the layout; addBannerLayout adds it to
        // contentLayout with its own layout params.
        activityPager = new AutoViewPager(mContext);
        contentLayout = mContentView.findViewById(R.id.content_layout);
        refreshLayout = mContentView.findViewById(R.id.refresh_layout);
        nestedScrollView = mContentView.findViewById(R.id.nested_scroll_view);
        // Stretches the scroll view's child to at least the viewport height, so a short page still
        // fills the screen.
        nestedScrollView.setFillViewport(true);
    }

    /**
     * Puts the style in the fragment arguments, which Android keeps when it recreates the
     * fragment, instead of in a constructor parameter.
     */
    public static Fragment newInstance(int fragmentStyle) {
        Fragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAMS_KEY_STYLE, fragmentStyle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initFragment() {
        // Starts the asynchronous target-user check for logged-in users; its result arrives later
        // and may overwrite isTargetUser set below.
        isNewUser();
        // EventBus rejects registering the same subscriber twice, so the check keeps a second
        // initFragment run from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new AdvisoryPresenter(mContext);
        presenter.requestAdvisoryData(null);
        // Cached target-user flag; when it has never been saved, the default is "not logged in",
        // so a guest counts as a target user.
        isTargetUser = PreferencesUtils.getBoolean("key_is_new_user",!UserManager.getInstance(mContext.getApplicationContext()).isLogin());
        Log.i("out", "isTargetUser=="+ isTargetUser);
        if (isTargetUser){
            freeCustomizeIcon.setVisibility(View.VISIBLE);
        }
        freeCustomizeIcon.setVisibility(View.GONE);
        // The bubble image URL comes from preferences rather than from homeInfo.
        freeCustomizeIcon.displayImage(PreferencesUtils.getString("key_free_customize_bubble_icon"));
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to the normal style.
            fragmentStyle = bundle.getInt(PARAMS_KEY_STYLE, FRAGMENT_STYLE_NORMAL);
        }
        pagerGap = AndroidPlatformUtil.dpToPx(12);
        maskColor = mContext.getResources().getColor(R.color.x3);
        ViewBgUtils.setShapeBg(customizeText, Color.TRANSPARENT, Color.WHITE, AndroidPlatformUtil.dpToPx(8));
        // Underlines the first five characters of the order label in orderText.
        SpannableStringUtils.setUnderlineSpan(orderText, ZNM_ORDER_TEXT, 0, 5);

        if (fragmentStyle == FRAGMENT_STYLE_RECOMMEND) {
            customContainerLayout.setPadding(customContainerLayout.getPaddingLeft(), AndroidPlatformUtil.dpToPx(24), customContainerLayout.getPaddingRight(), customContainerLayout.getPaddingBottom());
        }

        ViewBgUtils.setShapeBg(textBgView, Color.TRANSPARENT, GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#5dec93"), Color.parseColor("#5fecc8")}, AndroidPlatformUtil.dpToPx(50));
        ViewBgUtils.setShapeBg(advisoryText, Color.TRANSPARENT, Color.TRANSPARENT, Color.WHITE, AndroidPlatformUtil.dpToPx(2), AndroidPlatformUtil.dpToPx(16));
        // Drops the sections of an earlier build so a refresh does not stack a second copy; the
        // calls below add sections top to bottom in this order.
        contentLayout.removeAllViews();
        addRecommendLayout();
        // footer_ads may be null; passing null makes addBannerLayout return without adding the
        // banner.
        addBannerLayout(activityPager, homeInfo.footer_ads != null ? homeInfo.footer_ads.all : null);
        addDesignerLayout();
        addScheduleLayout();
        addCommentLayout();

        // Whichever branch runs, initSlogan first stops running animations and pending carousel
        // steps, so a rebuild never runs two carousel chains at once.
        if (!ListUtils.isEmpty(homeInfo.carousel_text)) {
            ((View) sloganImage.getParent()).setVisibility(View.VISIBLE);
            initSlogan();
            setSloganImage(sloganImage, sloganImage2, 0);
        } else {
            initSlogan();
            ((View) sloganImage.getParent()).setVisibility(View.INVISIBLE);
        }
        orderText.setOnClickListener(this);
        homeLogoIcon.setOnClickListener(this);
        sloganImageLayout.setOnClickListener(this);
        sloganDescText.setOnClickListener(this);
        detailText.setOnClickListener(this);
        customizeText.setOnClickListener(this);
        advisoryText.setOnClickListener(this);
        freeCustomizeIcon.setOnClickListener(this);

        // Pauses editor-pick autoplay while a finger is down and restarts it on lift; returning
        // false lets the scroll view still handle the touch.
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (recommendPager != null){
                    try {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                recommendPager.pauseAutoPlay();
                                break;
                            case MotionEvent.ACTION_UP:
                                recommendPager.startAutoPlay();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }
                return false;
            }
        });

        // The first callback only records the baseline; later callbacks compute translation =
        // clamp(start offset + (scrollY - baseline), 0, toolbar height) and apply it negated. With
        // toolbar height 150, start offset 0 and baseline 400: scrollY 480 gives -80, 700 gives
        // -150 (clamped), 350 gives 0 (clamped).
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                try {
                    // Looked up on each callback because the toolbar belongs to the activity, not
                    // to this fragment's view.
                    View toolbarContainer = getActivity().findViewById(R.id.home_bar_group);
                    if (baseScrollY == Integer.MIN_VALUE) {
                        baseScrollY = scrollY;
                        lastY = scrollY;
                        translationy = -ViewHelper.getTranslationY(toolbarContainer);
                        Logger.w("translationy >", "translationy:" + translationy);
                    } else {
                        // Scrolling back toward the top shows the activity's add icon; any other
                        // movement, including no change, hides it.
                        if (scrollY < lastY) {
                            ((HomeActivity) getActivity()).animShowAddIcon();
                        } else
                            ((HomeActivity) getActivity()).animHideAddIcon();
                        lastY = scrollY;
                        int dis = scrollY - baseScrollY;
                        int toolbarHeight = toolbarContainer.getHeight();
                        float max = 0;
                        float mayBeTranY = (translationy + dis) > toolbarHeight ? toolbarHeight : (translationy + dis);
                        max = mayBeTranY < 0 ? 0 : mayBeTranY;
                        setTransaltion(-max);
                    }
                } catch (Exception e) {
                    // Covers a detached fragment, where getActivity() is null, and a host that is
                    // not HomeActivity; the scroll event is then ignored.
                    e.printStackTrace();
                }
            }
        });
        // Pull-to-refresh reloads the home data; loadData's callbacks stop the spinner on success,
        // empty result and error.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    /**
     * Guests return at once and keep the cached flag. For a logged-in user the server reply
     * decides: the user counts as a target only when both is_active and is_target_user are true.
     * The result is saved under the key initFragment reads, broadcast as TargetUserEvent, and
     * followed by an attempt to show the free-customize dialog.
     */
    public void isNewUser(){
        if (!UserManager.getInstance(mContext.getApplicationContext()).isLogin())
            return;
        new ZnmHttpQuery<>(mContext, TargetUserInfo.class, new BaseHttpQuery.OnQueryFinishListener<TargetUserInfo>() {
            @Override
            public void onFinish(TargetUserInfo bean) {
                // A reply without data leaves both the field and the stored flag unchanged.
                if (bean.data == null)
                    return;
                isTargetUser = bean.data.is_active && bean.data.is_target_user;
                Log.i("out","保存数据="+ isTargetUser);
                PreferencesUtils.putBoolean("key_is_new_user", isTargetUser);
                EventBus.getDefault().post(new EventBusModel.TargetUserEvent(isTargetUser));

                if (isTargetUser){
                    freeCustomizeIcon.setVisibility(View.VISIBLE);
                }else {
                    freeCustomizeIcon.setVisibility(View.GONE);
                }
                freeCustomizeIcon.setVisibility(View.GONE);
                showFreeCustomizeDialog();
            }

            @Override
            public void onError(int statusCode, String errorMsg) {

            }
        }).doGetQuery(ServerConfig.urlWithSuffix(String.format("activity/getUserData?activity_key=order_first_day_free", UserManager.getInstance(mContext.getApplicationContext()).getUserId())));
    }

    /**
     * Shows the free-customize ad only when every condition holds: the activity is alive, the user
     * is a target user, the dialog has not been shown yet, a picture URL is stored and the cached
     * "rewardIcon" file exists on disk; any failed check returns silently.
     */
    private void showFreeCustomizeDialog() {
        if (mContext == null || mContext.isFinishing()) {
            return;
        }

        if (isTargetUser && !shownCustomizeDialog) {
            String picUrl = PreferencesUtils.getString("key_new_user_free_customize");
            if (TextUtils.isEmpty(picUrl)) {
                return;
            }
            File alarmFile = ACache.get(mContext.getApplication()).file("rewardIcon");
            if (alarmFile == null || !alarmFile.exists()) {
                return;
            }
            // The OK button opens the free-customize page and closes the dialog.
            final HomeAdDialog dialog = new HomeAdDialog(mContext, null);
            dialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity.enterFreeCustomize(mContext);
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getAdView().displayImage(Uri.parse("file://" + alarmFile.getAbsolutePath()));
            // Set only after a successful show, so an early return above leaves a later call free
            // to try again.
            shownCustomizeDialog = true;
        }
    }

    /**
     * Stops the carousel: clears both views' animations, hides them, and removes every pending
     * runnable and message on mHandler, which ends the setSloganImage chain.
     */
    private void initSlogan() {
        sloganImage.clearAnimation();
        sloganImage2.clearAnimation();
        sloganImage.setVisibility(View.INVISIBLE);
        sloganImage2.setVisibility(View.INVISIBLE);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Two image views take turns: iv1 shows entry i while sliding in from 24dp below and fading in
     * over 500ms; 3000ms later it slides up and fades out, and the call repeats with the views
     * swapped and the next index. With three entries the indices run 0, 1, 2, 0, ... Each step
     * posts one runnable to mHandler, so the chain runs until initSlogan or onDestroy clears it.
     * carousel_text must not be empty.
     */
    private void setSloganImage(final NetworkImageView iv1, final NetworkImageView iv2, final int i) {
        final int dis = AndroidPlatformUtil.dpToPx(24);
        iv1.displayImage(homeInfo.carousel_text.get(i));
        final AnimationSet set1 = new AnimationSet(true);
        set1.setDuration(500);
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0,0,dis,0);
        translateAnimation1.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
        set1.addAnimation(translateAnimation1);
        set1.addAnimation(alphaAnimation);
        iv1.startAnimation(set1);
        iv1.setVisibility(View.VISIBLE);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears the entry animation before the exit animation starts from the resting
                // position.
                iv1.clearAnimation();
                final AnimationSet set1 = new AnimationSet(true);
                set1.setDuration(500);
                TranslateAnimation translateAnimation1 = new TranslateAnimation(0,0,0,-dis);
                translateAnimation1.setInterpolator(new DecelerateInterpolator());
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
                set1.addAnimation(translateAnimation1);
                set1.addAnimation(alphaAnimation);
                iv1.startAnimation(set1);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden only after the fade-out ends, so the outgoing image stays visible
                        // while it animates away.
                        iv1.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Wraps to 0 after the last entry: with size 3, i = 2 gives 0.
                setSloganImage(iv2, iv1, i + 1 == homeInfo.carousel_text.size() ? 0 : i + 1);
            }
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.recommendPager != null){
            this.recommendPager.startAutoPlay();
        }
    }

    @Override
    public void onPause() {
        // Pausing autoplay here keeps the pager from switching pages while the fragment is not
        // visible.
        super.onPause();
        if(this.recommendPager != null){
            this.recommendPager.pauseAutoPlay();
        }
        // Leaving the tab sends the click statistics its cards collected.
        if (!ListUtils.isEmpty(HomeRecommendAdapter.eventInfo.click))
            HomeRecommendAdapter.commitEvent(mContext);
    }

    private void addAdvisoryLayout() {
        View view = View.inflate(mContext, R.layout.view_home_advisory_layout, contentLayout);
        View itemView = view.findViewById(R.id.advisory_text);
        ViewBgUtils.setShapeBg(itemView, Color.TRANSPARENT, ContextCompat.getColor(mContext, R.color.z1), AndroidPlatformUtil.dpToPx(8));

        itemView.setOnClickListener(this);
    }

    /**
     * Adds the editor-picks section only when recommended_articles has entries. Item height is
     * (screen width - 48dp) * 4/3 + 96dp; on a 1080px screen at density 3 that is (1080 - 144) *
     * 4/3 + 288 = 1536px.
     */
    private void addRecommendLayout() {
        if (ListUtils.isEmpty(homeInfo.recommended_articles)) {
            return;
        }
        View layout = View.inflate(mContext, R.layout.item_home_layout, null);
        TextView tvTitle = layout.findViewById(R.id.title_text);
        TextView tvView = layout.findViewById(R.id.view_text);
        // Kept in the field so onResume, onPause and the touch listener can control its autoplay.
        recommendPager = layout.findViewById(R.id.content_pager);
        
        tvTitle.setText("编辑精选");
        int padding = AndroidPlatformUtil.dpToPx(48);
        final int itemHeight = (int) ((mScrWidth - padding) * H_W) + padding * 2;

        // The pager is set to autoplay and restart its loop, switching every 20000ms, with
        // neighbours at 0.5 alpha and 0.9 scale; the negative margin and padding values are passed
        // through to AutoViewPager as they are.
        recommendPager.setVelocityLimit(VELOCITY_LIMIT_10000);
        recommendPager.setPageMargin(-AndroidPlatformUtil.dpToPx(80));
        recommendPager.setPagerWidth(mScrWidth);
        recommendPager.setPagerPadding(-padding / 2);
        recommendPager.setAutoPlay(true);
        recommendPager.setRestartLoop(true);
        recommendPager.setAutoSwitchTime(20000);
        recommendPager.setItemAlpha(0.5f);
        recommendPager.setItemScale(0.9f);
        recommendPager.setUseAnimation(true);
        // Releasing the pull at the pager's end opens the full list, the same target as the title
        // and view text.
        recommendPager.setOnReleaseCompleteListener(new PullToRefreshViewPager.OnReleaseCompleteListener() {
            @Override
            public void onReleaseComplete() {
                startActivity(new Intent(mContext, RecommendListActivity.class));
            }
        });
        // Builds each page on demand with HomeRecommendAdapter.bindView. params is the parent's
        // own LayoutParams object, so setting its height changes the parent as well, and the card
        // is added with it.
        recommendPager.setOnItemViewListener(new AutoViewPager.OnItemViewListener() {
            @Override
            public View getView(ViewGroup parent, int position) {
                View itemView = HomeRecommendAdapter.bindView(mContext, homeInfo.recommended_articles.get(position));
                ViewGroup.LayoutParams params = parent.getLayoutParams();
                params.height = itemHeight;
                parent.addView(itemView, params);
                return itemView;
            }
        });
        // The adapter only gets a count; pages are created through the listener above.
        recommendPager.setAdapter(homeInfo.recommended_articles.size());
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RecommendListActivity.class));
            }
        });
        tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RecommendListActivity.class));
            }
        });

        contentLayout.addView(layout);
    }

    /**
     * Adds the footer banner when adList has entries. Height is (screen width - 48dp) / 4 + 20dp,
     * e.g. (1080 - 144) / 4 + 60 = 294px at density 3. The -24dp top margin pulls the banner up
     * into the section above it.
     */
    private void addBannerLayout(AutoViewPager pager, List<HomeDataBean.UserBean> adList) {
        if (ListUtils.isEmpty(adList)) {
            return;
        }
        final int rectWidth = (mScrWidth - AndroidPlatformUtil.dpToPx(48)) / 4;
        final int rectHeight = rectWidth + AndroidPlatformUtil.dpToPx(20);

        int offset = AndroidPlatformUtil.dpToPx(14);
        pager.setPagerPadding(offset, offset);
        pager.setIndicatorLayoutMargin(AndroidPlatformUtil.dpToPx(24));
        pager.setIndicatorGap(AndroidPlatformUtil.dpToPx(5));
        pager.setIndicatorIconSize(AndroidPlatformUtil.dpToPx(6));
        // Indicators are 6dp icons spaced 5dp apart, placed 24dp from the edge; setActivityData
        // decides whether they are shown.
        pager.setmIndicatorNormalIcon(R.drawable.indicator_unselected_6dp);
        pager.setmIndicatorSelectedIcon(R.drawable.indicator_selected_fff_6dp);

        setActivityData(pager, adList, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, rectHeight);
        params.topMargin = -AndroidPlatformUtil.dpToPx(24);
        params.bottomMargin = AndroidPlatformUtil.dpToPx(24);
        contentLayout.addView(pager, params);
    }

    /**
     * Adds the designer section when recommended_designers has entries: the first designer fills
     * the large header card and the rest go into a pager. The header photo gets (screen width -
     * 72dp) / 2 plus 48dp each way; at density 3 on 1080px that is 432 + 144 = 576 wide by 576 +
     * 144 = 720 tall.
     */
    private void addDesignerLayout() {
        if (ListUtils.isEmpty(homeInfo.recommended_designers)) {
            return;
        }
        View layout = View.inflate(mContext, R.layout.item_home_layout, null);
        TextView tvTitle = layout.findViewById(R.id.title_text);
        TextView tvView = layout.findViewById(R.id.view_text);
        View firstLayout = layout.findViewById(R.id.designer_layout);
        TextView tvName = layout.findViewById(R.id.designer_name_text);
        TextView tvDesignerLevel = layout.findViewById(R.id.designer_level_text);
        TextView tvContent = layout.findViewById(R.id.designer_desc_text);
        TextView tvRatingValue = layout.findViewById(R.id.comment_rating_value_text);
        NetworkImageView ivHeadPhoto = layout.findViewById(R.id.designer_icon);
        NetworkImageView ivDesignerLevel = layout.findViewById(R.id.designer_level_icon);
        StarRatingBar ratingBar = layout.findViewById(R.id.designer_comment_rating);

        AutoViewPager pager = layout.findViewById(R.id.content_pager);

        int largeWidth = (mScrWidth - AndroidPlatformUtil.dpToPx(72)) / 2;
        int largeHeight = (int) (largeWidth * H_W);
        ivHeadPhoto.setLayoutParams(new LinearLayout.LayoutParams(largeWidth + AndroidPlatformUtil.dpToPx(48), largeHeight + AndroidPlatformUtil.dpToPx(48)));

        tvTitle.setText("优秀设计师推荐");
        firstLayout.setVisibility(View.VISIBLE);
        layout.setPadding(0,0,0,AndroidPlatformUtil.dpToPx(48));

        tvView.setPadding(tvView.getPaddingLeft(), tvView.getPaddingTop(), tvView.getPaddingRight(), AndroidPlatformUtil.dpToPx(20));
        // Read before remove(0) below; the header card and its click handler keep this reference.
        final HomeDataBean.RecommendedDesignersBean designerInfo = homeInfo.recommended_designers.get(0);

        final int znmDesignerLevelColor = mContext.getResources().getColor(R.color.z1);
        final int brandDesignerLevelColor = mContext.getResources().getColor(R.color.b6);
        ivHeadPhoto.displayImage(designerInfo.image, largeWidth, largeHeight, true);
        tvName.setText(designerInfo.name);
        // Designers for which isZnmDesigner() is true show their own level icon, name and color;
        // all others show the gray icon and a fixed brand-designer label.
        if (designerInfo.isZnmDesigner()) {
            ivDesignerLevel.displayImage(designerInfo.level_icon);
            tvDesignerLevel.setText(designerInfo.level_name);
            tvDesignerLevel.setTextColor(znmDesignerLevelColor);
        } else {
            ivDesignerLevel.displayImage(R.drawable.designer_level_gray_icon);
            tvDesignerLevel.setText("品牌设计师");
            tvDesignerLevel.setTextColor(brandDesignerLevelColor);
        }

        if (!TextUtils.isEmpty(designerInfo.desc)) {
            tvContent.setText(designerInfo.desc);
        } else {
            // Without a description the quotation mark icon is hidden and tvContent keeps its
            // layout text.
            layout.findViewById(R.id.quotation_icon).setVisibility(View.GONE);
        }

        ratingBar.setRating(ConvertUtils.stringToFloat(designerInfo.star_num));
        // The rate is a fraction scaled by 100 and concatenated as a float, e.g. "0.5" becomes
        // "50.0%".
        tvRatingValue.setText(ConvertUtils.stringToFloat(designerInfo.good_appraise_rate) * 100 + "%");
        BrinenexApplication.setFontApe(tvRatingValue);

        
        // Pager cards: width (screen width - 48dp) / 3, height that width * 4/3 + 64dp, image
        // (screen width - 72dp) / 3 at 4:3; on 1080px at density 3 that is 312 and 416 + 192 = 608
        // for the card, and 288 by 384 for the image.
        final int itemWidth1 = (mScrWidth - AndroidPlatformUtil.dpToPx(48)) / 3;
        final int itemHeight = (int) (itemWidth1 * H_W + AndroidPlatformUtil.dpToPx(64));
        final int iconWidth = (mScrWidth - AndroidPlatformUtil.dpToPx(72)) / 3;
        final int iconHeight = (int) (iconWidth * H_W);

        // Changes homeInfo's list in place, so pager positions index the remaining designers;
        // every further call on the same homeInfo removes one more entry.
        homeInfo.recommended_designers.remove(0);
        if (ListUtils.isEmpty(homeInfo.recommended_designers)) {
            // With a single designer the pager is hidden, but it is still given an adapter of size
            // 0 below.
            pager.setVisibility(View.GONE);
        }

        pager.setVelocityLimit(VELOCITY_LIMIT_5000);
        pager.setPagerWidth(itemWidth1 + AndroidPlatformUtil.dpToPx(24));
        pager.setPageMargin(-pagerGap);
        pager.setOnReleaseCompleteListener(new PullToRefreshViewPager.OnReleaseCompleteListener() {
            @Override
            public void onReleaseComplete() {
                startActivity(new Intent(mContext, ExcellentDesignerListActivity.class));
            }
        });
        pager.setOnItemViewListener(new AutoViewPager.OnItemViewListener() {
            @Override
            public View getView(ViewGroup parent, int position) {
                View view = View.inflate(mContext, R.layout.item_home_designer_layout, null);
                TextView mTvName = view.findViewById(R.id.designer_name_text);
                TextView mTvLevel = view.findViewById(R.id.designer_level_text);
                NetworkImageView ivPhoto = view.findViewById(R.id.designer_icon);
                NetworkImageView ivLevel = view.findViewById(R.id.designer_level_icon);
                final HomeDataBean.RecommendedDesignersBean bean = homeInfo.recommended_designers.get(position);
                ivPhoto.displayImage(bean.image, iconWidth, iconHeight, true);

                mTvName.setText(bean.name);
                if (bean.isZnmDesigner()) {
                    ivLevel.displayImage(bean.level_icon);
                    mTvLevel.setText(bean.level_name);
                    mTvLevel.setTextColor(znmDesignerLevelColor);
                } else {
                    ivLevel.displayImage(R.drawable.designer_level_gray_icon);
                    mTvLevel.setText("品牌设计师");
                    mTvLevel.setTextColor(brandDesignerLevelColor);
                }

                // Opens the designer's personal page in WebViewActivity, with the URL formed by
                // appending designer_id to a fixed prefix.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.enter(mContext, bean.name, "https://shop.yuetuyou.example/personal/" + bean.designer_id, bean.image);
                    }
                });

                ViewGroup.LayoutParams params = parent.getLayoutParams();
                params.height = itemHeight;
                parent.addView(view, params);
                return view;
            }
        });
        pager.setAdapter(homeInfo.recommended_designers.size());
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ExcellentDesignerListActivity.class));
            }
        });
        tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ExcellentDesignerListActivity.class));
            }
        });
        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.enter(mContext, designerInfo.name, "https://shop.yuetuyou.example/personal/" + designerInfo.designer_id, designerInfo.image);
            }
        });

        contentLayout.addView(layout);
    }

    /**
     * Adds the route section when recommended_routes has entries. Each page is (screen width +
     * 36dp) / 2 wide, its image is (screen width - 60dp) / 2 at 4:3, and the card is the image
     * height plus 48dp; on 1080px at density 3 that is 594, 450 by 600, and 744.
     */
    private void addScheduleLayout() {
        if (ListUtils.isEmpty(homeInfo.recommended_routes)) {
            return;
        }
        View layout = View.inflate(mContext, R.layout.item_home_layout, null);
        TextView tvTitle = layout.findViewById(R.id.title_text);
        TextView tvView = layout.findViewById(R.id.view_text);
        AutoViewPager pager = layout.findViewById(R.id.content_pager);

        tvTitle.setText("甄选行程参考");
        
        final int pageWidth =  (mScrWidth + AndroidPlatformUtil.dpToPx(36)) / 2;
        final int itemHeight = (int) ((mScrWidth - AndroidPlatformUtil.dpToPx(60)) / 2 * H_W) + AndroidPlatformUtil.dpToPx(48);
        final int iconWidth =  (mScrWidth - AndroidPlatformUtil.dpToPx(60)) / 2;
        final int iconHeight = (int) (iconWidth * H_W);

        layout.setPadding(0,0,0,AndroidPlatformUtil.dpToPx(36));
        tvView.setPadding(tvView.getPaddingLeft(), tvView.getPaddingTop(), tvView.getPaddingRight(), AndroidPlatformUtil.dpToPx(20));

        int edgeColor = mContext.getResources().getColor(R.color.x4);
        int middleColor = mContext.getResources().getColor(R.color.x2);
        // A single edge-middle-edge vertical gradient with 8dp corners, shared as the background
        // of every route card.
        final Drawable maskDrawable = ViewBgUtils.getDrawable(0, GradientDrawable.Orientation.TOP_BOTTOM, new int[]{edgeColor, middleColor, edgeColor}, AndroidPlatformUtil.dpToPx(8));
        pager.setVelocityLimit(VELOCITY_LIMIT_5000);
        pager.setPagerWidth(pageWidth);
        pager.setPageMargin(-pagerGap * 3);
        pager.setPagerPadding(0);

        pager.setOnReleaseCompleteListener(new PullToRefreshViewPager.OnReleaseCompleteListener() {
            @Override
            public void onReleaseComplete() {
                startActivity(new Intent(mContext, BestScheduleListActivity.class));
            }
        });

        pager.setOnItemViewListener(new AutoViewPager.OnItemViewListener() {
            @Override
            public View getView(ViewGroup parent, int position) {
                View view = View.inflate(mContext, R.layout.item_schedule_layout, null);
                View contentLayout = view.findViewById(R.id.schedule_content_layout);
                NetworkImageView ivIcon = view.findViewById(R.id.ic_route_banner2);
                TextView tvTitle = view.findViewById(R.id.schedule_title_text);
                TextView tvPlace = view.findViewById(R.id.schedule_place_text);
                TextView tvDate = view.findViewById(R.id.travel_date_text);

                ViewGroup.LayoutParams params = parent.getLayoutParams();
                params.height = itemHeight;
                // Unlike the other sections, the parent's params are set on the card itself, and
                // addView below uses them without a params argument.
                view.setLayoutParams(params);

                contentLayout.setBackgroundDrawable(maskDrawable);
                // A 6dp white dot shown 8dp before both the place and the days text; one drawable
                // instance serves both.
                final Drawable schedulePlaceDrawable = ViewBgUtils.getDrawable(GradientDrawable.OVAL, Color.WHITE, Color.TRANSPARENT);
                int size = AndroidPlatformUtil.dpToPx(6);
                int pad = AndroidPlatformUtil.dpToPx(8);
                schedulePlaceDrawable.setBounds(0, 0, size, size);
                tvPlace.setCompoundDrawablePadding(pad);
                tvPlace.setCompoundDrawables(schedulePlaceDrawable, null, null, null);
                tvDate.setCompoundDrawablePadding(pad);
                tvDate.setCompoundDrawables(schedulePlaceDrawable, null, null, null);

                final HomeDataBean.RecommendedRoutesBean scheduleInfo = homeInfo.recommended_routes.get(position);
                ivIcon.displayImage(scheduleInfo.route_icon, iconWidth, iconHeight, true);
                tvTitle.setText(scheduleInfo.route_title);
                tvDate.setText(scheduleInfo.days_total + "天");
                DestinationBean destinationBena = new DestinationBean();
                if (!ListUtils.isEmpty(scheduleInfo.target_city_info)) {
                    StringBuilder sb = new StringBuilder();
                    destinationBena.data = new ArrayList<>();
                    // Joins the place names with "、" and removes the trailing separator, e.g.
                    // places A and B give "A、B". With no city info, tvPlace keeps its layout text.
                    for (HomeDataBean.TargetCityInfoBean item : scheduleInfo.target_city_info) {
                        sb.append(item.place_name).append("、");
                        destinationBena.data.add(new DestinationBean.DestinationItemBean(item.place_id, item.place_name));
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    tvPlace.setText(sb);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the route's own route_url with its title and icon.
                        WebViewActivity.enter(mContext, scheduleInfo.route_title, null, scheduleInfo.route_url, scheduleInfo.route_icon);
                    }
                });
                parent.addView(view);
                return view;
            }
        });
        pager.setAdapter(homeInfo.recommended_routes.size());
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, BestScheduleListActivity.class));
            }
        });
        tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, BestScheduleListActivity.class));
            }
        });

        contentLayout.addView(layout);
    }

    /**
     * Adds the review section when recommended_appraises has entries. Each page is the full screen
     * width and (screen width - 108dp) / 3 + 282dp tall; at density 3 on 1080px that is 252 + 846
     * = 1098px.
     */
    private void addCommentLayout() {
        if (ListUtils.isEmpty(homeInfo.recommended_appraises)) {
            return;
        }
        View layout = View.inflate(mContext, R.layout.item_home_layout, null);
        TextView tvTitle = layout.findViewById(R.id.title_text);
        TextView tvView = layout.findViewById(R.id.view_text);
        AutoViewPager pager = layout.findViewById(R.id.content_pager);

        tvTitle.setText("真实用户评价");

        final int itemWidth = mScrWidth;
        final int ivHeight = (mScrWidth - AndroidPlatformUtil.dpToPx(108)) / 3;
        final int itemHeight = ivHeight + AndroidPlatformUtil.dpToPx(282);
        ViewBgUtils.getDrawable(0, mContext.getResources().getColor(R.color.b8), AndroidPlatformUtil.dpToPx(16));

        tvView.setPadding(tvView.getPaddingLeft(), tvView.getPaddingTop(), tvView.getPaddingRight(), AndroidPlatformUtil.dpToPx(32));
        pager.setVelocityLimit(VELOCITY_LIMIT_10000);
        pager.setPageMargin(pagerGap);
        pager.setPagerPadding(AndroidPlatformUtil.dpToPx(24));

        pager.setOnReleaseCompleteListener(new PullToRefreshViewPager.OnReleaseCompleteListener() {
            @Override
            public void onReleaseComplete() {
                // The release callback passes the loaded reviews to the list screen as the
                // "comment" extra, while the title and view text open it with a fixed id.
                startActivity(new Intent(mContext, HomeCommentListActivity.class).putExtra("comment", homeInfo.recommended_appraises));
            }
        });
        pager.setOnItemViewListener(new AutoViewPager.OnItemViewListener() {
            @Override
            public View getView(ViewGroup parent, int position) {
                ViewGroup.LayoutParams params = parent.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
                HomeDataBean.RecommendedAppraisesBean content = homeInfo.recommended_appraises.get(position);
                // CommentView builds the card from the hosting activity rather than mContext.
                View view = CommentView.createCommentView(getActivity(), content);
                parent.addView(view, params);
                return view;
            }
        });
        pager.setAdapter(homeInfo.recommended_appraises.size());
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeCommentListActivity.enter(mContext, "2626");
            }
        });
        tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeCommentListActivity.enter(mContext, "2626");
            }
        });

        contentLayout.addView(layout);
    }

    /**
     * Configures a banner pager. An empty list hides the pager; only a list with more than one ad
     * turns on autoplay, looping every 5000ms and indicators, so a single ad stays still. Each
     * page is a rounded 16dp-radius image with a shadow inset 10dp at the sides and 20dp at the
     * bottom, and a click opens a mini program when isXcx accepts the URI, otherwise a web page.
     */
    private void setActivityData(AutoViewPager pager, final List<HomeDataBean.UserBean> adList, final boolean needScale) {
        if (ListUtils.isEmpty(adList)) {
            pager.setVisibility(View.GONE);
            return;
        }

        final int width = mScrWidth - AndroidPlatformUtil.dpToPx(48);
        // Uses the same formula as rectHeight in addBannerLayout, so the image request matches the
        // banner's height.
        final int height = (width) / 4 + AndroidPlatformUtil.dpToPx(20);
        final int radius  = AndroidPlatformUtil.dpToPx(16);
        AndroidPlatformUtil.dpToPx(8);
        final int shadowPaddingSize = AndroidPlatformUtil.dpToPx(10);
        final int shadowColor = ContextCompat.getColor(mContext, R.color.x1);
        int size = adList.size();
        if (size > 1) {
            pager.setAutoPlay(true);
            pager.setPageMargin(AndroidPlatformUtil.dpToPx(4));
            pager.setLoopPlay(true);
            pager.setSwitchTime(5000);
            pager.setShowIndicator(true);
        }

        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, height);
        pager.setOnItemViewListener(new AutoViewPager.OnItemViewListener() {
            @Override
            public View getView(ViewGroup parent, int position) {
                final HomeDataBean.UserBean bean = adList.get(position);
                NetworkImageView ivIcon = new NetworkImageView(mContext);
                ivIcon.setPadding(shadowPaddingSize, 0, shadowPaddingSize, shadowPaddingSize * 2);
                ivIcon.setShape(NetworkImageView.SHAPE_ROUND);
                ivIcon.setRadius(radius);
                ivIcon.displayImage(bean.cover_image, R.drawable.default_placeholder_image, width, height, ImageView.ScaleType.CENTER_INSIDE);
                ShadowDrawable.setShadowDrawable(ivIcon, Color.TRANSPARENT, radius, shadowColor, shadowPaddingSize,0,shadowPaddingSize);

                parent.addView(ivIcon, params);

                ivIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (HomeRecommendAdapter.isXcx(bean.target_uri)) {
                            HomeRecommendAdapter.enterMiniProgram(mContext, HomeRecommendAdapter.getAppId(bean.target_uri), HomeRecommendAdapter.getPath(bean.target_uri));
                        } else {
                            WebViewActivity.enter(mContext, bean.title, null, bean.target_uri, bean.cover_image);
                        }
                    }
                });

                return ivIcon;
            }
        });
        // The second argument goes to AutoViewPager together with the ad count.
        pager.setAdapter(size, 1);
    }

    @Override
    protected void loadData() {
        super.loadData();
        new ZnmCachedHttpQuery<>(mContext, HomeDataBean.class, new BaseHttpQuery.OnQueryFinishListener<HomeDataBean>() {
            @Override
            public void onFinish(HomeDataBean bean) {
                if (bean.code == 1 && bean.data != null) {
                    homeInfo = bean.data;
                    notifyLoadFinish(MSG_LOAD_FINISH);
                } else {
                    notifyLoadFinish(MSG_LOAD_EMPTY);
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                notifyLoadFinish(MSG_LOAD_FAILURE);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }).doGetQuery(ServerConfig.urlWithSuffix("tripIndex/homeData?fix_data=1"));
    }

    /**
     * Scrolls by the negated amount, truncated to int: a value of 50 scrolls the content 50px back
     * toward the top.
     */
    public void scrollRecycleView(float scrollY) {
        if (nestedScrollView != null) {
            nestedScrollView.scrollBy(0, (int) -scrollY);
        }
    }

    /**
     * Applies one Y offset to the activity's toolbar group and the parent fragment's sliding tabs
     * and reports it to the parent through setScrollY, so all three move together. A parent that
     * is not InspirationFragment, or a missing view, is caught and logged, and the rest of the
     * update is skipped.
     */
    public void setTransaltion(float mayBeTranY) {
        try {
            View toolbarContainer = getActivity().findViewById(R.id.home_bar_group);
            ViewHelper.setTranslationY(getParentFragment().getView().findViewById(R.id.sliding_tabs), mayBeTranY);
            ViewHelper.setTranslationY(toolbarContainer, mayBeTranY);
            ((InspirationFragment)getParentFragment()).setScrollY(mayBeTranY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v) {
        // The logo, slogan image, slogan text and detail link all open the about page, whose URL
        // is stored in preferences under "aboutUrl".
        switch (v.getId()) {
            case R.id.home_logo_icon:
            case R.id.slogan_desc_text:
            case R.id.slogan_image_layout:
            case R.id.detail_text:
                WebViewActivity.enter(mContext, "关于悦途游", PreferencesUtils.getString("aboutUrl"));
                break;
            case R.id.customize_text:
                startActivity(new Intent(mContext, SubmitRequirementActivity.class));
                break;
            case R.id.order_text:
                HomeRecommendAdapter.viewZnmOrder(mContext);
                break;
            case R.id.advisory_text:
                // Advisory entry is handed to the presenter created in initFragment.
                presenter.realEnterAdvisory(mContext);
                break;
            case R.id.free_customize_icon:
                WebViewActivity.enterFreeCustomize(mContext);
                break;
            default:
                break;
        }
    }
    /**
     * After an order is submitted: shows the order, hides the free-customize icon and saves false
     * under the new-user key, so a later initFragment reads the user as not a target.
     */
    @Subscribe
    public void onEvent(EventBusModel.SubmitOrderEvent event) {
        HomeRecommendAdapter.realViewZnmOrder(mContext, true);
        if (freeCustomizeIcon!= null){
            freeCustomizeIcon.setVisibility(View.GONE);
        }
        PreferencesUtils.putBoolean("key_is_new_user", false);
    }

    /**
     * After an advisory is submitted, the presenter is created on demand in case this event
     * arrives before initFragment has run. The advisory data is requested again, and a dialog that
     * cannot be dismissed by tapping outside asks the user to open the order list or cancel.
     */
    @Subscribe
    public void onEvent (EventBusModel.SubmitAdvisoryEvent event) {
        if (presenter == null) {
            presenter = new AdvisoryPresenter(mContext);
        }
        presenter.requestAdvisoryData(null);
        new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog_Alert).setCancelable(false).setTitle("查询悦途游咨询订单").setMessage("如果已成功支付咨询订单，请点击查看订单，否则请点击取消。").setNegativeButton("取消", null).setPositiveButton("查看订单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(mContext, AdvisoryListActivity.class));
            }
        }).show();
    }

    @Subscribe
    public void onEvent (EventBusModel.LoginEvent event) {
        isNewUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mHandler.removeCallbacksAndMessages(null);
    }
}
