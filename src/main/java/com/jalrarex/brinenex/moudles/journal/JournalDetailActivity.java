package com.jalrarex.brinenex.moudles.journal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.avos.AvosCountObject;
import com.jalrarex.brinenex.common.callback.ImpressionClickCallback;
import com.jalrarex.brinenex.common.callback.LikedClickCallback;
import com.jalrarex.brinenex.common.callback.LocationClickCallback;
import com.jalrarex.brinenex.common.callback.PoiCommentClickCallback;
import com.jalrarex.brinenex.common.callback.TitleMenuClickCallback;
import com.jalrarex.brinenex.common.callback.UserLoginCallback;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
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
import com.jalrarex.brinenex.connection.CommentConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.PoiCommentConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Favourite;
import com.jalrarex.brinenex.model.Journal;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.VO.JournalItemHeaderVO;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.VO.JournalVO;
import com.jalrarex.brinenex.model.VO.PoiCommentLikeVO;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.IPoiComment;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.moudles.base.CollectBaseActivity;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.comment.CommentAllActivity;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.journal.adapter.JournalDetailIndexerAdapter;
import com.jalrarex.brinenex.moudles.journal.adapter.JournalDetailRecyclerAdapter;
import com.jalrarex.brinenex.moudles.journal.view.JournalDetailLabelView;
import com.jalrarex.brinenex.moudles.location.LocationAddDayDialog;
import com.jalrarex.brinenex.moudles.location.LocationCopyRouteDialog;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationListEditActivity;
import com.jalrarex.brinenex.moudles.location.LocationListMapActivity;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.plan.PlanEdittingActivity;
import com.jalrarex.brinenex.moudles.product.ProductActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.moudles.sync.SyncService;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.task.JournalLocalGetTask;
import com.jalrarex.brinenex.util.Blur;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.VoUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Entry contract: a caller passes JOURNAL_URL for a published server journal, or PLAN_ENTITY
 * (optionally with JOURNAL_ENTITY) for a local one; onCreate picks the server path whenever the
 * URL is non-empty.
 */
public class JournalDetailActivity extends CollectBaseActivity {
    public static final String PLAN_ENTITY = "plan_entity";
    public static final String JOURNAL_URL = "journal_url";
    public static final String JOURNAL_ENTITY = "journal_entity";
    public static final String JOURNAL_STATUS = "journal_status";
    /**
     * When this extra is true, any change of publish state ends the activity at once with a result
     * that carries this same key set to true and the current plan.
     */
    public static final String JOURNAL_PUBLISHED_CHANGED_NEED_FINISH = JournalDetailActivity.class.getName()
            + "_journal_published_changed_need_finish";
    private static final String TAG = JournalDetailActivity.class.getSimpleName();

    // 禁止编辑游记标志
    public static final String EXTRA_DISABLE_EDIT = JournalDetailActivity.class.getName() + "_disable_edit";
    public static final String JOURNAL_LABEL_INFO = JournalDetailActivity.class.getSimpleName() + "_label_info";
    /**
     * Carries the chosen day index, both in the result returned to the caller and in the intent
     * forwarded to LocationListEditActivity.
     */
    public static final String RESULT_EXTRA_ADD_LOCATION_TO_DAY = "add_location_to_day";

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them and
     * ignores every result whose code is not RESULT_OK.
     */
    public static final int IMPRESSION_COMMENT_CODE = 2;
    public static final int JOURNAL_COMMENT_COUNT_CODE = 1;
    public static final int REQUEST_CODE_EDIT_JOURNAL = 3;
    private static final int REQUEST_CODE_LOCATION_DETAIL = 4;

    /**
     * Index into mJournalItemList of the location opened in LocationDetailActivity, so the
     * returned checked state can be applied to that row; -1 means no pending request and it is
     * reset to -1 once the result is applied.
     */
    private int mCurSelectedPosition = -1;

    /**
     * Local publish record for mPlan: status 1 is published and 0 is not; null means no record
     * exists yet and toggleJournalPublishState creates one on first publish.
     */
    private Journal mJournal;

    /**
     * Read once from EXTRA_DISABLE_EDIT in onCreate; when true the edit menu item is hidden and
     * editJournal does nothing.
     */
    private boolean mDisablEdit;

    /**
     * Body list; it owns the zoomable cover header, the intro header, the footer and the adapter
     * rows.
     */
    private PullToZoomHeaderRecyclerView mBodyRecyclerView;
    /**
     * 列表Header布局，包含封面图，title等
     */
    private FrameLayout mListHeaderView;
    private BaseSimpleDraweeView mListHeaderImageView;
    private ImageView mListHeaderBlurImageView;
    private TextView mListHeaderUserNameView;
    private ImageView mVipUserTagImage;
    private View mListHeaderIntroLayout;
    private TextView mListHeaderIntroView;
    private LinearLayout mlistHeaderIntroGroup;
    private LinearLayout linRecommend;
    private TextView txtTitle;
    private TextView txtSubTitle;
    private TextView txtDesc;

    private TitleMenuView mTitleMenuView;
    private Toolbar mToolbar;

    /**
     * 列表当前滚动状态
     */
    private int mCurrentBodyRecyclerViewState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * 正文区
     */
    private JournalDetailRecyclerAdapter mJournalDetailAdapter;
    private BaseSimpleDraweeView mListHeaderAvatarView;

    private TextView mListHeaderNameView;
    private View mLoadingLayout;

    /**
     * Blurred cover currently shown in mListHeaderBlurImageView; the activity owns it, recycles
     * the previous one when a new one arrives and recycles it again in onDestroy.
     */
    private Bitmap mBlurMap;

    /**
     * Receives the blurred cover from loadBlurImage on the main looper, so views are touched only
     * on the UI thread; a null obj, sent when blurring fails, leaves the header as it was.
     */
    private Handler mBlurHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bitmap blurBitmap = (Bitmap) message.obj;
                if (blurBitmap != null) {
                    // The new bitmap is put on the view before the old one is recycled, so the
                    // view never draws a recycled bitmap.
                    mListHeaderBlurImageView.setImageBitmap(blurBitmap);
                    setLabelBlurBitmap(blurBitmap);
                    mListHeaderBlurImageView.setVisibility(View.VISIBLE);
                    // Starts fully transparent; the body scroll listener raises alpha to 1 once
                    // the header has scrolled under the toolbar.
                    mListHeaderBlurImageView.setAlpha(0f);
                    if (mBlurMap != null && !mBlurMap.isRecycled()) {
                        mBlurMap.recycle();
                    }
                    mBlurMap = blurBitmap;
                }
            } catch (Exception e) {
                Logger.e("blur_head_image", e.toString());
            }
        }
    };

    /**
     * 标题的路线简介
     */
    private TextView mListHeaderDescView;
    private TextView mNetworkErrorTip;
    private ProgressBar mProgressBar;
    private Plan mPlan;
    private JournalVO mJournalVO;
    private String mJournalUrl;

    /**
     * 标志当前正在显示照片
     */
    private boolean mIsPhotoShowing = false;
    private PhotoViewPager mPhotoViewPager;
    private ImageView mJournalTagEssenceImage;
    private ImageView mJournalTagSpecialImage;

    /**
     * Codes for the action to resume after a successful login; showLoginDialog stores one in
     * mCurrentTask and mLoginCallBack switches on it.
     */
    private final static int TASK_WHILE_LOGIN_SUCCESS_COLLECT = 101;
    private final static int TASK_WHILE_LOGIN_SUCCESS_ADD_TO_PLAN = 102;
    private final static int TASK_WHILE_LOGIN_SUCCESS_LIKE_POI_COMMENT = 103;
    private final static int TASK_WHILE_LOGIN_SUCCESS_REPOST_POI_COMMENT = 104;
    private final static int SEARCH_SCHEDULE = 110;
    /**
     * -1 means no pending task; it is only overwritten, never cleared, so the last code stays
     * until the next login prompt.
     */
    private int mCurrentTask = -1;

    /**
     * Single data list shared by mJournalDetailAdapter and mIndexerAdapter; every position handed
     * to the callbacks below is an index into this list, and initData clears and refills it in
     * place so both adapters keep the same reference.
     */
    private final List<ListItem> mJournalItemList = new ArrayList<>();

    /**
     * 底部申请添加地点layout
     */
    private FrameLayout mBottomLayout;

    private LinearLayoutManager mBodyRecyclerViewLinearLayoutManager;

    /**
     * When true, removing the favourite also closes this screen.
     */
    private boolean mIsFromPageFavorited = false;
    /**
     * Favourite state and its record: the flag mirrors whether mFavouriteJournal exists, and
     * changeCollected deletes that record when un-collecting.
     */
    private boolean mJournalFavorited = false;
    private Favourite mFavouriteJournal = null;
    /**
     * Set when the server answers 404; collectJournal then shows an explanatory dialog instead of
     * saving a favourite.
     */
    private boolean mIsPageNotFound = false;

    private FavouriteService mFavoriteService = new FavouriteService();

    private LikeCommentShareV2View mLikeCommentShareView;
    /**
     * 底部喜欢，评论按钮区
     */
    private ListFooterView mListFooterView;

    private JournalDetailLabelView mLabelView;

    /**
     * 分享按钮区
     */
    private LikeCommentShareView.ActionCallback mLikeCommentShareActionCallback = new LikeCommentShareView.ActionCallback() {

        @Override
        public void like() {
            if (mListFooterView != null) {
                mListFooterView.changeLiked();
            }
        }

        @Override
        public void addComment() {
            // Comments are addressed by the server URL, or by "/journals/" plus the plan's server
            // id for a synced local plan, for example "/journals/57"; when neither is available
            // the tap does nothing.
            if (!StrUtils.isEmpty(mJournalUrl)) {
                Intent mIntent = new Intent(JournalDetailActivity.this,
                        CommentAllActivity.class);
                mIntent.putExtra("comment_url", mJournalUrl);
                startActivityForResult(mIntent, JOURNAL_COMMENT_COUNT_CODE);
            } else if (null != mPlan && mPlan.server_id > 0) {
                String commentUrl = "/journals/" + mPlan.server_id;
                Intent mIntent = new Intent(JournalDetailActivity.this,
                        CommentAllActivity.class);
                mIntent.putExtra("comment_url", commentUrl);
                startActivityForResult(mIntent, JOURNAL_COMMENT_COUNT_CODE);
            }
        }

        @Override
        public void share() {
            // Three cases: a server journal is shared directly, a local journal with a non-zero
            // status goes through shareLocalJournal, and an unpublished one first asks to publish,
            // where confirming publishes and then shares.
            if (!StrUtils.isEmpty(mJournalUrl)) {
                shareServerJournal();
            } else if (null != mJournal && mJournal.status != 0) {
                shareLocalJournal();
            } else {
                showJournalDialog(
                        getString(R.string.journal_preview_share_tip),
                        getString(R.string.journal_preview_publish),
                        getString(R.string.journal_preview_publish_later),
                        mShareDialogButtonListener);
            }
        }
    };

    /**
     * Completion of the local load: mJournalVO must be set before initData and the header methods,
     * which all read it, and the list is only made visible after the data is in place.
     */
    private JournalLocalGetTask.JournalLocalGetCallBack mJournalLocalGetCallBack = new JournalLocalGetTask.JournalLocalGetCallBack() {
        @Override
        public void getJournalVO(JournalVO journalVO) {
            mJournalVO = journalVO;
            initHeaderCommentView();
            initData();
            showJournalPublishState();
            loadLikesOfJournalPoiComments();

            mProgressBar.setVisibility(View.GONE);
            // When getAddLocationLMode() is true the add-location bottom view takes the place of
            // the like/comment/share bar.
            if (getAddLocationLMode()) {
                showAddLocationView();
            } else {
                mLikeCommentShareView.setVisibility(View.VISIBLE);
            }
            mOpenIndexerImage.setVisibility(View.VISIBLE);
            mBodyRecyclerView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Opens the full comment list with the same URL rule as the bottom bar's addComment; the
     * returned count change comes back under JOURNAL_COMMENT_COUNT_CODE.
     */
    private NewCommentsView.CommentClickCallback mCommentClickCallback = new NewCommentsView.CommentClickCallback() {

        @Override
        public void clickComment() {
            if (!StrUtils.isEmpty(mJournalUrl)) {
                Intent mIntent = new Intent(JournalDetailActivity.this,
                        CommentAllActivity.class);
                mIntent.putExtra("comment_url", mJournalUrl);
                startActivityForResult(mIntent, JOURNAL_COMMENT_COUNT_CODE);
            } else if (null != mPlan && mPlan.server_id > 0) {
                String commentUrl = "/journals/" + mPlan.server_id;
                Intent mIntent = new Intent(JournalDetailActivity.this,
                        CommentAllActivity.class);
                mIntent.putExtra("comment_url", commentUrl);
                startActivityForResult(mIntent, JOURNAL_COMMENT_COUNT_CODE);
            }
        }
    };

    /**
     * Keeps the title menu and the bottom bar in step with the like state and count reported by
     * the footer.
     */
    private LikedClickCallback mLikedClickCallback = new LikedClickCallback() {

        @Override
        public void liked(int likeCount, boolean liked) {
            mTitleMenuView.setLiked(likeCount, liked);
            mLikeCommentShareView.setLikeState(liked);
            mLikeCommentShareView.setLikedCount(likeCount);
        }
    };

    /**
     * Body列表滚动监听器：用来滚动时切换ToolBar显示
     */
    private RecyclerView.OnScrollListener mBodyRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only recorded here; the indexer arrow's click handler reads it to ignore taps while
            // the list is being dragged.
            mCurrentBodyRecyclerViewState = newState;

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // The header's top goes negative as the list scrolls up, so its absolute value is the
            // distance scrolled.
            int height = Math.abs(mListHeaderView.getTop());

            // Threshold at which the header is covered by the toolbar, for example 864 px header
            // minus 168 px action bar gives 696 px.
            int maxHeight = mListHeaderView.getHeight() - getActionBarSize();
            // A zero height means the header has not been laid out yet, and a zero offset means
            // the list is at its top; both keep the toolbar transparent.
            if (maxHeight == 0 || height == 0) {
                mListHeaderBlurImageView.setAlpha(0f);
                setToolBarHide();
                return;
            }

            // With the 696 px threshold, a scroll of 500 px while row 0 is still first visible
            // keeps the transparent toolbar, while 700 px, or any scroll where row 0 has left the
            // screen, switches to the solid toolbar with the blurred cover fully shown.
            if (height < maxHeight
                    && mBodyRecyclerViewLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
                setToolBarHide();
                mListHeaderBlurImageView.setAlpha(0f);
            } else {
                setToolBarShow();
                mListHeaderBlurImageView.setAlpha(1f);
            }
        }
    };

    /**
     * Indexer开合动画更新监听器
     */
    private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            mIndexerRootLayoutParams.rightMargin = (int) valueAnimator.getAnimatedValue();
            mIndexerLayout.setLayoutParams(mIndexerRootLayoutParams);
            // The background image is offset by the same amount as the panel; with a 1080 px
            // screen and an 810 px panel the minimum is -270, so the image's left margin runs from
            // -1080 when closed to -270 when open.
            mIndexerBgImageLayoutParams.leftMargin = mIndexerRootLayoutParams.rightMargin + mIndexerBgImageMinLeftMargin;
            mIndexerBgImage.setLayoutParams(mIndexerBgImageLayoutParams);
            //动态移动显示Indexer的箭头
            mOpenIndexerImageLayoutParams.rightMargin = (int) (mOpenIndexerImageMaxRightMargin
                    - (mIndexerRootLayoutParams.width + mIndexerRootLayoutParams.rightMargin) * 1.0f / mIndexerRootLayoutParams.width
                    * (mOpenIndexerImageMaxRightMargin - mOpenIndexerImageMinRightMargin));
            mOpenIndexerImage.setLayoutParams(mOpenIndexerImageLayoutParams);
        }
    };

    /**
     * 开合Indexer：滑动方向与速率计算器
     */
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mScrollFlag == 0) {
                // Example with a 24 px slop: dx -30 and dy 10 gives -1 (leftward), dx 30 gives 1,
                // and dx 5 with dy 40 gives 2; later moves cannot change the flag because it is
                // only set while 0.
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) >= mInnerTouchSlop && Math.abs(dy) < mInnerTouchSlop) {
                    //左右
                    if (dx < 0) {
                        mScrollFlag = -1;
                    } else {
                        mScrollFlag = 1;
                    }
                } else if (Math.abs(dx) < mInnerTouchSlop && Math.abs(dy) >= mInnerTouchSlop) {
                    mScrollFlag = 2;
                }
            }
            // Returning false leaves scrolling to the list; the flag is read by the item touch
            // listener.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Stored for the gesture; both are reset to -1 on each down event.
            mVelocityX = velocityX;
            mVelocityY = velocityY;
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //目录打开时，单击关闭目录
            if (mIsIndexerOpened) {
                // A single tap anywhere on the list while the indexer is open closes it.
                toggleIndexer();
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    /**
     * Runs once after the arrow's first layout, when its real width is known, and then removes
     * itself.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOpenIndexerImageGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Utils.removeGlobalLayoutListenerOfView(mOpenIndexerImage, this);
            mOpenIndexerImageLayoutParams.width = mOpenIndexerImage.getWidth();
            // The closed-state margin equals the max margin plus the arrow's width, negated, so at
            // that margin the arrow sits entirely past the right edge.
            mOpenIndexerImageMinRightMargin = -(mOpenIndexerImageMaxRightMargin + mOpenIndexerImageLayoutParams.width);
        }
    };

    /**
     * 开合Indexer，方向判定标志
     */
    private int mScrollFlag = 0;

    /**
     * 记录手势滑动速率
     */
    private float mVelocityX;
    private float mVelocityY;

    /**
     * ScaledTouchSlop
     */
    private int mInnerTouchSlop;

    /**
     * ItemView自行处理的滚动方向：用来确定ItemView的触摸属于左右请求，还是上下请求
     */
    private int mItemViewInteceptTouchDirection = 0;

    /**
     * {@link #mBodyRecyclerViewItemTouchListener}中，水平滚动时位移记录
     */
    private int mLastX;

    /**
     * 针对开合Indexer手势，生成ScreenShot，只生成“一次”，需要在连续手势开始与结束进行复位
     */
    private boolean mHasGeneratedScreenShotForThisGesture = false;

    /**
     * 开合Indexer的手势检查器
     */
    private GestureDetectorCompat mGestureDetector;

    /**
     * 针对Indexer的RecyclerViewBody列表触摸监听器：主要用于开合Indexer
     */
    private RecyclerView.OnItemTouchListener mBodyRecyclerViewItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // Fed first so mScrollFlag is already updated for this event when the move case reads
            // it.
            mGestureDetector.onTouchEvent(e);
            boolean isIntecept = false;
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBodyRecyclerView.enableZoom(true);
                    mVelocityX = -1;
                    mVelocityY = -1;
                    // While the indexer is open every gesture is taken, so dragging or tapping
                    // over the list can only close or move the panel.
                    if (mIsIndexerOpened) {
                        isIntecept = true;
                        break;
                    }
                    mHasGeneratedScreenShotForThisGesture = false;
                    mLastX = (int) (0.5f + e.getX());
                    mScrollFlag = 0;
                    // By default a leftward swipe anywhere on the list may open the indexer.
                    mItemViewInteceptTouchDirection = 2;
                    View itemView = mBodyRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (null != itemView) {
                        RecyclerView.ViewHolder viewHolder = mBodyRecyclerView.getChildViewHolder(itemView);
                        // A down event on a body item's picture pager changes how horizontal moves
                        // are treated.
                        if (null != viewHolder && viewHolder instanceof JournalDetailRecyclerAdapter.BodyItemViewHolder) {
                            PictureViewPager pictureViewPager = ((JournalDetailRecyclerAdapter.BodyItemViewHolder) viewHolder).pictureViewPager;
                            //判定是否有子ItemView处理左右滚动请求
                            if (Utils.eventInView2(e, pictureViewPager)) {
                                mItemViewInteceptTouchDirection = pictureViewPager.supportedScrollDirection();
                                // 暂时屏蔽图片ViewPager的左右滚动
                                mItemViewInteceptTouchDirection = 0;
                                if (mItemViewInteceptTouchDirection != 2
                                        && mItemViewInteceptTouchDirection != 1) {
                                    //子ItemView不处理左右请求
                                    mScrollFlag = 2;
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mBodyRecyclerView.enableZoom(true);
                    mLastX = (int) (0.5f + e.getX());
                    if (mIsIndexerOpened) {
                        isIntecept = true;
                        break;
                    }
                    // With 0, moves are never intercepted and the list scrolls normally.
                    if (0 == mItemViewInteceptTouchDirection) {
                        break;
                    } else if (2 == mItemViewInteceptTouchDirection) {
                        //ItemView不处理左右请求，同时又确定RecyclerView需要处理左右请求
                        if (mScrollFlag == -1) {
                            isIntecept = true;
                        }
                    } else if (1 == mItemViewInteceptTouchDirection) {
                        //子ItemView处理向右请求，向左由RecyclerView处理
                        if (mScrollFlag == -1) {
                            isIntecept = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mBodyRecyclerView.enableZoom(true);
                    break;
            }
            return isIntecept;
        }

        // Receives the gestures intercepted above and moves the panel with the finger, then
        // settles it on release.
        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            mGestureDetector.onTouchEvent(e);
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mVelocityX = -1;
                    mVelocityY = -1;
                    mHasGeneratedScreenShotForThisGesture = false;
                    mBodyRecyclerView.enableZoom(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Pull-to-zoom is turned off while the panel is dragged, so horizontal
                    // movement does not also stretch the header; up and cancel turn it back on.
                    mBodyRecyclerView.enableZoom(false);

                    // Only when starting from closed: the screenshot is taken on the first move of
                    // the gesture and then blurred on the worker thread.
                    if (!mIsIndexerOpened && !mHasGeneratedScreenShotForThisGesture) {
                        generateNewBluredBitmapForIndexer();
                        mHasGeneratedScreenShotForThisGesture = true;
                    }

                    int moveX = (int) (0.5f + e.getX());
                    // Moving the finger 20 px to the left adds 20 to the right margin, drawing the
                    // panel 20 px further onto the screen.
                    mIndexerRootLayoutParams.rightMargin += mLastX - moveX;
                    mLastX = moveX;

                    // Clamped to the range from -width (fully hidden) to 0 (fully shown), for
                    // example -810 to 0 on a 1080 px screen.
                    if (mIndexerRootLayoutParams.rightMargin < -mIndexerRootLayoutParams.width) {
                        mIndexerRootLayoutParams.rightMargin = -mIndexerRootLayoutParams.width;
                    }
                    if (mIndexerRootLayoutParams.rightMargin > 0) {
                        mIndexerRootLayoutParams.rightMargin = 0;
                    }
                    mIndexerLayout.setLayoutParams(mIndexerRootLayoutParams);

                    mIndexerBgImageLayoutParams.leftMargin = mIndexerRootLayoutParams.rightMargin + mIndexerBgImageMinLeftMargin;
                    mIndexerBgImage.setLayoutParams(mIndexerBgImageLayoutParams);

                    mOpenIndexerImageLayoutParams.rightMargin = (int) (mOpenIndexerImageMaxRightMargin
                            - (mIndexerRootLayoutParams.width + mIndexerRootLayoutParams.rightMargin) * 1.0f / mIndexerRootLayoutParams.width
                            * (mOpenIndexerImageMaxRightMargin - mOpenIndexerImageMinRightMargin));
                    mOpenIndexerImage.setLayoutParams(mOpenIndexerImageLayoutParams);

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the panel snaps by distance: it changes state once it has moved
                    // at least mIndexerOpenSlop (one eighth of its width) from where it started,
                    // otherwise it springs back.
                    if (mIsIndexerOpened) {
                        if (Math.abs(mIndexerRootLayoutParams.rightMargin) >= mIndexerOpenSlop) {
                            toggleIndexer();
                        } else {
                            restorePositionOfIndexer();
                        }
                    } else {
                        // From closed, the visible part is width + rightMargin; with an 810 px
                        // panel the slop is 101, so 150 px dragged in opens it and 80 px restores
                        // it.
                        if (Math.abs(mIndexerRootLayoutParams.width + mIndexerRootLayoutParams.rightMargin) >= mIndexerOpenSlop) {
                            toggleIndexer();
                        } else {
                            restorePositionOfIndexer();
                        }
                    }
                    mBodyRecyclerView.enableZoom(true);
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    private LoginDialog mLoginDialog;

    private LocationCopyRouteDialog mLocationCopyRouteDialog;

    private RepostDialog mRepostDialog;

    private CommonDialog mJournalDialog;

    private CommonDialog mNoJournalDialog;

    private LocationAddDayDialog mLocationAddDayDialog;

    private String mSharedText;

    private String mSharedImageUrl;

    private String mSharedUrl;

    /**
     * 指示是否需要执行同步
     */
    private boolean mIsNeedSync;

    /**
     * Runs on the blur HandlerThread: it blurs the screenshot, then hands the result to the UI
     * thread, since views may only be changed there.
     */
    private Handler.Callback mBlurScreenShotHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Bitmap originalBitmap = (Bitmap) message.obj;
            try {
                // Any failure, including errors thrown by RenderScript, leaves the field null, and
                // the background is then cleared instead of set.
                mBluredBitmapForIndexer = Blur.getInstance().blurWithRenderScript(originalBitmap, true);
            } catch (Throwable e) {
                mBluredBitmapForIndexer = null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setIndexerImageBitmap();
                }
            });

            // True tells the Handler the message was consumed.
            return true;
        }
    };

    private ListView mIndexerListView;
    private JournalDetailIndexerAdapter mIndexerAdapter;
    private RelativeLayout mIndexerLayout;
    private RelativeLayout.LayoutParams mIndexerRootLayoutParams;

    private ImageView mIndexerCloseImage;
    private ImageView mIndexerBgImage;
    private RelativeLayout.LayoutParams mIndexerBgImageLayoutParams;

    /**
     * 目录开合的判定距离
     */
    private int mIndexerOpenSlop;

    /**
     * 最右侧开合目录的箭头图片：随目录位置移动
     */
    private ImageView mOpenIndexerImage;
    private RelativeLayout.LayoutParams mOpenIndexerImageLayoutParams;

    /**
     * 初始状态下“mOpenIndexerImage”与屏幕右边的Margin
     */
    private int mOpenIndexerImageMinRightMargin;

    /**
     * 最大状态下“mOpenIndexerImage”与屏幕右边的Margin
     */
    private int mOpenIndexerImageMaxRightMargin;

    /**
     * “mIndexerBgImage”滑动到最左边时Margin
     */
    private int mIndexerBgImageMinLeftMargin;

    /**
     * Shared click handler for the back button, the network-error tip, the indexer arrow, the map
     * entries, the close button and the recommendation block.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.actionbar_title_back:
                    finish();
                    break;
                case R.id.journal_detail_net_error_tip:
                    // Tapping the error tip retries the download; after a 404 the tip is made
                    // unclickable so this path is no longer reached.
                    getJournalFromServer();
                    break;
                case R.id.journal_detail_show_indexer_image:
                    // During a fling the tap only sends a synthetic ACTION_CANCEL to the list
                    // instead of opening the indexer.
                    if (mCurrentBodyRecyclerViewState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        mBodyRecyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                    } else if (mCurrentBodyRecyclerViewState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        // 拖动中不响应
                    } else {
                        // The screenshot is taken before the slide starts so the blurred
                        // background can be ready while the panel moves.
                        generateNewBluredBitmapForIndexer();
                        toggleIndexer();
                    }
                    break;
                case R.id.journal_detail_linear_recommend:
                    Intent intent = new Intent(JournalDetailActivity.this, WebViewActivity.class);
                    // This listener is only attached when the recommendation has a description, so
                    // journalRecommendVO is set here.
                    intent.putExtra(WebViewActivity.TITLE, mJournalVO.journalRecommendVO.getTitle());
                    intent.putExtra(WebViewActivity.URL, mJournalVO.journalRecommendVO.getUrl());
                    intent.putExtra(WebViewActivity.EXTRA_NOT_DARK_BAR, true);
                    startActivity(intent);
                    break;
                case R.id.journal_detail_indexer_map:
                case R.id.journal_detail_indexer_map_text:
                    // -1 opens the map with every day and no day preselected.
                    showMap(-1);
                    break;
                case R.id.journal_detail_indexer_close:
                    toggleIndexer();
                    break;
            }
        }
    };

    /**
     * Confirming the publish dialog flips the state; the dialog's wording was chosen from the
     * current state by changeJournalPublishState.
     */
    private CommonDialog.OnClickListener mPublishDialogButtonListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object data) {
            toggleJournalPublishState();
        }
    };

    /**
     * Both entry points open the impression detail; tapping the count also opens the comment
     * input.
     */
    private ImpressionClickCallback mImpressionClickCallback = new ImpressionClickCallback() {
        @Override
        public void clickImpression(int position) {
            gotoPcComment(position, false);
        }

        @Override
        public void clickImpressionCount(int position) {
            gotoPcComment(position, true);
        }
    };

    /**
     * Resumes the action stored in mCurrentTask once the user has logged in.
     */
    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void success(Object data) {
            switch (mCurrentTask) {
                case TASK_WHILE_LOGIN_SUCCESS_COLLECT:
                    collectJournal();
                    // Refreshes both collect buttons, which changeCollected skipped when it
                    // returned early for the login.
                    setCollectTitleMenu();
                    break;
                case TASK_WHILE_LOGIN_SUCCESS_ADD_TO_PLAN:
                    showCopyDialog();
                    break;
                case TASK_WHILE_LOGIN_SUCCESS_LIKE_POI_COMMENT:
                    // Expects data to be the Integer item position passed to showLoginDialog by
                    // the poi-comment callback.
                    if (BrinenexApplication.getUser_2() != null && data != null && data instanceof Integer) {
                        checkPoiComment((Integer) data);
                    }
                    break;
                case TASK_WHILE_LOGIN_SUCCESS_REPOST_POI_COMMENT:
                    if (mRepostDialog != null) {
                        mRepostDialog.repostToBrinenex();
                    }
                    break;
            }
        }

        @Override
        public void cancel(Object data) {

        }

        @Override
        public void start(Object data) {

        }
    };

    /**
     * Handles a plan chosen in the copy dialog; -1 means a new plan built from this journal, any
     * other value is an existing plan id to append to.
     */
    private LocationCopyRouteDialog.OnPlanSelectedCallback mPlanSelectedCallback = new LocationCopyRouteDialog.OnPlanSelectedCallback() {
        @Override
        public void onSelected(int planId) {
            if (BrinenexApplication.getUser_2() != null) {
                // -1 表示新建行程
                if (planId == -1) {
                    Plan plan = new PlanService().create(mJournalVO, BrinenexApplication.getUser_2());
                    if (plan != null) {
                        BrinenexApplication.addUserUnReadPlan(plan.uuid);
                        // With no backing local plan the new plan's cover is stored as a user
                        // image, named by the uuid part taken from its URL.
                        if (mPlan == null) {
                            ImageUtil.saveAsUserImage(plan.cover_name,
                                    Utils.pickUuidNameFromUrl(plan.cover_name));
                        }
                        startPlanDetail(plan);
                        com.jalrarex.brinenex.util.Toast.show(getString(R.string.common_success_create_plan));
                    } else {
                        com.jalrarex.brinenex.util.Toast.show("创建失败");
                        // Both failure branches return before the copy is counted or the screen
                        // finishes.
                        return;
                    }
                } else {
                    Plan plan = new PlanService().append(mJournalVO, BrinenexApplication.getUser_2(), planId);
                    if (null != plan) {
                        startPlanDetail(plan);
                        com.jalrarex.brinenex.util.Toast.show(getString(R.string.common_success_append_plan));
                    } else {
                        return;
                    }
                }
                // Only server journals, which have a URL, have a copy counter to increase.
                if (!StrUtils.isEmpty(mJournalVO.url)) {
                    AvosCountObject.addCopyCount(mJournalVO.url);
                }
                JournalDetailActivity.this.setResult(RESULT_OK);
                finish();
            }
        }
    };

    /**
     * The clicked view's tag holds the row's index in mJournalItemList; other tags and
     * out-of-range values are ignored.
     */
    private PictureViewPager.OnItemClickListener mListItemPhotoClickListener = new PictureViewPager.OnItemClickListener() {

        @Override
        public void onItemClicked(View v, int position) {
            if (v.getTag() instanceof Integer) {
                int indexOfList = (int) v.getTag();
                if (indexOfList >= 0 && indexOfList < mJournalItemList.size()) {
                    gotoPcComment(indexOfList, false);
                }
            }
        }
    };

    /**
     * Opens a location's detail for result; a PoiVO is converted to a Location first, while a
     * Location is passed as is, and the row index is remembered for the checked-state result.
     */
    private LocationClickCallback mLocationClickCallback = new LocationClickCallback() {

        @Override
        public void clickLocation(int position) {
            if (position >= 0 && position < mJournalItemList.size()) {
                ListItem mItem = mJournalItemList.get(position);
                if (null != mItem && mItem instanceof JournalItemVO) {
                    if (((JournalItemVO) mItem).poi instanceof PoiVO) {
                        PoiVO poi = (PoiVO) ((JournalItemVO) mItem).poi;
                        if (null != poi) {
                            Location data = VoUtils.getLocationByPoi(poi);
                            Intent mIntent = new Intent(JournalDetailActivity.this,
                                    LocationDetailActivity.class);
                            mIntent.putExtra("location_entity", data);
                            mCurSelectedPosition = position;
                            startActivityForResult(mIntent, REQUEST_CODE_LOCATION_DETAIL);
                        }
                    } else if (((JournalItemVO) mItem).poi instanceof Location) {
                        Location poi = (Location) ((JournalItemVO) mItem).poi;
                        if (null != poi) {
                            Intent mIntent = new Intent(JournalDetailActivity.this,
                                    LocationDetailActivity.class);
                            mIntent.putExtra("location_entity", poi);
                            mCurSelectedPosition = position;
                            startActivityForResult(mIntent, REQUEST_CODE_LOCATION_DETAIL);

                        }
                    }
                }
            }
        }
    };

    /**
     * Public click listener given to the body adapter; the day start it reports opens the map
     * focused on that day.
     */
    public SlideUpMenuDialog.OnItemClickListener mOnItemClickListener = new SlideUpMenuDialog.OnItemClickListener() {
        @Override
        public void onClick(int dayStart) {
            showMap(dayStart);
        }
    };

    /**
     * 照片单击监听器：点击大图，直接隐藏大图，返回页面列表
     */
    private PhotoViewPager.OnSingleTapListener mSingleTapListener = new PhotoViewPager.OnSingleTapListener() {
        @Override
        public void onSingleTap() {
            hidePhotoView();
        }
    };

    /**
     * Cover header size: full screen width and 0.8 of it in height, for example 1080 x 864.
     */
    private int mHeaderImageWidth;
    private int mHeaderImageHeight;

    /**
     * Used when sharing an unpublished journal: it publishes first and then shares.
     */
    private CommonDialog.OnClickListener mShareDialogButtonListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object data) {
            toggleJournalPublishState();
            JournalDetailActivity.this.shareLocalJournal();
        }
    };

    /**
     * Starts waiting for a sync so a local plan gets a server id; the loading overlay gives up
     * after ten seconds and clears mIsNeedSync.
     */
    private CommonDialog.OnClickListener mSyncDialogButtonListener = new CommonDialog.OnClickListener() {

        @Override
        public void onClick(Object data) {
            mIsNeedSync = true;
            showLoadingSyncDialog();
            ServiceManager.startSyncService(JournalDetailActivity.this);
        }
    };

    /**
     * Sync status broadcasts are only acted on while a share is waiting for the sync started by
     * mSyncDialogButtonListener.
     */
    private BroadcastReceiver mSyncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIsNeedSync) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    int state = bundle.getInt("sync_status");
                    switch (state) {
                        case SyncService.SYNC_STATUS_FAILURE:
                            break;
                        // SYNC_STATUS_SUCCESS, together with a server id now assigned on the
                        // stored plan, ends the wait and shares. Copying server_id into mPlan lets
                        // shareLocalJournal pass its server_id check.
                        case SyncService.SYNC_STATUS_SUCCESS:
                            if (!StrUtils.isEmpty(mPlan.uuid)) {
                                PlanService service = new PlanService();
                                Plan finishedPlan = service.getPlan(mPlan.uuid);
                                if (finishedPlan.server_id > 0) {
                                    // 同步数据以后需要刷新mPlan
                                    mPlan.server_id = finishedPlan.server_id;
                                    mIsNeedSync = false;
                                    hideLoadingSyncDialog();
                                    shareLocalJournal();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Still waiting after a failure, or after a success without a server id,
                    // starts another sync; the loop stops when a server id appears or the
                    // overlay's timeout clears the flag.
                    if (mIsNeedSync) {
                        ServiceManager.startSyncService(JournalDetailActivity.this);
                    }
                }
            }
        }
    };

    /**
     * Fills share parameters per target platform from mSharedText, mSharedUrl and mSharedImageUrl,
     * which the share methods set before showing their dialog; platforms not listed keep the
     * defaults.
     */
    private ShareContentCustomizeCallback mContentCustomizeCallback = new ShareContentCustomizeCallback() {
        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            if (SinaWeibo.NAME.equals(platform.getName())) {
                // This target gets one text with the title, a fixed mention and the link, together
                // with the image URL.
                String shareText = mSharedText + "@示例旅行 " + mSharedUrl;
                paramsToShare.setText(shareText);
                paramsToShare.setImageUrl(mSharedImageUrl);
            } else if (WechatMoments.NAME.equals(platform.getName())) { //微信朋友圈
                // Both chat targets are sent as web pages so the link opens; moments uses the
                // journal title as page title, while the chat target uses a fixed title and the
                // journal title as text.
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                paramsToShare.setTitle(mJournalVO.title);
                paramsToShare.setUrl(mSharedUrl);
                paramsToShare.setImageUrl(mSharedImageUrl);
            } else if (Wechat.NAME.equals(platform.getName())) {// 微信
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                paramsToShare.setTitle("分享行程");
                paramsToShare.setText(mJournalVO.title);
                paramsToShare.setUrl(mSharedUrl);
                paramsToShare.setImageUrl(mSharedImageUrl);
            } else if (QQ.NAME.equals(platform.getName())) {
                paramsToShare.setTitle("分享行程");
                paramsToShare.setTitleUrl(mSharedUrl); // 标题的超链接
                paramsToShare.setText(mJournalVO.title);
            } else if (QZone.NAME.equals(platform.getName())) {
                paramsToShare.setTitle("分享行程");
                paramsToShare.setTitleUrl(mSharedUrl); // 标题的超链接
                paramsToShare.setSite("分享行程");
                paramsToShare.setSiteUrl("http://travel.example");
                paramsToShare.setText(mJournalVO.title);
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

    /**
     * Share results are posted to the main looper, so the toast and the dialog dismissal run on
     * the UI thread whatever thread reports them.
     */
    private PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {
        @Override
        public void onError(final Platform platform, int action, final Throwable throwable) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(JournalDetailActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });

        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // Only server journals have a share counter to increase.
            if (!StrUtils.isEmpty(mJournalUrl)) {
                AvosCountObject.addShareCount(mJournalUrl);
            }

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    com.jalrarex.brinenex.util.Toast.show("已分享");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(JournalDetailActivity.this, "分享取消", Toast.LENGTH_LONG).show();
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }
    };

    /**
     * Adds the whole journal route to a chosen day of the plan identified by mPlanID; the service
     * returns how many entries it added and any value above zero counts as success.
     */
    private LocationAddDayDialog.OnDaySelectedListener mAddAllRouteListener = new LocationAddDayDialog.OnDaySelectedListener() {
        @Override
        public void onDaySelected(int whichDay) {
            PlanService service = new PlanService();
            int success = service.addJournalToDay(mPlanID, mJournalVO, whichDay);
            if (success > 0) {
                if (!StrUtils.isEmpty(mJournalVO.url)) {
                    AvosCountObject.addCopyCount(mJournalVO.url);
                }

                // When getAddLocationLMode() is true the user goes straight back to
                // LocationListEditActivity, with CLEAR_TOP removing the screens above it and the
                // day and plan id passed along; otherwise the day is returned as this activity's
                // result.
                if (getAddLocationLMode()) {
                    Intent data = new Intent(JournalDetailActivity.this, LocationListEditActivity.class);
                    data.putExtra(JournalDetailActivity.RESULT_EXTRA_ADD_LOCATION_TO_DAY, whichDay);
                    data.putExtra("plan_id", mPlanID);
                    data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(data);
                    Toast.makeText(JournalDetailActivity.this,
                            getString(R.string.common_success_add_location),
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent data = new Intent();
                    data.putExtra(JournalDetailActivity.RESULT_EXTRA_ADD_LOCATION_TO_DAY, whichDay);
                    JournalDetailActivity.this.setResult(RESULT_OK, data);
                    finish();
                }
            } else {
                com.jalrarex.brinenex.util.Toast.show(getString(R.string.error_add_failure));
            }
        }
    };

    /**
     * Reuses the label view, which takes a Plan, by filling a temporary Plan with the server
     * journal's departure date, pace, spending, companions and labels.
     */
    private void initFromServerLabel(JournalVO journal) {
        // Suffix with days and place count, for example duration 5 and 12 locations give a tab
        // followed by the two numbers in parentheses.
        String duration = "\t(" + journal.duration + "天," + journal.locations + "个地点)";
        Plan plan = new Plan();
        plan.departure_date = journal.departure_date;
        // The pace text is only set when compact is non-empty and not the literal text null;
        // otherwise compact_degree stays unset and the duration suffix is not shown.
        if (journal.compact != null && journal.compact.length() > 0 && !journal.compact.equals("null"))
            plan.compact_degree = journal.compact + duration;
        plan.capita_spending = journal.average;
        plan.with_whom = journal.gowith;
        plan.plan_label = journal.label;
        mLabelView.setPlanData(plan);
    }

    /**
     * Reads each extra from the intent and falls back to the saved state only when the intent
     * lacks it, then builds the views and starts loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "view_journal");
        mDisablEdit = getIntent().getBooleanExtra(EXTRA_DISABLE_EDIT, false);

        mJournalUrl = getIntent().getStringExtra(JOURNAL_URL);
        if (StrUtils.isEmpty(mJournalUrl) && null != savedInstanceState) {
            if (savedInstanceState.containsKey(JOURNAL_URL)) {
                mJournalUrl = savedInstanceState.getString(JOURNAL_URL);
            }
        }

        mPlan = getIntent().getParcelableExtra(PLAN_ENTITY);
        if (mPlan == null && null != savedInstanceState) {
            if (savedInstanceState.containsKey(PLAN_ENTITY)) {
                Parcelable planObj = savedInstanceState
                        .getParcelable(PLAN_ENTITY);
                if (planObj != null) {
                    mPlan = (Plan) planObj;
                }
            }
        }

        mJournal = getIntent().getParcelableExtra(JOURNAL_ENTITY);
        if (mJournal == null && null != savedInstanceState) {
            if (savedInstanceState.containsKey(JOURNAL_ENTITY)) {
                Parcelable journal = savedInstanceState
                        .getParcelable(JOURNAL_ENTITY);
                if (journal != null) {
                    mJournal = (Journal) journal;
                }
            }
        }

        mIsJournalPublishedNeedFinish = getIntent().getBooleanExtra(JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, false);
        if (!mIsJournalPublishedNeedFinish && null != savedInstanceState) {
            if (savedInstanceState.containsKey(JOURNAL_PUBLISHED_CHANGED_NEED_FINISH)) {
                mIsJournalPublishedNeedFinish = savedInstanceState.getBoolean(JOURNAL_PUBLISHED_CHANGED_NEED_FINISH);
            }
        }

        // The content view must exist before initToolBar and initView look up their views, and
        // initView must run before initForIndexer, which reads the indexer views' layout params.
        setContentViewNoToolbar(R.layout.journal_detail_activity);

        initToolBar();
        initView();

        initForIndexer();

        // After initView, because it updates the title menu and the bottom bar that exist from
        // then on.
        checkFavourited();

        // 初始化Listener
        initListener();

        // A server URL wins over a plan; with neither, nothing is loaded.
        if (!StrUtils.isEmpty(mJournalUrl)) {
            getJournalFromServer();
        } else if (mPlan != null) {
            getJournalFromLocal();
        }

        // Collecting is offered only for server journals, which have a URL to store as the
        // favourite's resource id.
        if (!StrUtils.isEmpty(mJournalUrl)) {
            mLikeCommentShareView.collectionVisible();
        } else {
            mLikeCommentShareView.collectionGone();
        }

        // The blur thread's handler must exist before any indexer screenshot is taken; onDestroy
        // quits it and unregisters the receiver registered next.
        initScreenBlur();
        registerReceiver(mSyncBroadcastReceiver, new IntentFilter("com.jalrarex.brinenex.moudles.sync.action"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("JournalDetailActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JournalDetailActivity");
    }

    /**
     * Fills the label view from mPlan, or from the plan stored under mPlanID when mPlan is null.
     */
    private void initPlanLable() {
        if(mPlan!=null){
            mLabelView.setPlanData(mPlan);
        }else {
            PlanService ps = new PlanService();
            Plan plan = ps.getPlan(mPlanID);
            mLabelView.setPlanData(plan);
        }


    }

    /**
     * The title starts empty because the scroll listener sets or clears it as the cover scrolls
     * under the toolbar.
     */
    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.journals_detail_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        setToolBarCustomView();
    }

    /**
     * Puts TitleMenuView on the right of the toolbar as its custom view; its like, comment, share
     * and collect icons start hidden because the bottom bar offers those actions.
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
        getSupportActionBar().setCustomView(mTitleMenuView, layoutParams);
    }

    private void setToolBarShow() {
        if(mToolbar!=null){
            mToolbar.setBackgroundColor(getResources().getColor(R.color.material_green));
            if(mJournalVO!=null&&!StrUtils.isEmpty(mJournalVO.title)){
                mToolbar.setTitle(String.valueOf(mJournalVO.title));
            }
        }
    }

    private void setToolBarHide() {
        if(mToolbar!=null){
            mToolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
            mToolbar.setTitle("");
        }
    }

    /**
     * Finds and wires every view; the adapters are built here around mJournalItemList, so the
     * later initData only has to refill the list and notify them.
     */
    private void initView() {
        mLikeCommentShareView = (LikeCommentShareV2View) findViewById(R.id.LikeCommentShareView);
        mLikeCommentShareView.setActionCallback(mLikeCommentShareActionCallback);
        mLikeCommentShareView.setTitleMenuClickCallback(mTitleMenuClickCallback);

        // 正文Header布局
        mListHeaderView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.journal_preview_header_layout, null);
        mListHeaderAvatarView = (BaseSimpleDraweeView) mListHeaderView.findViewById(R.id.journal_header_avatar);
        mListHeaderUserNameView = (TextView) mListHeaderView.findViewById(R.id.journal_header_user_name);
        mVipUserTagImage = (ImageView) mListHeaderView.findViewById(R.id.user_vip_tag_image);
        mListHeaderImageView = (BaseSimpleDraweeView) mListHeaderView.findViewById(R.id.pull_zoom_image);
        mListHeaderBlurImageView = (ImageView) mListHeaderView.findViewById(R.id.pull_blur_image);

        mListHeaderNameView = (TextView) mListHeaderView.findViewById(R.id.journal_header_name);
        mJournalTagEssenceImage = (ImageView) mListHeaderView.findViewById(R.id.journal_tag_essence_image);
        mJournalTagSpecialImage = (ImageView) mListHeaderView.findViewById(R.id.journal_tag_special_image);
        mListHeaderDescView = (TextView) mListHeaderView.findViewById(R.id.journal_header_desc);

        // Intro and label block; updateHeaderIntroShow adds it to the body list as a header once
        // data is loaded.
        mListHeaderIntroLayout = LayoutInflater.from(this).inflate(R.layout.journal_preview_activity_header, null);
        mListHeaderIntroView = (TextView) mListHeaderIntroLayout.findViewById(R.id.journal_preview_intro_text);
        mlistHeaderIntroGroup = (LinearLayout) mListHeaderIntroLayout.findViewById(R.id.journal_preview_intro_text_group);
        mLabelView = (JournalDetailLabelView) mListHeaderIntroLayout.findViewById(R.id.journal_header_label);
        linRecommend = (LinearLayout) mListHeaderIntroLayout.findViewById(R.id.journal_detail_linear_recommend);
        txtTitle = (TextView) mListHeaderIntroLayout.findViewById(R.id.journal_detail_recommend_txt_title);
        txtSubTitle = (TextView) mListHeaderIntroLayout.findViewById(R.id.journal_detail_recommend_txt_subtitle);
        txtDesc = (TextView) mListHeaderIntroLayout.findViewById(R.id.journal_detail_recommend_txt_desc);

        mNetworkErrorTip = (TextView) findViewById(R.id.journal_detail_net_error_tip);
        mNetworkErrorTip.setOnClickListener(mOnClickListener);

        mProgressBar = (ProgressBar) findViewById(R.id.journal_detail_progressbar);
        mPhotoViewPager = (PhotoViewPager) findViewById(R.id.journal_detail_photo_view_pager);
        mPhotoViewPager.setOnSingleTapListener(mSingleTapListener);

        mBottomLayout = (FrameLayout) findViewById(R.id.journal_detail_bottom_layout);
        // The footer receives the comment and like callbacks, so its like toggle reaches
        // mLikedClickCallback.
        mListFooterView = new ListFooterView(this, true, getAddLocationLMode());
        mListFooterView.setCommentClickCallBack(mCommentClickCallback);
        mListFooterView.setLikeClickCallback(mLikedClickCallback);
        mListFooterView.increaseFooterHeight(48);
        mProgressBar = (ProgressBar) findViewById(R.id.journal_detail_progressbar);
        mJournalDetailAdapter = new JournalDetailRecyclerAdapter(this, mJournalItemList,
                getAddLocationLMode(), mListItemPhotoClickListener, mLocationClickCallback);
        mJournalDetailAdapter.setPoiCommentCallBack(mPoiCommentLikeCallback);
        mJournalDetailAdapter.setImpressionClickCallback(mImpressionClickCallback);
        mJournalDetailAdapter.setOnItemClickListener(mOnItemClickListener);
        mHeaderImageWidth = ViewUtils.getScreenWidth();
        // For example 1080 px wide gives an 864 px header.
        mHeaderImageHeight = (int) (mHeaderImageWidth * 0.8f);
        mBodyRecyclerView = (PullToZoomHeaderRecyclerView) findViewById(R.id.journal_detail_recycler_view);
        mBodyRecyclerViewLinearLayoutManager = new CustomSmoothScrollLinearLayoutManager(this);
        mBodyRecyclerView.setLayoutManager(mBodyRecyclerViewLinearLayoutManager);
        mBodyRecyclerView.setZoomView(mListHeaderView);
        mBodyRecyclerView.setZoomHeaderViewSize(mHeaderImageWidth, mHeaderImageHeight);
        mBodyRecyclerView.addFooterView(mListFooterView);
        mBodyRecyclerView.setAdapter(mJournalDetailAdapter);
        mBodyRecyclerView.addOnItemTouchListener(mBodyRecyclerViewItemTouchListener);

        mIndexerLayout = (RelativeLayout) findViewById(R.id.journal_detail_indexer_layout);
        mIndexerBgImage = (ImageView) findViewById(R.id.journal_detail_indexer_bg_image_view);
        mIndexerCloseImage = (ImageView) findViewById(R.id.journal_detail_indexer_close);
        mIndexerCloseImage.setOnClickListener(mOnClickListener);
        mIndexerLayout.findViewById(R.id.journal_detail_indexer_map).setOnClickListener(mOnClickListener);
        mIndexerLayout.findViewById(R.id.journal_detail_indexer_map_text).setOnClickListener(mOnClickListener);
        //Indexer目录
        mIndexerListView = (ListView) findViewById(R.id.journal_detail_indexer_list_view);
        // The footer is added before setAdapter because ListView on older platform versions
        // rejects footers added after an adapter is set.
        mIndexerListView.addFooterView(View.inflate(this, R.layout.journal_detail_indexer_list_footer, null));
        mIndexerListView.setOnItemClickListener(mIndexerItemClickListener);
        mIndexerAdapter = new JournalDetailIndexerAdapter(this, mJournalItemList);
        mIndexerListView.setAdapter(mIndexerAdapter);

        //开合Indexer箭头
        mOpenIndexerImage = (ImageView) findViewById(R.id.journal_detail_show_indexer_image);
        // The arrow's width is only known after layout, so the closed-state margin is computed in
        // that listener.
        mOpenIndexerImage.getViewTreeObserver().addOnGlobalLayoutListener(mOpenIndexerImageGlobalLayoutListener);
        mOpenIndexerImage.setOnClickListener(mOnClickListener);
        mOpenIndexerImageLayoutParams = (RelativeLayout.LayoutParams) mOpenIndexerImage.getLayoutParams();

        // Editing is offered only for a local plan and when the caller has not disabled it.
        if (!mDisablEdit && mPlan != null) {
            mTitleMenuView.setJournalEditVisible();
        } else {
            mTitleMenuView.setJournalEditGone();
        }

        // The blur overlay gets exactly the cover header's size so it covers the cover image.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mListHeaderBlurImageView.getLayoutParams();
        params.width = mHeaderImageWidth;
        params.height = mHeaderImageHeight;
        mListHeaderBlurImageView.setLayoutParams(params);

        // Server journals can be copied but not published; local journals show a publish toggle
        // reflecting mJournal's status.
        if (!StrUtils.isEmpty(mJournalUrl)) {
            mTitleMenuView.setJournalPublishGone();
            mTitleMenuView.setCopyIconVisible();
        } else {
            mTitleMenuView.setJournalPublishVisible();
            if (mJournal != null && mJournal.status == 1) {
                mTitleMenuView.setJournalPublishState(true);
            } else {
                mTitleMenuView.setJournalPublishState(false);
            }
        }
    }

    /**
     * Shows mJournalVO: header and footer first, then the shared list is refilled and the adapters
     * are notified; does nothing while mJournalVO is null.
     */
    private void initData() {
        if (mJournalVO != null) {
            updateHeaderViewShow();
            updateFooterSummaryShow();
            mJournalItemList.clear();
            mJournalItemList.addAll(mJournalVO.listItems);
            // Rebuilds the adapter's per-row check marks from the new list before the notify, so
            // rows bind with the right state.
            mJournalDetailAdapter.resetSelectedPosition(getCheckedMapByJournalItem(mJournalItemList));
            mJournalDetailAdapter.notifyDataSetChanged();
            mIndexerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the progress bar and hides the list, then either shows the offline state at once or
     * requests the journal; each response branch restores the visibility of every view it changes.
     */
    private void getJournalFromServer() {
        mProgressBar.setVisibility(View.VISIBLE);
        mNetworkErrorTip.setVisibility(View.GONE);
        mBodyRecyclerView.setVisibility(View.GONE);

        // No network, or no URL, shows the offline tip and hides every action, and no request is
        // made.
        if (!NetWork.isAvailable() || StrUtils.isEmpty(mJournalUrl)) {
            mProgressBar.setVisibility(View.GONE);
            mNetworkErrorTip.setText(R.string.error_network_unavailable_tip);
            mNetworkErrorTip.setVisibility(View.VISIBLE);
            mTitleMenuView.setCopyIconGone();
            mTitleMenuView.setOrderIconGone();
            mLikeCommentShareView.setVisibility(View.INVISIBLE);
            hideAddLocationView();
            mOpenIndexerImage.setVisibility(View.GONE);
            mTitleMenuView.setVisibility(View.GONE);
            mBodyRecyclerView.setVisibility(View.GONE);
            return;
        }
        // An empty token is sent when nobody is logged in.
        String mAuth_token = "";
        if (BrinenexApplication.getUser_2() != null) {
            mAuth_token = BrinenexApplication.getUser_2().auth_token;
        }
        FindConnectionManager.getJournal(this, mJournalUrl, mAuth_token, new HttpResponseHandler<JournalVO>() {
            @Override
            public void onSuccess(int statusCode, JournalVO object) {
                mProgressBar.setVisibility(View.GONE);
                // A null body is handled like a failure: the error tip is shown and the list stays
                // hidden.
                if (null != object) {
                    mNetworkErrorTip.setVisibility(View.GONE);
                    mBodyRecyclerView.setVisibility(View.VISIBLE);
                    mTitleMenuView.setCopyIconVisible();
                    if (getAddLocationLMode()) {
                        showAddLocationView();
                    } else {
                        mLikeCommentShareView.setVisibility(View.VISIBLE);
                    }
                    mTitleMenuView.setVisibility(View.VISIBLE);
                    mOpenIndexerImage.setVisibility(View.VISIBLE);
                    mJournalVO = object;
                    // 申请/添加地点模式，界面显示
                    addLocationAddedResultView(mBottomLayout);
                    showAddLocationView();

                    initData();
                    initFromServerLabel(mJournalVO);
                    getScheduleCount();
                } else {
                    mNetworkErrorTip.setVisibility(View.VISIBLE);
                    mOpenIndexerImage.setVisibility(View.GONE);
                    mBodyRecyclerView.setVisibility(View.GONE);
                    hideAddLocationView();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // 404 means the journal is gone: the tip explains that, actions are hidden, and
                // the tip stops retrying on tap; any other failure keeps the tip clickable for a
                // retry.
                if (statusCode == 404) {
                    mNetworkErrorTip.setText(R.string.error_no_journal);
                    mTitleMenuView.setCopyIconGone();
                    mIsPageNotFound = true;
                    mLikeCommentShareView.setVisibility(View.INVISIBLE);
                    hideAddLocationView();
                    // A journal that is already a favourite keeps its collect button so the
                    // favourite can still be removed.
                    if (mJournalFavorited) {
                        // 已收藏的游记返回404时，仍显示“收藏”选项
                        mTitleMenuView.setCollectIconVisible();
                    } else {
                        mTitleMenuView.setVisibility(View.GONE);
                    }
                    mNetworkErrorTip.setClickable(false);
                } else {
                    mNetworkErrorTip.setText(R.string.error_network_unavailable_tip);
                }
                mOpenIndexerImage.setVisibility(View.GONE);

                mProgressBar.setVisibility(View.GONE);
                hideAddLocationView();
                mNetworkErrorTip.setVisibility(View.VISIBLE);
                mBodyRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Title-menu callbacks and the scroll listener that switches the toolbar between transparent
     * and solid.
     */
    private void initListener() {
        mTitleMenuView.setTitleMenuClickCallback(mTitleMenuClickCallback);
        mTitleMenuView.setTitleMenuOrderCallback(mMenuOrderCallback);

        mBodyRecyclerView.setOnScrollListener(mBodyRecyclerViewScrollListener);
    }

    /**
     * Starts the local build in JournalLocalGetTask; the labels do not depend on it and are filled
     * at once from the plan.
     */
    private void getJournalFromLocal() {
        mProgressBar.setVisibility(View.VISIBLE);
        mBodyRecyclerView.setVisibility(View.GONE);

        new JournalLocalGetTask(mPlan, BrinenexApplication.getUser_2(),
                mJournalLocalGetCallBack).execute();
        initPlanLable();
    }

    /**
     * Fetches the comment count of a synced local journal by its server id; a body that is not a
     * number is ignored.
     */
    private void getJournalCommentCount(int activityId) {
        HttpResponseHandler<String> responseHandler = new HttpResponseHandler<String>() {
            @Override
            public void onSuccess(int statusCode, String count) {
                try {
                    int realCount = Integer.valueOf(count);
                    // changeCommentsShow(int) adds the parsed number to mJournalVO.comments and
                    // refreshes every comment counter.
                    changeCommentsShow(realCount);
                } catch (NumberFormatException e) {
                    // ignore, count stays unchanged
                }
            }

            @Override
            public void onFailure(int errorCode, Throwable error) {

            }
        };
        CommentConnectionManager.getJournalCommentCount(JournalDetailActivity.this, activityId, responseHandler);
    }

    /**
     * Only a plan that has reached the server (server id above zero) has comments to count.
     */
    private void initHeaderCommentView() {
        if (mPlan != null && mPlan.server_id > 0) {
            getJournalCommentCount(mPlan.server_id);
        }
    }

    /**
     * Requests the user's like data for poi comments, keyed by comment uuid; the token is null
     * when nobody is logged in, and failures are ignored.
     */
    private void loadLikesOfJournalPoiComments() {
        HttpResponseHandler<Map<String, PoiCommentLikeVO>> mResponseHandler = new HttpResponseHandler<Map<String, PoiCommentLikeVO>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, PoiCommentLikeVO> map) {
                updatePoiCommentsLikes(map);
            }

            @Override
            public void onFailure(int errorCode, Throwable error) {
            }
        };
        String mAuth_Token = null;
        if (BrinenexApplication.getUser_2() != null) {
            mAuth_Token = BrinenexApplication.getUser_2().auth_token;
        }
        PoiCommentConnectionManager.getUserPoiCommentLikes(JournalDetailActivity.this, mAuth_Token, mResponseHandler);
    }

    /**
     * Copies likes, liked flag and comment count into every local PoiComment whose uuid appears in
     * the map; items of other types and comments without a uuid are skipped, and an empty map or
     * list changes nothing.
     */
    private void updatePoiCommentsLikes(Map<String, PoiCommentLikeVO> userPoiCommentsLike) {
        if (mJournalItemList != null && mJournalItemList.size() > 0
                && userPoiCommentsLike != null && userPoiCommentsLike.size() > 0) {
            for (ListItem listItem : mJournalItemList) {
                if (listItem instanceof JournalItemVO) {
                    JournalItemVO itemVO = (JournalItemVO) listItem;
                    if (itemVO.comment != null && itemVO.comment instanceof PoiComment) {
                        PoiComment comment = (PoiComment) itemVO.comment;
                        if (!StrUtils.isEmpty(comment.uuid) && userPoiCommentsLike.containsKey(comment.uuid)) {
                            comment.likes = userPoiCommentsLike.get(comment.uuid).likes;
                            comment.liked = userPoiCommentsLike.get(comment.uuid).liked;
                            comment.comments = userPoiCommentsLike.get(comment.uuid).comments;
                        }
                    }
                }
            }
        }
    }

    /**
     * Blurs the cover with radius 25 and hands the result to mBlurHandler on the main thread; if
     * blurring throws, a null is sent, which the handler ignores.
     */
    private void loadBlurImage(Bitmap bp, boolean isAsset) {
        Message msg;
        Bitmap bpBlur = null;
        try {
            bpBlur = Blur.getInstance().blurWithRenderScript(bp, 25, isAsset);
        } catch (Throwable e) {
            msg = mBlurHandler.obtainMessage(1, null);
            msg.sendToTarget();
            return;
        }

        msg = mBlurHandler
                .obtainMessage(1, bpBlur);
        msg.sendToTarget();
    }

    /**
     * Looks up the favourite by the user's main account, the journal type and the URL; with no
     * user the record stays null, so the journal counts as not collected.
     */
    private void checkFavourited() {
        if (!StrUtils.isEmpty(mJournalUrl)) {
            if (null != BrinenexApplication.getUser_2() && !StrUtils.isEmpty(mJournalUrl)) {
                mFavouriteJournal = mFavoriteService.getByType(BrinenexApplication.getUser_2().main_account, FavoriteType.JOURNAL.value(), mJournalUrl);
            }
            mJournalFavorited = mFavouriteJournal != null;
            setCollectTitleMenu();
        } else {
            mTitleMenuView.setCollectIconGone();
        }

        // Collecting is never offered while getAddLocationLMode() is true.
        if (getAddLocationLMode()) {
            mTitleMenuView.setCollectIconGone();
        }
    }

    /**
     * Saves the loaded server journal as a favourite; needs a logged-in user, which callers check,
     * and does nothing when mJournalVO is still null.
     */
    private void collectJournal() {
        if (mIsPageNotFound) {
            // The dialog is built once and reused on later taps.
            if (null == mNoJournalDialog) {
                mNoJournalDialog = new CommonDialog(JournalDetailActivity.this);
                mNoJournalDialog.setHasTitleBar(false);
                mNoJournalDialog.setTip(getString(R.string.error_no_journal_tip));
                mNoJournalDialog.setHasCancelButton(false);
                mNoJournalDialog.setConfirmButtonText(getString(R.string.common_i_know));
            }
            mNoJournalDialog.show();
            return;
        }
        if(null==mJournalVO)return;

        mFavouriteJournal = new Favourite();
        mFavouriteJournal.backgroundImage = mJournalVO.getImage();
        mFavouriteJournal.resourceId = mJournalVO.getUrl();
        mFavouriteJournal.title = mJournalVO.getTitle();
        mFavouriteJournal.subtitle = mJournalVO.getSubTitle();
        mFavouriteJournal.type = FavoriteType.JOURNAL.value();
        mFavouriteJournal.userId = BrinenexApplication.getUser_2().main_account;
        mFavoriteService.create(mFavouriteJournal);
        mJournalFavorited = true;
        com.jalrarex.brinenex.util.Toast.show(getString(R.string.common_collect_success));

        if (!StrUtils.isEmpty(mJournalUrl)) {
            AvosCountObject.addFavorCount(mJournalVO.getUrl());
        }
    }

    /**
     * Applies mJournalFavorited to both the bottom bar and the title menu so they never disagree.
     */
    private void setCollectTitleMenu() {
        if (!mJournalFavorited) {
            mLikeCommentShareView.setCollectState(false);
            mTitleMenuView.setCollectState(false);
        } else {
            mLikeCommentShareView.setCollectState(true);
            mTitleMenuView.setCollectState(true);
        }
    }

    @Override
    public void setCollected() {
    }

    @Override
    public void setUnCollected() {
    }

    /**
     * Crops the bottom slice of the blurred cover for the label view; the slice's share of the
     * bitmap equals the label's height divided by the header's height.
     */
    private void setLabelBlurBitmap(Bitmap srcBp) {
        // For example an 864 px header over a 216 px label gives ratio 4; for a 400 px bitmap that
        // is cutHeight 100 starting at cutTop 300.
        float ratio = mListHeaderView.getHeight() * 1.0f / (mLabelView.getHeight() * 1.0f);
        int cutTop = (int) (srcBp.getHeight() - srcBp.getHeight() / ratio);
        int cutHeight = (int) (srcBp.getHeight() / ratio);
        Bitmap bitmap = Bitmap.createBitmap(srcBp, 0, cutTop, srcBp.getWidth(), cutHeight);
        mLabelView.setBlurBitmap(bitmap);
    }

    /***
     * 评论赞
     */
    private void checkPoiComment(int position) {
        // Toggles the like of the poi comment at a list index: not liked sends a like and liked
        // sends an unlike; needs a logged-in user, whose token is read directly.
        if (NetWork.isAvailable()) {
            if (position >= 0 && position < mJournalItemList.size()) {
                ListItem listItem = mJournalItemList.get(position);
                if (listItem instanceof JournalItemVO && ((JournalItemVO) listItem).comment != null) {
                    final IPoiComment comment = ((JournalItemVO) listItem).comment;
                    if (!comment.isLiked()) {
                        // The position is carried as the handler's tag, so the response updates
                        // the row that was tapped even if others were tapped meanwhile; failures
                        // leave the row unchanged.
                        TaggedHttpResponseHandler<Integer, Integer> mResponseHandler = new TaggedHttpResponseHandler<Integer, Integer>(position) {

                            @Override
                            public void onSuccess(Integer currentItemIndex, int statusCode, Integer likes) {
                                updateLikeItemView(true, likes, currentItemIndex);
                            }

                            @Override
                            public void onFailure(Integer currentItemIndex, int errorCode, Throwable error) {

                            }
                        };
                        PoiCommentConnectionManager.likeComment(JournalDetailActivity.this, comment.getUUID(), BrinenexApplication.getUser_2().auth_token, mResponseHandler);
                    } else {
                        TaggedHttpResponseHandler<Integer, Integer> mResponseHandler = new TaggedHttpResponseHandler<Integer, Integer>(position) {

                            @Override
                            public void onSuccess(Integer currentItemIndex, int statusCode, Integer likes) {
                                updateLikeItemView(false, likes, currentItemIndex);
                            }

                            @Override
                            public void onFailure(Integer currentItemIndex, int errorCode, Throwable error) {

                            }
                        };
                        PoiCommentConnectionManager.unlikeComment(JournalDetailActivity.this, comment.getUUID(), BrinenexApplication.getUser_2().auth_token, mResponseHandler);
                    }
                }
            }
        } else {
            com.jalrarex.brinenex.util.Toast.show(getString(R.string.error_network_is_unavaible));
        }
    }

    /**
     * Stores the new like state on the row's PoiCommentVO and, when that row has a view holder,
     * redraws its counter; rows holding other comment types are not changed.
     */
    private void updateLikeItemView(boolean liked, int likes, int itemIndexInList) {
        if (itemIndexInList >= 0 && itemIndexInList < mJournalItemList.size()) {
            ListItem listItem = mJournalItemList.get(itemIndexInList);
            if (listItem instanceof JournalItemVO && ((JournalItemVO) listItem).comment != null
                    && ((JournalItemVO) listItem).comment instanceof PoiCommentVO) {
                PoiCommentVO commentVO = (PoiCommentVO) ((JournalItemVO) listItem).comment;
                commentVO.liked = liked;
                commentVO.likes = likes;
                RecyclerView.ViewHolder viewHolder = mBodyRecyclerView.findViewHolderForPosition(itemIndexInList);
                if (viewHolder != null && viewHolder instanceof JournalDetailRecyclerAdapter.BodyItemViewHolder) {
                    // A zero count shows an empty label rather than "0".
                    if (commentVO.likes > 0) {
                        ((JournalDetailRecyclerAdapter.BodyItemViewHolder) viewHolder).usefulCountView.setText(String.valueOf(commentVO.likes));
                    } else {
                        ((JournalDetailRecyclerAdapter.BodyItemViewHolder) viewHolder).usefulCountView.setText("");
                    }
                    if (liked) {
                        ((JournalDetailRecyclerAdapter.BodyItemViewHolder) viewHolder).usefulCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_checked, 0, 0, 0);
                        ((JournalDetailRecyclerAdapter.BodyItemViewHolder) viewHolder).usefulCountView.setTextColor(getResources().getColor(R.color.common_green));
                    } else {
                        ((JournalDetailRecyclerAdapter.BodyItemViewHolder) viewHolder).usefulCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_unchecked, 0, 0, 0);
                        ((JournalDetailRecyclerAdapter.BodyItemViewHolder) viewHolder).usefulCountView.setTextColor(getResources().getColor(R.color.common_gray));
                    }
                }
            }
        }
    }


    /**
     * Poi-comment row callbacks; liking needs a login, so the position is handed to the login
     * dialog and the like is sent after login.
     */
    private PoiCommentClickCallback mPoiCommentLikeCallback = new PoiCommentClickCallback() {

        @Override
        public void onLikeClicked(int position) {
            if (BrinenexApplication.getUser_2() != null) {
                checkPoiComment(position);
            } else {
                showLoginDialog(TASK_WHILE_LOGIN_SUCCESS_LIKE_POI_COMMENT, position);
            }
        }

        @Override
        public void onCommentCountClicked(int position) {
            if (BrinenexApplication.getUser_2() != null) {
                checkPoiComment(position);
            } else {
                showLoginDialog(TASK_WHILE_LOGIN_SUCCESS_LIKE_POI_COMMENT, position);
            }
        }

        @Override
        public void onRepostClicked(int position) {
            // Builds and shows a repost dialog for the row's comment; invalid positions and rows
            // without a comment do nothing.
            if (position < 0 || position >= mJournalItemList.size()) {
                return;
            }
            ListItem listItem = mJournalItemList.get(position);
            if (listItem instanceof JournalItemVO) {
                JournalItemVO journalItemVO = (JournalItemVO) listItem;
                if (journalItemVO.comment == null) return;
                final IPoiComment poiComment = journalItemVO.comment;
                if (poiComment != null) {
                    mRepostDialog = new RepostDialog(JournalDetailActivity.this, true, true);
                    // Server comments are identified by numeric id, local ones by uuid.
                    if (poiComment instanceof PoiCommentVO) {
                        mRepostDialog.setResourceId(((PoiCommentVO) poiComment).id);
                    } else {
                        mRepostDialog.setResourceUUID(poiComment.getUUID());
                    }
                    mRepostDialog.setChatMessage(ChatMessage.getChatMessage(poiComment));
                    mRepostDialog.setResourceType(ResourceType.POI_COMMENT);
                    String siteUrl = getString(R.string.brinenex_url);
                    if (!StrUtils.isEmpty(poiComment.getUrl())) {
                        siteUrl += poiComment.getUrl();
                    }
                    mRepostDialog.setSite(siteUrl);
                    mRepostDialog.setSiteUrl(siteUrl);
                    mRepostDialog.setUrl(siteUrl);
                    String impressionText = poiComment.getDesc();
                    // When the author is not the current user, or nobody is logged in, the text is
                    // prefixed with the author's name using the repost format string.
                    if (BrinenexApplication.getUser_2() == null || BrinenexApplication.getUser_2().main_account != poiComment.getUserId()) {
                        impressionText = String.format(getString(R.string.common_repost_user_format), poiComment.getUserName()) + impressionText;
                    }

                    mRepostDialog.setText(impressionText);
                    mRepostDialog.setTitle(getString(R.string.app_name));
                    List<String> imageList = poiComment.getImages();
                    String imageUrl = "";//二次分享用的图片
                    String[] shareImgArray = null;//转发朋友圈等要单图片list
                    // The first image becomes the share image and every non-null path gets the
                    // image host prefix, for example "a.jpg" becomes HOST_IMG_URL + "a.jpg"; with
                    // no images the app logo URL is used and the image array stays null.
                    if (!Utils.emptyCollection(imageList)) {
                        imageUrl = HttpClient.HOST_IMG_URL + imageList.get(0);
                        shareImgArray = imageList.toArray(new String[imageList.size()]);
                        for (int i = 0; i < shareImgArray.length; i++) {

                            if (shareImgArray[i] != null) {
                                shareImgArray[i] = HttpClient.HOST_IMG_URL + shareImgArray[i];
                            }
                        }
                    } else {
                        imageUrl = getString(R.string.share_logo_url);
                    }
                    mRepostDialog.setUserLoginCallback(new UserLoginCallback() {
                        @Override
                        public void login() {
                            showLoginDialog(TASK_WHILE_LOGIN_SUCCESS_REPOST_POI_COMMENT);
                        }
                    });
                    mRepostDialog.setImageUrl(imageUrl);
                    mRepostDialog.setImageArray(shareImgArray);
                    mRepostDialog.setCallback(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

                            JournalDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    com.jalrarex.brinenex.util.Toast.show("已分享");
                                    if (mRepostDialog != null) {
                                        mRepostDialog.dismiss();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Platform platform, int action, Throwable throwable) {
                            JournalDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(JournalDetailActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                                    if (mRepostDialog != null) {
                                        mRepostDialog.dismiss();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancel(Platform platform, int action) {
                            JournalDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(JournalDetailActivity.this, "分享取消", Toast.LENGTH_LONG).show();
                                    if (mRepostDialog != null) {
                                        mRepostDialog.dismiss();
                                    }
                                }
                            });
                        }
                    });
                    mRepostDialog.show();
                }
            }
        }
    };

    /**
     * Opens the product page for this journal's area, using the destinations line or, when that is
     * empty, the journal title.
     */
    private TitleMenuView.TitleMenuOrderCallback mMenuOrderCallback = new TitleMenuView.TitleMenuOrderCallback() {
        @Override
        public void onOrderCallback() {
            if (mJournalVO != null && mJournalVO.destinations != null) {
                Intent intent = new Intent(JournalDetailActivity.this, ProductActivity.class);
                String mDescString = mListHeaderDescView.getText().toString();
                intent.putExtra("address", StringUtils.isEmpty(mDescString) ? mListHeaderNameView.getText().toString() : mDescString);
                startActivity(intent);
            }
        }
    };


    /**
     * Title-menu actions; like, share and comment mirror the bottom bar's, the rest are handled
     * only here.
     */
    private TitleMenuClickCallback mTitleMenuClickCallback = new TitleMenuClickCallback() {

        @Override
        public void like() {
            if (mListFooterView != null) {
                mListFooterView.changeLiked();
            }
        }

        @Override
        public void share() {
            if (!StrUtils.isEmpty(mJournalUrl)) {
                shareServerJournal();
            } else if (null != mJournal && mJournal.status != 0) {
                shareLocalJournal();
            } else {
                showJournalDialog(
                        getString(R.string.journal_preview_share_tip),
                        getString(R.string.journal_preview_publish),
                        getString(R.string.journal_preview_publish_later),
                        mShareDialogButtonListener);
            }
        }

        @Override
        public void editJournal() {
            // Only a local plan can be edited; the result comes back under
            // REQUEST_CODE_EDIT_JOURNAL.
            if (!mDisablEdit) {
                if (mPlan != null) {
                    Intent intent = new Intent(
                            JournalDetailActivity.this,
                            JournalEditActivity.class);
                    intent.putExtra(PLAN_ENTITY, mPlan);
                    intent.putExtra(JournalEditActivity.EXTRA_DISABLE_PREVIEW, true);
                    startActivityForResult(intent, REQUEST_CODE_EDIT_JOURNAL);
                }
            }
        }

        @Override
        public void publishJournal() {
            changeJournalPublishState();
        }

        @Override
        public void changeCollected() {
            // Collecting applies only to server journals; removing deletes the stored favourite
            // and lowers the server counter.
            if (!StrUtils.isEmpty(mJournalUrl)) {
                if (mJournalFavorited) {
                    mFavoriteService.delete(mFavouriteJournal);
                    mJournalFavorited = false;
                    com.jalrarex.brinenex.util.Toast.show(getString(R.string.common_collect_cancel));
                    if (!StrUtils.isEmpty(mJournalUrl)) {
                        AvosCountObject.deleteFavorCount(mJournalUrl);
                    }
                    if (mIsFromPageFavorited) {
                        finish();
                    }
                } else {
                    if (BrinenexApplication.getUser_2() == null) {
                        // Returns before the buttons are refreshed; the login callback collects
                        // and refreshes them after login.
                        showLoginDialog(TASK_WHILE_LOGIN_SUCCESS_COLLECT,null);
                        return;
                    } else {
                        collectJournal();
                    }
                }
                setCollectTitleMenu();
            }
        }

        @Override
        public void comment() {
            if (!StrUtils.isEmpty(mJournalUrl)) {
                Intent mIntent = new Intent(JournalDetailActivity.this,
                        CommentAllActivity.class);
                mIntent.putExtra("comment_url", mJournalUrl);
                startActivityForResult(mIntent, JOURNAL_COMMENT_COUNT_CODE);
            } else if (null != mPlan && mPlan.server_id > 0) {
                String commentUrl = "/journals/" + mPlan.server_id;
                Intent mIntent = new Intent(JournalDetailActivity.this,
                        CommentAllActivity.class);
                mIntent.putExtra("comment_url", commentUrl);
                startActivityForResult(mIntent, JOURNAL_COMMENT_COUNT_CODE);
            }
        }

        @Override
        public void copy() {
            // Opened from a plan (mPlanID above zero): the whole route is added to a chosen day of
            // that plan; otherwise the user picks or creates a plan, after logging in if needed.
            if (mPlanID > 0) {
                if (mLocationAddDayDialog == null) {
                    mLocationAddDayDialog = new LocationAddDayDialog(
                            JournalDetailActivity.this);
                }
                mLocationAddDayDialog.show(mAddAllRouteListener);
            } else if (null != mJournalVO) {
                if (BrinenexApplication.getUser_2() != null) {
                    showCopyDialog();
                } else {
                    showLoginDialog(TASK_WHILE_LOGIN_SUCCESS_ADD_TO_PLAN);
                }
            }
        }
    };

    /**
     * Asks for confirmation with wording that matches the current state; both dialogs share one
     * listener, which flips the state.
     */
    private void changeJournalPublishState() {
        if (BrinenexApplication.getUser_2() != null) {
            if (null == mJournal || mJournal.status == 0) {
                showJournalDialog(
                        getString(R.string.journal_preview_publish_tip),
                        getString(R.string.journal_preview_publish),
                        getString(R.string.journal_preview_publish_later),
                        mPublishDialogButtonListener);
            } else {
                showJournalDialog(
                        getString(R.string.journal_preview_publish_cancel_tip),
                        getString(R.string.journal_preview_publish_cancel),
                        getString(R.string.journal_preview_publish_later),
                        mPublishDialogButtonListener);
            }
        } else {
            Toast.makeText(this, getString(R.string.error_user_is_not_logined), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows published only for status 1; no record and any other status show unpublished.
     */
    private void showJournalPublishState() {
        if (null != mJournal && mJournal.status == 1) {
            mTitleMenuView.setJournalPublishState(true);
        } else {
            mTitleMenuView.setJournalPublishState(false);
        }
    }

    /**
     * Creates a published record when none exists and flips status between 0 and 1 otherwise;
     * other status values stay unchanged, and nothing happens without a user or without both a
     * record and a plan.
     */
    private void toggleJournalPublishState() {
        if (BrinenexApplication.getUser_2() != null) {
            if (null == mJournal && null != mPlan) {
                mJournal = new Journal();
                mJournal.status = 1;
                mJournal.user_id = BrinenexApplication.getUser_2().main_account;
                mJournal.plan_uuid = mPlan.uuid;
                JournalService service = new JournalService();
                service.create(mJournal);
                // May end the activity here when the caller asked for that, before the toast is
                // shown.
                finishJournalShowWhenPublishChanged();
                Toast.makeText(JournalDetailActivity.this,
                        getString(R.string.common_publish_success),
                        Toast.LENGTH_LONG).show();
                showJournalPublishState();
            } else if (null != mJournal) {
                if (mJournal.status == 0) {
                    mJournal.status = 1;
                    JournalService service = new JournalService();
                    service.update(mJournal);
                    finishJournalShowWhenPublishChanged();
                    Toast.makeText(JournalDetailActivity.this,
                            getString(R.string.common_publish_success),
                            Toast.LENGTH_LONG).show();
                } else if (mJournal.status == 1) {
                    mJournal.status = 0;
                    JournalService service = new JournalService();
                    service.update(mJournal);
                    finishJournalShowWhenPublishChanged();
                    Toast.makeText(JournalDetailActivity.this,
                            getString(R.string.common_publish_cancle),
                            Toast.LENGTH_LONG).show();
                }
                showJournalPublishState();
            }
        }
    }

    private boolean mIsJournalPublishedNeedFinish = false;

    /**
     * Returns the publish change to the caller and closes, but only when the caller asked for it
     * through JOURNAL_PUBLISHED_CHANGED_NEED_FINISH.
     */
    private void finishJournalShowWhenPublishChanged() {
        if (mIsJournalPublishedNeedFinish) {
            Intent result = new Intent();
            result.putExtra(JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, true);
            if (mPlan != null) {
                result.putExtra(PLAN_ENTITY, mPlan);
            }
            JournalDetailActivity.this.setResult(RESULT_OK, result);
            // super.finish() skips this class's finish(), which would replace the result just set
            // with its own.
            super.finish();
        }
    }

    /**
     * Sets the result for the caller before closing: the local journal's status when a record
     * exists, otherwise the server journal's URL, liked flag (1 or 0), comment count and the size
     * of its likes list.
     */
    @Override
    public void finish() {
        if (null != mJournal) {
            Intent intent = new Intent();
            intent.putExtra(JournalDetailActivity.JOURNAL_STATUS,
                    mJournal.status);
            JournalDetailActivity.this.setResult(RESULT_OK, intent);
        } else if (mJournalVO != null && mJournalVO.likeAndCommentVO != null) {
            Intent intent = new Intent();
            intent.putExtra(BaseWebViewActivity.EXTRA_WEB_URL, mJournalVO.getUrl());
            intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKED, mJournalVO.likeAndCommentVO.liked ? 1 : 0);
            intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, mJournalVO.likeAndCommentVO.comments);
            if (mJournalVO.likeAndCommentVO.likes != null) {
                intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKES_COUNT, mJournalVO.likeAndCommentVO.likes.size());
            }
            JournalDetailActivity.this.setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case JOURNAL_COMMENT_COUNT_CODE:
                    // A comment screen reports the net change in count, the uuids of deleted
                    // comments and the newest comments.
                    if (null != data
                            && data.hasExtra("comment_change_num")) {
                        int count = data.getIntExtra("comment_change_num", 0);
                        ArrayList<String> delList = data.getStringArrayListExtra("comment_del_list");
                        // Deleted uuids lower the per-item counters first; the journal total and
                        // the footer list change only when the net count is not zero.
                        changeCommentsShow(delList);
                        if (count != 0) {
                            if (null != mJournalVO) {
                                mJournalVO.comments += count;
                                updateHeaderCommentsShow();
                                if (data.hasExtra("comment_newest_list")) {
                                    ArrayList commentVOs = data.getParcelableArrayListExtra("comment_newest_list");
                                    mListFooterView.setCommentVOListData(commentVOs, mJournalVO.comments);
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_EDIT_JOURNAL:
                    if (null != data) {
                        //删除了攻略，直接退出
                        if (data.getBooleanExtra(PlanEdittingActivity.DELETE_PLAN, false)) {
                            JournalDetailActivity.this.finish();
                        } else {
                            // The edited plan comes from the result when present, otherwise from
                            // the shared plan cache; its journal record and labels are re-read and
                            // the journal is rebuilt in the background.
                            if (data.hasExtra(PLAN_ENTITY)) {
                                mPlan = data.getParcelableExtra(PLAN_ENTITY);
                                BrinenexApplication.mPlanCache.init(mPlan);
                            } else if (null != BrinenexApplication.mPlanCache
                                    .getPlan()) {
                                mPlan = BrinenexApplication.mPlanCache.getPlan();
                            }
                            JournalService service = new JournalService();
                            mJournal = service.getJournal(mPlan.uuid);
                            initPlanLable();
                            JournalLocalGetTask mJournalLocalGetTask = new JournalLocalGetTask(mPlan, BrinenexApplication.getUser_2(),
                                    new JournalLocalGetTask.JournalLocalGetCallBack() {

                                        @Override
                                        public void getJournalVO(JournalVO journalVO) {
                                            mJournalVO = journalVO;
                                            initData();
                                            updateHeaderViewShow();
                                            showJournalPublishState();
                                        }
                                    });
                            mJournalLocalGetTask.execute();
                        }
                    }
                    break;
                case IMPRESSION_COMMENT_CODE:
                    if (null != data && data.hasExtra(PcCommentActivity.EXTRA_COMMENT_VO)) {
                        //评论更新
                        int pcCommentPosition = (int) data.getSerializableExtra(PcCommentActivity.EXTRA_ADDITIONAL_SERIALIZABLE_DATA);
                        PoiCommentVO result = data.getParcelableExtra(PcCommentActivity.EXTRA_COMMENT_VO);

                        if (mJournalItemList != null && pcCommentPosition < mJournalItemList.size()
                                && mJournalItemList.get(pcCommentPosition) instanceof JournalItemVO) {

                            IPoiComment poiComment = ((JournalItemVO) mJournalItemList.get(pcCommentPosition)).comment;
                            if (poiComment != null) {
                                // The journal total moves by the difference, for example 3
                                // comments before and 5 after adds 2; then the row's comment
                                // object is replaced by the returned one.
                                changeCommentsShow(result.comments - poiComment.getCommentCount());

                                ((JournalItemVO) mJournalItemList.get(pcCommentPosition)).comment = result;
                            }
                        }
                        updateCommentsItemView(result, pcCommentPosition);
                        updateLikeItemView(result.liked, result.likes, pcCommentPosition);
                    }
                    break;
                case REQUEST_CODE_LOCATION_DETAIL:
                    // Applies the checked state returned from the location detail to the row
                    // opened from mCurSelectedPosition; adapter positions are offset by the list's
                    // header count.
                    if (null != data && data.hasExtra("location_result_is_checked") && mCurSelectedPosition >= 0) {
                        boolean isChecked = data.getBooleanExtra("location_result_is_checked", false);
                        ListItem listItem = mJournalItemList.get(mCurSelectedPosition);
                        if (listItem != null && listItem instanceof JournalItemVO && ((JournalItemVO) listItem).poi instanceof PoiVO) {
                            if (!isChecked) {
                                mJournalDetailAdapter.setCheckState(mCurSelectedPosition, false);
                                mJournalDetailAdapter.notifyItemChanged(mCurSelectedPosition + mBodyRecyclerView.getHeaderViewsCount());
                            } else if (isChecked) {
                                mJournalDetailAdapter.setCheckState(mCurSelectedPosition, true);
                                mJournalDetailAdapter.notifyItemChanged(mCurSelectedPosition + mBodyRecyclerView.getHeaderViewsCount());
                            }
                            mCurSelectedPosition = -1;
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the new comment count on the row's PoiCommentVO and redraws its counter when the row
     * has a view holder; zero shows an empty label.
     */
    private void updateCommentsItemView(PoiCommentVO result, int pcCommentPosition) {
        if (pcCommentPosition >= 0 && pcCommentPosition < mJournalItemList.size()) {
            ListItem listItem = mJournalItemList.get(pcCommentPosition);
            if (listItem instanceof JournalItemVO && ((JournalItemVO) listItem).comment != null
                    && ((JournalItemVO) listItem).comment instanceof PoiCommentVO) {
                PoiCommentVO commentVO = (PoiCommentVO) ((JournalItemVO) listItem).comment;
                commentVO.comments = result.comments;
                RecyclerView.ViewHolder viewHolder = mBodyRecyclerView.findViewHolderForPosition(pcCommentPosition);
                if (viewHolder != null && viewHolder instanceof JournalDetailRecyclerAdapter.BodyItemViewHolder) {
                    if (commentVO.comments > 0) {
                        ((JournalDetailRecyclerAdapter.BodyItemViewHolder) viewHolder).commentTextView.setText(String.valueOf(commentVO.comments));
                    } else {
                        ((JournalDetailRecyclerAdapter.BodyItemViewHolder) viewHolder).commentTextView.setText("");
                    }
                }
            }
        }
    }

    /**
     * One dialog is reused for every publish, share and sync prompt; an empty button text keeps
     * the text set by the previous use.
     */
    private void showJournalDialog(String tip, String confirmText,
                                   String cancelText, CommonDialog.OnClickListener listener) {
        if (null == mJournalDialog) {
            mJournalDialog = new CommonDialog(JournalDetailActivity.this);
            mJournalDialog.setHasTitleBar(false);
        }
        if (!StrUtils.isEmpty(confirmText)) {
            mJournalDialog.setConfirmButtonText(confirmText);
        }
        if (!StrUtils.isEmpty(cancelText)) {
            mJournalDialog.setCancelButtonText(cancelText);
        }
        mJournalDialog.setTip(tip);
        mJournalDialog.setConfirmButtonClickListener(listener);
        mJournalDialog.show();

    }

    /**
     * Lowers by one, never below zero, the comment count of every server comment whose uuid is in
     * the deleted list; section rows are skipped, and an empty list or unloaded journal changes
     * nothing.
     */
    private void changeCommentsShow(ArrayList<String> delList) {
        if (delList != null && delList.size() > 0 && mJournalVO != null) {
            JournalItemVO _itemVO;
            PoiCommentVO _commentVO;
            for (int listIndex = 0; listIndex < mJournalItemList.size(); listIndex++) {
                ListItem listItem = mJournalItemList.get(listIndex);
                if (listItem.isSection() || !(listItem instanceof JournalItemVO)) continue;
                _itemVO = (JournalItemVO) listItem;
                if (_itemVO.comment instanceof PoiCommentVO && (_commentVO = (PoiCommentVO) _itemVO.comment) != null && delList.contains(_commentVO.uuid)) {
                    _commentVO.comments = _commentVO.comments > 0 ? (_commentVO.comments - 1) : 0;
                    updateCommentsItemView(_commentVO, listIndex);
                }
            }
        }
    }

    /**
     * Needs mJournalVO loaded; adds the change to the total and refreshes every comment counter.
     */
    private void changeCommentsShow(int changeNum) {
        mJournalVO.comments += changeNum;
        updateHeaderCommentsShow();
    }

    /**
     * 点击印象条目，进入印象详情界面
     *
     * @param position 条目在列表中的位置
     */
    private void gotoPcComment(int position, boolean autoShowInput) {
        if (position >= 0 && position < mJournalItemList.size()) {
            ListItem listItem = mJournalItemList.get(position);
            if (listItem != null && listItem instanceof JournalItemVO) {
                if (((JournalItemVO) listItem).comment instanceof PoiCommentVO) {
                    PoiCommentVO commentVO = (PoiCommentVO) ((JournalItemVO) listItem).comment;
                    if (commentVO != null) {
                        startActivityForResult(new Intent(JournalDetailActivity.this, ImpressionDetailActivity.class)
                                .putExtra(PcCommentActivity.EXTRA_COMMENT_VO, commentVO)
                                .putExtra(PcCommentActivity.EXTRA_ADDITIONAL_SERIALIZABLE_DATA, position)
                                .putExtra(PcCommentActivity.EXTRA_REQUEST_ADD_NEW_COMMENT, autoShowInput), IMPRESSION_COMMENT_CODE);
                    }
                } else if (((JournalItemVO) listItem).comment instanceof PoiComment) {
                    PoiComment localPoiComment = (PoiComment) ((JournalItemVO) listItem).comment;
                    if (localPoiComment != null && BrinenexApplication.getUser_2() != null) {
                        PoiCommentVO poiCommentVO = localPoiComment.toPoiCommentVO(BrinenexApplication.getUser_2());
                        PoiCommentService poiCommentService = new PoiCommentService();
                        poiCommentService.setPoiCommentVoViewStatus(poiCommentVO);
                        startActivityForResult(new Intent(JournalDetailActivity.this, ImpressionDetailActivity.class)
                                .putExtra(PcCommentActivity.EXTRA_COMMENT_VO, poiCommentVO)
                                .putExtra(PcCommentActivity.EXTRA_ADDITIONAL_SERIALIZABLE_DATA, position)
                                .putExtra(PcCommentActivity.EXTRA_REQUEST_ADD_NEW_COMMENT, true), IMPRESSION_COMMENT_CODE);
                    }
                }
            }
        }
    }

    /**
     * Lists the user's plans, or those stored under account 0 when nobody is logged in, so the
     * journal can be copied into one or a new one.
     */
    private void showCopyDialog() {
        if (mLocationCopyRouteDialog == null) {
            mLocationCopyRouteDialog = new LocationCopyRouteDialog(JournalDetailActivity.this);
        }
        List<Plan> plans = null;
        if (BrinenexApplication.getUser_2() != null) {
            plans = new PlanService().getPlans(BrinenexApplication.getUser_2().main_account);
        } else {
            plans = new PlanService().getPlans(0);
        }
        mLocationCopyRouteDialog.show(mPlanSelectedCallback,
                this.mJournalVO.title, plans);
    }

    /**
     * The task code is stored before the dialog opens so the login callback knows what to resume;
     * if the dialog is already showing the code is still updated but the new data is not passed.
     */
    private void showLoginDialog(int taskId, Object resultData) {
        mCurrentTask = taskId;
        if (null == mLoginDialog) {
            mLoginDialog = new LoginDialog(this, mLoginCallBack);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show(resultData);
        }
    }

    /**
     * Opens the plan detail with both the plan id and the plan itself.
     */
    private void startPlanDetail(Plan plan) {
        Intent intent = new Intent(this, PlanDetailActivity.class);
        intent.putExtra("plan_id", plan.id);
        intent.putExtra(PLAN_ENTITY, plan);
        startActivity(intent);
    }

    /**
     * Builds one location list per day and opens the map; a server journal gets its days from the
     * section headers of the shared list, a local plan from the database.
     */
    private void showMap(int currentDay) {
        ArrayList<ArrayList<Location>> data = new ArrayList<ArrayList<Location>>();
        if (mPlan == null && mJournalVO != null) {
            int day = -1;
            for (ListItem item : mJournalItemList) {
                if (item == null) continue;
                // Section headers set the current day, and the following items go into that day's
                // list.
                if (item.isSection()) {
                    day = ((JournalItemHeaderVO) item).day;
                } else {
                    // The outer list grows until the current day index exists, so a gap such as
                    // headers for day 0 and day 2 leaves an empty list for day 1.
                    while (Utils.outOfBounds(day, data)) {
                        data.add(new ArrayList<Location>());
                    }
                    if (item instanceof JournalItemVO) {
                        // Only PoiVO points are mapped; items holding other point types are left
                        // out.
                        if (((JournalItemVO) item).poi instanceof PoiVO) {
                            PoiVO poiVO = (PoiVO) ((JournalItemVO) item).poi;
                            if (poiVO != null) {
                                Location location = VoUtils.getLocationByPoi(poiVO);
                                if (location != null) {
                                    data.get(day).add(location);
                                }
                            }
                        }
                    }
                }
            }
        } else if (mPlan != null) {
            // The lists are pre-sized to the plan's duration and filled in day order and then
            // order within the day; locations whose day is outside that range are dropped.
            for (int index = 0; index < mPlan.duration; index++) {
                data.add(new ArrayList<Location>());
            }
            DBHelper<Location> dbHelper = new DBHelper<Location>();
            List<Location> locations = dbHelper.queryForAllOrderby(Location.class,
                    "plan_id", mPlan.id.intValue(), "whichday", "seqofday");
            if (locations != null) {
                for (Location location : locations) {
                    if (location != null) {
                        if (!Utils.outOfBounds(location.whichday, data)) {
                            data.get(location.whichday).add(location);
                        }
                    }
                }
            }
        }

        Intent intent = new Intent(JournalDetailActivity.this,
                LocationListMapActivity.class);
        intent.putExtra(LocationListMapActivity.EXTRA_LOCATION_LIST, data);
        // A negative day means no day is preselected.
        if (currentDay >= 0) {
            intent.putExtra(LocationListMapActivity.EXTRA_CUR_DAY, currentDay);
        }
        JournalDetailActivity.this.startActivity(intent);
    }

    /**
     * Fills the cover header from mJournalVO: title, tags, destinations, cover image with its
     * blur, avatar and user name.
     */
    private void updateHeaderViewShow() {
        if (mJournalVO != null) {
            if (!StrUtils.isEmpty(mJournalUrl)) {
                updateHeaderCommentsShow();
            }
            updateHeaderIntroShow();

            if (!StrUtils.isEmpty(mJournalVO.title)) {
                mListHeaderNameView.setText(mJournalVO.title);
            } else {
                mListHeaderNameView.setText("");
            }

            // hot is a bit set: bit 0x1 shows the essence tag and bit 0x2 the special tag, so for
            // example 3 shows both.
            if ((mJournalVO.hot & 0x1) > 0) {
                mJournalTagEssenceImage.setVisibility(View.VISIBLE);
            } else {
                mJournalTagEssenceImage.setVisibility(View.GONE);
            }
            if ((mJournalVO.hot & 0x2) > 0) {
                mJournalTagSpecialImage.setVisibility(View.VISIBLE);
            } else {
                mJournalTagSpecialImage.setVisibility(View.GONE);
            }

            // Posted so the text has been laid out and its line count is known; a title that wraps
            // is reduced to 18sp.
            mListHeaderNameView.post(new Runnable() {
                @Override
                public void run() {
                    if (mListHeaderNameView.getLineCount() > 1) {
                        mListHeaderNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    }
                }
            });

            // Names are joined with the enumeration comma and the trailing one removed, for
            // example two names give "A、B".
            StringBuilder destinations = new StringBuilder();
            if (mJournalVO.destinations != null) {
                for (int index = 0; index < mJournalVO.destinations.size(); index++) {
                    destinations.append(mJournalVO.destinations.get(index).name);
                    destinations.append("、");
                }
                if (destinations.length() > 0) {
                    destinations.deleteCharAt(destinations.length() - 1);
                }
            }
            mListHeaderDescView.setText(Utils.formatDestinations(destinations.toString()));

            ImageUtil.displayImage(mJournalVO.background_image, mListHeaderImageView, new ImageUtil.Callback() {
                @Override
                public void onSuccess(Object cacheKey, Bitmap source) {
                    loadBlurImage(source, false);
                }

                // When the cover URL fails, the user cover image is tried instead, chosen by plan
                // id for a local journal and by journal id otherwise; either success feeds
                // loadBlurImage.
                @Override
                public void onFail(Object cacheKey) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageUtil.Callback callback = new ImageUtil.Callback() {
                                @Override
                                public void onSuccess(Object cacheKey, Bitmap source) {
                                    loadBlurImage(source, false);
                                }

                                @Override
                                public void onFail(Object cacheKey) {

                                }
                            };
                            if (mPlan != null) {
                                int coverId = ImageUtil.ForUser.getCoverId(mPlan.id.intValue());
                                ImageUtil.displayImage(coverId, mListHeaderImageView,
                                        callback, null);
                            } else {
                                int coverId = ImageUtil.ForUser.getCoverId(mJournalVO.id);
                                ImageUtil.displayImage(coverId, mListHeaderImageView,
                                        callback, null);
                            }
                        }
                    });
                }
            }, null);

            if (!StrUtils.isEmpty(mJournalVO.avatar)) {
                ImageUtil.displayImage(mJournalVO.avatar, mListHeaderAvatarView);
            } else {
                ImageUtil.displayImage(R.drawable.user_avatar_default, mListHeaderAvatarView);
            }
            // The user id stored as the tag is parsed back to an int when the avatar is tapped;
            // taps do nothing while getAddLocationLMode() is true.
            mListHeaderAvatarView.setTag(mJournalVO.user_id);
            mListHeaderUserNameView.setText(mJournalVO.username);
            mListHeaderAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getAddLocationLMode()) {
                        int uid = Integer.valueOf(v.getTag().toString());
                        Intent profileIntent = new Intent(JournalDetailActivity.this, ProfileActivity.class);
                        profileIntent.putExtra(ProfileActivity.EXTRA_UID, uid);
                        startActivity(profileIntent);
                    }
                }
            });
            mVipUserTagImage.setVisibility(mJournalVO.isVipUser ? View.VISIBLE : View.GONE);
        }
    }

    private void updateHeaderIntroShow() {
        if (mJournalVO != null) {
            // Removing before adding keeps the intro header from being added twice when this runs
            // again after an edit.
            mBodyRecyclerView.removeHeaderView(mListHeaderIntroLayout);
            mBodyRecyclerView.addHeaderView(mListHeaderIntroLayout);
            if (!StrUtils.isEmpty(mJournalVO.intro)) {
                mlistHeaderIntroGroup.setVisibility(View.VISIBLE);
                mListHeaderIntroView.setText(mJournalVO.intro);
            } else {
                mlistHeaderIntroGroup.setVisibility(View.GONE);
                mListHeaderIntroView.setText("");
            }
            if (mJournalVO != null && mJournalVO.journalRecommendVO != null &&
                    !StrUtils.isEmpty(mJournalVO.journalRecommendVO.getDesc())) {
                txtTitle.setText(mJournalVO.journalRecommendVO.getTitle());
                txtSubTitle.setText(mJournalVO.journalRecommendVO.getSub_title());
                txtDesc.setText(mJournalVO.journalRecommendVO.getDesc());
                linRecommend.setOnClickListener(mOnClickListener);
            } else {
                linRecommend.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs mJournalVO loaded; pushes the comment count to all three views and the favourite count
     * to the bottom bar.
     */
    private void updateHeaderCommentsShow() {
        mTitleMenuView.setCommentsCount(mJournalVO.comments);
        mListFooterView.setCommentCount(mJournalVO.comments);
        mLikeCommentShareView.setCommentCount(mJournalVO.comments);
        mLikeCommentShareView.setCollectionCount(mJournalVO.favs);
    }

    /**
     * The footer's summary and extra data come from the server URL, or from the server id of a
     * synced local plan; unsynced local journals get neither.
     */
    private void updateFooterSummaryShow() {
        if (mJournalVO != null) {
            if (!StrUtils.isEmpty(mJournalUrl)) {
                mListFooterView.setSummary(mJournalVO.summary);
                mListFooterView.setMoreData(mJournalUrl, mJournalVO.likeAndCommentVO,
                        mJournalVO.username, mJournalVO.user_id);
            } else if (null != mPlan && mPlan.server_id > 0) {
                mListFooterView.setSummary(mJournalVO.summary);
                mListFooterView.setMoreData(mPlan.server_id);
            }
        }
    }

    /**
     * Back first closes the indexer, then the enlarged photo, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mIsIndexerOpened) {
            toggleIndexer();
            return;
        }
        if (mIsPhotoShowing) {
            hidePhotoView();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows the photos starting at the given index, unless photos are already showing.
     */
    private void showPhotoView(List<String> locationPhotos, int currentPosition) {
        if (!mIsPhotoShowing) {
            mIsPhotoShowing = true;
            mPhotoViewPager.setVisibility(View.VISIBLE);
            mPhotoViewPager.showPhotos(locationPhotos, currentPosition);
        }
    }

    private void hidePhotoView() {
        if (mIsPhotoShowing) {
            mIsPhotoShowing = false;
            mPhotoViewPager.setVisibility(View.GONE);
            mPhotoViewPager.clear();
        }
    }

    /**
     * Shares a server journal; the shared link is the site address followed by the journal's URL
     * path.
     */
    private void shareServerJournal() {
        if (null != mJournalVO) {
            RepostDialog repostDialog = new RepostDialog(JournalDetailActivity.this, true, true);
            repostDialog.setRowCount(5);
            mSharedText = mJournalVO.title;
            mSharedImageUrl = mJournalVO.background_image;
            mSharedUrl = "http://travel.example";
            mSharedUrl += mJournalVO.url;

            repostDialog.setResourceType(ResourceType.JOURNAL);
            repostDialog.setResourceId(mJournalVO.id);
            repostDialog.setCallback(mOnekeyCallBack);
            repostDialog.setText(mSharedText);
            repostDialog.setImageUrl(mSharedImageUrl);
            repostDialog.setTitle("分享行程");
            repostDialog.setChatMessage(ChatMessage.getChatMessage(mJournalVO));
            repostDialog.setTitleUrl(mSharedUrl);
            repostDialog.setUrl(mSharedUrl);
            repostDialog.setSite("分享行程");
            repostDialog.setSiteUrl("http://travel.example");
            repostDialog.show();
        }
    }

    /**
     * Needs mPlan; a plan with a server id shares only when its record is published, while an
     * unsynced plan first asks to sync, after which the sync receiver calls this again.
     */
    private void shareLocalJournal() {
        if (mPlan.server_id > 0) {
            if (mJournal != null && mJournal.status == 1) {
                if (mJournalVO != null) {
                    // With mJournalVO loaded the dialog also offers an in-app repost with a chat
                    // message; otherwise the plain dialog is used.
                    mRepostDialog = new RepostDialog(JournalDetailActivity.this, false, true);
                    mRepostDialog.setRowCount(5);
                    mRepostDialog.setChatMessage(ChatMessage.getChatMessage(mJournalVO));
                } else {
                    mRepostDialog = new RepostDialog(JournalDetailActivity.this);
                }

                mSharedText = mPlan.title;
                // The plan's own cover is shared when it is usable, otherwise the app logo.
                if (ImageUtil.ForUser.availableCoverName(mPlan.cover_name)) {
                    mSharedImageUrl = HttpClient.HOST_IMG_URL + mPlan.cover_name;
                } else {
                    mSharedImageUrl = getString(R.string.share_logo_url);
                }
                mSharedUrl = "http://travel.example";
                mSharedUrl += "/journals/" + mPlan.server_id;
                mRepostDialog.setCallback(mOnekeyCallBack);
                mRepostDialog.setText(mSharedText);
                mRepostDialog.setImageUrl(mSharedImageUrl);
                mRepostDialog.setTitle("分享行程");
                mRepostDialog.setTitleUrl(mSharedUrl);
                mRepostDialog.setUrl(mSharedUrl);
                mRepostDialog.setSite("分享行程");
                mRepostDialog.setSiteUrl("http://travel.example");
                mRepostDialog.show();
            }
        } else {
            showJournalDialog(
                    getString(R.string.journal_preview_sync_tip),
                    getString(R.string.journal_preview_start_sync),
                    getString(R.string.journal_preview_publish_later),
                    mSyncDialogButtonListener);
        }
    }

    /**
     * Covers the content area with a loading overlay; it is removed first because a view that
     * already has a parent cannot be added again.
     */
    private void showLoadingSyncDialog() {
        if (mLoadingLayout == null) {
            mLoadingLayout = LayoutInflater.from(this).inflate(R.layout.loading_progress_layout, null);
        }
        FrameLayout container = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        container.removeView(mLoadingLayout);
        container.addView(mLoadingLayout);

        // Ten-second timeout: if the sync has not delivered a server id by then, waiting stops and
        // an error is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsNeedSync) {
                    hideLoadingSyncDialog();
                    mIsNeedSync = false;
                    Toast.makeText(JournalDetailActivity.this, getString(R.string.error_sync_failure), Toast.LENGTH_SHORT).show();
                }
            }
        }, 10000);
    }

    private void hideLoadingSyncDialog() {
        if (mLoadingLayout != null) {
            FrameLayout container = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            container.removeView(mLoadingLayout);
        }
    }

    /**
     * Frees the cover and indexer bitmaps, stops the blur thread by quitting its looper after
     * dropping queued jobs, and unregisters the receiver from onCreate.
     */
    @Override
    protected void onDestroy() {
        if (null != mBlurMap) {
            mBlurMap.recycle();
            mBlurMap = null;
        }
        mBlurScreenShotHandler.removeCallbacksAndMessages(null);
        mBlurScreenShotHandler.getLooper().quit();
        if (null != mBluredBitmapForIndexer && !mBluredBitmapForIndexer.isRecycled()) {
            mBluredBitmapForIndexer.recycle();
        }
        unregisterReceiver(mSyncBroadcastReceiver);
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the URL is written here; onCreate reads it back when the intent carries none.
        outState.putString(JOURNAL_URL, mJournalUrl);
        super.onSaveInstanceState(outState);
    }

    private void getScheduleCount() {
    }

    //--------------------Indexer开合区域--------------------BEGIN

    private void initForIndexer() {
        // 48dp in pixels, used as the top offset when jumping to an item, so the item is not
        // hidden under the toolbar.
        mActionBarHeight = ViewUtils.getPixels(48);
        mInnerTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        mGestureDetector = new GestureDetectorCompat(this, mSimpleOnGestureListener);

        mIndexerBgImageLayoutParams = (RelativeLayout.LayoutParams) mIndexerBgImage.getLayoutParams();
        mIndexerBgImageLayoutParams.width = ViewUtils.getScreenWidth();
        mIndexerBgImageLayoutParams.leftMargin = -mIndexerBgImageLayoutParams.width;
        mIndexerBgImage.setLayoutParams(mIndexerBgImageLayoutParams);

        mIndexerRootLayoutParams = (RelativeLayout.LayoutParams) mIndexerLayout.getLayoutParams();
        mIndexerRootLayoutParams.width = (int) ((3.0f) * ViewUtils.getScreenWidth() / 4);
        mIndexerRootLayoutParams.rightMargin = -mIndexerRootLayoutParams.width;
        mIndexerLayout.setLayoutParams(mIndexerRootLayoutParams);

        // With a 1080 px screen: panel width 810, background image minimum margin -270 and
        // open/close distance 101.
        mIndexerBgImageMinLeftMargin = -(mIndexerBgImageLayoutParams.width - mIndexerRootLayoutParams.width);
        mIndexerOpenSlop = mIndexerRootLayoutParams.width / 8;
    }

    /**
     * 目录背景用的模糊截图
     */
    private Bitmap mBluredBitmapForIndexer;
    /**
     * {@link #mUpdateListener}动画执行状态监听器
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (!mIsIndexerOpened) {
                destroyBitmapForIndexer();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Takes a low-quality copy of the list's drawing cache and queues it for blurring; older
     * pending blur jobs are dropped first, and any capture failure simply skips the blur.
     */
    private void generateNewBluredBitmapForIndexer() {
        destroyBitmapForIndexer();
        mBlurScreenShotHandler.removeCallbacksAndMessages(null);

        //截取列表画面，交给子线程模糊处理
        Bitmap originalBitmap = null;
        try {
            mBodyRecyclerView.setDrawingCacheEnabled(true);
            mBodyRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            // createBitmap copies the cache, so the cache can be disabled right away while the
            // worker blurs the copy.
            originalBitmap = Bitmap.createBitmap(mBodyRecyclerView.getDrawingCache());
            mBodyRecyclerView.setDrawingCacheEnabled(false);
        } catch (Throwable e) {
        }
        if (originalBitmap != null) {
            mBlurScreenShotHandler.obtainMessage(1, originalBitmap).sendToTarget();
        }
    }

    /**
     * Recycles the blurred background and then clears the ImageView through setIndexerImageBitmap,
     * so the view does not keep a recycled bitmap.
     */
    private void destroyBitmapForIndexer() {
        if (null != mBluredBitmapForIndexer && !mBluredBitmapForIndexer.isRecycled()) {
            mBluredBitmapForIndexer.recycle();
            mBluredBitmapForIndexer = null;
            setIndexerImageBitmap();
        }
    }

    /**
     * Sets the current blurred bitmap, or clears the image when it is null, and fades the view to
     * 60 percent opacity over 100 ms.
     */
    private void setIndexerImageBitmap() {
        mIndexerBgImage.setImageBitmap(mBluredBitmapForIndexer);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.6f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mIndexerBgImage.startAnimation(alphaAnimation);
    }

    private Handler mBlurScreenShotHandler;

    /**
     * Worker thread for indexer blurs, so screenshots are blurred off the UI thread; it lives
     * until onDestroy quits its looper.
     */
    private void initScreenBlur() {
        HandlerThread mHandlerThread = new HandlerThread("blur_screen_shot");
        mHandlerThread.start();
        mBlurScreenShotHandler = new Handler(mHandlerThread.getLooper(), mBlurScreenShotHandlerCallback);
    }

    /**
     * 目录打开状态标志
     */
    private boolean mIsIndexerOpened = false;
    /**
     * ActionBar高度
     */
    private int mActionBarHeight;

    private ValueAnimator mIndexerSlideAnimator;
    private ValueAnimator mIndexerRestoreAnimator;
    private final int mAnimationDuration = 300;

    /**
     * Slides the panel to the opposite state from wherever it is now; both running animators are
     * cancelled first so only one writes the margins.
     */
    private void toggleIndexer() {
        if (null != mIndexerRestoreAnimator) {
            mIndexerRestoreAnimator.cancel();
        }
        if (null != mIndexerSlideAnimator) {
            mIndexerSlideAnimator.cancel();
        }
        float percent;
        int duration;
        if (mIsIndexerOpened) {
            mIndexerSlideAnimator = ValueAnimator.ofInt(mIndexerRootLayoutParams.rightMargin, -mIndexerRootLayoutParams.width);
            // The duration scales with the distance left, for example closing from rightMargin
            // -200 on an 800 px panel gives 0.75 of 300 ms, 225 ms, and opening from fully hidden
            // takes the full 300 ms.
            percent = (mIndexerRootLayoutParams.width + mIndexerRootLayoutParams.rightMargin) * 1.0f / mIndexerRootLayoutParams.width;
        } else {
            mIndexerSlideAnimator = ValueAnimator.ofInt(mIndexerRootLayoutParams.rightMargin, 0);
            percent = (-mIndexerRootLayoutParams.rightMargin) * 1.0f / mIndexerRootLayoutParams.width;
        }
        duration = (int) (mAnimationDuration * percent);
        mIsIndexerOpened = !mIsIndexerOpened;
        mIndexerSlideAnimator.setDuration(duration);
        mIndexerSlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mIndexerSlideAnimator.addUpdateListener(mUpdateListener);
        mIndexerSlideAnimator.addListener(mAnimatorListener);
        mIndexerSlideAnimator.start();
    }

    /**
     * Springs the panel back to the resting position of its current state without changing
     * mIsIndexerOpened, after a drag that did not reach mIndexerOpenSlop.
     */
    private void restorePositionOfIndexer() {
        if (null != mIndexerSlideAnimator) {
            mIndexerSlideAnimator.cancel();
        }
        if (null != mIndexerRestoreAnimator) {
            mIndexerRestoreAnimator.cancel();
        }
        float percent;
        int duration;
        if (mIsIndexerOpened) {
            mIndexerRestoreAnimator = ValueAnimator.ofInt(mIndexerRootLayoutParams.rightMargin, 0);
            // For example an open 800 px panel dragged to rightMargin -100 returns in 100/800 of
            // 300 ms, about 37 ms.
            percent = Math.abs(mIndexerRootLayoutParams.rightMargin) * 1.0f / mIndexerRootLayoutParams.width;
        } else {
            mIndexerRestoreAnimator = ValueAnimator.ofInt(mIndexerRootLayoutParams.rightMargin, -mIndexerRootLayoutParams.width);
            percent = (mIndexerRootLayoutParams.width + mIndexerRootLayoutParams.rightMargin) * 1.0f / mIndexerRootLayoutParams.width;
        }
        duration = (int) (mAnimationDuration * percent);
        mIndexerRestoreAnimator.setDuration(duration);
        mIndexerRestoreAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mIndexerRestoreAnimator.addUpdateListener(mUpdateListener);
        mIndexerRestoreAnimator.addListener(mAnimatorListener);
        mIndexerRestoreAnimator.start();
    }

    /**
     * Jumps the body list to the tapped entry, showing the toolbar and blur since the target is
     * below the cover, then closes the indexer.
     */
    private AdapterView.OnItemClickListener mIndexerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The indexer position is mapped to an adapter position by removing the indexer's
            // header rows and adding the body list's header rows, so both lists index
            // mJournalItemList the same way.
            mBodyRecyclerViewLinearLayoutManager.scrollToPositionWithOffset(position - mIndexerListView.getHeaderViewsCount()
                            + mBodyRecyclerView.getHeaderViewsCount(),
                    mActionBarHeight);
            setToolBarShow();
            mListHeaderBlurImageView.setAlpha(1f);
            toggleIndexer();
        }
    };

    //--------------------Indexer开合区域--------------------END
}
