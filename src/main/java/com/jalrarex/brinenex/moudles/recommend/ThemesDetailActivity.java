/*
 * Shows a theme's detail: a zooming list whose header holds the theme image, title and highlights,
 * then a description row, one row per place (PoiVO) and a like/comment footer. onCreate takes the
 * IFindItemVO from saved state or the intent, builds the views, then getThemeFromServer fetches
 * the ThemeVO. That ThemeVO replaces mIFindItemVO and drives initData, the title menu and the
 * bottom bar. A blurred copy of the header image is made once the image loads, and its alpha
 * follows scrolling together with the toolbar colour. Favouriting, sharing, comments and place
 * pages report back through callbacks and onActivityResult, and finish returns counts to the
 * caller.
 */
package com.jalrarex.brinenex.moudles.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.avos.AvosCountObject;
import com.jalrarex.brinenex.common.callback.LikedClickCallback;
import com.jalrarex.brinenex.common.callback.TitleMenuClickCallback;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.view.PullToZoomListView;
import com.jalrarex.brinenex.common.view.TitleMenuView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.likeComment.ListFooterView;
import com.jalrarex.brinenex.common.view.likeComment.NewCommentsView;
import com.jalrarex.brinenex.common.view.viewpager.PhotoViewPager;
import com.jalrarex.brinenex.common.view.viewpager.PictureViewPager;
import com.jalrarex.brinenex.common.view.widget.LikeCommentShareV2View;
import com.jalrarex.brinenex.common.view.widget.LikeCommentShareView;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Favourite;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.VO.ThemeVO;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.CollectBaseActivity;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.comment.CommentAllActivity;
import com.jalrarex.brinenex.moudles.location.LocationAppendToPlanDialog;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.product.ProductActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;
import com.jalrarex.brinenex.util.Blur;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.VoUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ThemesDetailActivity extends CollectBaseActivity {

    /**
     * Key for the IFindItemVO in both the starting intent and the saved state; onCreate reads it
     * and onSaveInstanceState writes it back.
     */
    public static final String FIND_ITEM = "find_item";
    /**
     * Request codes told apart in onActivityResult: 102 is a place detail page that may change a
     * row's check state, 103 is the comment screen that reports a change in comment count.
     */
    public static final int REQUEST_CODE_LOCATION_DETAIL = 102;
    public static final int REQUEST_CODE_COMMENT_CHANGE_COUNT = 103;
    private static final int SEARCH_SCHEDULE = 110;
    private Toolbar mToolbar;
    private PullToZoomListView mListView;
    private View mHeaderView;
    private BaseSimpleDraweeView mHeaderImage;
    private TextView mHeaderTitle;
    private TextView mHeaderHighlights;
    private ImageView mListHeaderBlurImageView;
    private TextView mHeaderDesc;
    private ListFooterView mFooterView;
    private LikeCommentShareV2View mLikeCommentShareView;
    private TextView mNetErrorTipTv;
    private ProgressBar mProgressBar;
    private RepostDialog mRepostDialog;
    private ThemeDetailAdapter mThemeDetailAdapter;


    /**
     * Null until a download succeeds; it is assigned only in the success handler of
     * getThemeFromServer.
     */
    private ThemeVO mThemeVO;
    /**
     * Starts as the item passed to the activity and is replaced by the downloaded ThemeVO, so
     * later share, comment and favourite actions read the server's data through this field.
     */
    private IFindItemVO mIFindItemVO;
    /**
     * Header size in pixels, set in initView: the screen width and 0.8 of it, applied both to the
     * zooming header and to the blur overlay.
     */
    private int mHeaderImageWidth;
    private int mHeaderImageHeight;

    private PhotoViewPager mPhotoViewPager;
    private boolean mIsPhotoShown = false;
    /**
     * Keeps getThemeFromServer from starting a second request while one is running; it is cleared
     * on success, on failure and when the network is unavailable.
     */
    private boolean mIsDownloading = false;
    /**
     * Index into mThemeVO.nodes of the place whose detail page was last opened, so that its result
     * can be applied to the right row; -1 means none is pending.
     */
    private int mSelectedLocationPosition = -1;

    /**
     * Whether the current user has favourited this theme; mFavouriteTheme holds the matching
     * record so that it can be deleted when the favourite is removed.
     */
    private boolean mThemeFavorited = false;
    private Favourite mFavouriteTheme = null;
    private FavouriteService mFavoriteService = new FavouriteService();

    private LocationAppendToPlanDialog mAppendToPlanDialog = null;
    /**
     * Place chosen for adding to a plan, kept here because the plan dialog's callback reports only
     * the plan id.
     */
    private Location mLocation = null;

    /**
     * Share values last built by shareTheme.
     */
    private String mSharedUrl;
    private String mSharedImageUrl;
    private String mSharedText;

    private LoginDialog mLoginDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "view_theme");
        setContentViewNoToolbar(R.layout.recommend_theme_detail_activity);

        // The saved state, when present, overrides the intent extra, so after recreation the
        // activity keeps the item it had already replaced with downloaded data.
        mIFindItemVO = getIntent().getParcelableExtra(FIND_ITEM);
        if (savedInstanceState != null) {
            mIFindItemVO = savedInstanceState.getParcelable(FIND_ITEM);
        }

        // Order matters: setToolBarCustomView creates mTitleMenuView, which checkFavourited and
        // setTitleCollectMenu use. initView creates the progress bar and error tip that
        // getThemeFromServer touches.
        initToolBar();
        initView();
        // 添加地点模式下显示添加结果视图
        if (getAddLocationLMode()) {
            addLocationAddedResultView();
        }
        // Cleared before the first request so that the guard in getThemeFromServer lets it
        // through.
        mIsDownloading = false;
        getThemeFromServer();

        // Favourite state is looked up from the incoming item's url right away, without waiting
        // for the download.
        checkFavourited();
        setTitleCollectMenu();
        // Paired with the unregister call in onDestroy; keeps the favourite counts of the places
        // in the list in step with broadcasts that announce a change.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPoiStarChangeReceiver, new IntentFilter(Contants.INTENT_ACTION_POI_STAR_CHANGED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ThemesDetailActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThemesDetailActivity");
    }

    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.journals_detail_toolbar);
        // An empty title keeps the toolbar blank over the header image until scrolling calls
        // setToolBarShow.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        setToolBarCustomView();
    }

    /**
     * Puts a TitleMenuView at the right of the action bar with the like, comment, share and
     * collect icons hidden. Only the order callback is attached here; the click callback is
     * attached by initActionMenuTitle after a download attempt.
     */
    private void setToolBarCustomView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        mTitleMenuView = new TitleMenuView(this);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;
        mTitleMenuView.setLikeIconGone();
        mTitleMenuView.setCommentIconGone();
        mTitleMenuView.setShareIconGone();
        mTitleMenuView.setCollectIconGone();
        mTitleMenuView.setTitleMenuOrderCallback(mMenuOrderCallback);
        getSupportActionBar().setCustomView(mTitleMenuView, layoutParams);
    }

    /**
     * Opaque green toolbar showing the item title, used once the header has scrolled out of view;
     * the title is set only when it is non-empty.
     */
    private void setToolBarShow() {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.material_green));
            if (mIFindItemVO != null && !StrUtils.isEmpty(mIFindItemVO.getTitle())) {
                mToolbar.setTitle(String.valueOf(mIFindItemVO.getTitle()));
            }
        }
    }

    private void setToolBarHide() {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
            mToolbar.setTitle("");
        }
    }

    /**
     * Finds the bottom bar, builds the list from a zooming header, a description header and a
     * footer, and sizes the header and its blur overlay to the screen width.
     */
    private void initView() {
        mLikeCommentShareView = (LikeCommentShareV2View) findViewById(R.id.LikeCommentShareView);
        mLikeCommentShareView.setActionCallback(mLikeCommentShareActionCallback);
        mLikeCommentShareView.setTitleMenuClickCallback(mTitleMenuClickCallback);

        mListView = (PullToZoomListView) findViewById(R.id.recommend_theme_detail_list_view);
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.recommend_theme_detail_activity_header, null);
        mHeaderImage = (BaseSimpleDraweeView) mHeaderView.findViewById(R.id.recommend_theme_detail_header_background_image);
        mHeaderTitle = (TextView) mHeaderView.findViewById(R.id.recommend_theme_detail_header_title);
        mHeaderHighlights = (TextView) mHeaderView.findViewById(R.id.recommend_theme_detail_header_highlights);
        mListHeaderBlurImageView = (ImageView) mHeaderView.findViewById(R.id.pull_blur_image);

        View headerDescView = LayoutInflater.from(this).inflate(R.layout.recommend_theme_detail_activity_desc_header, null);
        mHeaderDesc = (TextView) headerDescView.findViewById(R.id.recommend_theme_detail_header_desc);

        // Footer holding likes and comments; its callbacks send comment taps to CommentAllActivity
        // and like changes to the title menu and bottom bar.
        mFooterView = new ListFooterView(this, false, getAddLocationLMode());
        mFooterView.setCommentClickCallBack(mCommentClickCallback);
        mFooterView.setLikeClickCallback(mLikedClickCallback);

        mHeaderImageWidth = ViewUtils.getScreenWidth();
        // Header height is 80% of the screen width; for example, a 1080 px wide screen gives an
        // 864 px high header.
        mHeaderImageHeight = (int) (mHeaderImageWidth * 0.8f);

        mListView.setHeaderView(mHeaderView);
        mListView.setHeaderViewSize(mHeaderImageWidth, mHeaderImageHeight);
        mListView.addHeaderView(headerDescView);
        mListView.addFooterView(mFooterView);
        mListView.setOnScrollListener(mBodyListViewScrollListener);
        // Item positions here include header rows, which onItemClick subtracts before indexing the
        // nodes.
        mListView.setOnItemClickListener(mOnItemClickListener);

        mNetErrorTipTv = (TextView) findViewById(R.id.recommend_theme_detail_net_error_tip);
        mNetErrorTipTv.setOnClickListener(mOnClickListener);

        mProgressBar = (ProgressBar) findViewById(R.id.recommend_theme_detail_progressbar);

        mPhotoViewPager = (PhotoViewPager) findViewById(R.id.recommend_theme_detail_photo_view_pager);
        mPhotoViewPager.setOnSingleTapListener(mSingleTapListener);

        // The blur overlay gets exactly the header's width and height so it covers the image while
        // fading in.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mListHeaderBlurImageView.getLayoutParams();
        params.width = mHeaderImageWidth;
        params.height = mHeaderImageHeight;
        mListHeaderBlurImageView.setLayoutParams(params);
    }

    private AbsListView.OnScrollListener mBodyListViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The header's top becomes negative as the list scrolls up, so its absolute value is
            // the distance scrolled.
            int top = mHeaderView.getTop();
            int scrolledDistance = Math.abs(top);
            // Fade distance: the header height minus the action bar height, so the overlay becomes
            // opaque when the header's bottom reaches the toolbar.
            int offset = mHeaderView.getHeight() - getActionBarSize();

            // At the very top, or when the fade distance is zero (which would make the ratio below
            // divide by zero), the overlay is cleared and the toolbar stays transparent.
            if (offset == 0 || scrolledDistance == 0) {
                mListHeaderBlurImageView.setAlpha(0f);
                setToolBarHide();
            } else if (scrolledDistance < offset && firstVisibleItem == 0) {
                //titleBar 渐变
                setToolBarHide();

                //推模糊
                View childView = mListView.getChildAt(0);
                // While the first visible item is 0, child 0 is the header row. The alpha is the
                // scrolled fraction raised to 1.2, so it starts slowly: with offset 800 and child
                // top -400 the ratio is 0.5 and the alpha is about 0.435.
                int childTop = childView.getTop();
                mListHeaderBlurImageView.setAlpha((float) Math.pow(Math.abs(childTop * 1. / offset), 1.2));
            } else {
                // Past the fade distance, or once the first item has left the screen, the overlay
                // is fully opaque and the toolbar is shown.
                mListHeaderBlurImageView.setAlpha(1f);
                setToolBarShow();
            }
        }
    };

    /**
     * Blurs the loaded header bitmap and sends the result to mBlurHandler for the main thread. Any
     * Throwable, Errors included, sends null instead, which the handler ignores.
     */
    private void loadBlurImage(final Bitmap headImageMap, final boolean isAnim) {
        try {
            Bitmap blurBitmap = Blur.getInstance().blurWithRenderScript(headImageMap, isAnim);
            Message message = mBlurHandler.obtainMessage(1, blurBitmap);
            message.sendToTarget();
        } catch (Throwable e) {
            Message message = mBlurHandler.obtainMessage(1, null);
            message.sendToTarget();
        }
    }

    private Bitmap mBlurMap;
    /**
     * Main-looper handler that puts the blurred bitmap on the overlay and keeps a reference to it,
     * so the previous one can be recycled.
     */
    private Handler mBlurHandler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    mListHeaderBlurImageView.setImageBitmap(bitmap);
                    mListHeaderBlurImageView.setVisibility(View.VISIBLE);
                    // Starts fully transparent; the next onScroll call sets the alpha from the
                    // real scroll position.
                    mListHeaderBlurImageView.setAlpha(0f);
                    // The old bitmap is recycled only after the new one is on the view, so the
                    // overlay never draws a recycled bitmap.
                    if (null != mBlurMap && !mBlurMap.isRecycled()) {
                        mBlurMap.recycle();
                    }

                    mBlurMap = bitmap;
                }
            } catch (Exception e) {
                Logger.e("blur_head_image", e.toString());
            }
        }
    };

    /**
     * Runs after each download attempt. With no title, the order and collect icons are hidden.
     * With no item, the whole menu is hidden and gets no click callback. Add-location mode hides
     * the collect icon in every case.
     */
    private void initActionMenuTitle() {
        if (mIFindItemVO != null) {
            if (StrUtils.isEmpty(mIFindItemVO.getTitle())) {
                mTitleMenuView.setOrderIconGone();
                mTitleMenuView.setCollectIconGone();
            }
            mTitleMenuView.setTitleMenuClickCallback(mTitleMenuClickCallback);
        } else {
            mTitleMenuView.setVisibility(View.GONE);
        }

        if (getAddLocationLMode()) {
            mTitleMenuView.setCollectIconGone();
        }
    }

    /**
     * Gives the footer the theme url and its like and comment data; skipped when either is
     * missing.
     */
    private void initFooterViewData() {
        if (mThemeVO != null && mThemeVO.likeAndCommentVO != null) {
            mFooterView.setMoreData(mThemeVO.getUrl(), mThemeVO.likeAndCommentVO, null, 0);
        }
    }

    /**
     * Must run after mThemeVO is set: the adapter, header texts, footer and comment counts all
     * read it.
     */
    private void initData() {
        if (mThemeVO != null) {
            mThemeDetailAdapter = new ThemeDetailAdapter(this, mThemeVO.nodes, getAddLocationLMode(), mItemHeaderClicklistener, mListItemPhotoClickListener);
            mThemeDetailAdapter.setItemClickCallback(mItemClickCallback);
            // Marks rows as checked before the adapter is attached, so the first draw already
            // shows the check state.
            mThemeDetailAdapter.resetSelectedPosition(getCheckedMapByPoi(mThemeVO.nodes));
            mListView.setAdapter(mThemeDetailAdapter);

            // The blur is built only when the header image loads; if it fails, the overlay keeps
            // whatever bitmap it already had.
            ImageUtil.displayImage(mThemeVO.image, mHeaderImage, new ImageUtil.Callback() {
                @Override
                public void onSuccess(Object token, Bitmap image) {
                    loadBlurImage(image, false);
                }

                @Override
                public void onFail(Object token) {

                }
            }, null);
            // String.valueOf turns a null title or description into the text "null" rather than
            // throwing.
            mHeaderTitle.setText(String.valueOf(mThemeVO.title));
            mHeaderHighlights.setText(Utils.formatSubTitle(mThemeVO.highlights));
            mHeaderDesc.setText(String.valueOf(mThemeVO.desc));
            initFooterViewData();
            updateCommentShow();
        }
    }

    private ThemeDetailAdapter.ItemClickCallback mItemClickCallback = new ThemeDetailAdapter.ItemClickCallback() {

        @Override
        public void userLogin() {
            showLoginDialog(null);
        }

        @Override
        public void clickPoiAdd(int position) {
            // Ignores positions outside the node list, then turns the place into a Location,
            // remembers it in mLocation and opens the plan picker.
            if (position >= 0 && position < mThemeVO.nodes.size()) {
                PoiVO poiVO = mThemeVO.nodes.get(position);
                if (poiVO != null) {
                    mLocation = VoUtils.getLocationByPoi(poiVO);
                    addLocationToPlan(mLocation);
                }
            }
        }
    };

    /**
     * Opens the plan picker with the logged-in user's plans, or with the plans for account 0 when
     * nobody is logged in; the dialog is created once and reused.
     */
    private void addLocationToPlan(Location location) {
        if (location != null) {
            if (mAppendToPlanDialog == null) {
                mAppendToPlanDialog = new LocationAppendToPlanDialog(this);
            }
            List<Plan> plans;
            if (BrinenexApplication.getUser_2() != null) {
                plans = new PlanService().getPlans(BrinenexApplication.getUser_2().main_account);
            } else {
                plans = new PlanService().getPlans(0);
            }
            mAppendToPlanDialog.show(mPlanSelectedCallback, plans);
        }
    }

    /**
     * Sets the comment count on the title menu and the footer; the bottom bar is updated
     * separately by updateCommentsShow.
     */
    private void updateCommentShow() {
        mTitleMenuView.setCommentsCount(mThemeVO.comments);
        mFooterView.setCommentCount(mThemeVO.comments);
    }


    /**
     * Adds the remembered mLocation to the last day of the chosen plan. Unless a user is logged in
     * and the id is positive, nothing happens and the dialog stays open.
     */
    private LocationAppendToPlanDialog.OnPlanSelectedCallback mPlanSelectedCallback = new LocationAppendToPlanDialog.OnPlanSelectedCallback() {
        @Override
        public void onSelected(int planId) {
            if (BrinenexApplication.getUser_2() != null && planId > 0) {
                mAppendToPlanDialog.dismiss();
                new PlanService().addLocationToLastDay(planId, mLocation, BrinenexApplication.getUser_2());
                Toast.show(getString(R.string.common_success_append_plan));
            }
        }
    };

    private BroadcastReceiver mPoiStarChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the place url and its new favourite state from the broadcast; a missing
            // "stared" extra counts as false and lowers the count.
            if (Contants.INTENT_ACTION_POI_STAR_CHANGED.equals(intent.getAction())) {
                onStarChanged(intent.getStringExtra("poi_url"), intent.getBooleanExtra("stared", false));
            }
        }
    };

    /**
     * POI收藏状态改变
     *
     * @param poi_url poi_url
     * @param stared  stared
     */
    private void onStarChanged(String poi_url, boolean stared) {
        if (StrUtils.isEmpty(poi_url)) {
            return;
        }

        // Linear search that stops at the first node with a matching url. For example, a star on
        // the third place turns its favs from 12 into 13 and redraws the list; other nodes are
        // untouched.
        int size = mThemeVO.nodes.size();
        for (int i = 0; i < size; i++) {
            PoiVO vo = mThemeVO.nodes.get(i);
            if (vo != null && vo.getUrl().equals(poi_url)) {
                if (stared) {
                    vo.favs += 1;
                } else {
                    vo.favs -= 1;
                }
                mThemeDetailAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * Saves the plan id and the current item. Because mIFindItemVO may already be the downloaded
     * ThemeVO, onCreate then fetches again using that item's url.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("plan_id", mPlanID);
        outState.putParcelable(FIND_ITEM, mIFindItemVO);
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the login dialog once and does not show it again while it is already showing.
     */
    private void showLoginDialog() {
        if (mLoginDialog == null)
            mLoginDialog = new LoginDialog(this, mLoginCallBack);
        if (!mLoginDialog.isShowing())
            mLoginDialog.show();
    }

    /**
     * A successful login finishes the collect tap that opened the dialog: the theme is favourited
     * at once and the icons are refreshed.
     */
    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object dialog) {

        }

        @Override
        public void success(Object dialog) {
            collectTheme();
            setTitleCollectMenu();
            Toast.show("登录成功");
        }

        @Override
        public void cancel(Object dialog) {

        }
    };

    /**
     * Builds a Favourite from the current item, stores it for the logged-in user and marks the
     * theme favourited. It also raises the server-side favourite count when there is a url. It
     * needs a logged-in user, because main_account is read directly.
     */
    private void collectTheme() {
        if (mIFindItemVO != null) {
            mFavouriteTheme = new Favourite();
            mFavouriteTheme.backgroundImage = mIFindItemVO.getImage();
            mFavouriteTheme.resourceId = mIFindItemVO.getUrl();
            mFavouriteTheme.title = mIFindItemVO.getTitle();
            mFavouriteTheme.subtitle = mIFindItemVO.getSubTitle();
            mFavouriteTheme.type = FavoriteType.THEME.value();
            mFavouriteTheme.userId = BrinenexApplication.getUser_2().main_account;
            mFavoriteService.create(mFavouriteTheme);
            mThemeFavorited = true;
            Toast.show(getString(R.string.common_collect_success));

            if (!StrUtils.isEmpty(mIFindItemVO.getUrl())) {
                AvosCountObject.addFavorCount(mIFindItemVO.getUrl());
            }

        }
    }

    /**
     * Fills the reusable share dialog with text, title, chat message, url and image, then shows
     * it; the result of the share arrives in mOnekeyCallBack.
     */
    private void shareTheme(IFindItemVO themeVO) {
        if (themeVO != null) {
            if (mRepostDialog == null) {
                mRepostDialog = new RepostDialog(this, false, true);
            }

            // Share text is "title-subtitle"; for example, title "Kyoto" and subtitle "Temples"
            // give "Kyoto-Temples".
            mSharedText = themeVO.getTitle() + "-" + themeVO.getSubTitle();
            mRepostDialog.setText(mSharedText);
            mRepostDialog.setTitle(mSharedTitle);
            mRepostDialog.setChatMessage(ChatMessage.getChatMessage(themeVO));

            // The share url is the host string resource followed by the item's url, and it is used
            // for all three url fields.
            mSharedUrl = getString(R.string.share_host_url) + themeVO.getUrl();
            mRepostDialog.setUrl(mSharedUrl);
            mRepostDialog.setSiteUrl(mSharedUrl);
            mRepostDialog.setTitleUrl(mSharedUrl);

            mSharedImageUrl = themeVO.getImage();
            mRepostDialog.setImageUrl(mSharedImageUrl);

            mRepostDialog.setCallback(mOnekeyCallBack);
            mRepostDialog.show();
        }
    }

    private void checkFavourited() {
        if (mIFindItemVO != null && !StrUtils.isEmpty(mIFindItemVO.getUrl())) {
            if (BrinenexApplication.getUser_2() != null) {
                mFavouriteTheme = mFavoriteService.getByType(BrinenexApplication.getUser_2().main_account, FavoriteType.THEME.value(), mIFindItemVO.getUrl());
            }
            mThemeFavorited = mFavouriteTheme != null;
        }
        if (getAddLocationLMode()) {
            mTitleMenuView.setCollectIconGone();
        }
    }

    private void setTitleCollectMenu() {
        if (!mThemeFavorited) {
            mLikeCommentShareView.setCollectState(false);
            mTitleMenuView.setCollectState(false);
        } else {
            mLikeCommentShareView.setCollectState(true);
            mTitleMenuView.setCollectState(true);
        }
    }

    /**
     * Fixed share title. Field initializers run at construction, so it is set before shareTheme
     * reads it even though it is declared further down.
     */
    private String mSharedTitle = "去处";

    /*******
     * 第三方分享回调
     *******/
    PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {
        // Counts the share on the server, then moves the toast and the dialog dismissal onto the
        // main thread, as the error and cancel callbacks also do.
        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
            MobclickAgent.onEvent(ThemesDetailActivity.this, "theme_show_share");
            //新增分享数
            if (mIFindItemVO != null && !StrUtils.isEmpty(mIFindItemVO.getUrl())) {
                AvosCountObject.addShareCount(mIFindItemVO.getUrl());
            }

            // Dismissing here closes the dialog once the share has finished.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.show("已分享");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.show("分享失败");
                if (mRepostDialog != null) {
                    mRepostDialog.dismiss();
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.show("分享取消");
                if (mRepostDialog != null) {
                    mRepostDialog.dismiss();
                }
            });
        }
    };

    /**
     * Bottom-bar actions: share needs a non-empty image and comment needs a non-empty url, while
     * like simply flips the footer's like state.
     */
    private LikeCommentShareView.ActionCallback mLikeCommentShareActionCallback = new LikeCommentShareView.ActionCallback() {

        @Override
        public void like() {
            if (mFooterView != null) {
                mFooterView.changeLiked();
            }
        }

        @Override
        public void addComment() {
            if (mIFindItemVO != null && !StrUtils.isEmpty(mIFindItemVO.getUrl())) {
                Intent i = new Intent(ThemesDetailActivity.this, CommentAllActivity.class);
                i.putExtra("comment_url", mIFindItemVO.getUrl());
                startActivityForResult(i, REQUEST_CODE_COMMENT_CHANGE_COUNT);
            }
        }

        @Override
        public void share() {
            // This path needs an image before sharing, while the title menu's share only needs the
            // item.
            if (mIFindItemVO != null && !StrUtils.isEmpty(mIFindItemVO.getImage())) {
                shareTheme(mIFindItemVO);
            }
        }
    };

    /**
     * Opens ProductActivity with the places' city list and a comma-terminated list of their poi
     * ids.
     */
    private TitleMenuView.TitleMenuOrderCallback mMenuOrderCallback = new TitleMenuView.TitleMenuOrderCallback() {
        @Override
        public void onOrderCallback() {
            if (mThemeVO != null) {
                Intent intent = new Intent(ThemesDetailActivity.this, ProductActivity.class);
                intent.putExtra("address", getAddress(mThemeVO.nodes));
                intent.putExtra("pois", getPoiDetailId(mThemeVO.nodes));
                startActivity(intent);
            }
        }
    };
    /**
     * Title-menu and bottom-bar clicks; both paths go through the same footer and favourite logic
     * so the two views stay in step.
     */
    private TitleMenuClickCallback mTitleMenuClickCallback = new TitleMenuClickCallback() {
        @Override
        public void like() {
            if (mFooterView != null) {
                mFooterView.changeLiked();
            }
        }

        @Override
        public void share() {
            if (mIFindItemVO != null) {
                shareTheme(mIFindItemVO);
            }
        }

        @Override
        public void changeCollected() {
            // Removing a favourite deletes the stored record, lowers the server count when there
            // is a url, then refreshes both collect icons.
            if (mThemeFavorited) {
                mFavoriteService.delete(mFavouriteTheme);
                if (mIFindItemVO != null && !StrUtils.isEmpty(mIFindItemVO.getUrl())) {
                    AvosCountObject.deleteFavorCount(mIFindItemVO.getUrl());
                }
                mThemeFavorited = false;
                Toast.show(getString(R.string.common_collect_cancel));
            } else {
                // Adding a favourite needs a login; the dialog's success handler collects the
                // theme afterwards, so this branch returns before refreshing icons.
                if (BrinenexApplication.getUser_2() == null) {
                    showLoginDialog();
                    return;
                }
                collectTheme();
            }
            setTitleCollectMenu();
        }

        @Override
        public void comment() {
            if (mIFindItemVO != null) {
                Intent i = new Intent(ThemesDetailActivity.this, CommentAllActivity.class);
                i.putExtra("comment_url", mIFindItemVO.getUrl());
                startActivityForResult(i, REQUEST_CODE_COMMENT_CHANGE_COUNT);
            }
        }

        @Override
        public void copy() {

        }

        @Override
        public void publishJournal() {

        }

        @Override
        public void editJournal() {

        }
    };

    /**
     * Builds a city list where each name is followed by "、". A city name already contained in the
     * text is skipped, but the English name is appended for every place with an empty city. For
     * example, A, A, then an empty city with English B gives "A、B、".
     */
    private String getAddress(List<PoiVO> pois) {
        StringBuilder builder = new StringBuilder();
        for (PoiVO poiVO : pois) {
            if (StrUtils.isEmpty(poiVO.city)) {
                builder.append(poiVO.city_en).append("、");
            } else if (!builder.toString().contains(poiVO.city)) {
                builder.append(poiVO.city).append("、");
            }
        }
        String address = builder.toString();
        return StringUtils.isEmpty(address) ? builder.toString() : address;
    }

    /**
     * Joins the poi ids, each followed by a comma: ids 5 and 9 give "5,9,", and an empty list
     * gives "".
     */
    private String getPoiDetailId(List<PoiVO> pois) {
        int size = pois.size();
        String ids = "";
        for (int i = 0; i < size; i++) {
            ids += pois.get(i).poi_id + ",";
        }
        return ids;
    }

    /**
     * Copies a like change from the footer to the title menu and the bottom bar, so all three show
     * the same count and state.
     */
    private LikedClickCallback mLikedClickCallback = new LikedClickCallback() {
        @Override
        public void liked(int count, boolean state) {
            mTitleMenuView.setLiked(count, state);
            mLikeCommentShareView.setLikedCount(count);
            mLikeCommentShareView.setLikeState(state);
        }
    };

    /**
     * Fetches the full theme by the current item's url, showing the progress bar and hiding the
     * error tip and the add-location view while the request runs.
     */
    private void getThemeFromServer() {
        if (mIsDownloading) {
            return;
        }
        mIsDownloading = true;
        mProgressBar.setVisibility(View.VISIBLE);
        mNetErrorTipTv.setVisibility(View.GONE);

        hideAddLocationView();
        if (NetWork.isAvailable()) {
            // Sends the user's auth token, or an empty string when nobody is logged in.
            String token = BrinenexApplication.getUser_2() == null ? "" : BrinenexApplication.getUser_2().auth_token;
            FindConnectionManager.getTheme(this, mIFindItemVO.getUrl(), token, new HttpResponseHandler<ThemeVO>() {
                @Override
                public void onSuccess(int statusCode, ThemeVO themeVO) {
                    mThemeVO = themeVO;
                    // From here on, share, comment and favourite actions read the downloaded
                    // ThemeVO through mIFindItemVO; it must be set before initActionMenuTitle,
                    // initData and updateCommentsShow read it.
                    mIFindItemVO = mThemeVO;
                    initActionMenuTitle();
                    addLocationAddedResultView();
                    mIsDownloading = false;
                    setViewsByRequestResult(true);
                    mTitleMenuView.setVisibility(View.VISIBLE);
                    initData();
                    updateCommentsShow();
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mIsDownloading = false;
                    initActionMenuTitle();
                    // On failure the menu is made invisible but keeps its space, and
                    // setViewsByRequestResult shows the retry tip.
                    mTitleMenuView.setVisibility(View.INVISIBLE);
                    setViewsByRequestResult(false);
                }
            });
        } else {
            mIsDownloading = false;
            mTitleMenuView.setVisibility(View.INVISIBLE);
            setViewsByRequestResult(false);
            initActionMenuTitle();
        }
    }

    /**
     * Bottom-bar counterpart of updateCommentShow, which also sets the favourite count.
     */
    private void updateCommentsShow() {
        mLikeCommentShareView.setCommentCount(mThemeVO.comments);
        mLikeCommentShareView.setCollectionCount(mThemeVO.favs);
    }


    /**
     * Tapping the error tip starts the download again.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.recommend_theme_detail_net_error_tip) {
                getThemeFromServer();
            }
        }
    };

    /**
     * On success, hides the spinner and the error tip and shows either the add-location view or
     * the like/comment/share bar, depending on mode. On failure, shows the error tip.
     */
    private void setViewsByRequestResult(boolean status) {
        if (status) {
            mNetErrorTipTv.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            if (getAddLocationLMode()) {
                showAddLocationView();
            } else {
                mLikeCommentShareView.setVisibility(View.VISIBLE);
            }
        } else {
            mNetErrorTipTv.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            hideAddLocationView();
        }
    }

    private NewCommentsView.CommentClickCallback mCommentClickCallback = new NewCommentsView.CommentClickCallback() {
        @Override
        public void clickComment() {
            if (mIFindItemVO != null) {
                Intent i = new Intent(ThemesDetailActivity.this, CommentAllActivity.class);
                i.putExtra("comment_url", mIFindItemVO.getUrl());
                startActivityForResult(i, REQUEST_CODE_COMMENT_CHANGE_COUNT);
            }
        }
    };

    private View.OnClickListener mItemHeaderClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Row headers carry their node index as an Integer tag.
            int position = (Integer) view.getTag();
            gotoLocationDetailPage(position);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions include the header rows, so with two headers position 2 is node 0.
            // Header taps give negative indexes and the footer gives one past the end;
            // gotoLocationDetailPage ignores both.
            int realPosition = position - mListView.getHeaderViewsCount();
            gotoLocationDetailPage(realPosition);
        }
    };

    /**
     * Opens the place detail page for a valid node index. When mPlanID is 0 or more, it opens in
     * check mode with the row's current check state. The index is remembered so onActivityResult
     * can update that row.
     */
    private void gotoLocationDetailPage(int position) {
        if (position >= 0 && position < mThemeVO.nodes.size()) {
            Location location = VoUtils.getLocationByPoi(mThemeVO.nodes.get(position));
            Intent intent = new Intent(this, LocationDetailActivity.class);
            intent.putExtra("location_entity", location);
            if (mPlanID >= 0) {
                intent.putExtra("location_mode_type", LocationDetailActivity.MODE_CHECK);
                intent.putExtra("location_check_mode_extra", mThemeDetailAdapter.getChecked(position));
            }
            startActivityForResult(intent, REQUEST_CODE_LOCATION_DETAIL);
            mSelectedLocationPosition = position;
        }
    }

    private PictureViewPager.OnItemClickListener mListItemPhotoClickListener = new PictureViewPager.OnItemClickListener() {

        @Override
        public void onItemClicked(View view, int position) {
            if (view.getTag() instanceof Integer) {
                int locationPosition = (Integer) view.getTag();
                gotoLocationDetailPage(locationPosition);
            }
        }
    };

    private PhotoViewPager.OnSingleTapListener mSingleTapListener = new PhotoViewPager.OnSingleTapListener() {
        @Override
        public void onSingleTap() {
            hidePhotoView();
        }
    };

    /**
     * Guarded by mIsPhotoShown, so repeated calls do nothing; the add-location view and the action
     * bar are hidden while the photos are shown.
     */
    private void showPhotoView(List<String> urls, int position) {
        if (!mIsPhotoShown) {
            mIsPhotoShown = true;
            hideAddLocationView();
            mPhotoViewPager.setVisibility(View.VISIBLE);
            mPhotoViewPager.showPhotos(urls, position);
            toggleActionBarWithNoAnimation(false);
        }
    }

    /**
     * Undoes showPhotoView in reverse: restores the add-location view, clears the pager and shows
     * the action bar again.
     */
    private void hidePhotoView() {
        if (mIsPhotoShown) {
            mIsPhotoShown = false;
            showAddLocationView();
            mPhotoViewPager.setVisibility(View.GONE);
            mPhotoViewPager.clear();
            toggleActionBarWithNoAnimation(true);
        }
    }

    /**
     * Only OK results that carry data are handled. A place result sets the remembered row's check
     * state and then clears the remembered index, even if that index was already -1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_LOCATION_DETAIL && data.hasExtra("location_result_is_checked")) {
                if (mSelectedLocationPosition >= 0) {
                    if (data.getBooleanExtra("location_result_is_checked", false)) {
                        mThemeDetailAdapter.setCheckState(mSelectedLocationPosition, true);
                        mThemeDetailAdapter.notifyDataSetChanged();
                    } else {
                        mThemeDetailAdapter.setCheckState(mSelectedLocationPosition, false);
                        mThemeDetailAdapter.notifyDataSetChanged();
                    }

                }
                mSelectedLocationPosition = -1;
            } else if (requestCode == REQUEST_CODE_COMMENT_CHANGE_COUNT && data.hasExtra("comment_change_num")) {
                int count = data.getIntExtra("comment_change_num", 0);
                // Adds the reported change to the count, for example 10 comments plus 2 gives 12,
                // and passes the newest comments to the footer when they are included.
                if (count != 0 && mThemeVO != null) {
                    mThemeVO.comments += count;
                    updateCommentShow();
                    if (data.hasExtra("comment_newest_list")) {
                        ArrayList comments = data.getParcelableArrayListExtra("comment_newest_list");
                        mFooterView.setCommentVOListData(comments, mThemeVO.comments);
                    }
                }
            }
        }
    }

    /**
     * Back closes the photo pager first when it is open, before leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (mIsPhotoShown) {
            hidePhotoView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the comment count, the liked flag as 1 or 0, the like count and the url to the
     * caller, but only when the theme was downloaded.
     */
    @Override
    public void finish() {
        if (mThemeVO != null) {
            Intent intent = new Intent();
            intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, mThemeVO.comments);
            if (mThemeVO.likeAndCommentVO != null) {
                intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKED, mThemeVO.likeAndCommentVO.liked ? 1 : 0);
                if (mThemeVO.likeAndCommentVO.likes != null) {
                    intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKES_COUNT, mThemeVO.likeAndCommentVO.likes.size());
                }
            }
            intent.putExtra(BaseWebViewActivity.EXTRA_WEB_URL, mThemeVO.getUrl());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Dismisses any open dialogs, unregisters the receiver added in onCreate and cancels this
     * activity's requests through ConnectionManager.
     */
    @Override
    protected void onDestroy() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
        if (mRepostDialog != null) {
            mRepostDialog.dismiss();
        }
        if (mAppendToPlanDialog != null) {
            mAppendToPlanDialog.dismiss();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPoiStarChangeReceiver);
        ConnectionManager.cancel(this);
        super.onDestroy();
    }
}
