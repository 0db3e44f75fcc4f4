package com.jalrarex.brinenex.activity.plan;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.activity.common.PhotoPickActivity;
import com.jalrarex.brinenex.activity.journal.JournalDetailActivity;
import com.jalrarex.brinenex.activity.journal.JournalEditActivity;
import com.jalrarex.brinenex.activity.location.LocationListMapActivity;
import com.jalrarex.brinenex.activity.location.LocationPickerDialog;
import com.jalrarex.brinenex.activity.plan.helper.PlanItemTouchCallback;
import com.jalrarex.brinenex.activity.plan.presenter.PlanDetailPresenter;
import com.jalrarex.brinenex.activity.plan.view.PlanListView;
import com.jalrarex.brinenex.adapter.plan.PlanDetailAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.application.LocationManager;
import com.jalrarex.brinenex.application.SyncStateHelper;
import com.jalrarex.brinenex.cache.ImageCacheManager;
import com.jalrarex.brinenex.chat.activity.ChatActivity;
import com.jalrarex.brinenex.connection.PartnerApi;
import com.jalrarex.brinenex.connection.RequestManager;
import com.jalrarex.brinenex.connection.SyncManager;
import com.jalrarex.brinenex.connection.WeatherApi;
import com.jalrarex.brinenex.connection.api.ApiCallback;
import com.jalrarex.brinenex.connection.api.ApiConfig;
import com.jalrarex.brinenex.db.DestinationQuery;
import com.jalrarex.brinenex.dialog.ConfirmDialog;
import com.jalrarex.brinenex.dialog.FindItemService;
import com.jalrarex.brinenex.dialog.ShareHelper;
import com.jalrarex.brinenex.model.Journal;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Partner;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PlanDetailVO;
import com.jalrarex.brinenex.model.VO.WeatherVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.converter.PlanItemConverter;
import com.jalrarex.brinenex.model.service.DestinationService;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.PartnerService;
import com.jalrarex.brinenex.model.service.PlanItemService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.sync.SyncService;
import com.jalrarex.brinenex.util.Constants;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.util.image.ImageLoader;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.view.plan.PlanDetailEmptyView;
import com.jalrarex.brinenex.view.plan.PlanDetailRecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlanDetailActivity extends BaseActivity implements PlanListView {
    /** 邀请id参数 */
    public final static String INVITATION_ID_EXTRA = PlanDetailActivity.class.getName() + "_plan_invitation_id";
    public final static String INVITATION_FROM_USER_NAME_EXTRA = PlanDetailActivity.class.getName() + "_plan_invitation_from_user_name";
    /** 当前Activity名 */
    final String TAG = PlanDetailActivity.class.getSimpleName();
    /** 计划Entity */
    Plan plan;
    /** 地点Entity */
    Location locationEntity;
    /** 添加地点的天数索引 */
    int addLocationToDay = -1;
    /** view组件 */
    PlanDetailRecyclerView recyclerView;
    PlanDetailAdapter listAdapter;
    /** 列表header view */
    private View headerView;
    BaseSimpleDraweeView coverImage;
    private TextView headerName;
    private TextView headerDesc;
    private LinearLayout headerShowLayout;
    private LinearLayout headerSettingLayout;
    private View verticalLine;
    private ImageView headerMore;

    /** 分享、删除按钮 */
    private TextView headerSetting;
    private TextView headerExport;
    private TextView headerShare;
    private TextView headerDelete;

    /** 编辑、复制、同行按钮 */
    private LinearLayout headerSettingLayoutReadonly;
    private TextView headerCopy;
    private TextView headerGroupAdd;
    private TextView headerGroupExit;

    /** 天气icon */
    private ImageView weatherIcon;
    /** 天气文字 */
    TextView weatherText;
    /** 天气图片遮罩 */
    ImageView weatherShade;

    View progressBarLayout;
    TextView errorTip;

    /** 最近天气 */
    WeatherVO weather;
    /** 天气城市 */
    String cityName;
    /** 底部bar */
    View bottomBar;
    private View editView;
    private View recordView;
    private ImageView recordTip;
    /** footer view */
    private View footerView;
    private TextView arrangeAdopt;
    /** EmptyView */
    private PlanDetailEmptyView emptyView;
    /** 同行Menu */
    private MenuItem partnerMenuItem;
    /** 编辑Menu */
    private MenuItem editMenuItem;
    /** 标题组件 */
    private View titleView;
    private ImageView titlePartner;
    private View titlePublish;

    /** 阴影view */
    View shadeView;
    /** 悬浮菜单 */
    FloatingActionsMenu actionsMenu;
    private FloatingActionButton actionLocationAdd;
    private FloatingActionButton actionLocationMemo;
    private FloatingActionButton actionLocationTransport;

    /** 分享的计划 */
    private Plan sharedPlan;

    private String shareTitle, shareUrl, shareImageUrl;
    /** 计划是否有内容 */
    boolean hasLocalPlan = false;
    /** 是否已在顶部引导 */
    private boolean guideShown = false;

    PlanDetailPresenter presenter;
    private ItemTouchHelper itemTouchHelper;
    private LocationPickerDialog locationDialog;
    /** recycler数据 */
    List<IPlanDetailItem> listItems = new ArrayList<>();

    /** 邀请id */
    String invitationId;
    private String invitationFromUserName;
    boolean fetchingPlan = false;
    PlanDetailVO planDetailVO;
    /** 是否只读 */
    private boolean readOnly = false;
    /** 初始化地点列表 */
    ArrayList<IPlanDetailItem> planItemList = new ArrayList<>();
    /** service */
    private DestinationService planService = new DestinationService();
    private FloatingActionsMenu.OnFloatingActionsMenuUpdateListener menuUpdateListener = new PlanMenuUpdateListener(this);
    /** 广播 */
    private BroadcastReceiver syncReceiver = new SyncBroadcastReceiver(this);
    /** 定位监听 */
    private LocationManager.LocationChangeListener locationChangeListener = new LocationChangeCallback(this);
    /** 城市名称监听 */
    ApiCallback<String> cityCallback = new CityNameCallback(this);
    /** 天气信息监听 */
    ApiCallback<List<WeatherVO>> weatherCallback = new WeatherCallback(this);

    private View.OnClickListener clickListener = new PlanClickListener(this);
    private LocationPickerDialog.LocationPickedListener locationPickedListener = new LocationPickedCallback(this);
    /** 菜单dialog */
    private PopupWindow optionsPopup;
    private PlanDetailEmptyView.EmptyCallback emptyCallback = new PlanEmptyCallback(this);

    ConfirmDialog confirmDialog;
    ConfirmDialog.ChatListHelperListener dialogListener = new ChatListCallback(this);
    /** 引导页 */
    FrameLayout guideLayout;
    ImageView guideImage;
    private ImageLoader.LoadListener imageLoadListener = new HeaderImageListener(this);
    private SyncStateHelper.Listener syncStateListener = new SyncStateCallback(this);

    /** 计划封面 */
    ImageLoader.LoadListener coverLoadListener = new PlanImageListener(this);
    private PlanDetailAdapter.AdapterListener adapterListener = new AdapterCallback(this);
    ConfirmDialog quitDialog;
    ConfirmDialog.ChatListHelperListener quitDialogListener = new QuitDialogCallback(this);
    private ConfirmDialog syncDialog;
    private ConfirmDialog.ChatListHelperListener syncDialogListener = new SyncDialogCallback(this);
    private FindItemService findItemDialog;
    ShareHelper shareDialog;
    private FindItemService.FollowResultListener findItemListener = new FindItemCallback(this);
    private String shareDefaultTitle = "行程助手-旅行计划";
    PlatformActionListener shareListener = new ShareCallback(this);
    private BroadcastReceiver messageReceiver = new MessageReceiver(this);
    PlanDetailRecyclerView.DismissCallback dismissCallback = new PlanDismissCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_detail_activity);

        // A saved state takes precedence over the intent. The keys must match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            this.plan = savedInstanceState.getParcelable("plan_entity");
            this.locationEntity = savedInstanceState.getParcelable("location_entity");
            this.addLocationToDay = savedInstanceState.getInt("add_location_to_day", -1);
            this.invitationId = savedInstanceState.getString(INVITATION_ID_EXTRA);
            this.invitationFromUserName = savedInstanceState.getString(INVITATION_FROM_USER_NAME_EXTRA);
            this.planItemList = savedInstanceState.getParcelableArrayList("plan_item_list_entity");
        } else {
            this.plan = getIntent().getParcelableExtra("plan_entity");
            this.addLocationToDay = getIntent().getIntExtra("add_location_to_day", -1);
            this.locationEntity = getIntent().getParcelableExtra("location_entity");
            this.invitationId = getIntent().getStringExtra(INVITATION_ID_EXTRA);
            this.invitationFromUserName = getIntent().getStringExtra(INVITATION_FROM_USER_NAME_EXTRA);
            this.planItemList = getIntent().getParcelableArrayListExtra("plan_item_list_entity");
        }
        // Read-only when the page was opened from an invitation, or when a user is logged in and
        // the plan's uid differs from that user's main_account. With no logged-in user the
        // ownership check is skipped, so a local plan stays editable.
        this.readOnly = !StringUtils.isEmpty(invitationId) || (BrinenexApplication.getCurrentUser() != null && plan != null && plan.uid != BrinenexApplication.getCurrentUser().main_account);
        // A non-empty item list passed in (adopt mode) forces read-only whatever the ownership is.
        if (planItemList != null && planItemList.size() > 0) {
            readOnly = true;
        }
        setTitle(R.string.location_list_title);

        // Listens for the chat library's new-message broadcast at priority 3, which orders it
        // among other receivers of that ordered broadcast. A failure is logged and the page opens
        // without the receiver.
        try {
            IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
            filter.setPriority(3);
            registerReceiver(messageReceiver, filter);
        } catch (Exception e) {
            Logger.error("register_message_broadcast_receiver", e.toString());
        }
        // The read-only flag must be settled before these run, because each init step hides or
        // wires views based on it. The title view is built before it is attached. The views and
        // adapter must exist before loadPlanData uses coverImage, the header and listAdapter.
        initTitleView();
        initHeaderView();
        initShadeView();
        attachTitleView();
        loadPlanData();
        postInitialLoad();
        // The scroll guide depends on hasLocalPlan, which loadPlanData sets, so it must come after
        // it. The sync receiver is registered only for read-only pages.
        if (!readOnly) {
            showScrollGuide();
        } else {
            IntentFilter intentFilter = new IntentFilter(Constants.SYNC_BROADCAST_ACTION);
            LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);
        }
    }

    private void postInitialLoad() {
        // Posted to the main thread's queue, so the initial load runs after onCreate has returned.
        new Handler().post(new InitialLoadTask(this));
    }


    /** 页面回到前台 */
    @Override
    protected void onResume() {
        super.onResume();
        // Both icons can change while the page is in the background, so they are refreshed on
        // every return.
        refreshCloudIcon();
        refreshPartnerIcon();
    }

    private void initTitleView() {
        titleView = LayoutInflater.from(this).inflate(R.layout.plan_detail_title_layout, null);
        titlePartner = (ImageView) titleView.findViewById(R.id.plan_detail_title_partner);
        titlePartner.setOnClickListener(clickListener);
        titleView.findViewById(R.id.plan_detail_title_map).setOnClickListener(clickListener);
        titlePublish = titleView.findViewById(R.id.plan_detail_title_publish);
        titlePublish.setOnClickListener(clickListener);
        if (readOnly) {
            titlePublish.setVisibility(View.GONE);
        }
    }

    private void attachTitleView() {
        // WRAP_CONTENT width with right gravity places the custom title at the end of the action
        // bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        getSupportActionBar().setCustomView(titleView, params);
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.location_list_header_layout, null);
        // The header stays invisible until refreshView or refreshHeader shows it.
        headerView.setVisibility(View.INVISIBLE);
        coverImage = (BaseSimpleDraweeView) headerView.findViewById(R.id.plan_detail_header_image);
        coverImage.setOnClickListener(clickListener);
        headerName = (TextView) headerView.findViewById(R.id.plan_detail_header_name);
        headerDesc = (TextView) headerView.findViewById(R.id.plan_detail_header_desc);
        headerSettingLayout = (LinearLayout) headerView.findViewById(R.id.plan_detail_header_setting_layout);
        headerShowLayout = (LinearLayout) headerView.findViewById(R.id.plan_detail_header_show_layout);
        headerSetting = (TextView) headerView.findViewById(R.id.plan_detail_header_setting);
        headerSetting.setOnClickListener(clickListener);
        headerMore = (ImageView) headerView.findViewById(R.id.plan_detail_header_more);
        headerMore.setOnClickListener(clickListener);
        headerDelete = (TextView) headerView.findViewById(R.id.plan_detail_header_delete);
        headerDelete.setOnClickListener(clickListener);
        headerExport = (TextView) headerView.findViewById(R.id.plan_detail_header_export);
        headerExport.setOnClickListener(clickListener);
        headerShare = (TextView) headerView.findViewById(R.id.plan_detail_header_share);
        headerShare.setOnClickListener(clickListener);
        // Looked up in the activity layout, not in the header.
        verticalLine = findViewById(R.id.container_vertical_line);
        headerSettingLayoutReadonly = (LinearLayout) headerView.findViewById(R.id.plan_detail_header_setting_layout_readonly);
        headerGroupAdd = (TextView) headerView.findViewById(R.id.plan_detail_header_group_add);
        headerGroupAdd.setOnClickListener(clickListener);
        headerCopy = (TextView) headerView.findViewById(R.id.plan_detail_header_copy);
        headerCopy.setOnClickListener(clickListener);
        headerGroupExit = (TextView) headerView.findViewById(R.id.plan_detail_header_group_exit);
        headerGroupExit.setOnClickListener(clickListener);
        weatherIcon = (ImageView) headerView.findViewById(R.id.plan_detail_header_weather_icon);
        weatherText = (TextView) headerView.findViewById(R.id.plan_detail_header_weather_tv);
        weatherShade = (ImageView) headerView.findViewById(R.id.plan_detail_header_weather_shade_iv);
        // Starts hidden. refreshView removes it when the plan is empty.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        footerView.setVisibility(View.GONE);
        bottomBar = findViewById(R.id.plan_detail_activity_bottom);
        editView = findViewById(R.id.plan_detail_activity_edit);
        recordView = findViewById(R.id.plan_detail_activity_record);
        recordTip = (ImageView) findViewById(R.id.plan_detail_activity_record_tip);
        arrangeAdopt = (TextView) findViewById(R.id.plan_detail_arrange_adopt);
        arrangeAdopt.setOnClickListener(clickListener);
        emptyView = new PlanDetailEmptyView(this);
        emptyView.setEmptyCallback(emptyCallback);
        if (readOnly) {
            bottomBar.setVisibility(View.GONE);
            headerSetting.setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.plan_detail_header_setting).setOnClickListener(clickListener);
            editView.setOnClickListener(clickListener);
            recordView.setOnClickListener(clickListener);
        }
        headerView.findViewById(R.id.plan_detail_header_weather_layout).setOnClickListener(clickListener);
        recyclerView = (PlanDetailRecyclerView) findViewById(R.id.plan_detail_activity_listview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Swiping is enabled only when read-only. Drag reordering through ItemTouchHelper is
        // attached only when editable, so the two never both apply.
        recyclerView.setSwipeEnabled(readOnly);
        recyclerView.setOnDismissCallback(dismissCallback);
        listAdapter = new PlanDetailAdapter(this, listItems, readOnly);
        listAdapter.setListener(adapterListener);
        // Adopt mode shows the adopt button and a plain footer, with no header and no empty view.
        // The normal mode adds the header and uses the empty view as its footer.
        if (planItemList != null && planItemList.size() > 0) {
            arrangeAdopt.setVisibility(View.VISIBLE);
            recyclerView.addFooterView(LayoutInflater.from(this).inflate(R.layout.view_footer, null));
        } else {
            recyclerView.addHeaderView(headerView);
            recyclerView.addFooterView(emptyView);
        }
        recyclerView.setAdapter(listAdapter);
        if (!readOnly) {
            PlanItemTouchCallback planItemTouchCallback = new PlanItemTouchCallback(listAdapter);
            itemTouchHelper = new ItemTouchHelper(planItemTouchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutCallback(this));
        progressBarLayout = findViewById(R.id.progress_bar_layout);
        errorTip = (TextView) findViewById(R.id.error_tip);
        errorTip.setOnClickListener(new ErrorTipClickListener(this));
    }

    /** 初始化阴影view */
    private void initShadeView() {
        // The floating menu and shade exist only for editable plans. In read-only mode shadeView
        // and actionsMenu stay null, so callers must respect readOnly.
        if (!readOnly) {
            View floatButtons = LayoutInflater.from(this).inflate(R.layout.plan_detail_activity_shade_layout, null);
            shadeView = floatButtons.findViewById(R.id.shade_view);
            actionsMenu = (FloatingActionsMenu) floatButtons.findViewById(R.id.actions_edit);
            actionLocationAdd = (FloatingActionButton) floatButtons.findViewById(R.id.action_location_add);
            actionLocationMemo = (FloatingActionButton) floatButtons.findViewById(R.id.action_location_memo);
            actionLocationTransport = (FloatingActionButton) floatButtons.findViewById(R.id.action_location_transport);
            actionsMenu.setOnFloatingActionsMenuUpdateListener(menuUpdateListener);
            actionLocationAdd.setOnClickListener(clickListener);
            actionLocationMemo.setOnClickListener(clickListener);
            actionLocationTransport.setOnClickListener(clickListener);
            // The buttons are added to the content frame, so they overlay the list instead of
            // scrolling with it. The instanceof test also rejects null.
            View unviewable = getWindow().getDecorView().findViewById(android.R.id.content);
            if (unviewable != null && unviewable instanceof ViewGroup && floatButtons != null) {
                ((ViewGroup) unviewable).addView(floatButtons);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent() != null && getIntent().hasExtra("add_location_to_day")) {
            this.addLocationToDay = getIntent().getIntExtra("add_location_to_day", -1);
            this.planId = getIntent().getIntExtra("plan_id", 0);
            hasLocalPlan = true;
            plan = new PlanService().findPlanById(planId);
            refreshView();
            scrollToAddedDay();
        }
    }

    private void scrollToAddedDay() {
        // -1 means no target day. The scroll is posted so that it runs after the list has been
        // refreshed.
        if (addLocationToDay > -1 && listAdapter != null && recyclerView != null) {
            new Handler().post(new ScrollToAddedDayTask(this));
        }
    }

    /**
     * Data sources are tried in order: the passed plan, then a remote invitation, then the
     * adopt-mode item list. The presenter must exist before refreshView, which binds through it.
     */
    private void loadPlanData() {
        presenter = new PlanDetailPresenter(this, listItems);
        SyncStateHelper.register(syncStateListener);
        if (plan != null) {
            ImageLoader.load(plan.cover_name, coverImage, imageLoadListener, null);
            refreshTitle();
            // hasLocalPlan is true only when the cache reports a positive count after saving. That
            // count decides whether the list or the empty view is shown.
            hasLocalPlan = BrinenexApplication.planCache.savePlan(plan) > 0;
            refreshView();
            scrollToAddedDay();
            loadWeather();
            // In read-only mode the user's partner record is checked. Status 2, or no record,
            // shows nothing. Statuses 6, 4 and 5 each show a non-cancellable dialog built to
            // finish the activity. Other values show nothing.
            if (readOnly) {
                PartnerService service = new PartnerService();
                Partner partner = service.findPartner(plan.server_id, BrinenexApplication.getCurrentUser().main_account);
                if (partner != null && partner.subscribed_status != 2) {
                    if (partner.subscribed_status == 6) {
                        showConfirmDialog("本次同行已被删除", "退出并删除", true);
                    } else if (partner.subscribed_status == 4) {
                        showConfirmDialog("你已被移出本次同行", "退出并删除", true);
                    } else if (partner.subscribed_status == 5) {
                        showConfirmDialog("你已退出本次同行", "哦~", true);
                    }
                }
            }
        } else if (!StringUtils.isEmpty(invitationId)) {
            // In invitation mode the adapter's loading state is cleared and the progress layout
            // takes over while the plan is fetched.
            listAdapter.setLoading(false);
            fetchInvitedPlan();
        } else if (planItemList != null && planItemList.size() > 0) {
            listItems.clear();
            listItems.addAll(planItemList);
            listAdapter.notifyItemsChanged();
        }
    }

    /**
     * The dialog cannot be cancelled or dismissed by touching outside it. finishActivity is handed
     * to the callback.
     */
    private void showConfirmDialog(final String message, final String text, final boolean finishActivity) {
        new ConfirmDialog(this).setCancelable(false).setMessage(message).setCanceledOnTouchOutside(false).setNegativeVisible(false)
                .setPositiveText(text).setNegativeListener(new PartnerRemovedCallback(this, finishActivity)).show();
    }

    /**
     * fetchingPlan blocks a second request while one is outstanding. This method only sets it and
     * never clears it. With no logged-in user the token is null.
     */
    final void fetchInvitedPlan() {
        if (!fetchingPlan) {
            fetchingPlan = true;
            progressBarLayout.setVisibility(View.VISIBLE);
            errorTip.setVisibility(View.GONE);
            User user = BrinenexApplication.getCurrentUser();
            String authToken = user != null ? user.auth_token : null;
            PartnerApi.getInvitedPlan(this, invitationId, authToken, new InvitedPlanCallback(this));
        }
    }

    /**
     * The inviter's name is prefixed only when known. planDetailVO and its plan must be set before
     * this is called.
     */
    final void showInviteDialog() {
        String message = "";
        if (!StringUtils.isEmpty(invitationFromUserName)) {
            message += invitationFromUserName + " ";
        }
        message += "邀请你加入同行\n" + planDetailVO.plan.title;
        new ConfirmDialog(this).setPositiveVisible(true).setCancelable(false).setMessage(message).setNegativeVisible(false)
                .setNegativeText("稍后再说").setNegativeListener(new InviteDeclineCallback(this)).setPositiveText("加入").setPositiveListener(new InviteJoinCallback(this)).show();
    }

    /**
     * Does nothing without invitation data or a logged-in user. An existing partner record makes
     * the join a no-op. Otherwise the partner and uuid are recorded. The plan and its items are
     * saved only when no plan with that server id exists yet. Every path shows the same toast.
     */
    final void joinInvitedPlan() {
        if (planDetailVO != null && planDetailVO.plan != null && BrinenexApplication.getCurrentUser() != null) {
            PartnerService service = new PartnerService();
            int countPartner = service.countPartner(planDetailVO.plan.server_id, BrinenexApplication.getCurrentUser().main_account);
            if (countPartner > 0) {
                ToastUtil.show("已加入");
            } else {
                service.addPartner(planDetailVO.plan.server_id, BrinenexApplication.getCurrentUser().main_account);
                BrinenexApplication.recordPlanUuid(planDetailVO.plan.uuid);
                PlanService planService = new PlanService();
                if (planService.countByServerId(planDetailVO.plan.server_id) > 0) {
                    ToastUtil.show("已加入");
                } else {
                    planService.savePlan(planDetailVO.plan, planDetailVO.destinations);
                    new PlanItemService().savePlanItems(planDetailVO.items, planDetailVO.plan.server_id);
                    ToastUtil.show("已加入");
                }
            }
        }
    }

    /** 展示滚动引导 */
    private void showScrollGuide() {
        // Shown at most once per activity instance, only while the stored flag is still true, and
        // only for plans with content. The overlay starts transparent and consumes touches.
        // GuideDismissTask runs 400 ms later.
        if (BrinenexApplication.getFlag("guide_user_first_scroll", true) && !guideShown && hasLocalPlan) {
            guideShown = true;
            guideLayout = new FrameLayout(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            guideLayout.setLayoutParams(layoutParams);
            guideLayout.setBackgroundColor(getResources().getColor(R.color.common_white));
            guideLayout.setAlpha(0);
            guideImage = new ImageView(this);
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            layoutParams1.gravity = Gravity.CENTER;
            guideImage.setLayoutParams(layoutParams1);
            // A 100 dp top padding pushes the centred image below the middle of the screen.
            guideImage.setPadding(0, DensityUtil.dpToPx(100.0F), 0, 0);
            guideImage.setImageResource(R.drawable.location_list_guide_scroll);
            guideLayout.addView(guideImage);
            guideLayout.setClickable(true);
            // The decor view is cast to FrameLayout, so the overlay covers the action bar as well
            // as the content.
            FrameLayout decorView = (FrameLayout) this.getWindow().getDecorView();
            decorView.addView(guideLayout);
            new Handler().postDelayed(new GuideDismissTask(this), 400);
        }
    }

    /** 刷新标题 */
    private void refreshTitle() {
        // An empty title leaves the previous header text in place. The description lists the
        // plan's destination names.
        if (!StringUtils.isEmpty(plan.title)) {
            headerName.setText(plan.title);
        }
        headerDesc.setText(ListUtils.joinNames(planService.findDestinationNames(plan.id)));
    }

    /** 刷新header */
    final void refreshHeader() {
        if (planDetailVO != null && planDetailVO.plan != null) {
            ImageLoader.load(planDetailVO.plan.cover_name, coverImage, imageLoadListener, null);
            headerName.setText(planDetailVO.plan.title);
            StringBuilder builder = new StringBuilder();
            // partner_count is shown plus one, so the total includes the current user. For
            // example, partner_count 2 shows "[3人同行]". Nothing is shown when the count is 0.
            if (planDetailVO.plan.partner_count > 0) {
                builder.append("[").append(planDetailVO.plan.partner_count + 1).append("人同行]");
            }
            if (!StringUtils.isEmpty(planDetailVO.plan.departure_date)) {
                builder.append(ListUtils.formatDate(planDetailVO.plan.departure_date, "yyyy/MM/dd")).append(" / ");
            }
            builder.append(planDetailVO.plan.duration).append("天");
            if (planDetailVO.destinations.size() > 0) {
                builder.append(" / ");
                Iterator<PlanDestination> iterator = planDetailVO.destinations.iterator();
                while (iterator.hasNext()) {
                    PlanDestination destination = iterator.next();
                    if (destination != null) {
                        builder.append(destination.name);
                        builder.append("、");
                    }
                }
                // Every non-null destination is followed by "、", so the last one is stripped here.
                // For example, A, B gives "A、B".
                if (builder.charAt(builder.length() - 1) == '、') {
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
            headerDesc.setText(builder.toString());
            headerView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            presenter.bindPlanDetail(planDetailVO);
            listAdapter.notifyItemsChanged();
        }
    }

    /** 加载天气 */
    final void loadWeather() {
        // With a known city the weather is requested directly. Otherwise a location listener is
        // registered instead.
        if (!StringUtils.isEmpty(cityName)) {
            List<String> list = new ArrayList<>();
            list.add(cityName);
            WeatherApi.getWeather(this, list, weatherCallback);
        } else {
            BrinenexApplication.getLocationManager().addListener(locationChangeListener);
        }
    }

    /** 刷新天气 */
    final void refreshWeather() {
        if (weather != null) {
            StringBuilder builder = new StringBuilder();
            if (!StringUtils.isEmpty(weather.city)) {
                builder.append(weather.city);
            }
            if (!StringUtils.isEmpty(weather.weather)) {
                if (builder.length() > 0) {
                    builder.append("，");
                }
                builder.append(weather.weather);
            }
            if (weather.forecasts != null && weather.forecasts.size() > 0 && weather.forecasts.get(0) != null) {
                WeatherVO.WeatherItem weatherItem = weather.forecasts.get(0);
                // Integer.MIN_VALUE marks a missing temperature, and the range is shown only when
                // both ends are present. For example, min 12 and max 20 give "12°~20°".
                if (weatherItem.minTemp != Integer.MIN_VALUE && weatherItem.maxTemp != Integer.MIN_VALUE) {
                    if (builder.length() > 0) {
                        builder.append(" ");
                    }
                    builder.append(weatherItem.minTemp).append("°~").append(weatherItem.maxTemp).append("°");
                }
            }
            if (!StringUtils.isEmpty(weather.icon)) {
                // The icon code maps to a drawable named "m_" plus the code. getIdentifier returns
                // 0 for an unknown name, so unknown or empty codes fall back to m_nodata.
                int resId = getResources().getIdentifier("m_" + weather.icon, "drawable", getPackageName());
                if (resId != 0) {
                    weatherIcon.setImageResource(resId);
                } else {
                    weatherIcon.setImageResource(R.drawable.m_nodata);
                }
            } else {
                weatherIcon.setImageResource(R.drawable.m_nodata);
            }
            if (builder.length() > 0) {
                weatherText.setText(builder);
            } else {
                weatherText.setText(getString(R.string.plan_detail_weather_tip_no_data));
            }
        }
    }

    final void dismissOptionsPopup() {
        if (optionsPopup != null) {
            optionsPopup.dismiss();
        }
    }

    /** 设置header按钮显示 */
    final void showSettingLayout() {
        headerShowLayout.setVisibility(View.GONE);
        if (readOnly) {
            headerSettingLayoutReadonly.setVisibility(View.VISIBLE);
        } else {
            headerSettingLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 设置header按钮隐藏 */
    final void showShowLayout() {
        headerSettingLayout.setVisibility(View.GONE);
        headerSettingLayoutReadonly.setVisibility(View.GONE);
        headerShowLayout.setVisibility(View.VISIBLE);
    }

    /** 展示目的地选择 */
    final void showLocationPicker() {
        // The dialog is reused. Plans come from the current account, or from account 0 when logged
        // out. plan must be non-null.
        if (locationDialog == null) {
            locationDialog = new LocationPickerDialog(this);
        }
        PlanService service = new PlanService();
        List<Plan> list;
        if (BrinenexApplication.getCurrentUser() != null) {
            list = service.findPlansByUser(BrinenexApplication.getCurrentUser().main_account);
        } else {
            list = service.findPlansByUser(0);
        }
        locationDialog.show(locationPickedListener, plan.title, list);
    }

    /** 收集所有地点城市名 */
    final ArrayList<String> collectCityNames() {
        // Uses the cached current plan, not this activity's plan field. Location cities come
        // first, then destination names. Duplicates are skipped and first-seen order is kept.
        // Returns null when no plan is cached.
        Plan plan = BrinenexApplication.planCache.getCurrentPlan();
        if (plan == null) {
            return null;
        } else {
            ArrayList<String> cityList = new ArrayList<>();
            Map<?, ?> listItems = BrinenexApplication.planCache.getPlanItemMap();
            if (listItems != null && listItems.size() > 0) {
                for (Object key : listItems.keySet()) {
                    // The map values are assumed to be lists of plan items. The cast is unchecked,
                    // so any other value type fails when iterated.
                    List<IPlanDetailItem> itemList = (List<IPlanDetailItem>) listItems.get(key);
                    if (itemList != null) {
                        for (IPlanDetailItem item : itemList) {
                            if (item instanceof Location) {
                                if (!cityList.contains(((Location) item).city)) {
                                    cityList.add(((Location) item).city);
                                }
                            }
                        }
                    }
                }
            }
            List<PlanDestination> list = new DestinationService().findDestinations(plan.id);
            if (list != null) {
                for (PlanDestination destination : list) {
                    if (!cityList.contains(destination.name)) {
                        cityList.add(destination.name);
                    }
                }
            }
            return cityList;
        }
    }

    /** 收集所有邀请目的地名称 */
    final ArrayList<String> collectInvitedDestinations() {
        // Returns null without invitation data. Null or empty names are skipped, and duplicates
        // are kept.
        if (planDetailVO == null) {
            return null;
        } else {
            ArrayList<String> list = new ArrayList<>();
            for (PlanDestination destination : planDetailVO.destinations) {
                if (destination != null && !StringUtils.isEmpty(destination.name)) {
                    list.add(destination.name);
                }
            }
            return list;
        }
    }

    /** 页面回到后台 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match those read back in onCreate.
        outState.putParcelable("plan_entity", plan);
        outState.putParcelable("location_entity", locationEntity);
        outState.putString(INVITATION_ID_EXTRA, invitationId);
        outState.putString(INVITATION_FROM_USER_NAME_EXTRA, invitationFromUserName);
        outState.putParcelableArrayList("plan_item_list_entity", planItemList);
    }

    /** 初始化menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /** 刷新云朵图标 */
    private void refreshCloudIcon() {
        // The record tip shows only for cloud plans. It is left unchanged when there is no plan or
        // uuid.
        if (plan != null && !StringUtils.isEmpty(plan.uuid)) {
            if (BrinenexApplication.isCloudPlan(plan.uuid)) {
                recordTip.setVisibility(View.VISIBLE);
            } else {
                recordTip.setVisibility(View.GONE);
            }
        }
    }

    /** 各菜单项点击响应监听 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.location_list_partner:
                openPartnerChat();
                break;
            case R.id.location_list_map_show:
                Intent mapIntent = new Intent(this, LocationListMapActivity.class);
                mapIntent.putExtra(LocationListMapActivity.TODAY_INDEX_EXTRA, computeTodayIndex());
                mapIntent.putExtra(LocationListMapActivity.DAY_LOCATIONS_EXTRA, buildDayLocationLists());
                startActivity(mapIntent);
                break;
            default:
                state = super.onOptionsItemSelected(item);
        }
        return state;
    }

    /** 打开同行聊天 */
    final void openPartnerChat() {
        if (plan != null) {
            if (BrinenexApplication.getCurrentUser() != null) {
                // The partner guide flag is keyed per account when logged in, and uses the bare
                // key otherwise.
                BrinenexApplication.setFlag("guide_user_click_partner" + BrinenexApplication.getCurrentUser().main_account, false);
            } else {
                BrinenexApplication.setFlag("guide_user_click_partner", false);
            }
            // A plan without a server id cannot have a chat, so the user is sent to log in or sync
            // first.
            if (plan.server_id <= 0) {
                showSyncPrompt();
            } else {
                Intent groupChatIntent = new Intent(this, ChatActivity.class);
                if (BrinenexApplication.getCurrentUser() != null) {
                    // Only the plan owner passes the server id to the chat. Group extras, with
                    // chatType 2, are added only when the plan has a group id. Without a logged-in
                    // user nothing is opened.
                    if (plan.uid == BrinenexApplication.getCurrentUser().main_account) {
                        groupChatIntent.putExtra(ChatActivity.SERVER_ID_EXTRA, plan.server_id);
                    }
                    if (!StringUtils.isEmpty(plan.hx_group_id)) {
                        groupChatIntent.putExtra("groupId", plan.hx_group_id);
                        groupChatIntent.putExtra("chatType", 2);
                        groupChatIntent.putExtra(ChatActivity.PARTNER_COUNT_EXTRA, plan.partner_count);
                    }
                    startActivity(groupChatIntent);
                }
            }
        }
    }

    /** 登录同步 */
    private void showSyncPrompt() {
        // Without a user the login flow runs. With a user, a confirm dialog offers to sync.
        if (BrinenexApplication.getCurrentUser() == null) {
            FindItemService.login(this, null, new LoginCallback(this));
        } else {
            new ConfirmDialog(this).setCancelable(false).setMessage("同步之后即可添加同行").setCanceledOnTouchOutside(false).setPositiveText("现在同步")
                    .setNegativeVisible(false).setPositiveVisible(true).setNegativeListener(new SyncPromptCallback(this)).show();
        }
    }

    /** 退出计划群 */
    final void confirmQuitGroup() {
        new ConfirmDialog(this).setCancelable(false).setMessage("退出本次同行？").setPositiveText("退出").setPositiveListener(new QuitGroupCallback(this)).show();
    }

    /**
     * 计算当天索引
     */
    final int computeTodayIndex() {
        // Returns the 0-based index of today within the trip. It returns -1 when there is no
        // departure date, the date does not parse as yyyy/MM/dd, or today is outside [0,
        // duration). For example, daysBetween 2 with duration 5 gives 2, and 5 gives -1.
        int dayIndex = -1;
        if (plan != null && !StringUtils.isEmpty(plan.departure_date)) {
            Date startDate = ListUtils.parseDate(plan.departure_date, "yyyy/MM/dd");
            if (startDate != null) {
                Date today = new Date();
                int daysBetween = ListUtils.daysBetween(today, startDate);
                if (daysBetween > -1 && daysBetween < plan.duration) {
                    dayIndex = daysBetween;
                }
            }
        }
        return dayIndex;
    }

    /**
     * 构建行程地点列表信息
     */
    final ArrayList<ArrayList<Location>> buildDayLocationLists() {
        // Builds one list per day, 0..duration-1, and files each location under its whichday. Null
        // locations and those whose whichday is outside the day range are dropped. The invitation
        // data is used only when both invitationId and planDetailVO are set; otherwise the stored
        // plan is queried.
        ArrayList<ArrayList<Location>> dayLocations = new ArrayList<>();
        int duration = 0;
        List<Location> locationList = null;
        if (!StringUtils.isEmpty(invitationId) && planDetailVO != null) {
            duration = planDetailVO.plan.duration;
            if (planDetailVO.items != null && planDetailVO.items.size() > 0) {
                locationList = new ArrayList<>();
                for (IPlanDetailItem item : planDetailVO.items) {
                    locationList.add(PlanItemConverter.convert(item));
                }
            }
        } else if (plan != null) {
            duration = plan.duration;
            DestinationQuery<Location> locationQuery = new DestinationQuery<>();
            locationList = locationQuery.query(Location.class, "plan_id", plan.id.intValue(), "whichday", "seqofday");
        }
        //添加每天的地点列表
        ArrayList<Location> planDayLocations;
        for (int i = 0; i < duration; i++) {
            planDayLocations = new ArrayList<>();
            dayLocations.add(planDayLocations);
        }
        //遍历每条地点信息，添加到对应的进行行程列表中
        if (locationList != null) {
            for (Location location : locationList) {
                if (location != null) {
                    if (!ListUtils.isOutOfRange(location.whichday, dayLocations)) {
                        dayLocations.get(location.whichday).add(location);
                    }
                }
            }
        }
        return dayLocations;
    }

    /** 反射修改icon显示 */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // MenuBuilder.setOptionalIconsVisible is not public, so it is called by reflection to show
        // icons in the overflow menu. The class is matched by simple name, so any class named
        // MenuBuilder qualifies. A missing method is only logged; any other reflection failure is
        // rethrown and crashes the activity.
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    Logger.error("location_list_page_onMenuOpened", e.toString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /** 打开游记页面 */
    final void openJournal() {
        // A journal with status 1 opens its detail page, and anything else opens the editor. Both
        // use request 106, which onActivityResult handles through its refresh-only branch.
        if (plan != null) {
            JournalService journalService = new JournalService();
            Journal journal = journalService.findJournalByUuid(plan.uuid);
            Intent intent;
            if (journal != null && journal.status == 1) {
                intent = new Intent(this, JournalDetailActivity.class);
                intent.putExtra("plan_entity", plan);
                intent.putExtra("journal_entity", journal);
                intent.putExtra(JournalDetailActivity.EXTRA_DISABLE_EDIT, false);
                intent.putExtra(JournalDetailActivity.EXTRA_JOURNAL_PUBLISHED_CHANGED, true);
                startActivityForResult(intent, 106);
            } else {
                intent = new Intent(this, JournalEditActivity.class);
                intent.putExtra("plan_entity", plan);
                intent.putExtra(JournalDetailActivity.EXTRA_DISABLE_EDIT, false);
                intent.putExtra(JournalEditActivity.PUBLISHED_CHANGED_EXTRA, true);
                startActivityForResult(intent, 106);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored in read-only mode and for any code other than RESULT_OK. Every
        // request code that is not matched below still refreshes the list.
        if (!readOnly && resultCode == RESULT_OK) {
            // Request 3 comes back from plan editing. A deleted plan closes this page. Otherwise
            // the returned plan replaces the current one, or the cached current plan is used when
            // none is returned.
            if (data != null && requestCode == 3) {
                boolean deleted = data.getBooleanExtra(PlanEdittingActivity.PLAN_DELETED_EXTRA, false);
                if (deleted) {
                    finish();
                } else {
                    if (data.hasExtra("plan_entity")) {
                        Plan editPlan = data.getParcelableExtra("plan_entity");
                        // The cover is reloaded only when its name actually changed. A null
                        // returned plan skips the reload but still replaces the field.
                        if (editPlan != null && editPlan.cover_name != null && !editPlan.cover_name.equals(plan.cover_name)) {
                            ImageLoader.load(editPlan.cover_name, coverImage, imageLoadListener, null);
                        }
                        this.plan = editPlan;
                        BrinenexApplication.planCache.savePlan(plan);
                    } else if (BrinenexApplication.planCache.getCurrentPlan() != null) {
                        this.plan = BrinenexApplication.planCache.getCurrentPlan();
                    }
                    refreshTitle();
                    refreshView();
                }
            } else if (requestCode == 2) {
                // Request 2 recomputes whether the plan has content from the cache's item count.
                hasLocalPlan = BrinenexApplication.planCache.getItemCount() > 0;
                refreshTitle();
                refreshView();
            } else if (requestCode == 1) {
                hasLocalPlan = true;
                refreshView();
                ToastUtil.show(getString(R.string.common_success_add_location));
            } else if (data != null && requestCode == 5) {
                List<String> list = data.getStringArrayListExtra(PhotoPickActivity.PICKED_EXTRA);
                boolean isNew = data.getBooleanExtra(PhotoPickActivity.RESULT_NEW_PHOTO_EXTRA, false);
                if (!ListUtils.isEmpty(list)) {
                    setUserCover(list.get(0), isNew);
                }
            } else if (data != null && requestCode == 4) {
                // Request 4 clears the cached items only when the result refers to this same plan
                // id. A missing id reads as -1.
                int planId = data.getIntExtra("plan_id", -1);
                if (this.planId == planId) {
                    BrinenexApplication.planCache.clearPlan(planId);
                    refreshView();
                }
            } else if (requestCode == 6) {
                hasLocalPlan = true;
                refreshView();
            } else {
                refreshView();
            }
        }
    }

    private void setUserCover(String imgPath, boolean isNew) {
        if (imgPath != null) {
            // The cache file name is derived from an MD5 of the source path, so picking the same
            // path again maps to the same file. The old cover is evicted from memory, the new file
            // is registered under the plan uuid, and the stored plan is updated before the view
            // reloads.
            String dstPath = "usercover_" + FileUtil.md5(imgPath);
            boolean success = ImageLoader.DiskCache.copy(imgPath, dstPath, isNew);
            if (success) {
                ImageCacheManager.getInstance().remove(plan.cover_name);
                ImageCacheManager.getInstance().put(0, plan.uuid, dstPath);
                PlanService planService = new PlanService();
                Plan pl = planService.findPlanById(plan.id);
                if (pl != null) {
                    pl.cover_name = dstPath;
                    planService.updatePlan(pl, null, false);
                }
                ImageLoader.load(dstPath, coverImage, imageLoadListener, dstPath);
            }
        }
    }

    /** 分享计划 */
    public void onPlanShared(Plan plan) {
        this.sharedPlan = plan;
        // Sharing needs a server id. Otherwise the user is asked to sync. sharedPlan is kept so
        // that retrySync can resume.
        if (plan != null && plan.server_id > 0) {
            showShareDialog(plan);
        } else {
            showSyncDialog();
        }
    }

    private void showShareDialog(Plan plan) {
        // The cover URL is used only when the cover is in the local disk cache. Otherwise the
        // default logo URL is shared.
        if (ImageLoader.DiskCache.exists(plan.cover_name)) {
            shareImageUrl = ApiConfig.coverBaseUrl + plan.cover_name;
        } else {
            shareImageUrl = getString(R.string.share_logo_url);
        }
        shareDialog = new ShareHelper(this);
        shareTitle = plan.title;
        shareUrl = "http://planner.example";
        shareUrl += "/plans/" + plan.server_id;
        shareDialog.setListener(shareListener);
        shareDialog.setTitle(shareTitle);
        shareDialog.setUrl(shareUrl);
        shareDialog.setImageUrl(shareImageUrl);
        shareDialog.setDefaultText(shareDefaultTitle);
        shareDialog.setWebUrl(shareUrl);
        shareDialog.setSubtitle(shareDefaultTitle);
        shareDialog.setSiteUrl("http://planner.example");
        shareDialog.show();
    }

    /** 展示同步Dialog */
    private void showSyncDialog() {
        // Built once on first use and reused afterwards.
        if (syncDialog == null) {
            syncDialog = new ConfirmDialog(this);
            syncDialog.setCancelable(false);
            syncDialog.setPositiveText(getString(R.string.common_sync));
            syncDialog.setMessage(getString(R.string.error_share_journal_after_sync));
            syncDialog.setPositiveListener(syncDialogListener);
        }
        syncDialog.show();
    }

    /** 展示登录Dialog */
    final void showLoginDialog() {
        // Created lazily and not shown again while it is already visible.
        if (findItemDialog == null) {
            findItemDialog = new FindItemService(this, findItemListener, true);
        }
        if (!findItemDialog.isShowing()) {
            findItemDialog.show();
        }
    }

    /** 刷新编辑Menu */
    private void refreshEditMenuItem() {
        if (editMenuItem != null) {
            if (hasLocalPlan) {
                editMenuItem.setVisible(true);
            } else {
                editMenuItem.setVisible(false);
            }
        }
    }

    /** 刷新Partner图标 */
    final void refreshPartnerIcon() {
        if (partnerMenuItem != null) {
            boolean unread = false;
            // The unread icon is shown when the plan's group conversation has unread messages.
            if (plan != null && !StringUtils.isEmpty(plan.hx_group_id)) {
                EMConversation conversation = EMChatManager.getInstance().getConversation(plan.hx_group_id);
                if (conversation != null && conversation.getUnreadMsgCount() > 0) {
                    unread = true;
                }
            }
            if (unread) {
                partnerMenuItem.setIcon(R.drawable.icon_partner_unread);
            } else {
                partnerMenuItem.setIcon(R.drawable.icon_partner);
            }
        }
    }

    /** 重新同步 */
    final void retrySync() {
        // The plan is re-read by uuid to pick up the server id assigned by a sync that has just
        // finished.
        if (sharedPlan != null) {
            PlanService planService = new PlanService();
            Plan plan = planService.findPlanByUuid(sharedPlan.uuid);
            if (plan.server_id > 0) {
                sharedPlan.server_id = plan.server_id;
                showShareDialog(sharedPlan);
            } else {
                ToastUtil.show(getString(R.string.error_sync_failure));
            }
        } else {
            ToastUtil.show(getString(R.string.error_sync_failure));
        }
    }

    /** 执行sync */
    final void syncPlan() {
        // SyncService.isSyncing is a shared flag. It is set before starting, so a concurrent call
        // skips. A logged-in user is required. This method never clears the flag.
        if (!SyncService.isSyncing && BrinenexApplication.getCurrentUser() != null) {
            SyncService.isSyncing = true;
            showLoading();
            SyncManager.sync(this, new SyncCallback(this));
        }
    }

    /**
     * With content, binding is delegated to the presenter. When empty, the footer is removed, the
     * bottom bar is hidden, the empty view shows only for editable plans, and the list is cleared.
     */
    private void refreshView() {
        headerView.setVisibility(View.VISIBLE);
        if (hasLocalPlan) {
            emptyView.setVisibility(View.GONE);
            verticalLine.setVisibility(View.VISIBLE);
            presenter.bindPlan(plan, readOnly);
        } else {
            if (recyclerView.getFooterViewsCount() >= 1) {
                recyclerView.removeFooterView(footerView);
            }
            bottomBar.setVisibility(View.GONE);
            if (readOnly) {
                emptyView.setVisibility(View.GONE);
                verticalLine.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                verticalLine.setVisibility(View.GONE);
            }
            listItems.clear();
            refreshList();
        }
    }

    @Override
    protected void onDestroy() {
        // LocalBroadcastManager ignores receivers that were never registered, so this is harmless
        // for editable pages, which never register syncReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        unregisterReceiver(messageReceiver);
        RequestManager.cancel(this);
        SyncStateHelper.unregister();
        BrinenexApplication.getLocationManager().removeListeners();
        super.onDestroy();
    }

    /**
     * The adapter is notified before its state is reset and the recycler is re-initialised. The
     * edit menu then follows hasLocalPlan.
     */
    @Override public void refreshList() {
        listAdapter.notifyItemsChanged();
        listAdapter.resetState();
        recyclerView.init();
        refreshEditMenuItem();
    }

    @Override public void reloadList() {
        showLoading();
    }

    @Override public void syncList() {
        hideLoading();
    }
}
