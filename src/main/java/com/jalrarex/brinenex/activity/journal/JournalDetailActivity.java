/*
 * Displays a travel journal that is either fetched from a server by URL or built locally from a
 * plan, with a pull-to-zoom cover header, a recycler list of day sections and items, a comment
 * footer and a slide-in indexer panel. onCreate reads the intent extras, falling back to saved
 * state, builds the views and then picks one load path: a URL starts a network fetch, otherwise a
 * plan starts a local JournalLoadTask. Result handlers fill journalVO, and refreshJournal copies
 * its items into listItems, the list both the recycler adapter and the indexer adapter were built
 * with. A background HandlerThread blurs screenshots for the indexer background and hands results
 * back through a main-looper handler. Child screens report back through onActivityResult request
 * codes 1 to 4, and finish packs the publish status or like and comment data into this screen's
 * result.
 */
package com.jalrarex.brinenex.activity.journal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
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
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.base.CollectBaseActivity;
import com.jalrarex.brinenex.activity.comment.PcCommentActivity;
import com.jalrarex.brinenex.activity.location.LocationDialog;
import com.jalrarex.brinenex.activity.location.LocationListMapActivity;
import com.jalrarex.brinenex.activity.location.LocationPicker;
import com.jalrarex.brinenex.activity.plan.PlanEdittingActivity;
import com.jalrarex.brinenex.activity.web.BaseWebViewActivity;
import com.jalrarex.brinenex.adapter.journal.IndexerAdapter;
import com.jalrarex.brinenex.adapter.journal.JournalDetailAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.callback.CommentAdapterListener;
import com.jalrarex.brinenex.callback.JournalStatusListener;
import com.jalrarex.brinenex.callback.LikeCommentCallback;
import com.jalrarex.brinenex.callback.LikedClickCallback;
import com.jalrarex.brinenex.callback.TitleMenuCallback;
import com.jalrarex.brinenex.chat.model.ChatMessage;
import com.jalrarex.brinenex.connection.ApiRequests;
import com.jalrarex.brinenex.connection.JournalApi;
import com.jalrarex.brinenex.connection.PoiCommentApi;
import com.jalrarex.brinenex.connection.config.ApiConfig;
import com.jalrarex.brinenex.db.DestinationQuery;
import com.jalrarex.brinenex.dialog.ConfirmDialog;
import com.jalrarex.brinenex.dialog.FindItemService;
import com.jalrarex.brinenex.dialog.ShareHelper;
import com.jalrarex.brinenex.logic.ListItem;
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
import com.jalrarex.brinenex.model.service.CollectService;
import com.jalrarex.brinenex.model.service.IPoiComment;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.statistics.JournalStatistics;
import com.jalrarex.brinenex.sync.SyncType;
import com.jalrarex.brinenex.task.JournalLoadTask;
import com.jalrarex.brinenex.util.BitmapProcessor;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.LocationConverter;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.util.image.ImageLoader;
import com.jalrarex.brinenex.view.CustomLinearLayoutManager;
import com.jalrarex.brinenex.view.TitleMenuView;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.view.likeComment.LikeCommentView;
import com.jalrarex.brinenex.view.likeComment.NewCommentsView;
import com.jalrarex.brinenex.view.recyclerview.PullToZoomHeaderRecyclerView;
import com.jalrarex.brinenex.view.viewpager.PhotoViewPager;
import com.jalrarex.brinenex.view.viewpager.PictureViewPager;
import com.jalrarex.brinenex.view.widget.LikeCommentShareView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each listener field is created during construction with a reference to this activity, so all of
 * them exist before onCreate wires them into views. Favourite state is handled directly through
 * the collect service and the title menu, and the inherited collect callbacks are left empty.
 */
public class JournalDetailActivity extends CollectBaseActivity {

    private final String className = JournalDetailActivity.class.getSimpleName();

    /**
     * Boolean intent extra; when true, initViews hides the edit menu even if a plan was passed.
     */
    public final static String EXTRA_DISABLE_EDIT = JournalDetailActivity.class.getName() + "_disable_edit";

    /**
     * Serves both as an incoming flag, read into needFinishOnPublish, and as the key of the true
     * value that finishForPublish puts into the result.
     */
    public static final String EXTRA_JOURNAL_PUBLISHED_CHANGED = JournalDetailActivity.class.getName() + "_journal_published_changed_need_finish";

    boolean disableEdit;

    PullToZoomHeaderRecyclerView zoomRecyclerView;

    LinearLayoutManager layoutManager;

    /**
     * List index of the item whose location result is awaited under request code 4; -1 means none,
     * and it is reset to -1 once a result is applied.
     */
    int pendingPosition = -1;

    int headerOffset = 0;

    private boolean isPhotoViewShown = false;

    /**
     * Set by showPhotoDialog before the dialog is shown; -1 until then.
     */
    int pendingActionType = -1;

    // Params

    String journalUrl;

    /**
     * Local publish record for the plan. The code treats status 1 as published and 0 as
     * unpublished.
     */
    Journal journal;

    /**
     * Source plan for a local journal; null when the journal was opened by URL.
     */
    Plan plan;

    /**
     * Final and refilled in place by refreshJournal; the recycler adapter and the indexer adapter
     * were both constructed with this same instance.
     */
    final List<ListItem> listItems = new ArrayList<>();

    boolean isPublishing = false;

    /**
     * True when a favourite record exists for this journal URL or one was just added;
     * updateCollectState mirrors it onto the title menu.
     */
    boolean isCollected = false;

    /**
     * Set by the lookup in initCollectState and replaced by the new record in toggleCollect.
     */
    Favourite favourite = null;

    /**
     * When true, any publish toggle sets a result and closes this screen through finishForPublish.
     */
    private boolean needFinishOnPublish = false;

    /**
     * When true, toggleCollect shows an information dialog instead of adding a favourite.
     */
    boolean isNotFound = false;

    // Listeners

    CollectService journalService = new CollectService();

    private LikeCommentShareView.ActionCallback shareActionCallback = new JournalActionCallback(this);

    private JournalLoadTask.JournalLoadListener loadCallback = new LoadCallback(this);

    private NewCommentsView.CommentClickCallback commentCallback = new CommentClickHandler(this);

    private LikedClickCallback likeCallback = new LikeClickHandler(this);

    private RecyclerView.OnScrollListener scrollListener = new ScrollHandler(this);

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutHandler(this);

    /**
     * Bound to the main looper, so the message that blurBitmapAsync sends from the blur thread is
     * handled on the UI thread.
     */
    private Handler uiHandler = new UiHandler(this, Looper.getMainLooper());

    private CommentAdapterListener commentActionListener = new CommentActionHandler(this);

    private TitleMenuCallback titleMenuCallback = new TitleMenuHandler(this);

    LocationDialog.LocationCallback locationCallback = new LocationHandler(this);

    private View.OnClickListener clickListener = new ClickHandler(this);

    private ConfirmDialog.ChatListHelperListener publishCallback = new PublishCallbackHandler(this);

    private LikeCommentCallback likeCommentCallback = new LikeCommentHandler(this);

    private FindItemService.FollowResultListener dialogCallback = new FollowResultHandler(this);

    private LocationPicker.LocationPickListener locationListener = new LocationPickHandler(this);

    private PictureViewPager.PageChangeListener picturePagerListener = new PictureHandler(this);

    private JournalStatusListener journalStatusListener = new JournalStatusHandler(this);

    private PhotoViewPager.OnSingleTapListener photoTapListener = new PhotoTapHandler(this);

    ConfirmDialog.ChatListHelperListener dialogListener = new DialogHandler(this);

    private ConfirmDialog.ChatListHelperListener syncDialogListener = new SyncDialogHandler(this);

    private BroadcastReceiver syncReceiver = new SyncReceiver(this);

    private ShareContentCustomizeCallback shareCustomizer = new ShareCustomizeHandler(this);

    private PlatformActionListener shareListener = new ShareActionHandler(this);

    private AdapterView.OnItemClickListener indexerItemClickListener = new IndexerItemClickHandler(this);

    // Views

    private JournalDetailAdapter journalAdapter;

    private ImageView indexerCloseView;

    LikeCommentView commentsView;

    ImageView showIndexerView;

    RelativeLayout.LayoutParams showIndexerParams;

    int spareWidth;

    int spareHeight;

    private PhotoViewPager photoPager;

    TextView netErrorTip;

    ProgressBar progressBar;

    RelativeLayout indexerLayout;

    ImageView indexerBgView;

    ListView indexerListView;

    private IndexerAdapter indexerAdapter;

    TitleMenuView titleMenu;

    private Toolbar toolbar;

    FrameLayout bottomLayout;

    FrameLayout headerView;

    boolean pendingFlag;

    LikeCommentShareView likeCommentShareView;

    String shareTitle;

    String shareUrl;

    private BaseSimpleDraweeView headerAvatar;

    private TextView headerUserName;

    private ImageView headerVipTag;

    BaseSimpleDraweeView zoomImage;

    ImageView blurImage;

    TextView headerName;

    private ImageView essenceTagView;

    private ImageView specialTagView;

    private TextView headerDesc;

    /**
     * Added to the recycler as a header only when the journal has a non-empty intro.
     */
    private View previewHeaderView;

    private TextView previewIntroText;

    private FindItemService confirmDialog;

    private ConfirmDialog noJournalDialog;

    private ConfirmDialog publishDialog;

    ShareHelper shareDialog;

    private LocationPicker locationPicker;

    LocationDialog locationPickerDialog;

    private View loadingView;

    /**
     * Loaded journal data; null until a load handler sets it, and most binding methods check it
     * first.
     */
    JournalVO journalVO;

    /**
     * Recycled and cleared in onDestroy.
     */
    Bitmap screenshotBitmap;

    private int screenWidth;

    /**
     * Cover height, set in initViews to 0.8 times the screen width; a 1080 px wide screen gives
     * 864 px.
     */
    private int headerHeight;

    float zoomRatio;

    float pullRatio;

    // Strings

    String shareImageUrl;

    /**
     * 48 dp converted to pixels in initIndexerLayout.
     */
    int touchThresholdPx;

    int touchDistance;

    // Bitmap

    Bitmap blurBitmap;

    /**
     * Runs on the blur_screen_shot HandlerThread created by startBlurThread at the end of
     * onCreate; captureBlurScreenshot and onDestroy both need it to exist.
     */
    private Handler blurHandler;

    private ValueAnimator collapseAnimator;

    /**
     * The panel's rightMargin moves between -width, when hidden off the right edge, and 0, when
     * fully shown; both animators interpolate this value.
     */
    RelativeLayout.LayoutParams indexerParams;

    /**
     * Full-screen background placed off the left edge by initIndexerLayout.
     */
    RelativeLayout.LayoutParams indexerBgParams;

    /**
     * Negative gap between the background width and the panel width; with a 1080 px screen it is
     * -(1080 - 810) = -270.
     */
    int indexerOffset;

    private ValueAnimator expandAnimator;

    GestureDetectorCompat gestureDetector;

    int touchSlop;

    private Handler.Callback blurHandlerCallback = new BlurCallback(this);

    /**
     * Flipped by toggleIndexer before its animation starts; animateIndexer reads it to decide
     * which end the panel settles at.
     */
    boolean isIndexerOpen = false;

    /**
     * Milliseconds for a full panel travel; shorter travels are scaled in proportion to the
     * distance left.
     */
    private final int animationDuration = 300;

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new AnimatorUpdateHandler(this);

    private Animator.AnimatorListener animatorListener = new AnimatorEndHandler(this);

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureHandler(this);

    int touchStartX = 0;

    int touchStartY = 0;

    boolean isScrolling = false;

    private RecyclerView.k recyclerScrollListener = new RecyclerScrollHandler(this);

    /**
     * One eighth of the panel width; an 810 px panel gives 101 px.
     */
    int indexerStep;

    /**
     * Reads every extra before setting the layout, because initTitleMenu and initViews branch on
     * journalUrl, plan, journal and disableEdit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableEdit = getIntent().getBooleanExtra(EXTRA_DISABLE_EDIT, false);
        journalUrl = getIntent().getStringExtra("journal_url");
        // The URL from the intent wins; saved state is consulted only when the intent extra is
        // empty.
        if (StringUtils.isEmpty((CharSequence)journalUrl) && savedInstanceState != null && savedInstanceState.containsKey("journal_url")) {
            journalUrl = savedInstanceState.getString("journal_url");
        }
        // Falls back to the saved parcelable only when the intent carries no plan; stays null if
        // neither has one.
        plan = getIntent().getParcelableExtra("plan_entity");
        if (plan == null) {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("plan_entity")) {
                    Parcelable parcelable = savedInstanceState.getParcelable("plan_entity");
                    if (parcelable != null) {
                        plan = (Plan) parcelable;
                    }
                }
            }
        }
        // Same intent-then-saved-state fallback as for the plan, giving the local publish record
        // if one was passed.
        journal = getIntent().getParcelableExtra("journal_entity");
        if (journal == null) {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("journal_entity")) {
                    Parcelable parcelable = savedInstanceState.getParcelable("journal_entity");
                    if (parcelable != null) {
                        journal = (Journal) parcelable;
                    }
                }
            }
        }
        // Ends up true if either the intent or the saved state says so.
        needFinishOnPublish = getIntent().getBooleanExtra(EXTRA_JOURNAL_PUBLISHED_CHANGED, false);
        if (!needFinishOnPublish) {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(EXTRA_JOURNAL_PUBLISHED_CHANGED)) {
                    needFinishOnPublish = savedInstanceState.getBoolean(EXTRA_JOURNAL_PUBLISHED_CHANGED);
                }
            }
        }
        // Order matters: initToolbar creates titleMenu, which initViews and initCollectState call
        // into; initIndexerLayout reads layout params of views that initViews looks up;
        // bindListeners needs both the menu and the recycler.
        setContentLayout(R.layout.journal_detail_activity);
        initToolbar();
        initViews();
        initIndexerLayout();
        initCollectState();
        bindListeners();

        // A URL takes priority over a plan; with neither, no load is started.
        if (!StringUtils.isEmpty((CharSequence)journalUrl)) {
            loadJournalFromServer();
        } else {
            if (plan != null) {
                loadPlanJournal();
            }
        }
        // Starts the blur thread and registers the sync receiver; the receiver is unregistered and
        // the thread's looper quit in onDestroy.
        startBlurThread();
        registerReceiver(syncReceiver, new IntentFilter("com.jalrarex.brinenex.sync.action"));
    }

    /**
     * Uses the toolbar as the action bar with an empty title, so the cover header carries the name
     * until applyToolbarColor sets it.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.journals_detail_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().b(true);
        getSupportActionBar().f(true);
        initTitleMenu();
    }

    /**
     * Places the custom title menu at the right of the action bar. Share and indexer entries are
     * shown and comments hidden at first; the collect entry appears only for journals opened by
     * URL.
     */
    private void initTitleMenu() {
        // title menu
        getSupportActionBar().c(true);
        titleMenu = new TitleMenuView(this);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.RIGHT;
        titleMenu.showShareMenu();
        titleMenu.showIndexerMenu();
        titleMenu.hideCommentsMenu();
        if (!StringUtils.isEmpty((CharSequence)journalUrl)) {
            titleMenu.showCollectMenu();
        } else {
            titleMenu.hideCollectMenu();
        }
        getSupportActionBar().setCustomView(titleMenu, lp);
    }

    /**
     * Turns the toolbar solid green and shows the journal title when journalVO has one;
     * resetToolbarColor undoes both. Both do nothing when the toolbar is null.
     */
    final void applyToolbarColor() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.material_green));
            if (journalVO != null && !StringUtils.isEmpty((CharSequence)journalVO.title)) {
                toolbar.setTitle(String.valueOf(journalVO.title));
            }
        }
    }

    final void resetToolbarColor() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
            toolbar.setTitle("");
        }
    }

    /**
     * Builds the cover header and the intro header off-screen, creates the footer comment view,
     * and attaches both to the zoom recycler together with the adapter over listItems. It then
     * wires the indexer panel and sets which title-menu entries show, based on URL, plan and
     * publish status.
     */
    private void initViews() {
        likeCommentShareView = (LikeCommentShareView) findViewById(R.id.LikeCommentShareView);
        likeCommentShareView.setActionCallback(shareActionCallback);
        // Inflated without a parent, because the recycler takes it as its zoom view at the size
        // set further down.
        headerView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.journal_preview_header_layout, null);
        headerAvatar = (BaseSimpleDraweeView) headerView.findViewById(R.id.journal_header_avatar);
        headerUserName = (TextView) headerView.findViewById(R.id.journal_header_user_name);
        headerVipTag = (ImageView) headerView.findViewById(R.id.user_vip_tag_image);
        zoomImage = (BaseSimpleDraweeView) headerView.findViewById(R.id.pull_zoom_image);
        blurImage = (ImageView) headerView.findViewById(R.id.pull_blur_image);
        headerName = (TextView) headerView.findViewById(R.id.journal_header_name);
        essenceTagView = (ImageView) headerView.findViewById(R.id.journal_tag_essence_image);
        specialTagView = (ImageView) headerView.findViewById(R.id.journal_tag_special_image);
        headerDesc = (TextView) headerView.findViewById(R.id.journal_header_desc);

        previewHeaderView = LayoutInflater.from(this).inflate(R.layout.journal_preview_activity_header, null);
        previewIntroText = (TextView) previewHeaderView.findViewById(R.id.journal_preview_intro_text);

        netErrorTip = (TextView) findViewById(R.id.journal_detail_net_error_tip);
        netErrorTip.setOnClickListener(clickListener);
        progressBar = (ProgressBar) findViewById(R.id.journal_detail_progressbar);

        photoPager = (PhotoViewPager) findViewById(R.id.journal_detail_photo_view_pager);
        photoPager.setOnSingleTapListener(photoTapListener);

        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        // The footer comment view, added after the list items.
        commentsView = new LikeCommentView(this, true, this.isAddModeActive());
        commentsView.setCommentClickCallBack(commentCallback);
        commentsView.setLikeClickCallback(likeCallback);
        commentsView.setContentGravity(Gravity.TOP);

        progressBar = (ProgressBar) findViewById(R.id.journal_detail_progressbar);
        // Shares listItems with the indexer adapter created below, so both show the same items
        // after refreshJournal.
        this.journalAdapter = new JournalDetailAdapter(this, listItems, this.isAddModeActive(), picturePagerListener, journalStatusListener);
        this.journalAdapter.setCommentAdapterListener(commentActionListener);
        this.journalAdapter.setLikeCommentCallback(likeCommentCallback);

        screenWidth = DensityUtil.getScreenWidth();
        // Example: a 1080 px screen gives an 864 px cover, and the same size is applied to the
        // zoom view and to the blur overlay.
        headerHeight = (int) (screenWidth * 0.8F);

        zoomRecyclerView = (PullToZoomHeaderRecyclerView) findViewById(R.id.journal_detail_recycler_view);
        layoutManager = new CustomLinearLayoutManager(this);
        zoomRecyclerView.setLayoutManager(layoutManager);
        zoomRecyclerView.setZoomView(headerView);
        zoomRecyclerView.setZoomViewSize(screenWidth, headerHeight);
        zoomRecyclerView.addFooterView(commentsView);
        zoomRecyclerView.setAdapter(journalAdapter);

        zoomRecyclerView.a(recyclerScrollListener);

        indexerLayout = (RelativeLayout) findViewById(R.id.journal_detail_indexer_layout);
        indexerBgView = (ImageView) findViewById(R.id.journal_detail_indexer_bg_image_view);
        indexerCloseView = (ImageView) findViewById(R.id.journal_detail_indexer_close);
        indexerCloseView.setOnClickListener(clickListener);

        indexerLayout.findViewById(R.id.journal_detail_indexer_map).setOnClickListener(clickListener);
        indexerLayout.findViewById(R.id.journal_detail_indexer_map_text).setOnClickListener(clickListener);

        indexerListView = (ListView) findViewById(R.id.journal_detail_indexer_list_view);
        // The footer is added before setAdapter, so the indexer list shows it below the entries.
        View footer = View.inflate(this, R.layout.journal_detail_indexer_list_footer, null);
        indexerListView.addFooterView(footer);
        indexerListView.setOnItemClickListener(indexerItemClickListener);
        indexerAdapter = new IndexerAdapter(this, listItems);
        indexerListView.setAdapter(indexerAdapter);

        showIndexerView = (ImageView) findViewById(R.id.journal_detail_show_indexer_image);
        // The global layout listener and the stored layout params of the show-indexer button give
        // later code a way to reposition it after layout.
        showIndexerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        showIndexerView.setOnClickListener(clickListener);
        showIndexerParams = (RelativeLayout.LayoutParams) showIndexerView.getLayoutParams();

        // Editing needs a plan and no disable flag; a journal opened only by URL never offers
        // editing.
        if (disableEdit || plan == null) {
            titleMenu.hideEditMenu();
        } else {
            titleMenu.showEditMenu();
        }

        // 调整图片Zoom view比例
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) blurImage.getLayoutParams();
        // Sizes the blur overlay exactly like the zoom view, so it covers the cover image pixel
        // for pixel.
        layoutParams.width = screenWidth;
        layoutParams.height = headerHeight;
        blurImage.setLayoutParams(layoutParams);

        // Server journals show comments and no publish entry. Local journals show the publish
        // entry, marked published only when status is 1.
        if (!StringUtils.isEmpty((CharSequence)journalUrl)) {
            titleMenu.hidePublishMenu();
            titleMenu.showCommentsMenu();
        } else {
            titleMenu.showPublishMenu();
            if (journal != null && journal.status == 1) {
                titleMenu.setJournalPublishState(true);
            } else {
                titleMenu.setJournalPublishState(false);
            }
        }
    }

    /**
     * Header and comment section are bound first; then the shared list is replaced, checked states
     * are rebuilt from the new items, and both adapters are refreshed. Does nothing while
     * journalVO is null.
     */
    final void refreshJournal() {
        if (journalVO != null) {
            bindJournalHeader();
            bindCommentSection();
            listItems.clear();
            listItems.addAll(journalVO.items);
            journalAdapter.setCheckedStates(buildCheckedStates(listItems));
            journalAdapter.g_();
            indexerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the list and the error tip while loading. Without a network or a URL it instead shows
     * the error tip and hides the menus, the like/comment/share bar, the indexer button and the
     * list, leaving only the tip.
     */
    final void loadJournalFromServer() {
        progressBar.setVisibility(View.VISIBLE);
        netErrorTip.setVisibility(View.GONE);
        zoomRecyclerView.setVisibility(View.GONE);
        if (NetworkUtil2.isAvailable() && !StringUtils.isEmpty((CharSequence)journalUrl)) {
            // An anonymous user is sent with an empty token rather than none.
            String authToken = "";
            if (BrinenexApplication.getUser() != null) {
                authToken = BrinenexApplication.getUser().auth_token;
            }
            ApiRequests.fetchJournalByUrl(this, journalUrl, authToken, new JournalResponseHandler(this));
        } else {
            progressBar.setVisibility(View.GONE);
            netErrorTip.setText(R.string.error_network_unavailable_tip);
            netErrorTip.setVisibility(View.VISIBLE);
            titleMenu.hideAllMenus();
            likeCommentShareView.setVisibility(View.INVISIBLE);
            dismissProgress();
            showIndexerView.setVisibility(View.GONE);
            titleMenu.setVisibility(View.GONE);
            zoomRecyclerView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        titleMenu.setTitleMenuClickCallback(titleMenuCallback);
        zoomRecyclerView.setOnScrollListener(scrollListener);
    }

    /**
     * Builds the journal from the plan in a JournalLoadTask; the result reaches loadCallback.
     */
    private void loadPlanJournal() {
        progressBar.setVisibility(View.VISIBLE);
        zoomRecyclerView.setVisibility(View.GONE);
        JournalLoadTask loadTask = new JournalLoadTask(plan, BrinenexApplication.getUser(), loadCallback);
        loadTask.execute();
    }

    /**
     * The result is delivered to a JournalFetchHandler bound to this activity.
     */
    private void fetchJournalById(int journalId) {
        JournalApi.fetchJournal(this, journalId, new JournalFetchHandler(this));
    }

    /**
     * Only a plan that has been given a server id greater than zero can be fetched from the
     * server.
     */
    final void refreshFromPlan() {
        if (plan != null && plan.server_id > 0) {
            fetchJournalById(plan.server_id);
        }
    }

    /**
     * Passes a null token when no user is logged in; the counts arrive through LikeCountHandler.
     */
    final void fetchCommentLikes() {
        PoiCommentApi.fetchLikes(this, BrinenexApplication.getUser() != null ? BrinenexApplication.getUser().auth_token : null, new LikeCountHandler(this));
    }

    /**
     * Copies likes, liked flag and reply count from the response into each PoiComment item whose
     * uuid is a key of the map. PoiCommentVO items, items whose uuid is empty and uuids not in the
     * map are left as they are. Returns at once if either the list or the map is null or empty.
     */
    private void applyLikeStates(Map<String, PoiCommentLikeVO> response) {
        if (this.listItems == null || this.listItems.size() <= 0 || response == null || response.size() <= 0) {
            return;
        }
        for (ListItem item : this.listItems) {
            if (item instanceof JournalItemVO && ((JournalItemVO)item).comment != null && ((JournalItemVO)item).comment instanceof PoiComment) {
                PoiComment comment = (PoiComment) ((JournalItemVO)item).comment;
                if (!StringUtils.isEmpty((CharSequence)comment.uuid) && response.containsKey(comment.uuid)) {
                    comment.likes = response.get(comment.uuid).likes;
                    comment.liked = response.get(comment.uuid).liked;
                    comment.comments = response.get(comment.uuid).comments;
                }
            }
        }
    }

    /**
     * Runs the blur on the calling thread and posts message 1 to uiHandler on both paths, carrying
     * the blurred bitmap or null if processing throws, so the UI side treats a failure as a null
     * bitmap.
     */
    private void blurBitmapAsync(Bitmap bitmap, boolean preview) {
        Bitmap blurBitmap;
        try {
            blurBitmap = BitmapProcessor.getInstance().process(bitmap, preview);
        } catch (Throwable throwable) {
            uiHandler.obtainMessage(1, null).sendToTarget();
            return;
        }
        uiHandler.obtainMessage(1, blurBitmap).sendToTarget();
    }

    /**
     * Both collect callbacks from the base class are left empty; collection is driven by
     * toggleCollect and initCollectState.
     */
    @Override
    public void onItemCollected() {

    }

    @Override
    public void onItemUncollected() {

    }

    /**
     * Looks up a favourite by the user's main account, the journal sync type and the URL, and sets
     * the collect icon from the result. Without a URL, or while add mode is active, the collect
     * entry is hidden.
     */
    private void initCollectState() {
        if (!StringUtils.isEmpty((CharSequence)journalUrl)) {
            if (BrinenexApplication.getUser() != null && !StringUtils.isEmpty((CharSequence)(journalUrl))) {
                favourite = journalService.findFavourite(BrinenexApplication.getUser().main_account,
                        SyncType.JOURNAL.getValue(), journalUrl);
            }
            // Collect status
            if (favourite != null) {
                // Any matching favourite counts as collected; otherwise the flag is cleared.
                isCollected = true;
            } else {
                isCollected = false;
            }
            updateCollectState();
        } else {
            titleMenu.hideCollectMenu();
        }
        if (isAddModeActive()) {
            titleMenu.hideCollectMenu();
        }
    }

    /**
     * When the journal was marked not found, a reusable information dialog is shown. Otherwise a
     * Favourite is built from journalVO's image, URL, titles and the current user's main account,
     * stored through the collect service and marked collected. This path dereferences the current
     * user, so it needs someone to be logged in.
     */
    final void toggleCollect() {
        if (isNotFound) {
            // Confirm dialog
            if (noJournalDialog == null) {
                // Created on first use and reused for later taps.
                noJournalDialog = new ConfirmDialog(this);
                noJournalDialog.setTitleVisible(false);
                noJournalDialog.setContentText(getString(R.string.error_no_journal_tip));
                noJournalDialog.setCancelVisible(false);
                noJournalDialog.setConfirmText(getString(R.string.common_i_know));
            }
            noJournalDialog.show();
        } else {
            if (journalVO != null) {
                favourite = new Favourite();
                favourite.backgroundImage = journalVO.getImage();
                favourite.resourceId = journalVO.getUrl();
                favourite.title = journalVO.getTitle();
                favourite.subtitle = journalVO.getSubTitle();
                favourite.type = SyncType.JOURNAL.getValue();
                favourite.userId = BrinenexApplication.getUser().main_account;
                journalService.addFavourite(favourite);
                isCollected = true;
                ToastUtil.show(getString(R.string.common_collect_success));
                if (!StringUtils.isEmpty((CharSequence)journalUrl)) {
                    // Collection statistics are recorded only for journals opened by URL.
                    JournalStatistics.onJournalCollected(journalVO.getUrl());
                }
            }
        }
    }

    /**
     * Mirrors isCollected onto the title menu's collect icon.
     */
    final void updateCollectState() {
        if (!isCollected) {
            titleMenu.setCollectState(false);
        } else {
            titleMenu.setCollectState(true);
        }
    }

    /**
     * With a network and a valid index, an item that has a comment is liked or unliked depending
     * on its current isLiked. Each handler gets the position so it can update that row once the
     * server answers. Offline only a toast is shown.
     */
    final void toggleCommentLike(int position) {
        if (NetworkUtil2.isAvailable()) {
            if (position >= 0 && position < listItems.size()) {
                ListItem listItem = listItems.get(position);
                if (listItem instanceof JournalItemVO && ((JournalItemVO)listItem).comment != null) {
                    IPoiComment comment = ((JournalItemVO)listItem).comment;
                    if (!comment.isLiked()) {
                        // Like
                        PoiCommentApi.like(this, comment.getUUID(), BrinenexApplication.getUser().auth_token,
                                new LikeCommentAddHandler(this, Integer.valueOf(position)));
                    } else {
                        // Unlike
                        PoiCommentApi.unlike(this, comment.getUUID(), BrinenexApplication.getUser().auth_token,
                                new LikeCommentRemoveHandler(this, Integer.valueOf(position)));
                    }
                }
            }
        } else {
            ToastUtil.show(getString(R.string.error_network_is_unavaible));
        }
    }

    /**
     * Updates the row's PoiCommentVO first, then redraws its view holder if one is found; when
     * none is, only the model changes. Example: liked with count 3 shows "3" with the checked icon
     * in green; unliked with count 0 shows empty text with the unchecked icon in gray.
     */
    private void updateCommentLikeView(boolean isLiked, int likeCount, int position) {
        if (position >= 0 && position < listItems.size()) {
            ListItem listItem = listItems.get(position);
            if (listItem instanceof JournalItemVO && ((JournalItemVO)listItem).comment != null
                    && ((JournalItemVO)listItem).comment instanceof PoiCommentVO) {
                PoiCommentVO comment = (PoiCommentVO) ((JournalItemVO)listItem).comment;
                comment.liked = isLiked;
                comment.likeCount = likeCount;

                RecyclerView.ViewHolder holder = zoomRecyclerView.b(position);
                // The holder can be null, so only the model update is certain.
                if (holder != null) {
                    if (holder instanceof JournalDetailAdapter.CommentViewHolder) {
                        JournalDetailAdapter.CommentViewHolder commentViewHolder = (JournalDetailAdapter.CommentViewHolder)holder;
                        if (comment.likeCount > 0) {
                            commentViewHolder.usefulCountView.setText(String.valueOf(comment.likeCount));
                        } else {
                            commentViewHolder.usefulCountView.setText("");
                        }
                        if (isLiked) {
                            commentViewHolder.usefulCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_checked, 0, 0, 0);
                            commentViewHolder.usefulCountView.setTextColor(getResources().getColor(R.color.common_green));
                        } else {
                            commentViewHolder.usefulCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_unchecked, 0, 0, 0);
                            commentViewHolder.usefulCountView.setTextColor(getResources().getColor(R.color.common_gray));
                        }
                    }
                }
            }
        }
    }

    /**
     * Only RESULT_OK results are handled, but the superclass is called in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Comment page
                    if (data != null && data.hasExtra("comment_change_num")) {
                        // Per-item counts for deleted replies are reduced first; then the journal
                        // total moves by the change. Example: a total of 10 with a change of -2
                        // becomes 8, and the footer receives the newest list if one was returned.
                        int commentChangeNum = data.getIntExtra("comment_change_num", 0);
                        removeDeletedComments(data.getStringArrayListExtra("comment_del_list"));
                        if (commentChangeNum != 0 && journalVO != null) {
                            journalVO.commentCount = journalVO.commentCount + commentChangeNum;
                            refreshCommentCounts();
                            if (data.hasExtra("comment_newest_list")) {
                                ArrayList newestList = data.getParcelableArrayListExtra("comment_newest_list");
                                commentsView.setNewestComments(newestList, journalVO.commentCount);
                            }
                        }
                    }
                    break;
                // Result of the point comment page opened by openCommentPage with request code 2;
                // the position extra locates the row.
                case 2:
                    // Poi Comment
                    if (data != null && data.hasExtra(PcCommentActivity.COMMENT_EXTRA)) {
                        int position = (Integer) data.getSerializableExtra(PcCommentActivity.ADD_DATA_EXTRA);
                        PoiCommentVO pcVO = data.getParcelableExtra(PcCommentActivity.COMMENT_EXTRA);
                        if (listItems.get(position) instanceof JournalItemVO) {
                            IPoiComment poiComment = ((JournalItemVO)listItems.get(position)).comment;
                            if (poiComment != null) {
                                // The difference must be taken before the item's comment is
                                // replaced, or it would be zero. Example: old reply count 4 and
                                // returned 6 add 2 to the journal total.
                                addCommentCount(pcVO.commentCount - poiComment.getCommentCount());
                                ((JournalItemVO)listItems.get(position)).comment = pcVO;
                            }
                        }
                        updateCommentCountView(pcVO, position);
                        updateCommentLikeView(pcVO.liked, pcVO.likeCount, position);
                    }
                    break;
                // Result of the edit screen. A deleted plan closes this screen. Otherwise the plan
                // comes from the result, or from the application's current plan, and the local
                // journal record and list are reloaded for it.
                case 3:
                    if (data != null) {
                        boolean isDeleted =  data.getBooleanExtra(PlanEdittingActivity.IS_DELETED, false);
                        if (isDeleted) {
                            finish();
                            break;
                        }
                        if (data.hasExtra("plan_entity")) {
                            plan = data.getParcelableExtra("plan_entity");
                            BrinenexApplication.instance.setCurrentPlan(plan);
                        } else {
                            if (BrinenexApplication.instance.getCurrentPlan() != null) {
                                plan = BrinenexApplication.instance.getCurrentPlan();
                            }
                        }
                        journal = new JournalService().findByPlanUuid(plan.uuid);
                        new JournalLoadTask(plan, BrinenexApplication.getUser(), new PlanUpdateLoadHandler(this)).execute();
                        Toast.makeText(this, getString(R.string.common_updated), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    // Poi is checked
                    if (data.hasExtra("location_result_is_checked") && pendingPosition >= 0) {
                        // Sets the checked state at the list index, while the following adapter
                        // call is given the index shifted by the header view count.
                        boolean isChecked = data.getBooleanExtra("location_result_is_checked", false);
                        ListItem item = listItems.get(pendingPosition);
                        if (item != null && item instanceof JournalItemVO && ((JournalItemVO)item).data instanceof PoiVO) {
                            if (!isChecked) {
                                journalAdapter.setChecked(pendingPosition, false);
                                journalAdapter.b_(pendingPosition + zoomRecyclerView.getHeaderViewsCount());
                            } else if (isChecked) {
                                journalAdapter.setChecked(pendingPosition, true);
                                journalAdapter.b_(pendingPosition + zoomRecyclerView.getHeaderViewsCount());
                            }
                            // Cleared so a later result cannot be applied to a stale row.
                            pendingPosition = -1;
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A journal with a status other than 0 is offered cancellation, anything else is offered
     * publishing; both prompts report to publishCallback. Without a user only a toast appears.
     */
    final void showConfirmDialogForPublish() {
        if (BrinenexApplication.getUser() != null) {
            if (journal != null && journal.status != 0) {
                showConfirmDialog(getString(R.string.journal_preview_publish_cancel_tip),
                        getString(R.string.journal_preview_publish_cancel), getString(R.string.journal_preview_publish_later), publishCallback);
            } else {
                showConfirmDialog(getString(R.string.journal_preview_publish_tip),
                        getString(R.string.journal_preview_publish), getString(R.string.journal_preview_publish_later), publishCallback);
            }
        } else {
            Toast.makeText(this, getString(R.string.error_user_is_not_logined), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the menu published only for status 1.
     */
    final void publishState() {
        if (journal != null && journal.status == 1) {
            titleMenu.setJournalPublishState(true);
        } else {
            titleMenu.setJournalPublishState(false);
        }
    }

    /**
     * Three cases: with no record but a plan, a new record with status 1 is inserted; status 0
     * becomes 1; status 1 becomes 0. Each write is followed by finishForPublish, a toast and a
     * menu refresh. Other status values change nothing but the menu. Without a user nothing
     * happens.
     */
    final void togglePublish() {
        if (BrinenexApplication.getUser() != null) {
            if (journal == null && plan != null) {
                // Now publish
                journal = new Journal();
                journal.status = 1;
                journal.user_id = BrinenexApplication.getUser().main_account;
                journal.plan_uuid = plan.uuid;
                JournalService journalService = new JournalService();
                journalService.insert(journal);
                finishForPublish();
                Toast.makeText(this, getString(R.string.common_publish_success), Toast.LENGTH_LONG).show();
                publishState();
            } else if (journal != null) {
                if (journal.status == 0) {
                    // Publish
                    journal.status = 1;
                    JournalService journalService = new JournalService();
                    journalService.update(journal);
                    finishForPublish();
                    Toast.makeText(this, getString(R.string.common_publish_success), Toast.LENGTH_LONG).show();
                } else if (journal.status == 1) {
                    // Cancel
                    journal.status = 0;
                    JournalService journalService = new JournalService();
                    journalService.update(journal);
                    finishForPublish();
                    Toast.makeText(this, getString(R.string.common_publish_cancle), Toast.LENGTH_LONG).show();
                }
                publishState();
            }
        }
    }

    /**
     * Calls super.finish directly so the overridden finish below cannot replace this result with
     * the journal_status one. Does nothing unless the caller asked for it.
     */
    private void finishForPublish() {
        if (needFinishOnPublish) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_JOURNAL_PUBLISHED_CHANGED, true);
            if (plan != null) {
                intent.putExtra("plan_entity", plan);
            }
            setResult(RESULT_OK, intent);
            super.finish();
        }
    }

    /**
     * A local record takes precedence and returns its status. For a server journal with
     * like/comment info, returns the URL, the liked flag as 1 or 0, the comment count and, only
     * when likeUsers is not null, the like count. With neither, no result is set here.
     */
    @Override
    public void finish() {
        if (journal != null) {
            Intent intent = new Intent();
            intent.putExtra("journal_status", journal.status);
            setResult(RESULT_OK, intent);
        } else if (journalVO != null) {
            if (journalVO.likeCommentInfo != null) {
                Intent intent = new Intent();
                intent.putExtra(BaseWebViewActivity.EXTRA_WEB_URL, journalVO.getUrl());
                intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKED, journalVO.likeCommentInfo.liked ? 1 : 0);
                intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, journalVO.likeCommentInfo.commentCount);
                if (journalVO.likeCommentInfo.likeUsers != null) {
                    intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKES_COUNT, journalVO.likeCommentInfo.likeUsers.size());
                }
                setResult(RESULT_OK, intent);
            }
        }
        super.finish();
    }

    /**
     * One dialog is created and reused. A yes or no label that StringUtils.isEmpty reports as
     * empty keeps the text from the previous use, while the content and the listener are replaced
     * on every call.
     */
    final void showConfirmDialog(String title, String yes, String no, ConfirmDialog.ChatListHelperListener listener) {
        if (publishDialog == null) {
            publishDialog = new ConfirmDialog(this);
            publishDialog.setTitleVisible(false);
        }
        if (!StringUtils.isEmpty((CharSequence)yes)) {
            publishDialog.setConfirmText(yes);
        }
        if (!StringUtils.isEmpty((CharSequence)no)) {
            publishDialog.setCancelText(no);
        }
        publishDialog.setContentText(title);
        publishDialog.setListener(listener);
        publishDialog.show();
    }

    /**
     * For each non-section item whose PoiCommentVO uuid is in the deleted list, lowers its reply
     * count by one, never below zero (3 becomes 2, 0 stays 0), and redraws that row.
     */
    private void removeDeletedComments(ArrayList<String> uuids) {
        if (uuids != null && uuids.size() > 0 && journalVO != null) {
            for (int position = 0; position < listItems.size(); position++) {
                ListItem listItem = listItems.get(position);
                if (!listItem.isSection() && listItem instanceof JournalItemVO && ((JournalItemVO)listItem).comment instanceof PoiCommentVO) {
                    PoiCommentVO comment = (PoiCommentVO) ((JournalItemVO)listItem).comment;
                    if (comment != null && uuids.contains(comment.uuid)) {
                        comment.commentCount = comment.commentCount > 0 ? comment.commentCount - 1 : 0;
                        updateCommentCountView(comment, position);
                    }
                }
            }
        }
    }

    /**
     * A PoiCommentVO is passed on as is, with the caller's shouldAdd. A PoiComment is first turned
     * into a VO for the logged-in user and saved locally, then opened with adding forced on. Both
     * use request code 2 and pass the position, which onActivityResult reads back.
     */
    final void openCommentPage(int position, boolean shouldAdd) {
        if (position >= 0 && position < listItems.size()) {
            ListItem item = listItems.get(position);
            if (item != null && item instanceof JournalItemVO) {
                if (((JournalItemVO)item).comment instanceof PoiCommentVO) {
                    PoiCommentVO comment = (PoiCommentVO) ((JournalItemVO)item).comment;
                    if (comment != null) {
                        startActivityForResult(new Intent(this, PcCommentActivity.class)
                                .putExtra(PcCommentActivity.COMMENT_EXTRA, comment)
                                .putExtra(PcCommentActivity.ADD_DATA_EXTRA, position)
                                .putExtra(PcCommentActivity.ADD_COMMENT_EXTRA, shouldAdd), 2);
                    }
                } else if (((JournalItemVO)item).comment instanceof PoiComment) {
                    PoiComment comment = (PoiComment) ((JournalItemVO) item).comment;
                    if (comment != null && BrinenexApplication.getUser() != null) {
                        PoiCommentVO pcVO = comment.toPoiCommentVO(BrinenexApplication.getUser());
                        // Insert or update poi comment
                        PoiCommentService service = new PoiCommentService();
                        service.save(pcVO);
                        startActivityForResult(new Intent(this, PcCommentActivity.class)
                                .putExtra(PcCommentActivity.COMMENT_EXTRA, pcVO)
                                .putExtra(PcCommentActivity.ADD_DATA_EXTRA, position)
                                .putExtra(PcCommentActivity.ADD_COMMENT_EXTRA, true), 2);
                    }
                }
            }
        }
    }

    /**
     * Copies the returned reply count into the row's own VO, then shows it on the bound holder if
     * there is one; a count of 0 shows empty text.
     */
    private void updateCommentCountView(PoiCommentVO pcVO, int position) {
        if (position >= 0 && position < listItems.size()) {
            ListItem listItem = listItems.get(position);
            if (listItem instanceof JournalItemVO && ((JournalItemVO)listItem).comment != null
                    && ((JournalItemVO)listItem).comment instanceof PoiCommentVO) {
                PoiCommentVO cVO = (PoiCommentVO) ((JournalItemVO)listItem).comment;
                cVO.commentCount = pcVO.commentCount;

                RecyclerView.ViewHolder holder = zoomRecyclerView.b(position);
                if (holder != null) {
                    if (holder instanceof JournalDetailAdapter.CommentViewHolder) {
                        JournalDetailAdapter.CommentViewHolder commentViewHolder = (JournalDetailAdapter.CommentViewHolder)holder;
                        if (cVO.commentCount > 0) {
                            commentViewHolder.commentCountView.setText(String.valueOf(cVO.commentCount));
                        } else {
                            commentViewHolder.commentCountView.setText("");
                        }
                    }
                }
            }
        }
    }

    /**
     * The picker is created once. Anonymous users get the plans stored under user id 0.
     * journalVO's title is read, so this needs a loaded journal.
     */
    final void showLocationPicker() {
        if (locationPicker == null) {
            locationPicker = new LocationPicker(this);
        }
        List<Plan> plans;
        if (BrinenexApplication.getUser() != null) {
            plans = new PlanService().getPlansByUser(BrinenexApplication.getUser().main_account);
        } else {
            plans = new PlanService().getPlansByUser(0);
        }
        locationPicker.showPlans(locationListener, journalVO.title, plans);
    }

    /**
     * Records the pending action, creates the dialog on first use and does not show it again while
     * it is already showing.
     */
    private void showPhotoDialog(int actionType, Object obj) {
        pendingActionType = actionType;
        if (confirmDialog == null) {
            confirmDialog = new FindItemService(this, dialogCallback);
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.showWith(obj);
        }
    }

    /**
     * Builds a list of per-day location lists for the map screen. Without a plan it walks
     * listItems: each section sets the current day, and point items are converted and added under
     * that day. With a plan it makes one list per plan day and fills it from stored locations
     * ordered by day and sequence.
     */
    final void openLocationMap() {
        ArrayList dataList = new ArrayList<>();
        if (plan == null && journalVO != null) {
            int currentIndex = -1;
            for (ListItem item : listItems) {
                if (item == null) {
                    continue;
                }
                if (item.isSection()) {
                    currentIndex = ((JournalItemHeaderVO)item).day;
                } else {
                    // Make sure there is a list for the current day
                    while (ListUtils.isOutOfRange(currentIndex, dataList)) {
                        // Appends empty day lists until ListUtils.isOutOfRange no longer reports
                        // the current day as outside dataList.
                        dataList.add(new ArrayList());
                    }
                    if (item instanceof JournalItemVO && ((JournalItemVO)item).data instanceof PoiVO) {
                        PoiVO poiVO = (PoiVO) ((JournalItemVO)item).data;
                        if (poiVO != null) {
                            Location location = LocationConverter.fromPoi(poiVO);
                            if (location != null) {
                                ((ArrayList) dataList.get(currentIndex)).add(location);
                            }
                        }
                    }
                }
            }
        } else if (plan != null) {
            for (int i = 0;i < plan.duration;i++) {
                dataList.add(new ArrayList());
            }
            // Locations whose day index ListUtils.isOutOfRange reports as outside the prepared
            // lists are skipped.
            List locations = new DestinationQuery<>().queryOrdered(Location.class, "plan_id", plan.id.intValue(), "whichday", "seqofday");
            if (locations != null) {
                for (Location location : (List<Location>) locations) {
                    if (location != null && !ListUtils.isOutOfRange(location.whichday, dataList)) {
                        ((ArrayList) dataList.get(location.whichday)).add(location);
                    }
                }
            }
        }
        Intent intent = new Intent(this, LocationListMapActivity.class);
        intent.putExtra(LocationListMapActivity.LOCATION_LIST_EXTRA, dataList);
        startActivity(intent);
        // Flips the indexer state after starting the map screen, which closes the panel when the
        // map was opened from it.
        toggleIndexer();
    }

    /**
     * Fills the cover header from journalVO: comment counts for server journals, the intro header,
     * title, tag icons, destinations, cover, avatar and user name. The avatar's tag holds the user
     * id for the click handler set below.
     */
    final void bindJournalHeader() {
        if (journalVO != null) {
            if (!StringUtils.isEmpty((CharSequence)journalUrl)) {
                refreshCommentCounts();
            }
            bindPreviewIntro();
            // Header view
            if (!StringUtils.isEmpty((CharSequence)journalVO.title)) {
                headerName.setText(journalVO.title);
            } else {
                headerName.setText("");
            }
            // Tags is a bit set: bit 1 shows the essence icon and bit 2 the special icon, so 3
            // shows both and 2 shows only the special one.
            if ((journalVO.tags & 1) > 0) {
                essenceTagView.setVisibility(View.VISIBLE);
            } else {
                essenceTagView.setVisibility(View.GONE);
            }
            if ((journalVO.tags & 2) > 0) {
                specialTagView.setVisibility(View.VISIBLE);
            } else {
                specialTagView.setVisibility(View.GONE);
            }
            // Deferred until the title view has been laid out.
            headerName.post(new HeaderPostRunnable(this));

            // Destination names are joined with the ideographic comma and the trailing one is
            // removed, so names A and B give "A、B".
            StringBuilder desc = new StringBuilder();
            if (journalVO.destinations != null) {
                for (int i = 0; i < journalVO.destinations.size(); i ++) {
                    desc.append(journalVO.destinations.get(i).name).append("、");
                }
                if (desc.length() > 0) {
                    desc.deleteCharAt(desc.length() - 1);
                }
            }
            headerDesc.setText(ListUtils.formatDesc(desc.toString()));

            // The cover loads with an ImageLoadHandler listener bound to this activity.
            ImageLoader.loadWithListener(journalVO.coverUrl, zoomImage, new ImageLoadHandler(this), null);
            if (!StringUtils.isEmpty((CharSequence)journalVO.avatarUrl)) {
                ImageLoader.loadUrl(journalVO.avatarUrl, headerAvatar);
            } else {
                ImageLoader.loadResource(R.drawable.user_avatar_default, headerAvatar);
            }
            headerAvatar.setTag(journalVO.userId);
            headerUserName.setText(journalVO.userName);

            headerAvatar.setOnClickListener(new AvatarClickHandler(this));

            headerVipTag.setVisibility(journalVO.isVip ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removing before adding keeps repeated refreshes from adding the intro header twice.
     */
    private void bindPreviewIntro() {
        if (journalVO != null && !StringUtils.isEmpty((CharSequence)journalVO.intro)) {
            previewIntroText.setText(journalVO.intro);
            zoomRecyclerView.removeHeaderView(previewHeaderView);
            zoomRecyclerView.addHeaderView(previewHeaderView);
        }
    }

    /**
     * Pushes the one count to the title menu, the footer and the bottom bar; needs journalVO to be
     * set.
     */
    private void refreshCommentCounts() {
        titleMenu.setCommentsCount(journalVO.commentCount);
        commentsView.setCommentCount(journalVO.commentCount);
        likeCommentShareView.setCommentCount(journalVO.commentCount);
    }

    /**
     * The delta may be negative.
     */
    final void addCommentCount(int add) {
        journalVO.commentCount = journalVO.commentCount + add;
        refreshCommentCounts();
    }

    /**
     * Server journals bind the footer to the URL and like/comment info. Synced plans get the
     * server id instead. An unsynced local plan leaves the footer unbound.
     */
    private void bindCommentSection() {
        if (journalVO != null && !StringUtils.isEmpty((CharSequence)journalUrl)) {
            commentsView.setSummary(journalVO.summary);
            commentsView.bindJournal(journalUrl, journalVO.likeCommentInfo, journalVO.userName, journalVO.userId);
        } else if (plan != null && plan.server_id > 0) {
            commentsView.setSummary(journalVO.summary);
            commentsView.setMoreData(plan.server_id);
        }
    }

    /**
     * An open indexer closes first, then the photo viewer; only when neither is showing does Back
     * leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (isIndexerOpen) {
            toggleIndexer();
        } else if (isPhotoViewShown) {
            hidePhotoViewer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing if the viewer is not showing.
     */
    final void hidePhotoViewer() {
        if (isPhotoViewShown) {
            isPhotoViewShown = false;
            photoPager.setVisibility(View.GONE);
            photoPager.a();
        }
    }

    /**
     * Uses a local ShareHelper, leaving the shareDialog field untouched, and builds the share URL
     * by appending journalVO.path to a fixed site base.
     */
    final void shareJournal() {
        if (journalVO != null) {
            ShareHelper shareDialog = new ShareHelper(this, false, true);
            shareTitle = journalVO.title;
            shareImageUrl = journalVO.coverUrl;
            shareUrl = "http://travel.example";
            shareUrl += journalVO.path;
            shareDialog.setPlatformActionListener(shareListener);
            shareDialog.setShareTitle(shareTitle);
            shareDialog.setImageUrl(shareImageUrl);
            shareDialog.setText("\u5206\u4eab\u884c\u7a0b");
            shareDialog.setChatMessage(ChatMessage.fromJournal(journalVO));
            shareDialog.setTitleUrl(shareUrl);
            shareDialog.setUrl(shareUrl);
            shareDialog.setComment("\u5206\u4eab\u884c\u7a0b");
            shareDialog.setSiteUrl("http://travel.example");
            shareDialog.show();
        }
    }

    /**
     * Needs a plan. A synced and published plan is shared, with a chat message only when journalVO
     * is loaded. A synced but unpublished plan does nothing. An unsynced plan instead asks to
     * start syncing through syncDialogListener.
     */
    final void sharePlan() {
        if (plan.server_id > 0) {
            if (journal != null && journal.status == 1) {
                if (journalVO != null) {
                    shareDialog = new ShareHelper(this, false, true);
                    shareDialog.setChatMessage(ChatMessage.fromJournal(journalVO));
                } else {
                    shareDialog = new ShareHelper(this);
                }
                shareTitle = plan.title;
                // Falls back to the logo URL resource when the plan has no valid cover name.
                if (ImageLoader.PathUtils.isValid(plan.cover_name)) {
                    shareImageUrl = ApiConfig.IMAGE_BASE_URL + plan.cover_name;
                } else {
                    shareImageUrl = getString(R.string.share_logo_url);
                }
                shareUrl = "http://travel.example";
                shareUrl += "/journals/" + plan.server_id;
                shareDialog.setPlatformActionListener(shareListener);
                shareDialog.setShareTitle(shareTitle);
                shareDialog.setImageUrl(shareImageUrl);
                shareDialog.setText("\u5206\u4eab\u884c\u7a0b");
                shareDialog.setTitleUrl(shareUrl);
                shareDialog.setUrl(shareUrl);
                shareDialog.setComment("\u5206\u4eab\u884c\u7a0b");
                shareDialog.setSiteUrl("http://travel.example");
                shareDialog.show();
            }
        } else {
            showConfirmDialog(getString(R.string.journal_preview_sync_tip),
                    getString(R.string.journal_preview_start_sync), getString(R.string.journal_preview_publish_later), syncDialogListener);
        }
    }

    /**
     * Removing first avoids adding a view that already has a parent, which Android rejects. A
     * LoadingTimeoutTask is scheduled ten seconds later on a new Handler for the calling thread.
     */
    final void showLoadingOverlay() {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.loading_progress_layout, null);
        }
        FrameLayout rootLayout = (FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content);
        rootLayout.removeView(loadingView);
        rootLayout.addView(loadingView);
        new Handler().postDelayed(new LoadingTimeoutTask(this), 10000);
    }

    /**
     * Safe to call when the overlay was never shown; removing a view that is not attached does
     * nothing.
     */
    final void hideLoadingOverlay() {
        if (loadingView != null) {
            FrameLayout rootLayout = (FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content);
            rootLayout.removeView(loadingView);
        }
    }

    /**
     * Recycles both bitmaps, drops pending blur work and quits the blur looper so its thread ends,
     * and unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (screenshotBitmap != null) {
            screenshotBitmap.recycle();
            screenshotBitmap = null;
        }
        blurHandler.removeCallbacksAndMessages(null);
        blurHandler.getLooper().quit();
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
        }
        unregisterReceiver(syncReceiver);
        System.gc();
        super.onDestroy();
    }

    /**
     * Only the URL is written to the saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("journal_url", journalUrl);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sizes the full-width background and places it off the left edge, and sizes the panel to
     * three quarters of the width and places it off the right edge. On a 1080 px screen:
     * background 1080 with left margin -1080, panel 810 with right margin -810, offset -270, step
     * 101.
     */
    private void initIndexerLayout() {
        touchThresholdPx = DensityUtil.dpToPx(48.0F);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        gestureDetector = new GestureDetectorCompat(this, gestureListener);
        indexerBgParams = (RelativeLayout.LayoutParams)indexerBgView.getLayoutParams();
        indexerBgParams.width = DensityUtil.getScreenWidth();
        indexerBgParams.leftMargin = -indexerBgParams.width;
        indexerBgView.setLayoutParams(indexerBgParams);
        indexerParams = (RelativeLayout.LayoutParams)indexerLayout.getLayoutParams();
        indexerParams.width = (int)(DensityUtil.getScreenWidth() * 3f / 4f);
        indexerParams.rightMargin = -indexerParams.width;
        indexerLayout.setLayoutParams(indexerParams);
        indexerOffset = -(indexerBgParams.width - indexerParams.width);
        indexerStep = indexerParams.width / 8;
    }

    // Capture the current screen, the background of indexer layout
    final void captureBlurScreenshot() {
        // Recycles the previous blur and drops queued blur jobs first, so an older screenshot
        // cannot overwrite this one. The drawing cache is copied into a new bitmap before caching
        // is turned off; any failure leaves the bitmap null and nothing is sent to the blur
        // thread.
        Bitmap bitmap = null;
        recycleBlurBitmap();
        blurHandler.removeCallbacksAndMessages(null);
        try {
            zoomRecyclerView.setDrawingCacheEnabled(true);
            zoomRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            Bitmap drawCache = zoomRecyclerView.getDrawingCache();
            bitmap = Bitmap.createBitmap(drawCache);
            zoomRecyclerView.setDrawingCacheEnabled(false);
        } catch (Throwable throwable) {
        }
        if (bitmap != null) {
            blurHandler.obtainMessage(1, bitmap).sendToTarget();
        }
    }

    /**
     * After recycling, showBlurBackground runs with the field already null, clearing the image
     * view so it no longer refers to the recycled bitmap.
     */
    final void recycleBlurBitmap() {
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
            showBlurBackground();
        }
    }

    /**
     * Fades the background in from 0 to 0.6 alpha over 100 ms.
     */
    final void showBlurBackground() {
        indexerBgView.setImageBitmap(blurBitmap);
        AlphaAnimation animation = new AlphaAnimation(0, 0.6f);
        animation.setDuration(100);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        indexerBgView.startAnimation(animation);
    }

    /**
     * The handler is bound to the new thread's looper, so blur messages are processed off the UI
     * thread by blurHandlerCallback.
     */
    private void startBlurThread() {
        HandlerThread blurThread = new HandlerThread("blur_screen_shot");
        blurThread.start();
        blurHandler = new Handler(blurThread.getLooper(), blurHandlerCallback);
    }

    /**
     * Cancels both animators, flips isIndexerOpen, then animates rightMargin to the opposite end
     * with a duration scaled by the distance left. With an 810 px panel, closing from 0 takes (810
     * + 0) / 810 × 300 = 300 ms, and opening from -405 takes 405 / 810 × 300 = 150 ms.
     */
    final void toggleIndexer() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
        }
        int duration;
        if (isIndexerOpen) {
            collapseAnimator = ValueAnimator.ofInt(indexerParams.rightMargin, -indexerParams.width);
            duration = (int)(((float)(indexerParams.width + indexerParams.rightMargin) / indexerParams.width) * animationDuration);
        } else {
            collapseAnimator = ValueAnimator.ofInt(indexerParams.rightMargin, 0);
            duration = (int)(((float)(-indexerParams.rightMargin) / indexerParams.width) * animationDuration);
        }
        isIndexerOpen = !isIndexerOpen;
        collapseAnimator.setDuration(duration);
        collapseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        collapseAnimator.addUpdateListener(animatorUpdateListener);
        collapseAnimator.addListener(animatorListener);
        collapseAnimator.start();
    }

    /**
     * Does not flip isIndexerOpen; it moves the panel from its current margin back to the end
     * matching the flag. With an 810 px panel at -200, settling open takes 200 / 810 × 300 ≈ 74 ms
     * and settling closed takes 610 / 810 × 300 ≈ 225 ms after integer truncation.
     */
    final void animateIndexer() {
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
        }
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        int duration;
        if (isIndexerOpen) {
            expandAnimator = ValueAnimator.ofInt(indexerParams.rightMargin, 0);
            duration = (int)(((float)(Math.abs(indexerParams.rightMargin)) / indexerParams.width) * animationDuration);
        } else {
            expandAnimator = ValueAnimator.ofInt(indexerParams.rightMargin, -indexerParams.width);
            duration = (int)(((float)(indexerParams.width + indexerParams.rightMargin) / indexerParams.width) * animationDuration);
        }
        expandAnimator.setDuration(duration);
        expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnimator.addUpdateListener(animatorUpdateListener);
        expandAnimator.addListener(animatorListener);
        expandAnimator.start();
    }

}
