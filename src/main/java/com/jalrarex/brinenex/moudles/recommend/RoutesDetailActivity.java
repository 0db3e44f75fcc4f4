/*
 * Shows one recommended travel route. It downloads the route for the item in the launch intent and
 * flattens its days and places into one shared list of section headers and place rows. That list
 * feeds both a pull-to-zoom RecyclerView and a slide-in day indexer on the right. The header image
 * is blurred for the label background, and a list screenshot is blurred on a private HandlerThread
 * as the indexer backdrop. Toolbar and bottom-bar actions collect, share, comment on or copy the
 * route into a plan, and actions that need a login wait on a pending-task code.
 */
package com.jalrarex.brinenex.moudles.recommend;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.avos.AvosCountObject;
import com.jalrarex.brinenex.common.callback.LikedClickCallback;
import com.jalrarex.brinenex.common.callback.TitleMenuClickCallback;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.common.view.CustomSmoothScrollLinearLayoutManager;
import com.jalrarex.brinenex.common.view.TitleMenuView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.likeComment.ListFooterView;
import com.jalrarex.brinenex.common.view.likeComment.NewCommentsView;
import com.jalrarex.brinenex.common.view.recyclerview.PullToZoomHeaderRecyclerView;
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
import com.jalrarex.brinenex.model.VO.JournalItemHeaderVO;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.VO.RouteVO;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.CollectBaseActivity;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.comment.CommentAllActivity;
import com.jalrarex.brinenex.moudles.journal.adapter.JournalDetailIndexerAdapter;
import com.jalrarex.brinenex.moudles.journal.view.JournalDetailLabelView;
import com.jalrarex.brinenex.moudles.location.LocationAddDayDialog;
import com.jalrarex.brinenex.moudles.location.LocationCopyRouteDialog;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationListMapActivity;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.product.ProductActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.Blur;
import com.jalrarex.brinenex.util.FileUtil;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoutesDetailActivity extends CollectBaseActivity {
    /**
     * Result extra key for the chosen day, sent back either as this activity's result or to
     * PlanDetailActivity.
     */
    public static final String RESULT_EXTRA_ADD_LOCATION_TO_DAY = "add_location_to_day";
    public static final String EXTRA_SELECT_LOCATION_MODE = RoutesDetailActivity.class.getName() + "_sel_loc_mode";
    /**
     * Request code for CommentAllActivity; onActivityResult reads the comment count change only
     * for a RESULT_OK answer under this code.
     */
    public static final int COMMENT_CHANGE_COUNT = 100;

    /**
     * Pending-task codes kept in mCurrentTask while the login dialog is up, and switched on in
     * mLoginCallBack.success. They share 101 with REQUEST_CODE_LOCATION_DETAIL but are never
     * passed to startActivityForResult, so the two sets do not meet.
     */
    private final static int TASK_WHILE_LOGIN_SUCCESS_COLLECT = 101;
    private final static int TASK_WHILE_LOGIN_SUCCESS_ADD_TO_PLAN = 102;
    private static final int REQUEST_CODE_LOCATION_DETAIL = 101;
    private static final int SEARCH_SCHEDULE = 110;
    /**
     * Page name given to the analytics page start and end calls in onResume and onPause.
     */
    private final String tag = RoutesDetailActivity.class.getSimpleName();

    //recycler view
    private PullToZoomHeaderRecyclerView mBodyRecyclerView;
    /**
     * Last scroll state reported by mBodyRvScrollListener; a click on the open-indexer button
     * reads it to end a fling instead of toggling.
     */
    private int mCurrentBodyRecyclerViewState = RecyclerView.SCROLL_STATE_IDLE;
    private RouteDetailRecyclerAdapter mBodyRecyclerViewAdapter;
    private LinearLayoutManager mBodyRvLayoutManager;
    //子list view
    private FrameLayout mBottomLayout;
    private ListView mIndexerListView;
    private ImageView mOpenIndexerImage;
    private RelativeLayout mIndexerLayout;
    private ImageView mIndexerCloseImage;
    private ImageView mIndexerBgImage;
    private BaseSimpleDraweeView mHeaderImage;
    private ImageView mHeaderBlurImage;
    private JournalDetailLabelView mLabelView;
    private int mHeaderImageHeight;
    private TextView mHeaderTitle;
    private TextView mHeaderHighlights;
    private TextView mHeaderTips;
    private TextView mHeaderDesc;
    private TextView mHeadRecommandedPopulationTv;
    private ListFooterView mListFooterView; //扩展点赞、评论、footer View
    private LikeCommentShareV2View mLikeCommentShareView;//点赞、评论、分享 View
    private JournalDetailIndexerAdapter mIndexerAdapter;//侧边栏的adapter
    /**
     * Single backing list shared by the body adapter and the indexer adapter, so an index means
     * the same entry in both; fillListItemsData clears and refills this same final instance, and
     * each adapter then only needs a notify.
     */
    private final List<ListItem> mListItems = new ArrayList<ListItem>();
    private Toolbar mToolbar;
    private View mHeaderZoomView;
    private View mHeaderIntroView;
    private PhotoViewPager mPhotoViewPager;
    /**
     * Set by showPhotoView and cleared by hidePhotoView; onBackPressed checks it first, so Back
     * closes the photo pager before the indexer or the screen.
     */
    private boolean mIsPhotoShowing = false;
    private TextView mNetworkErrorTip;
    private ProgressBar mProgressBar;
    private int mHeaderImageWidth;
    private TitleMenuView mTitleMenuView;
    private IFindItemVO mIFindItemVO;
    private RouteVO mRouteVO;
    /**
     * Guards getRouteFromServer against overlapping requests; the success, failure and offline
     * paths each reset it.
     */
    private boolean mIsDownloading = false;
    private LoginDialog mLoginDialog;
    private LocationAddDayDialog mLocationAddDayDialog;
    private LocationCopyRouteDialog mLocationCopyRouteDialog;
    /**
     * Read from EXTRA_SELECT_LOCATION_MODE in onCreate; when true, initView adds the add-location
     * result view to the bottom layout and grows the list footer a second time.
     */
    private boolean mSelectLocationMode = false;
    /**
     * Built by fillListItemsData as every distinct city followed by "、", and passed to
     * ProductActivity as the address.
     */
    private String mDestinations;
    private String mSharedText;
    private String mSharedUrl;
    private String mSharedImageUrl;
    private FavouriteService mFavoriteService = new FavouriteService();
    private boolean mRouteFavorited = false;
    private RepostDialog mRepostDialog;
    private Favourite mFavouriteRoute = null;
    private View mLoadingLayout;
    /**
     * Task to resume after login, or -1 for none; set by showLoginDialog and reset when the login
     * is cancelled.
     */
    private int mCurrentTask = -1;
    /**
     * Index into mListItems of the place opened for detail, kept so onActivityResult can update
     * that row's check state; -1 when none is pending.
     */
    private int mCurSelectedPosition = -1;

    //点赞、评论、转发
    private LikeCommentShareView.ActionCallback mLikeCommentShareActionCallback = new LikeCommentShareView.ActionCallback() {
        @Override
        public void like() {
            // Liking is delegated to the footer view, on which mLikedClickCallback is registered
            // to receive the new count and state.
            if (mListFooterView != null) {
                mListFooterView.changeLiked();
            }

        }

        @Override
        public void addComment() {
            // Comments are keyed by the item URL, so without one no comment page opens; the answer
            // comes back under COMMENT_CHANGE_COUNT.
            if (mIFindItemVO != null && !StrUtils.isEmpty(mIFindItemVO.getUrl())) {
                Intent commentIntent = new Intent(RoutesDetailActivity.this, CommentAllActivity.class);
                commentIntent.putExtra("comment_url", mIFindItemVO.getUrl());
                startActivityForResult(commentIntent, COMMENT_CHANGE_COUNT);
            }
        }

        @Override
        public void share() {
            if (mIFindItemVO != null) {
                shareRoute(mIFindItemVO);
            }
        }
    };

    //RecyclerView滚动监听器
    private RecyclerView.OnScrollListener mBodyRvScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The zoom header's top is 0 only while it sits fully at the top of the list, so the
            // toolbar stays transparent over the image.
            int top = mHeaderZoomView.getTop();
            if (top == 0) {
                mHeaderBlurImage.setAlpha(0.0f);
                setToolBarHide();
            } else {
                // Example: a 1080 px wide screen gives an 864 px header; with a 144 px action bar
                // the toolbar stays hidden while the header has scrolled up by at most 720 px and
                // is still the first visible item, and turns solid with the title beyond that.
                // Every branch keeps the header blur overlay at alpha 0.
                if (Math.abs(top) <= mHeaderImageHeight - getActionBarSize()) {
                    int firstItemPosition = mBodyRvLayoutManager.findFirstVisibleItemPosition();
                    if (firstItemPosition == 0) {
                        mHeaderBlurImage.setAlpha(0.0f);
                        setToolBarHide();
                    } else {
                        setToolBarShow();
                        mHeaderBlurImage.setAlpha(0.0f);
                    }
                } else {
                    setToolBarShow();
                    mHeaderBlurImage.setAlpha(0.0f);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Remembered so a tap on the indexer button during SCROLL_STATE_SETTLING cancels the
            // fling rather than opening the indexer.
            mCurrentBodyRecyclerViewState = newState;
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener mOpenIndexerImageGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs once: the listener removes itself, then records the button's width, which is
            // only known after layout.
            Utils.removeGlobalLayoutListenerOfView(mOpenIndexerImage, this);
            mOpenIndexerImageLayoutParams.width = mOpenIndexerImage.getWidth();
            // Margin of the button when the indexer is fully open: it moves past its closed margin
            // by its own width, e.g. a closed margin m and a 40 px width give -(m + 40).
            mOpenIndexerImageMinRightMargin = -(mOpenIndexerImageMaxRightMargin + mOpenIndexerImageLayoutParams.width);
        }
    };

    //模糊处理背景处理Handler
    private Handler mBlurHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper because it touches views; msg.obj is the blurred header
            // image, or null when blurring failed, in which case nothing changes.
            try {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    // The label view gets the bottom third of the blur first, then the whole
                    // bitmap becomes the header overlay; the previous blur bitmap is recycled only
                    // after the new one is set, so the overlay never holds a recycled bitmap.
                    getBlurBitmap(bitmap);
                    mHeaderBlurImage.setImageBitmap(bitmap);
                    mHeaderBlurImage.setAlpha(0.0f);
                    mHeaderBlurImage.setVisibility(View.VISIBLE);
                    if (mBlurMap != null && !mBlurMap.isRecycled()) {
                        mBlurMap.recycle();
                    }
                    mBlurMap = bitmap;
                }
            } catch (Exception e) {
                // Any failure is only logged, e.g. a source under 3 px tall, whose cropped third
                // has zero height and makes createBitmap throw.
                Logger.e("blur_header_image", e.toString());
            }
        }
    };
    /**
     * Blurred header bitmap now shown in the overlay, kept so the next one can recycle it.
     */
    private Bitmap mBlurMap;

    private TitleMenuView.TitleMenuOrderCallback mMenuOrderCallback = new TitleMenuView.TitleMenuOrderCallback() {
        @Override
        public void onOrderCallback() {
            // Ordering needs the downloaded route for its place ids; before the download finishes
            // the tap does nothing.
            if (mRouteVO != null) {
                Intent orderIntent = new Intent(RoutesDetailActivity.this, ProductActivity.class);
                orderIntent.putExtra("address", mDestinations);
                // Comma-separated place ids from getPoiDetailId.
                orderIntent.putExtra("pois", getPoiDetailId(mRouteVO.route));
                startActivity(orderIntent);
            }
        }
    };

    private NewCommentsView.CommentClickCallback mCommentClickCallback = new NewCommentsView.CommentClickCallback() {
        @Override
        public void clickComment() {
            if (mIFindItemVO != null && !StrUtils.isEmpty(mIFindItemVO.getUrl())) {
                Intent commentIntent = new Intent(RoutesDetailActivity.this, CommentAllActivity.class);
                commentIntent.putExtra("comment_url", mIFindItemVO.getUrl());
                startActivityForResult(commentIntent, COMMENT_CHANGE_COUNT);
            }
        }
    };
    /**
     * 登录回调
     */
    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object o) {

        }

        @Override
        public void success(Object o) {
            // Resumes the action that needed a login; any other code, including -1, does nothing.
            switch (mCurrentTask) {
                case TASK_WHILE_LOGIN_SUCCESS_COLLECT:
                    collectRoute();
                    // Refreshes the collect icons after collectRoute may have set mRouteFavorited.
                    setCollectTitleMenu();
                    break;
                case TASK_WHILE_LOGIN_SUCCESS_ADD_TO_PLAN:
                    showCopyDialog();
                    break;
            }
        }

        @Override
        public void cancel(Object o) {
            mCurrentTask = -1;
        }
    };
    private ShareContentCustomizeCallback mContentCustomizeCallback = new ShareContentCustomizeCallback() {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            // Each platform gets its own mix of text, link and image taken from the fields
            // shareRoute filled in. Sina Weibo carries the link inside the text and clears every
            // URL field, so only text and image go out. Platforms not listed keep what the dialog
            // set.
            if (SinaWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText(mSharedText + "@示例应用 " + mSharedUrl);
                paramsToShare.setImageUrl(mSharedImageUrl);
                paramsToShare.setUrl(null);
                paramsToShare.setSiteUrl(null);
                paramsToShare.setTitleUrl(null);
            } else if (WechatMoments.NAME.equals(platform.getName())) {
                // WeChat Moments is sent as a web page card with title, link and image.
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                paramsToShare.setTitle(mSharedText);
                paramsToShare.setUrl(mSharedUrl);
                paramsToShare.setImageUrl(mSharedImageUrl);
            } else if (QQ.NAME.equals(platform.getName())) {
                paramsToShare.setTitle("分享行程");
                paramsToShare.setText(mSharedText + mSharedUrl);
                paramsToShare.setImageUrl(mSharedImageUrl);
            } else if (QZone.NAME.equals(platform.getName())) {
                // QZone links the title to the route and names the app site using the brinenex_url
                // string.
                paramsToShare.setTitle("分享行程");
                paramsToShare.setTitleUrl(mSharedUrl);
                paramsToShare.setText(mSharedText);
                paramsToShare.setSite("示例应用");
                paramsToShare.setSiteUrl(getString(R.string.brinenex_url));
                paramsToShare.setImageUrl(mSharedImageUrl);
            } else if (Email.NAME.equals(platform.getName())) {
                paramsToShare.setTitle("分享行程");
                paramsToShare.setText(mSharedText + mSharedUrl);
            } else if (TencentWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText(mSharedText);
                paramsToShare.setUrl(mSharedUrl);
                paramsToShare.setImageUrl(mSharedImageUrl);
            }
        }
    };
    private PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // The share callback may arrive off the main thread, so the toast and the dialog
            // dismissal are posted to the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.show("分享失败");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            // Only a completed share raises the remote share counter, and only for a route that
            // has a URL.
            if (mRouteVO != null && !StrUtils.isEmpty(mRouteVO.url)) {
                AvosCountObject.addShareCount(mRouteVO.url);
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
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
        public void onCancel(Platform platform, int action) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.show("分享取消");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }
    };
    //扩展的item中的照片的点击事件
    private PictureViewPager.OnItemClickListener mListItemPhotoClickListener = new PictureViewPager.OnItemClickListener() {
        @Override
        public void onItemClicked(View view, int position) {
            // The photo pager's tag is used as the row's index into mListItems; a tag that is not
            // an Integer is ignored.
            if (view.getTag() instanceof Integer) {
                int locationPosition = (int) view.getTag();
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
    private TitleMenuClickCallback mTitleMenuClickCallback = new TitleMenuClickCallback() {
        @Override
        public void like() {
            if (mListFooterView != null) {
                mListFooterView.changeLiked();
            }

        }

        @Override
        public void share() {
            if (mIFindItemVO != null) {
                shareRoute(mIFindItemVO);
            }
        }

        @Override
        public void changeCollected() {
            // Un-collecting needs no login: it deletes the Favourite found by checkFavourited or
            // made by collectRoute, and lowers the remote favourite count.
            if (mRouteFavorited) {
                mFavoriteService.delete(mFavouriteRoute);
                mRouteFavorited = false;
                Toast.show(getString(R.string.common_collect_cancel));
                if (!StrUtils.isEmpty(mIFindItemVO.getUrl())) {
                    AvosCountObject.deleteFavorCount(mIFindItemVO.getUrl());
                }
            } else {
                // Collecting needs a user; the task code makes mLoginCallBack collect and refresh
                // the icons after a successful login, and the early return skips the refresh here.
                if (BrinenexApplication.getUser_2() == null) {
                    showLoginDialog(TASK_WHILE_LOGIN_SUCCESS_COLLECT);
                    return;
                }
                collectRoute();
            }
            setCollectTitleMenu();
        }

        @Override
        public void comment() {
            if (mIFindItemVO != null) {
                Intent commentIntent = new Intent(RoutesDetailActivity.this, CommentAllActivity.class);
                commentIntent.putExtra("comment_url", mIFindItemVO.getUrl());
                startActivityForResult(commentIntent, COMMENT_CHANGE_COUNT);
            }
        }

        @Override
        public void copy() {
            // mPlanID is inherited; a positive id sends the whole route to a day of that plan
            // picked in LocationAddDayDialog, instead of offering the copy dialog.
            if (mPlanID > 0) {
                if (mLocationAddDayDialog == null) {
                    mLocationAddDayDialog = new LocationAddDayDialog(RoutesDetailActivity.this);
                }
                mLocationAddDayDialog.show(mAddAllRouteListener);
            } else {
                // Copying into plans needs a user; after login mLoginCallBack opens the copy
                // dialog.
                if (BrinenexApplication.getUser_2() == null) {
                    showLoginDialog(TASK_WHILE_LOGIN_SUCCESS_ADD_TO_PLAN);
                } else {
                    showCopyDialog();
                }
            }
        }

        // Journal actions have no effect on a route.
        @Override
        public void editJournal() {
        }

        @Override
        public void publishJournal() {
        }
    };
    private LikedClickCallback mLikedClickCallback = new LikedClickCallback() {
        @Override
        public void liked(int count, boolean isLiked) {
            // The footer reports the new like count and state, and both the title menu and the
            // bottom bar mirror it.
            mTitleMenuView.setLiked(count, isLiked);
            mLikeCommentShareView.setLikedCount(count);
            mLikeCommentShareView.setLikeState(isLiked);
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.actionbar_title_back:
                    finish();
                    break;
                case R.id.recommend_route_detail_net_error_tip: // 重新下载
                    getRouteFromServer();
                    break;
                case R.id.route_detail_show_indexer_image:
                    // A tap while the list is still flinging sends it a synthetic ACTION_CANCEL to
                    // end the fling, and the indexer stays shut. A tap during a drag is ignored.
                    // Only with an idle list is a blurred screenshot taken and the indexer
                    // toggled.
                    if (mCurrentBodyRecyclerViewState == RecyclerView.SCROLL_STATE_SETTLING) {
                        mBodyRecyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0));
                    } else if (mCurrentBodyRecyclerViewState != RecyclerView.SCROLL_STATE_DRAGGING) {
                        generateNewBluredBitmapForIndexer();
                        toggleIndexer();
                    }
                    break;
                case R.id.journal_detail_indexer_close:
                    toggleIndexer();
                    break;
                case R.id.journal_detail_indexer_map:
                case R.id.journal_detail_indexer_map_text:
                    showMap();
                    break;
            }
        }
    };
    private LocationAddDayDialog.OnDaySelectedListener mAddAllRouteListener = new LocationAddDayDialog.OnDaySelectedListener() {
        @Override
        public void onDaySelected(int day) {
            // addRouteToDay returns a positive value on success; anything else shows the
            // add-failure toast and leaves the screen open.
            PlanService service = new PlanService();
            int result = service.addRouteToDay(mPlanID, mRouteVO, day);
            if (result > 0) {
                if (!StrUtils.isEmpty(mRouteVO.url)) {
                    AvosCountObject.addCopyCount(mRouteVO.url);
                }
                // In add-location mode PlanDetailActivity is started with FLAG_ACTIVITY_CLEAR_TOP,
                // which finishes the activities above an existing instance in the task, and it
                // receives the day and the plan reloaded by getPlan; otherwise the day goes back
                // as this activity's result.
                if (getAddLocationLMode()) {
                    Intent intent = new Intent(RoutesDetailActivity.this, PlanDetailActivity.class);
                    intent.putExtra(RESULT_EXTRA_ADD_LOCATION_TO_DAY, day);
                    intent.putExtra("plan_id", mPlanID);
                    intent.putExtra("plan_entity", service.getPlan(mPlanID));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    android.widget.Toast.makeText(RoutesDetailActivity.this, getString(R.string.common_success_add_location), android.widget.Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_EXTRA_ADD_LOCATION_TO_DAY, day);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                Toast.show(getString(R.string.error_add_failure));
            }
        }
    };
    private ImageUtil.Callback mImageCallback = new ImageUtil.Callback() {
        @Override
        public void onSuccess(Object o, Bitmap bitmap) {
            // Blur failures of any kind, RenderScript errors included, still post a message, so
            // mBlurHandler gets one per fetched image; a null obj makes it skip.
            Bitmap blurBitmap = null;
            try {
                blurBitmap = Blur.getInstance().blurWithRenderScript(bitmap, false);
            } catch (Throwable throwable) {
                Message message = mBlurHandler.obtainMessage(1, null);
                message.sendToTarget();
                return;
            }
            // Blurring runs on the callback's thread; the handler moves the result to the main
            // looper for the view updates.
            Message message = mBlurHandler.obtainMessage(1, blurBitmap);
            message.sendToTarget();
        }

        @Override
        public void onFail(Object o) {

        }
    };
    /**
     * A plan id of -1 means "create a new plan from this route". Any other id is passed to
     * PlanService.create as the existing plan to append to.
     */
    private LocationCopyRouteDialog.OnPlanSelectedCallback mPlanSelectedCallback = new LocationCopyRouteDialog.OnPlanSelectedCallback() {
        @Override
        public void onSelected(int planId) {
            // A new plan is created from the route at once, then the background image is fetched.
            // The String[] extra carries the plan uuid at [0] and a generated file name at [1],
            // and PlanDetailActivity opens from the image callback whether the fetch succeeds or
            // fails.
            if (planId == -1) {
                showLoadingBar();
                Plan plan = new PlanService().create(mRouteVO);
                ImageUtil.Callback callback = new ImageUtil.Callback() {
                    @Override
                    public void onSuccess(Object extra, Bitmap bitmap) {
                        if (extra != null) {
                            String[] strs = (String[]) extra;
                            // The image is uploaded only when saving it to the user image store
                            // returned a result; the plan detail opens either way.
                            if (ImageUtil.ForUser.saveUserImage(bitmap, strs[1], false) != null) {
                                //上传图片
                                ImageUploader.getInstance().uploadSavedUserImage(3, strs[0], strs[1]);
                            }
                            startPlanDetail(plan);
                        }
                    }

                    @Override
                    public void onFail(Object extra) {
                        startPlanDetail(plan);
                    }
                };
                ImageUtil.fetchBitmap(mRouteVO.background_image, callback, new String[]{plan.uuid, FileUtil.generateRandomFileName(mRouteVO.background_image)});

                // The new plan is marked unread before this activity finishes.
                BrinenexApplication.addUserUnReadPlan(plan.uuid);
                Toast.show(getString(R.string.common_success_create_plan));

            } else {
                showLoadingBar();
                Plan plan = new PlanService().create(mRouteVO, planId);
                startPlanDetail(plan);
                Toast.show(getString(R.string.common_success_append_plan));
            }
            // Both branches count one copy and then finish at once, so for a new plan the plan
            // page may open after this activity has finished.
            if (!StrUtils.isEmpty(mRouteVO.url)) {
                AvosCountObject.addCopyCount(mRouteVO.url);
            }
            setResult(RESULT_OK);
            finish();
        }
    };
    private RouteDetailRecyclerAdapter.OnItemClickListener mOnItemClickListener = new RouteDetailRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The position is used as a direct index into mListItems.
            gotoLocationDetailPage(position);
        }
    };
    private AdapterView.OnItemClickListener mIndexerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Converts an indexer row to a body position by dropping the indexer's header rows and
            // adding the body's: row 5 with no indexer headers and one body header goes to 6. The
            // mActionBarHeight offset keeps the row below the toolbar, which is shown solid with
            // the blur overlay at full alpha.
            mBodyRvLayoutManager.scrollToPositionWithOffset(position - mIndexerListView.getHeaderViewsCount() + mBodyRecyclerView.getHeaderViewsCount(), mActionBarHeight);
            setToolBarShow();
            mHeaderBlurImage.setAlpha(1.0f);
            toggleIndexer();
        }
    };
    /**
     * Handler on the "blur_screen_shot" thread made in initScreenBlur; null until then, and its
     * looper is quit in onDestroy.
     */
    private Handler mBlurScreenShotHandler;
    private Bitmap mBluredBitmapForIndexer;
    /**
     * 48 dp in pixels, set in initForIndexer and used as the scroll offset when jumping from the
     * indexer.
     */
    private int mActionBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics event recorded once per creation, recreations included.
        MobclickAgent.onEvent(this, "view_route");
        setContentViewNoToolbar(R.layout.recommend_route_detail_activity);
        setTitle(R.string.route_detail_title);
        mIFindItemVO = getIntent().getParcelableExtra(FIND_ITEM);
        mSelectLocationMode = getIntent().getBooleanExtra(EXTRA_SELECT_LOCATION_MODE, false);
        // Saved state wins over the intent, so a recreated activity shows the item it had.
        if (savedInstanceState != null && savedInstanceState.containsKey(FIND_ITEM)) {
            mIFindItemVO = savedInstanceState.getParcelable(FIND_ITEM);
        }

        /**
         * Init base things
         */
        initToolBar();
        initInstances();
        /**
         * Init base views and first get data
         */
        initView();
        // initForIndexer reads layout params of views found in initView, so this order matters;
        // checkFavourited also needs the title menu from initToolBar and the bottom bar from
        // initView.
        initForIndexer();
        checkFavourited();
        getRouteFromServer();
        // The screenshot blur thread starts last; it is first needed when the user opens or drags
        // the indexer.
        initScreenBlur();
    }


    public static final String FIND_ITEM = "find_item";

    /**
     * Init tool bar which is on the top of the screen
     */
    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.routes_detail_toolbar);
        mToolbar.setTitle("");
        // getSupportActionBar below relies on this toolbar being installed first.
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        setToolBarCustomView();
    }

    private void setToolBarCustomView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        mTitleMenuView = new TitleMenuView(this);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        // The custom menu is right aligned; only the copy icon starts visible, and initTitleView
        // and checkFavourited adjust the rest once data arrives.
        layoutParams.gravity = Gravity.RIGHT;
        mTitleMenuView.setLikeIconGone();
        mTitleMenuView.setCommentIconGone();
        mTitleMenuView.setShareIconGone();
        mTitleMenuView.setCopyIconVisible();
        mTitleMenuView.setCollectIconGone();
        getSupportActionBar().setCustomView(mTitleMenuView, layoutParams);
    }

    private void setToolBarShow() {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.material_green));
            if (mRouteVO != null) {
                // The title appears only once the route is loaded; before that the bar just turns
                // solid.
                mToolbar.setTitle(String.valueOf(mRouteVO.title));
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
     * 初始化View
     */
    private void initView() {
        // The header is full screen width at a 5:4 ratio, e.g. 1080 px wide gives 864 px tall; the
        // same size goes to the zoom header and the blur overlay.
        mHeaderImageWidth = ViewUtils.getScreenWidth();
        mHeaderImageHeight = (ViewUtils.getScreenWidth() * 4) / 5;

        //Init like, comment, share View
        mLikeCommentShareView = (LikeCommentShareV2View) findViewById(R.id.LikeCommentShareView);
        mLikeCommentShareView.setActionCallback(mLikeCommentShareActionCallback);
        mLikeCommentShareView.setTitleMenuClickCallback(mTitleMenuClickCallback);

        // Header zoom view
        mHeaderZoomView = LayoutInflater.from(this).inflate(R.layout.recommend_route_detail_activity_zoom_header, null);
        mHeaderIntroView = LayoutInflater.from(this).inflate(R.layout.recommend_route_detail_activity_second_header, null);

        // List support likes, comment.
        mListFooterView = new ListFooterView(this, true, getAddLocationLMode());
        mListFooterView.setCommentClickCallBack(mCommentClickCallback);
        mListFooterView.setLikeClickCallback(mLikedClickCallback);
        // Adds 48 of footer height; select mode adds it again for the add-location bar.
        mListFooterView.increaseFooterHeight(48);

        // RecyclerView of body view.
        mBodyRecyclerView = (PullToZoomHeaderRecyclerView) findViewById(R.id.recommend_route_detail_body_rv);
        mBodyRvLayoutManager = new CustomSmoothScrollLinearLayoutManager(this);
        mBodyRecyclerView.setLayoutManager(mBodyRvLayoutManager);
        mBodyRecyclerView.setZoomView(mHeaderZoomView);
        mBodyRecyclerView.setZoomHeaderViewSize(mHeaderImageWidth, mHeaderImageHeight);
        mBodyRecyclerView.addHeaderView(mHeaderIntroView);
        mBodyRecyclerView.addFooterView(mListFooterView);
        // Both adapters get mListItems, so a refill by fillListItemsData shows once each adapter
        // is notified.
        mBodyRecyclerViewAdapter = new RouteDetailRecyclerAdapter(this, mListItems, getAddLocationLMode(), mListItemPhotoClickListener);
        mBodyRecyclerViewAdapter.setOnItemClickListener(mOnItemClickListener);
        mBodyRecyclerView.setAdapter(mBodyRecyclerViewAdapter);
        // The listener feeds the gesture detector and decides when a horizontal drag on the list
        // slides the indexer instead of scrolling.
        mBodyRecyclerView.addOnItemTouchListener(mBodyRecyclerViewItemTouchListener);

        //Indexer List View
        mIndexerLayout = (RelativeLayout) findViewById(R.id.journal_detail_indexer_layout);
        mIndexerBgImage = (ImageView) findViewById(R.id.journal_detail_indexer_bg_image_view);
        mIndexerLayout.findViewById(R.id.journal_detail_indexer_map).setOnClickListener(mOnClickListener);
        mIndexerLayout.findViewById(R.id.journal_detail_indexer_map_text).setOnClickListener(mOnClickListener);

        mIndexerListView = (ListView) findViewById(R.id.journal_detail_indexer_list_view);
        View v = View.inflate(this, R.layout.journal_detail_indexer_list_footer, null);
        mIndexerListView.addFooterView(v);
        mIndexerListView.setOnItemClickListener(mIndexerItemClickListener);
        mIndexerAdapter = new JournalDetailIndexerAdapter(this, mListItems);
        mIndexerListView.setAdapter(mIndexerAdapter);

        //Indexer open list image
        mOpenIndexerImage = (ImageView) findViewById(R.id.route_detail_show_indexer_image);
        // The button's width is unknown until layout, so the global layout listener completes its
        // margin setup.
        mOpenIndexerImage.getViewTreeObserver().addOnGlobalLayoutListener(mOpenIndexerImageGlobalLayoutListener);
        mOpenIndexerImage.setOnClickListener(mOnClickListener);
        // This params object is edited in place by the update listener and by drag handling, then
        // reapplied each time.
        mOpenIndexerImageLayoutParams = (ViewGroup.MarginLayoutParams) mOpenIndexerImage.getLayoutParams();

        //Header Zoom Views
        mHeaderImage = (BaseSimpleDraweeView) mHeaderZoomView.findViewById(R.id.pull_zoom_image);
        mHeaderBlurImage = (ImageView) mHeaderZoomView.findViewById(R.id.pull_blur_image);
        mHeaderTitle = (TextView) mHeaderZoomView.findViewById(R.id.recommend_route_detail_header_title);
        mHeaderHighlights = (TextView) mHeaderZoomView.findViewById(R.id.recommend_route_detail_header_highlights);
        mHeaderTips = (TextView) mHeaderZoomView.findViewById(R.id.recommend_route_detail_header_tip);
        // The blur overlay is sized to the header so it covers exactly the zoomed image.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mHeaderBlurImage.getLayoutParams();
        layoutParams.width = mHeaderImageWidth;
        layoutParams.height = mHeaderImageHeight;
        mHeaderBlurImage.setLayoutParams(layoutParams);

        //Header Intro Views
        mHeaderDesc = (TextView) mHeaderIntroView.findViewById(R.id.recommend_route_detail_header_desc);
        mHeadRecommandedPopulationTv = (TextView) mHeaderIntroView.findViewById(R.id.recommend_route_detail_header_recommanded_population);
        mLabelView = (JournalDetailLabelView) mHeaderIntroView.findViewById(R.id.recommend_route_detail_header_label);

        //Photo ViewPager
        mPhotoViewPager = (PhotoViewPager) findViewById(R.id.recommend_route_detail_photo_view_pager);
        mPhotoViewPager.setOnSingleTapListener(mSingleTapListener);

        mNetworkErrorTip = (TextView) findViewById(R.id.recommend_route_detail_net_error_tip);
        mNetworkErrorTip.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) findViewById(R.id.recommend_route_detail_progressbar);

        mIndexerCloseImage = (ImageView) findViewById(R.id.journal_detail_indexer_close);
        mIndexerCloseImage.setOnClickListener(mOnClickListener);
        mBottomLayout = (FrameLayout) findViewById(R.id.bottom_arrow_layout);

        findViewById(R.id.route_detail_show_indexer_image).setOnClickListener(mOnClickListener);

        // Select mode shows the add-location bar in the bottom layout; otherwise the like, comment
        // and share bar is shown.
        if (mSelectLocationMode) {
            addLocationAddedResultView(mBottomLayout);
            showAddLocationView();
            mListFooterView.increaseFooterHeight(48);
        } else {
            hideAddLocationView();
            mLikeCommentShareView.setVisibility(View.VISIBLE);
        }
        mBodyRecyclerView.setOnScrollListener(mBodyRvScrollListener);
    }

    private void initTitleView() {
        // Runs after each download attempt. A titled item can be collected; without a title both
        // collect controls hide; without a find item the whole title menu hides.
        if (mIFindItemVO != null) {
            if (!StrUtils.isEmpty(mIFindItemVO.getTitle())) {
                mLikeCommentShareView.collectionVisible();
            } else {
                mTitleMenuView.setCollectIconGone();
                mLikeCommentShareView.collectionGone();
            }
            mTitleMenuView.setTitleMenuClickCallback(mTitleMenuClickCallback);
            mTitleMenuView.setTitleMenuOrderCallback(mMenuOrderCallback);
        } else {
            mTitleMenuView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化其他数据
     */
    private void initInstances() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void initLabelData(RouteVO route) {
        // Example: 3 days and 12 places give "\t(3天,12个地点)", appended to the compactness text only
        // when the route has one; otherwise compact_degree is left untouched. The label view reads
        // these fields from a throwaway Plan.
        String days = "\t(" + route.days + "天," + route.pois + "个地点)";
        Plan plan = new Plan();
        plan.departure_date = route.departure_date;
        if (!StrUtils.isEmpty(route.compact)) {
            plan.compact_degree = route.compact + days;
        }
        plan.capita_spending = route.average;
        plan.with_whom = route.gowith;
        plan.plan_label = route.label;
        mLabelView.setPlanData(plan);
    }

    /**
     * 截取底部三分之一作为标签背景
     */
    private void getBlurBitmap(Bitmap srcBitmap) {
        // Crops the bottom third: a 900 px tall source starts at y=600 and yields 300 rows of full
        // width.
        Bitmap blurBitmap = Bitmap.createBitmap(srcBitmap, 0, srcBitmap.getHeight() - (srcBitmap.getHeight() / 3), srcBitmap.getWidth(), srcBitmap.getHeight() / 3);
        mLabelView.setBlurBitmap(blurBitmap);
    }

    private String getPoiDetailId(List<List<PoiVO>> poiVOs) {
        // Joins every place id of every day, each followed by a comma, e.g. days [[11,12],[21]]
        // give "11,12,21,"; no days give "".
        String poiIds = "";
        for (int i = 0; i < poiVOs.size(); i++) {
            int size = poiVOs.get(i).size();

            for (int j = 0; j < size; j++) {
                poiIds = poiIds + poiVOs.get(i).get(j).poi_id + ",";
            }
        }
        return poiIds;
    }

    /**
     * 填充数据
     */
    private void initData() {

        if (mRouteVO != null) {

            // The header image callback starts the blur pipeline, which later sets the label
            // background and the header overlay.
            initLabelData(mRouteVO);
            ImageUtil.displayImage(mRouteVO.background_image, mHeaderImage, mImageCallback, null);

            mHeaderTitle.setText(String.valueOf(mRouteVO.title));

            mHeaderHighlights.setText(Utils.formatSubTitle(String.valueOf(mRouteVO.highlights)));
            mHeaderTips.setText("");
            // Builds e.g. "12个地点 / 3天 / " followed by the city, with the place count summed over
            // all days by getRouteCount.
            mHeaderTips.append("" + getRouteCount());
            mHeaderTips.append("个地点 / ");
            mHeaderTips.append("" + mRouteVO.days);
            mHeaderTips.append("天 / ");
            mHeaderTips.append(mRouteVO.city);

            //介绍
            mHeaderDesc.setText(String.valueOf(mRouteVO.desc));

            if (StrUtils.isEmpty(mRouteVO.audience)) {
                mHeadRecommandedPopulationTv.setVisibility(View.GONE);
            } else {
                // The bold span covers the first 3 characters, exactly the "标签：" prefix.
                String recommandedPepuoleStr = "标签：" + mRouteVO.audience;
                Spannable recommandedPopulationSpannable = new SpannableString(recommandedPepuoleStr);
                recommandedPopulationSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mHeadRecommandedPopulationTv.setText(recommandedPopulationSpannable);
            }
            mListFooterView.setSummary("");
            // Clears the footer summary and hands it the route URL and like/comment data.
            mListFooterView.setMoreData(mRouteVO.getUrl(), mRouteVO.likeAndCommentVO, null, 0);

            //新加入评论与点赞的显示
            updateCommentsShow();

            //侧边栏listview的更新
            mIndexerAdapter.notifyDataSetChanged();
        }
    }

    private void updateCommentsShow() {
        // Expects mRouteVO to be set; both callers check it first. The like count is the size of
        // the likes list, 0 when that list is null.
        mTitleMenuView.setCommentsCount(mRouteVO.comments);
        mListFooterView.setCommentCount(mRouteVO.comments);

        if (mRouteVO.likeAndCommentVO != null) {
            mTitleMenuView.setLiked(mRouteVO.likeAndCommentVO.likes == null ? 0 : mRouteVO.likeAndCommentVO.likes.size(), mRouteVO.likeAndCommentVO.liked);
        }
        mLikeCommentShareView.setCommentCount(mRouteVO.comments);

        if (mRouteVO != null) {
            mLikeCommentShareView.setCollectionCount(mRouteVO.favs);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the find item is saved; the route itself is downloaded again after recreation.
        outState.putParcelable(FIND_ITEM, mIFindItemVO);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }

    /**
     * 显示登录Dialog
     */
    private void showLoginDialog(int task) {
        // The task is recorded even when the dialog is already showing, so the latest request
        // wins; the dialog is created once and reused.
        mCurrentTask = task;
        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(this, mLoginCallBack);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    @Override
    protected void showLoadingBar() {
        // The overlay is inflated once. Removing it before adding avoids the IllegalStateException
        // addView throws for a view that already has a parent, so repeated calls are harmless.
        if (mLoadingLayout == null) {
            mLoadingLayout = LayoutInflater.from(this).inflate(R.layout.loading_progress_layout, null);
        }
        FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        frameLayout.removeView(mLoadingLayout);
        frameLayout.addView(mLoadingLayout);
    }

    @Override
    protected void hideLoadingBar() {
        if (mLoadingLayout != null) {
            FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            frameLayout.removeView(mLoadingLayout);
        }
    }

    private void collectRoute() {
        // Prefers the downloaded route and falls back to the find item from the intent. A
        // favourite is made only when image, title and URL are all present; otherwise nothing
        // changes and no toast shows. A logged-in user is required, which both callers ensure
        // first.
        IFindItemVO route = mRouteVO == null ? mIFindItemVO : mRouteVO;
        if (route != null && !StrUtils.isEmpty(route.getImage()) && !StrUtils.isEmpty(route.getTitle()) && !StrUtils.isEmpty(route.getUrl())) {
            mFavouriteRoute = new Favourite();
            mFavouriteRoute.backgroundImage = route.getImage();
            mFavouriteRoute.resourceId = route.getUrl();
            mFavouriteRoute.title = route.getTitle();
            mFavouriteRoute.subtitle = route.getSubTitle();
            mFavouriteRoute.type = FavoriteType.ROUTE.value();
            mFavouriteRoute.userId = BrinenexApplication.getUser_2().main_account;
            mFavoriteService.create(mFavouriteRoute);
            mRouteFavorited = true;
            Toast.show(getString(R.string.common_collect_success));
            if (!StrUtils.isEmpty(route.getUrl())) {
                AvosCountObject.addFavorCount(route.getUrl());
            }
        }
    }

    private void shareRoute(IFindItemVO iFindItem) {
        // Uses the same fallback as collectRoute. The image defaults to the app logo URL and is
        // replaced by the route image when it has one; the link is the share host followed by the
        // route URL. mContentCustomizeCallback reads these fields again per platform.
        IFindItemVO route = mRouteVO == null ? iFindItem : mRouteVO;
        if (route != null) {
            mSharedImageUrl = getString(R.string.share_logo_url);
            if (!StrUtils.isEmpty(route.getTitle())) {
                // With an empty title, mSharedText keeps its value from any earlier share.
                mSharedText = route.getTitle() + "-" + route.getSubTitle();
            }
            if (mRepostDialog == null) {
                mRepostDialog = new RepostDialog(this, false, true);
            }
            mRepostDialog.setText(mSharedText);
            mRepostDialog.setChatMessage(ChatMessage.getChatMessage(route));
            mRepostDialog.setTitle("分享行程");
            mSharedUrl = getString(R.string.share_host_url) + route.getUrl();
            mRepostDialog.setUrl(mSharedUrl);
            mRepostDialog.setSiteUrl(mSharedUrl);
            mRepostDialog.setTitleUrl(mSharedUrl);
            if (!StrUtils.isEmpty(route.getImage())) {
                mSharedImageUrl = route.getImage();
            }
            mRepostDialog.setImageUrl(mSharedImageUrl);
            mRepostDialog.setCallback(mOnekeyCallBack);
            mRepostDialog.show();
        }
    }


    // Judge if the route url is favorited
    private void checkFavourited() {
        // Looks up the favourite by user account, route type and item URL; a hit shows the collect
        // icons in the collected state. In add-location mode the collect controls hide whatever
        // was found.
        if (BrinenexApplication.getUser_2() != null && mIFindItemVO != null) {
            mFavouriteRoute = mFavoriteService.getByType(BrinenexApplication.getUser_2().main_account, FavoriteType.ROUTE.value(), mIFindItemVO.getUrl());

            mRouteFavorited = mFavouriteRoute != null;
            setCollectTitleMenu();
        } else {
            mLikeCommentShareView.collectionGone();
            mTitleMenuView.setCollectIconGone();
        }
        if (getAddLocationLMode()) {
            mLikeCommentShareView.collectionGone();
            mTitleMenuView.setCollectIconGone();
        }
    }

    // View Change when collected  action changed.
    private void setCollectTitleMenu() {
        if (!mRouteFavorited) {
            mLikeCommentShareView.setCollectState(false);
            mTitleMenuView.setCollectState(false);
        } else {
            mLikeCommentShareView.setCollectState(true);
            mTitleMenuView.setCollectState(true);
        }
    }

    // Get route from server
    private void getRouteFromServer() {
        // Switches to the loading state first: progress shown; error tip, list and add-location
        // bar hidden. The request needs network, a find item and its URL; guests send an empty
        // auth token.
        if (!mIsDownloading) {
            mProgressBar.setVisibility(View.VISIBLE);
            mNetworkErrorTip.setVisibility(View.GONE);
            mBodyRecyclerView.setVisibility(View.GONE);
            hideAddLocationView();
            mIsDownloading = true;
            if (NetWork.isAvailable() && mIFindItemVO != null && !StrUtils.isEmpty(mIFindItemVO.getUrl())) {
                String subToken = BrinenexApplication.getUser_2() == null ? "" : BrinenexApplication.getUser_2().auth_token;
                FindConnectionManager.getRoute(this, mIFindItemVO.getUrl(), subToken, new HttpResponseHandler<RouteVO>() {
                    @Override
                    public void onSuccess(int statusCode, RouteVO routeVO) {
                        mIsDownloading = false;
                        mProgressBar.setVisibility(View.GONE);
                        initTitleView();
                        // A null body counts as a failure: the error tip shows and a tap on it
                        // retries.
                        if (routeVO != null) {
                            mNetworkErrorTip.setVisibility(View.GONE);
                            mBodyRecyclerView.setVisibility(View.VISIBLE);
                            mTitleMenuView.setCopyIconVisible();
                            showAddLocationView();
                            mOpenIndexerImage.setVisibility(View.VISIBLE);

                            // mRouteVO must be set before fillListItemsData and initData, which
                            // both read it.
                            mRouteVO = routeVO;
                            showAddLocationView();
                            fillListItemsData();
                            initData();
                        } else {
                            mNetworkErrorTip.setVisibility(View.VISIBLE);
                            mBodyRecyclerView.setVisibility(View.GONE);
                            mOpenIndexerImage.setVisibility(View.GONE);
                            mTitleMenuView.setCopyIconGone();
                            hideAddLocationView();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        mIsDownloading = false;
                        mProgressBar.setVisibility(View.GONE);
                        mNetworkErrorTip.setVisibility(View.VISIBLE);
                        mBodyRecyclerView.setVisibility(View.GONE);
                        mOpenIndexerImage.setVisibility(View.GONE);
                        mTitleMenuView.setCopyIconGone();
                        hideAddLocationView();
                        initTitleView();
                    }
                });
            } else {
                // Offline or without a URL the error tip shows at once; tapping it calls this
                // method again.
                mIsDownloading = false;
                mProgressBar.setVisibility(View.GONE);
                mNetworkErrorTip.setVisibility(View.VISIBLE);
                mBodyRecyclerView.setVisibility(View.GONE);
                mTitleMenuView.setCopyIconGone();
                mOpenIndexerImage.setVisibility(View.GONE);
                hideAddLocationView();
                initTitleView();
            }
        }
    }

    /**
     * 填充数据、格式化
     */
    private void fillListItemsData() {
        // Without a day list nothing changes, so earlier items stay.
        if (mRouteVO == null || mRouteVO.route == null) {
            return;
        }
        mListItems.clear();
        Set<String> citySet = new HashSet<>();
        StringBuilder routeBuilder = new StringBuilder();
        StringBuilder destBuilder = new StringBuilder();

        // Produces one header per day followed by that day's places. Example: days [[A in Beijing,
        // B in Beijing], [C in Tianjin]] give H0, A, B, H1, C; H0's destinations are "Beijing",
        // H1's "Tianjin", and mDestinations is "Beijing、Tianjin、".
        for (int i = 0; i < mRouteVO.route.size(); i++) {

            List<PoiVO> pois = mRouteVO.route.get(i);
            JournalItemHeaderVO headerVO = new JournalItemHeaderVO();
            // The day is zero based; showMap uses it as the index of that day's location list.
            headerVO.day = i;

            //Store day of highlights
            if (mRouteVO.dailyHighlights != null && i < mRouteVO.dailyHighlights.size()) {
                // Highlights are matched by day index and skipped when that list is shorter.
                headerVO.dailyHighLights = mRouteVO.dailyHighlights.get(i);
            }
            mListItems.add(headerVO);
            //One day of pois
            if (pois != null) {
                headerVO.locationCount = pois.size();
                for (PoiVO poiVO : pois) {
                    JournalItemVO itemVO = new JournalItemVO();
                    itemVO.poi = poiVO;
                    mListItems.add(itemVO);

                    // The destination check is a substring test on the text built so far, while
                    // the per-day route uses an exact set.
                    if (!StrUtils.isEmpty(poiVO.city) && !destBuilder.toString().contains(poiVO.city)) {
                        destBuilder.append(poiVO.city + "、");
                    }

                    if (!StrUtils.isEmpty(poiVO.city)) {
                        if (!citySet.contains(poiVO.city)) {
                            if (routeBuilder.length() > 0) {
                                routeBuilder.append("-");
                                routeBuilder.append(poiVO.city);
                            } else {
                                routeBuilder.append(poiVO.city);
                            }
                            citySet.add(poiVO.city);
                        }
                    }
                }
            }
            // Per-day buffers are reset so each header lists only its own cities, joined by "-" in
            // first-seen order.
            headerVO.destinations = routeBuilder.toString();
            routeBuilder.setLength(0);
            citySet.clear();
        }
        mDestinations = destBuilder.toString();
        getScheduleCount();
        // The adapter's selection is reset from the refilled list.
        mBodyRecyclerViewAdapter.resetSelectedPosition(getCheckedMapByJournalItem(mListItems));
    }

    private int getRouteCount() {
        int count = 0;
        // Sums place counts over all days, skipping days whose list is null.
        for (int i = 0; i < mRouteVO.route.size(); i++) {
            if (mRouteVO.route.get(i) != null) {
                count = count + mRouteVO.route.get(i).size();
            }
        }
        return count;
    }

    private void showPhotoView(List<String> photos, int pos) {
        // The flag turns repeated calls into no-ops until hidePhotoView clears it.
        if (!mIsPhotoShowing) {
            mIsPhotoShowing = true;
            mPhotoViewPager.setVisibility(View.VISIBLE);
            mPhotoViewPager.showPhotos(photos, pos);
        }
    }

    private void hidePhotoView() {
        if (mIsPhotoShowing) {
            mIsPhotoShowing = false;
            mPhotoViewPager.clear();
            mPhotoViewPager.setVisibility(View.GONE);
        }
    }

    private void showCopyDialog() {
        if (mLocationCopyRouteDialog == null) {
            mLocationCopyRouteDialog = new LocationCopyRouteDialog(this);
        }
        List<Plan> plans;
        // Guests get the plans stored under account id 0.
        if (BrinenexApplication.getUser_2() != null) {
            plans = new PlanService().getPlans(BrinenexApplication.getUser_2().main_account);
        } else {
            plans = new PlanService().getPlans(0);
        }
        mLocationCopyRouteDialog.show(mPlanSelectedCallback, mRouteVO.title, plans);
    }

    private void startPlanDetail(Plan plan) {
        Intent intent = new Intent(this, PlanDetailActivity.class);
        intent.putExtra("plan_id", plan.id);
        intent.putExtra("plan_entity", plan);
        startActivity(intent);
    }

    private void gotoLocationDetailPage(int pos) {
        // Out-of-range positions, section headers and items whose poi is not a PoiVO open nothing.
        if (pos < 0 || pos >= mListItems.size()) {
            return;
        }
        ListItem listItem = mListItems.get(pos);
        if (listItem == null || !(listItem instanceof JournalItemVO)) {
            return;
        }
        JournalItemVO itemVO = (JournalItemVO) listItem;
        if (!(itemVO.poi instanceof PoiVO)) {
            return;
        }
        PoiVO poiVO = (PoiVO) itemVO.poi;
        if (poiVO == null) {
            return;
        }

        Location location = VoUtils.getLocationByPoi(poiVO);
        Intent intent = new Intent(this, LocationDetailActivity.class);
        intent.putExtra("location_entity", location);

        // In add-location mode the detail page opens in check mode with the row's current check
        // state, and its answer returns through onActivityResult.
        if (getAddLocationLMode()) {
            intent.putExtra("location_mode_type", LocationDetailActivity.MODE_CHECK);
            intent.putExtra("location_check_mode_extra", mBodyRecyclerViewAdapter.getChecked(pos));
        }
        // Recorded before starting so the answer can be matched back to this row.
        mCurSelectedPosition = pos;
        startActivityForResult(intent, REQUEST_CODE_LOCATION_DETAIL);
    }

    private void showMap() {
        ArrayList<ArrayList<Location>> locationListList = new ArrayList();
        List<ListItem> listItems = mListItems;
        if (listItems != null) {
            // day starts at -1 and is set by each section header. The while loop then adds empty
            // lists while Utils.outOfBounds reports day outside the outer list, so get(day) can
            // index it. Example: headers 0 and 1 with places give two day lists.
            int day = -1;
            for (ListItem listItem : listItems) {
                if (listItem != null) {
                    if (listItem.isSection()) {
                        JournalItemHeaderVO headerVO = (JournalItemHeaderVO) listItem;
                        day = headerVO.day;
                    } else {
                        while (Utils.outOfBounds(day, locationListList)) {
                            locationListList.add(new ArrayList<Location>());
                        }
                        if (listItem instanceof JournalItemVO) {
                            JournalItemVO journalItemVO = (JournalItemVO) listItem;
                            if (journalItemVO.poi instanceof PoiVO) {
                                PoiVO poiVO = (PoiVO) journalItemVO.poi;
                                if (poiVO != null) {
                                    Location location = VoUtils.getLocationByPoi(poiVO);
                                    if (location != null) {
                                        locationListList.get(day).add(location);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Intent intent = new Intent(this, LocationListMapActivity.class);
        intent.putExtra(LocationListMapActivity.EXTRA_LOCATION_LIST, locationListList);
        startActivity(intent);

        // The indexer is toggled, which closes it when the map was opened from there.
        toggleIndexer();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_DETAIL:
                if (data != null) {
                    // Only a still-valid pending position whose row is a place is updated; the
                    // check state goes into the adapter and just that row is redrawn.
                    if (mCurSelectedPosition >= 0 && mCurSelectedPosition < mListItems.size()) {
                        if (data.hasExtra("location_result_is_checked")) {
                            boolean checked = data.getBooleanExtra("location_result_is_checked", false);
                            ListItem listItem = mListItems.get(mCurSelectedPosition);
                            if (listItem == null || !(listItem instanceof JournalItemVO)) {
                                return;
                            }
                            JournalItemVO itemVO = (JournalItemVO) listItem;
                            if (!(itemVO.poi instanceof PoiVO)) {
                                return;
                            }
                            if (checked == false) {
                                mBodyRecyclerViewAdapter.setCheckState(mCurSelectedPosition, false);
                                mBodyRecyclerViewAdapter.notifyItemChanged(mCurSelectedPosition);
                            } else if (checked) {
                                mBodyRecyclerViewAdapter.setCheckState(mCurSelectedPosition, true);
                                mBodyRecyclerViewAdapter.notifyItemChanged(mCurSelectedPosition);
                            }
                            // Cleared only after a check result was applied.
                            mCurSelectedPosition = -1;
                        }
                    }
                }
                break;
        }

        /**
         * 评论成功后返回的数据
         */
        if (resultCode == RESULT_OK && requestCode == COMMENT_CHANGE_COUNT && data != null) {
            if (data.hasExtra("comment_change_num")) {
                int commentChangeCount = data.getIntExtra("comment_change_num", 0);
                if (commentChangeCount != 0 && mRouteVO != null) {
                    mRouteVO.comments += commentChangeCount;
                    updateCommentsShow();

                    if (data.hasExtra("comment_newest_list")) {
                        ArrayList commentVOList = data.getParcelableArrayListExtra("comment_newest_list");
                        mListFooterView.setCommentVOListData(commentVOList, mRouteVO.comments);
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the photo pager first, then the indexer, and only then leaves.
        if (mIsPhotoShowing) {
            hidePhotoView();
        } else if (mIsIndexerOpened) {
            toggleIndexer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // When the route is loaded, every exit through finish returns the latest comment, like and
        // URL data as RESULT_OK. If likeAndCommentVO exists, its comment count overwrites the one
        // put first under the same key.
        if (mRouteVO != null) {
            Intent intent = new Intent();
            intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, mRouteVO.comments);
            if (mRouteVO.likeAndCommentVO != null) {
                intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKED, mRouteVO.likeAndCommentVO.liked ? 1 : 0);
                intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, mRouteVO.likeAndCommentVO.comments);
                if (mRouteVO.likeAndCommentVO.likes != null) {
                    intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKES_COUNT, mRouteVO.likeAndCommentVO.likes.size());
                }
            }
            intent.putExtra(BaseWebViewActivity.EXTRA_WEB_URL, mRouteVO.getUrl());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests registered for this activity, then ends the screenshot blur thread by
        // quitting its looper.
        ConnectionManager.cancel(this);
        if (mBlurScreenShotHandler != null) {
            mBlurScreenShotHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    private void getScheduleCount() {
    }

    @Override
    public void setCollected() {
    }

    @Override
    public void setUnCollected() {
    }

    //以下侧滑的处理
    private void initForIndexer() {
        // Example for a 1080 px screen: the indexer is 810 px wide and starts hidden at right
        // margin -810; the backdrop is 1080 px wide at left margin -1080, and its open left margin
        // is -270; a drag needs 101 px, an eighth of 810, to change state.
        mActionBarHeight = ViewUtils.getPixels(48);

        // Touch slop used by onScroll to classify a gesture's direction.
        mInnerTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        mGestureDetector = new GestureDetectorCompat(this, mSimpleOnGestureListener);

        mIndexerBgImageLayoutParams = (ViewGroup.MarginLayoutParams) mIndexerBgImage.getLayoutParams();
        mIndexerBgImageLayoutParams.width = ViewUtils.getScreenWidth();
        mIndexerBgImageLayoutParams.leftMargin = -mIndexerBgImageLayoutParams.width;
        mIndexerBgImage.setLayoutParams(mIndexerBgImageLayoutParams);

        mIndexerRootLayoutParams = (ViewGroup.MarginLayoutParams) mIndexerLayout.getLayoutParams();
        mIndexerRootLayoutParams.width = (int) ((ViewUtils.getScreenWidth() * 3.0f) / 4);
        mIndexerRootLayoutParams.rightMargin = -mIndexerRootLayoutParams.width;
        mIndexerLayout.setLayoutParams(mIndexerRootLayoutParams);

        mIndexerBgImageMinLeftMargin = -(mIndexerBgImageLayoutParams.width - mIndexerRootLayoutParams.width);
        mIndexerOpenSlop = mIndexerRootLayoutParams.width / 8;
    }

    private void generateNewBluredBitmapForIndexer() {
        // Recycles the previous blur and drops queued captures, then takes a bitmap from the
        // list's drawing cache before disabling it. Any failure leaves no bitmap, so nothing is
        // posted.
        destroyBitmapForIndexer();
        mBlurScreenShotHandler.removeCallbacksAndMessages(null);
        Bitmap bitmap = null;
        try {
            mBodyRecyclerView.setDrawingCacheEnabled(true);
            mBodyRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            bitmap = Bitmap.createBitmap(mBodyRecyclerView.getDrawingCache());
            mBodyRecyclerView.setDrawingCacheEnabled(false);
        } catch (Throwable e) {
        }
        if (bitmap != null) {
            mBlurScreenShotHandler.obtainMessage(1, bitmap).sendToTarget();
        }
    }

    private Handler.Callback mBlurScreenShotHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the blur thread so the RenderScript blur does not block the UI; a failed
            // blur leaves null, which shows as an empty backdrop.
            Bitmap bitmap = (Bitmap) msg.obj;
            try {
                mBluredBitmapForIndexer = Blur.getInstance().blurWithRenderScript(bitmap, true);
            } catch (Throwable throwable) {
                mBluredBitmapForIndexer = null;
            }
            // The ImageView is only touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setIndexerImageBitmap();
                }
            });
            return true;
        }
    };

    private void destroyBitmapForIndexer() {
        // Clearing the image view as well keeps it from drawing a recycled bitmap.
        if (mBluredBitmapForIndexer != null && !mBluredBitmapForIndexer.isRecycled()) {
            mBluredBitmapForIndexer.recycle();
            mBluredBitmapForIndexer = null;
            setIndexerImageBitmap();
        }
    }

    private void setIndexerImageBitmap() {
        mIndexerBgImage.setImageBitmap(mBluredBitmapForIndexer);
        // Each new backdrop fades in from alpha 0 to 0.6 over 100 ms.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 0.6f);
        animation.setDuration(100);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        mIndexerBgImage.startAnimation(animation);
    }


    private void initScreenBlur() {
        HandlerThread thread = new HandlerThread("blur_screen_shot");
        // The thread is started before its looper is read; getLooper waits until the thread has
        // prepared it.
        thread.start();
        mBlurScreenShotHandler = new Handler(thread.getLooper(), mBlurScreenShotHandlerCallback);
    }

    /**
     * Turns true when toggleIndexer starts opening and false when it starts closing, not when the
     * animation ends.
     */
    private boolean mIsIndexerOpened = false;


    /**
     * Duration in ms of a full open or close; partial moves get a share of it.
     */
    private final int mAnimationDuration = 300;
    private void toggleIndexer() {
        // Both animators are cancelled so only one drives the margins.
        if (mIndexerRestoreAnimator != null) {
            mIndexerRestoreAnimator.cancel();
        }
        if (mIndexerSlideAnimator != null) {
            mIndexerSlideAnimator.cancel();
        }
        int duration = 0;
        if (mIsIndexerOpened) {
            // Closing takes time in proportion to the visible part: width 810 at margin -405 gives
            // (810 - 405) / 810 × 300 = 150 ms.
            mIndexerSlideAnimator = ValueAnimator.ofInt(mIndexerRootLayoutParams.rightMargin, -mIndexerRootLayoutParams.width);
            duration = (int) ((mIndexerRootLayoutParams.width + mIndexerRootLayoutParams.rightMargin) / (float) mIndexerRootLayoutParams.width * mAnimationDuration);
        } else {
            mIndexerSlideAnimator = ValueAnimator.ofInt(mIndexerRootLayoutParams.rightMargin, 0);
            // Opening takes time in proportion to the hidden part: from fully hidden (-810) the
            // full 300 ms, from -405 it takes 150 ms.
            duration = (int) (-mIndexerRootLayoutParams.rightMargin / (float) mIndexerRootLayoutParams.width * mAnimationDuration);
        }
        // The state flips before the animation runs, so the end listener sees the new state and
        // frees the backdrop only after a close.
        mIsIndexerOpened = !mIsIndexerOpened;
        mIndexerSlideAnimator.setDuration(duration);
        mIndexerSlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mIndexerSlideAnimator.addUpdateListener(mUpdateListener);
        mIndexerSlideAnimator.addListener(mAnimatorListener);
        mIndexerSlideAnimator.start();
    }

    private void restorePositionOfIndexer() {
        // Undoes a drag that did not cross the slop: returns the indexer to the state it already
        // had without flipping mIsIndexerOpened.
        if (mIndexerSlideAnimator != null) {
            mIndexerSlideAnimator.cancel();
        }

        if (mIndexerRestoreAnimator != null) {
            mIndexerRestoreAnimator.cancel();
        }
        int duration = 0;
        if (mIsIndexerOpened) {
            mIndexerRestoreAnimator = ValueAnimator.ofInt(mIndexerRootLayoutParams.rightMargin, 0);
            // E.g. still open after a small drag to -60 on an 810 px indexer: 60 / 810 × 300 ≈ 22
            // ms back to 0.
            duration = (int) ((Math.abs(mIndexerRootLayoutParams.rightMargin)) / (float) mIndexerRootLayoutParams.width * mAnimationDuration);
        } else {
            mIndexerRestoreAnimator = ValueAnimator.ofInt(mIndexerRootLayoutParams.rightMargin, -mIndexerRootLayoutParams.width);
            duration = (int) ((mIndexerRootLayoutParams.width + mIndexerRootLayoutParams.rightMargin) / (float) mIndexerRootLayoutParams.width * mAnimationDuration);
        }
        mIndexerRestoreAnimator.setDuration(duration);
        mIndexerRestoreAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mIndexerRestoreAnimator.addUpdateListener(mUpdateListener);
        mIndexerRestoreAnimator.addListener(mAnimatorListener);
        mIndexerRestoreAnimator.start();
    }

    private ValueAnimator mIndexerSlideAnimator;// 控制indexer的动画
    private ValueAnimator mIndexerRestoreAnimator;// 当滑动Indexer取消时候的反向动画

    private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Applies one frame: sets the indexer margin and keeps the backdrop at a fixed offset
            // from it. Then f = (width + rightMargin) / width runs from 0 when hidden to 1 when
            // open, and the button's margin moves from the max margin at 0 to the min at 1; at
            // half open it sits halfway.
            mIndexerRootLayoutParams.rightMargin = ((Integer) animation.getAnimatedValue());
            mIndexerLayout.setLayoutParams(mIndexerRootLayoutParams);
            mIndexerBgImageLayoutParams.leftMargin = mIndexerRootLayoutParams.rightMargin + mIndexerBgImageMinLeftMargin;
            mIndexerBgImage.setLayoutParams(mIndexerBgImageLayoutParams);
            mOpenIndexerImageLayoutParams.rightMargin = (int) (mOpenIndexerImageMaxRightMargin - ((mIndexerRootLayoutParams.width + mIndexerRootLayoutParams.rightMargin) / (float) mIndexerRootLayoutParams.width) * (mOpenIndexerImageMaxRightMargin - mOpenIndexerImageMinRightMargin));
            mOpenIndexerImage.setLayoutParams(mOpenIndexerImageLayoutParams);
        }
    };
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Also runs for cancelled animations, since Animator calls onAnimationEnd after
            // onAnimationCancel; the backdrop is freed whenever the resulting state is closed.
            if (!mIsIndexerOpened) {
                destroyBitmapForIndexer();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private ViewGroup.MarginLayoutParams mIndexerBgImageLayoutParams;
    private ViewGroup.MarginLayoutParams mIndexerRootLayoutParams;
    /**
     * Backdrop left margin when the indexer is fully open: -(backdrop width - indexer width).
     */
    private int mIndexerBgImageMinLeftMargin;
    private int mInnerTouchSlop;
    private int mIndexerOpenSlop; // 打开Indexer的临界值,使用触摸的时候


    private GestureDetectorCompat mGestureDetector;
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first move past the slop on one axis while under it on the other fixes the
            // gesture's direction until the next ACTION_DOWN resets mScrollFlag. Example with a
            // slop of 24: dx = -30, dy = 5 gives -1; dx = 3, dy = 40 gives 2. Moves past the slop
            // on both axes leave it undecided.
            if (mScrollFlag == 0) {
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) >= mInnerTouchSlop && Math.abs(dy) < mInnerTouchSlop) {
                    if (dx < 0.0f) {
                        mScrollFlag = -1;
                    } else {
                        mScrollFlag = 1;
                    }
                } else if (Math.abs(dx) < mInnerTouchSlop && Math.abs(dy) >= mInnerTouchSlop) {
                    mScrollFlag = 2;
                }
            }

            // Returning false leaves scrolling to the RecyclerView.
            return false;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mVelocityX = velocityX;
            mVelocityY = velocityY;
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed tap closes an open indexer; while it is open every event is intercepted,
            // so taps never reach list rows.
            if (mIsIndexerOpened) {
                toggleIndexer();
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    /**
     * Last x rounded to the nearest pixel, used for incremental drag deltas.
     */
    private int mLastX;
    private int mScrollFlag = 0;// 0表示未确定,1表示向右水平,-1表示向左水平,2表示垂直
    private float mVelocityX;
    private float mVelocityY;
    private int mItemViewInteceptTouchDirection = 0;// 按下位置的子View支持的滑动方向,0表示不拦截
    private boolean mHasGeneratedScreenShotForThisGesture = false; // 当前的OnTouch事件中是否已经截图了
    private RecyclerView.OnItemTouchListener mBodyRecyclerViewItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The detector sees every event, including those later handled in onTouchEvent, so
            // mScrollFlag is classified from the gesture's start.
            mGestureDetector.onTouchEvent(e);
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mVelocityX = -1;
                    mVelocityY = -1;
                    // While the indexer is open every gesture is intercepted, so onTouchEvent
                    // handles the drag back and the tap that closes it.
                    if (mIsIndexerOpened) {
                        return true;
                    }
                    mHasGeneratedScreenShotForThisGesture = false;
                    mLastX = (int) (e.getX() + 0.5f);
                    mScrollFlag = 0;
                    mItemViewInteceptTouchDirection = 2;
                    {
                        // When the press lands in a row's picture pager, the pager's own supported
                        // direction decides the interception mode.
                        View child = mBodyRecyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null) {
                            RecyclerView.ViewHolder holder = mBodyRecyclerView.getChildViewHolder(child);
                            if (holder != null && holder instanceof RouteDetailRecyclerAdapter.BodyItemViewHolder) {
                                PictureViewPager v = ((RouteDetailRecyclerAdapter.BodyItemViewHolder) holder).pictureViewPager;
                                if (Utils.eventInView2(e, v)) {
                                    mItemViewInteceptTouchDirection = v.supportedScrollDirection();

                                    mItemViewInteceptTouchDirection = 0;
                                    if (mItemViewInteceptTouchDirection != 2 && mItemViewInteceptTouchDirection != 1) {
                                        mScrollFlag = 2;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) (e.getX() + 0.5f);
                    mLastX = x;
                    if (mIsIndexerOpened) {
                        return true;
                    }
                    // 0 leaves the gesture to the child; for 2 and 1 only a leftward horizontal
                    // drag is taken, which pulls the indexer in from the right; -1 never
                    // intercepts. Once true is returned, the rest of the gesture goes to
                    // onTouchEvent.
                    if (mItemViewInteceptTouchDirection == 0) {
                        return false;
                    } else if (mItemViewInteceptTouchDirection == 2) {
                        return mScrollFlag == -1 ? true : false;
                    } else if (mItemViewInteceptTouchDirection == 1) {
                        return mScrollFlag == -1 ? true : false;
                    } else if (mItemViewInteceptTouchDirection == -1) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
        
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            mGestureDetector.onTouchEvent(e);
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mVelocityX = -1;
                    mVelocityY = -1;
                    mHasGeneratedScreenShotForThisGesture = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The backdrop screenshot is taken once per gesture, on the first handled move
                    // while the indexer is closed.
                    if (!mIsIndexerOpened && !mHasGeneratedScreenShotForThisGesture) {
                        generateNewBluredBitmapForIndexer();
                        mHasGeneratedScreenShotForThisGesture = true;
                    }
                    int x = (int) (e.getX() + 0.5f);
                    // Moving the finger left by 20 px raises the right margin by 20 px and slides
                    // the indexer in; the margin is then clamped to the range -width to 0.
                    mIndexerRootLayoutParams.rightMargin += mLastX - x;
                    mLastX = x;
                    if (mIndexerRootLayoutParams.rightMargin < -mIndexerRootLayoutParams.width) {
                        mIndexerRootLayoutParams.rightMargin = -mIndexerRootLayoutParams.width;
                    }
                    if (mIndexerRootLayoutParams.rightMargin > 0) {
                        mIndexerRootLayoutParams.rightMargin = 0;
                    }
                    mIndexerLayout.setLayoutParams(mIndexerRootLayoutParams);
                    mIndexerBgImageLayoutParams.leftMargin = mIndexerRootLayoutParams.rightMargin + mIndexerBgImageMinLeftMargin;
                    mIndexerBgImage.setLayoutParams(mIndexerBgImageLayoutParams);
                    // Same button interpolation as mUpdateListener, so dragging and animating
                    // place the button alike.
                    mOpenIndexerImageLayoutParams.rightMargin = (int) (mOpenIndexerImageMaxRightMargin - ((mIndexerRootLayoutParams.width + mIndexerRootLayoutParams.rightMargin) / (float) mIndexerRootLayoutParams.width) * (mOpenIndexerImageMaxRightMargin - mOpenIndexerImageMinRightMargin));
                    mOpenIndexerImage.setLayoutParams(mOpenIndexerImageLayoutParams);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release an open indexer closes if dragged out by at least
                    // mIndexerOpenSlop, otherwise springs back open; a closed one opens once that
                    // much of it shows. Example: width 810, slop 101; a 150 px leftward drag
                    // leaves margin -660 with 150 px visible, so it opens.
                    if (mIsIndexerOpened) {
                        if (Math.abs(mIndexerRootLayoutParams.rightMargin) >= mIndexerOpenSlop) {
                            toggleIndexer();
                        } else {
                            restorePositionOfIndexer();
                        }
                    } else {
                        if (Math.abs((mIndexerRootLayoutParams.width + mIndexerRootLayoutParams.rightMargin)) >= mIndexerOpenSlop) {
                            toggleIndexer();
                        } else {
                            restorePositionOfIndexer();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    /**
     * Params of the open button, edited in place during animation and drags.
     */
    private ViewGroup.MarginLayoutParams mOpenIndexerImageLayoutParams;
    /**
     * Button's right margin while the indexer is hidden, the f = 0 end of its interpolation.
     */
    private int mOpenIndexerImageMaxRightMargin;
    private int mOpenIndexerImageMinRightMargin;// mIndexerRootLayoutParams.rightMargin == 0时的右边距
}
