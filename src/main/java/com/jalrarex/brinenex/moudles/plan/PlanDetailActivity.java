/*
 * Shows one travel plan as a list of day headers and items in a RecyclerView. A presenter fills
 * the shared listItems list, and the adapter reads the same list. onCreate and loadPlanData pick
 * one data path: a stored plan loaded through the app plan cache, a server plan fetched by
 * invitation id, or an arranged item list passed in for adoption. A readOnly flag is computed
 * before any view is built and decides which controls, floating buttons and drag support exist.
 * Static nested classes hold the activity and route clicks, dialog confirmations, network results
 * and sync and share callbacks back into its package-private methods. Partner-leave broadcasts,
 * partner-status checks and plan deletion can each close the page.
 */
package com.jalrarex.brinenex.moudles.plan;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.view.PlanPhotoView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.PlanConnectionManager;
import com.jalrarex.brinenex.connection.SyncConnectionManager;
import com.jalrarex.brinenex.connection.WeatherConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Journal;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Partner;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.LocationListItemHeaderVO;
import com.jalrarex.brinenex.model.VO.ServerPlanVO;
import com.jalrarex.brinenex.model.VO.WeatherVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.enumType.PlanDetailItemType;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PartnerService;
import com.jalrarex.brinenex.model.service.PlanDestinationService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.journal.JournalEditActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailMemoActivity;
import com.jalrarex.brinenex.moudles.location.LocationListAddActivity;
import com.jalrarex.brinenex.moudles.location.LocationListEditActivity;
import com.jalrarex.brinenex.moudles.location.LocationListMapActivity;
import com.jalrarex.brinenex.moudles.location.LocationTransportEditActivity;
import com.jalrarex.brinenex.moudles.partner.PartnerChatSettingActivity;
import com.jalrarex.brinenex.moudles.plan.adapter.PlanDetailAdapter;
import com.jalrarex.brinenex.moudles.plan.callback.PlanArrangeTouchCallback;
import com.jalrarex.brinenex.moudles.plan.presenter.PlanDetailPresenter;
import com.jalrarex.brinenex.moudles.plan.view.IPlanDetailView;
import com.jalrarex.brinenex.moudles.plan.view.PlanDetailEmptyView;
import com.jalrarex.brinenex.moudles.plan.view.PlanDetailRecyclerView;
import com.jalrarex.brinenex.moudles.sync.SyncCallback;
import com.jalrarex.brinenex.moudles.sync.SyncService;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.sxu.permission.CheckPermission;
import com.sxu.permission.PermissionAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * A plan's itinerary by day, with its places, transport and memos. It shows a stored plan
 * (plan_entity), a plan behind an invitation (EXTRA_PLAN_INVITATION_ID, read-only until joined) or
 * an arranged plan to adopt (plan_item_list_entity, from PlanArrangeActivity).
 */
public class PlanDetailActivity extends BaseActivity implements IPlanDetailView {
    /** 邀请id参数 */
    public final static String EXTRA_PLAN_INVITATION_ID = PlanDetailActivity.class.getName() + "_plan_invitation_id";
    /**
     * Inviter's display name. It is used only to prefix the invite dialog text, and it is saved
     * and restored together with the invitation id.
     */
    public final static String EXTRA_PLAN_INVITATION_FROM_USER_NAME = PlanDetailActivity.class.getName() + "_plan_invitation_from_user_name";
    /**
     * True while a plan detail page is open, so a custom-trip order started from it comes back to
     * it (RequirementSubmitActivity).
     */
    public static boolean isFromPlan = false;
    /** Number of plan detail pages alive; isFromPlan is true while it is above 0. */
    private static int sOpenPages = 0;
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
    /**
     * Built once in initHeaderView over listItems. It receives the readOnly value that holds at
     * that moment.
     */
    PlanDetailAdapter listAdapter;
    /** 列表header view */
    private View headerView;
    /**
     * Shows the plan cover. A click on it starts the cover change, but only for an editable plan
     * that is set.
     */
    BaseSimpleDraweeView coverImage;
    private TextView headerName;
    private TextView headerDesc;
    /**
     * The header swaps between three rows: the normal display row, the owner's settings row and
     * the read-only settings row. showSettingLayout and showShowLayout switch between them.
     */
    private LinearLayout headerShowLayout;
    private LinearLayout headerSettingLayout;
    private ImageView headerMore;

    /** 分享、删除按钮 */
    private TextView headerSetting;
    /**
     * Export, share and delete live in the owner's settings row. Each of their clicks first
     * returns the header to the display row.
     */
    private TextView headerExport;
    private TextView headerShare;
    private TextView headerDelete;

    /** 编辑、复制、同行按钮 */
    private LinearLayout headerSettingLayoutReadonly;
    /**
     * Copy, join and leave live in the read-only row. showSettingLayout sets the visibility of
     * each one separately, depending on whether an invitation or a stored plan is shown.
     */
    private TextView headerCopy;
    private TextView headerGroupAdd;
    private TextView headerGroupExit;

    /** 天气文字 */
    TextView weatherText;

    /**
     * Shown while an invitation is being fetched or a sync is running.
     */
    View progressBarLayout;
    /**
     * Shown when the invitation fetch fails or returns no plan. Tapping it starts fetchInvitedPlan
     * again.
     */
    TextView errorTip;

    /** 最近天气 */
    WeatherVO weather;
    /** 底部bar */
    View bottomBar;
    /**
     * These get click listeners only when the page is editable.
     */
    private View editView;
    private View recordView;
    /**
     * Visible only in adopt mode, that is, when an arranged item list was passed in.
     */
    private TextView arrangeAdopt;
    /** EmptyView */
    private PlanDetailEmptyView emptyView;
    /** 标题组件 */
    private View titleView;
    /**
     * Part of the custom action bar view, together with the map button. Both use the shared click
     * listener.
     */
    private ImageView titlePartner;

    /** 阴影view */
    View shadeView;
    /** 悬浮菜单 */
    FloatingActionsMenu actionsMenu;
    /**
     * Created only when the page is editable, in initShadeView. In read-only mode these stay null.
     */
    private FloatingActionButton actionLocationAdd;
    private FloatingActionButton actionLocationMemo;
    private FloatingActionButton actionLocationTransport;
    /** 导出图片 */
    private PlanPhotoView photoView;

    /**
     * Filled anew each time showShareDialog runs.
     */
    private String shareTitle, shareUrl, shareImageUrl;
    /** 计划是否有内容 */
    boolean hasLocalPlan = false;

    /**
     * Created in loadPlanData and given listItems, which it fills for the adapter.
     */
    PlanDetailPresenter presenter;
    /**
     * Exists only for editable pages, so drag reordering never starts in read-only mode.
     */
    private ItemTouchHelper itemTouchHelper;
    /** recycler数据 */
    List<IPlanDetailItem> listItems = new ArrayList<>();

    /** 邀请id */
    String invitationId;
    private String invitationFromUserName;
    /**
     * Set while an invitation request is outstanding. Both outcomes of InvitedPlanCallback clear
     * it, so a retry works after a failure.
     */
    boolean fetchingPlan = false;
    /**
     * The server's answer for an invitation. After a join it is cleared, so the stored plan takes
     * over every method that checks it first.
     */
    ServerPlanVO planDetailVO;
    /** 是否只读 */
    private boolean readOnly = false;
    /** 初始化地点列表 */
    ArrayList<IPlanDetailItem> planItemList = new ArrayList<>();
    /**
     * Shows the shade while the floating menu is expanded and hides it when the menu collapses.
     */
    private FloatingActionsMenu.OnFloatingActionsMenuUpdateListener menuUpdateListener = new PlanMenuUpdateListener(this);
    /** 同行变化广播 */
    private BroadcastReceiver partnerReceiver = new PartnerBroadcastReceiver(this);

    /**
     * One listener handles every button on the page and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new PlanClickListener(this);
    private PlanDetailEmptyView.PlanDetailEmptyCallback emptyCallback = new PlanEmptyCallback(this);

    /**
     * Built lazily by showSyncDialog and reused afterwards.
     */
    private CommonDialog syncDialog;
    /**
     * Kept as a field so that ShareCallback can dismiss it once sharing ends.
     */
    RepostDialog shareDialog;
    /**
     * Used both as the share text and as the site name.
     */
    private String shareDefaultTitle = "行程助手-旅行计划";
    PlatformActionListener shareListener = new ShareCallback(this);
    private PlanDetailAdapter.ItemHandleCallBack adapterListener = new AdapterCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_detail_activity);
        // The counter lets several stacked plan pages share the static isFromPlan flag. onDestroy
        // decrements it and clears the flag only when it reaches 0.
        sOpenPages++;
        isFromPlan = true;

        // A saved state takes precedence over the intent. The keys must match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            this.plan = savedInstanceState.getParcelable("plan_entity");
            this.locationEntity = savedInstanceState.getParcelable("location_entity");
            this.addLocationToDay = savedInstanceState.getInt("add_location_to_day", -1);
            this.invitationId = savedInstanceState.getString(EXTRA_PLAN_INVITATION_ID);
            this.invitationFromUserName = savedInstanceState.getString(EXTRA_PLAN_INVITATION_FROM_USER_NAME);
            // After recreation the list comes back as a Parcelable list. readItemList accepts that
            // form as well as the Serializable one from the arrange screen.
            this.planItemList = readItemList(savedInstanceState);
        } else {
            // First launch: every value comes from the intent, and missing extras give null or -1.
            this.plan = getIntent().getParcelableExtra("plan_entity");
            this.addLocationToDay = getIntent().getIntExtra("add_location_to_day", -1);
            this.locationEntity = getIntent().getParcelableExtra("location_entity");
            this.invitationId = getIntent().getStringExtra(EXTRA_PLAN_INVITATION_ID);
            this.invitationFromUserName = getIntent().getStringExtra(EXTRA_PLAN_INVITATION_FROM_USER_NAME);
            this.planItemList = readItemList(getIntent().getExtras());
        }
        // Only a plan id given: the plan is read from the store.
        if (plan == null && mPlanID > 0 && StrUtils.isEmpty(invitationId) && (planItemList == null || planItemList.isEmpty())) {
            plan = new PlanService().getPlan(mPlanID);
        }
        // A location given (from an alarm) opens at its day.
        if (addLocationToDay < 0 && locationEntity != null) {
            // whichday is the day index that scrollToAddedDay later looks for among the day
            // headers.
            addLocationToDay = locationEntity.whichday;
        }
        // Must run after the plan, invitation id and item list are known, because it reads all
        // three.
        computeReadOnly();
        setTitle(R.string.location_list_title);

        // The read-only flag must be settled before these run, because each init step hides or
        // wires views based on it. The views and adapter must exist before loadPlanData.
        initTitleView();
        initHeaderView();
        initShadeView();
        attachTitleView();
        loadPlanData();
        // Registered last and removed in onDestroy. It closes this page when the partnership of
        // the shown plan is left elsewhere.
        LocalBroadcastManager.getInstance(this).registerReceiver(partnerReceiver, new IntentFilter(Contants.INTENT_ACTION_LEAVE_PARTNERS));
    }

    /**
     * The arranged items come as a list extra (written as Serializable by PlanArrangeActivity, or
     * as a Parcelable list by onSaveInstanceState).
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<IPlanDetailItem> readItemList(Bundle bundle) {
        // Bundle.get returns whatever was stored under the key. The instanceof checks below accept
        // the list whether it was stored as Serializable or as Parcelable.
        Object value = bundle != null ? bundle.get("plan_item_list_entity") : null;
        ArrayList<IPlanDetailItem> list = new ArrayList<>();
        // A missing extra, a value that is not a list, or elements that are not IPlanDetailItem
        // all end up dropped. The method therefore returns an empty list, never null.
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof IPlanDetailItem) {
                    list.add((IPlanDetailItem) item);
                }
            }
        }
        return list;
    }

    /**
     * Read-only when the page was opened from an invitation, when a user is logged in and the
     * plan's uid differs from that user's main_account (a partner's plan), or when arranged items
     * are shown for adoption. With no logged-in user a local plan stays editable.
     */
    private void computeReadOnly() {
        // For example, an invitation id gives read-only. A user whose main_account is 7 viewing a
        // plan with uid 9 gets read-only. uid 7 or uid 0 stays editable under the owner rule.
        User user = BrinenexApplication.getUser_2();
        this.readOnly = !StrUtils.isEmpty(invitationId) || (user != null && plan != null && plan.uid != 0 && plan.uid != user.main_account);
        // Adopt mode is always read-only, whatever the owner rule above decided.
        if (planItemList != null && planItemList.size() > 0) {
            readOnly = true;
        }
    }

    private void initTitleView() {
        // Inflated with no parent, so it has no layout params until attachTitleView supplies them.
        titleView = LayoutInflater.from(this).inflate(R.layout.plan_detail_title_layout, null);
        titlePartner = (ImageView) titleView.findViewById(R.id.plan_detail_title_partner);
        titlePartner.setOnClickListener(clickListener);
        titleView.findViewById(R.id.plan_detail_title_map).setOnClickListener(clickListener);
    }

    private void attachTitleView() {
        // WRAP_CONTENT width with right gravity places the custom title at the end of the action
        // bar.
        if (getSupportActionBar() != null) {
            // Without a support action bar the custom title is never attached, so the partner and
            // map buttons stay hidden.
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(titleView, params);
        }
    }

    private void initHeaderView() {
        // Inflated with no parent, so RecyclerView layout params are set by hand to make it full
        // width.
        headerView = LayoutInflater.from(this).inflate(R.layout.location_list_header_layout, null);
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
        headerSettingLayoutReadonly = (LinearLayout) headerView.findViewById(R.id.plan_detail_header_setting_layout_readonly);
        headerGroupAdd = (TextView) headerView.findViewById(R.id.plan_detail_header_group_add);
        headerGroupAdd.setOnClickListener(clickListener);
        headerCopy = (TextView) headerView.findViewById(R.id.plan_detail_header_copy);
        headerCopy.setOnClickListener(clickListener);
        headerGroupExit = (TextView) headerView.findViewById(R.id.plan_detail_header_group_exit);
        headerGroupExit.setOnClickListener(clickListener);
        weatherText = (TextView) headerView.findViewById(R.id.plan_detail_header_weather_tv);
        bottomBar = findViewById(R.id.plan_detail_activity_bottom);
        editView = findViewById(R.id.plan_detail_activity_edit);
        recordView = findViewById(R.id.plan_detail_activity_record);
        arrangeAdopt = (TextView) findViewById(R.id.plan_detail_arrange_adopt);
        arrangeAdopt.setOnClickListener(clickListener);
        photoView = (PlanPhotoView) findViewById(R.id.plan_detail_photo_view);
        // Built in code and used as the list footer in normal mode. refreshView shows it only for
        // an empty, editable plan.
        emptyView = new PlanDetailEmptyView(this);
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setEmptyCallback(emptyCallback);
        // In read-only mode the edit and record views never get listeners, and the setting button
        // is hidden, so the owner's settings row cannot be reached.
        if (readOnly) {
            bottomBar.setVisibility(View.GONE);
            headerSetting.setVisibility(View.GONE);
        } else {
            editView.setOnClickListener(clickListener);
            recordView.setOnClickListener(clickListener);
        }
        // The weather row is clickable in every mode, and a tap loads the weather again.
        headerView.findViewById(R.id.plan_detail_header_weather_layout).setOnClickListener(clickListener);
        recyclerView = (PlanDetailRecyclerView) findViewById(R.id.plan_detail_activity_listview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter and the presenter work on the same listItems object. Replacing that list
        // instead of changing it would cut the adapter off from the presenter.
        listAdapter = new PlanDetailAdapter(this, listItems, readOnly);
        listAdapter.setItemHandleCallBack(adapterListener);
        // A click on a day opens the map preselected to that day.
        listAdapter.setOnItemClickListener(new DayClickListener(this));
        // The current device position is handed to the adapter once. It is null when the app has
        // no location manager.
        listAdapter.setCurPosition(BrinenexApplication.getMapLocationManager() != null ? BrinenexApplication.getMapLocationManager().getLocation() : null);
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
        // Drag reordering is attached only when editable.
        if (!readOnly) {
            // The callback takes the adapter so it can read item view types. Day headers are then
            // kept in place.
            itemTouchHelper = new ItemTouchHelper(new PlanItemTouchCallback(listAdapter));
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        progressBarLayout = findViewById(R.id.progress_bar_layout);
        errorTip = (TextView) findViewById(R.id.error_tip);
        // The tip retries the invitation fetch. It is only made visible after an invitation
        // request fails.
        errorTip.setOnClickListener(clickListener);
    }

    /** 初始化阴影view */
    private void initShadeView() {
        // The floating menu and shade exist only for editable plans. In read-only mode shadeView
        // and actionsMenu stay null, so callers must respect readOnly.
        if (!readOnly) {
            // The floating menu layout is inflated on its own and added over the content later,
            // instead of being part of the activity layout.
            View floatButtons = LayoutInflater.from(this).inflate(R.layout.plan_detail_activity_shade_layout, null);
            shadeView = floatButtons.findViewById(R.id.shade_view);
            shadeView.setOnClickListener(clickListener);
            actionsMenu = (FloatingActionsMenu) floatButtons.findViewById(R.id.actions_edit);
            actionLocationAdd = (FloatingActionButton) floatButtons.findViewById(R.id.action_location_add);
            actionLocationMemo = (FloatingActionButton) floatButtons.findViewById(R.id.action_location_memo);
            actionLocationTransport = (FloatingActionButton) floatButtons.findViewById(R.id.action_location_transport);
            // Expanding and collapsing the menu toggles the shade through menuUpdateListener.
            actionsMenu.setOnFloatingActionsMenuUpdateListener(menuUpdateListener);
            actionLocationAdd.setOnClickListener(clickListener);
            actionLocationMemo.setOnClickListener(clickListener);
            actionLocationTransport.setOnClickListener(clickListener);
            // The buttons are added to the content frame, so they overlay the list instead of
            // scrolling with it.
            View content = getWindow().getDecorView().findViewById(android.R.id.content);
            // If the content view is not a ViewGroup, the buttons are never shown, although
            // actionsMenu and shadeView are still set.
            if (content instanceof ViewGroup) {
                ((ViewGroup) content).addView(floatButtons);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent, so that getIntent below and any later reads see it rather than
        // the launch intent.
        setIntent(intent);
        // Places were added to a day of this plan (CLEAR_TOP|SINGLE_TOP from an add screen).
        if (getIntent() != null && getIntent().hasExtra("add_location_to_day")) {
            this.addLocationToDay = getIntent().getIntExtra("add_location_to_day", -1);
            // A plan id of 12 reads stored plan 12. An id of 0 falls back to the plan_entity
            // extra. If both give null, the current plan is kept.
            int planId = getIntent().getIntExtra("plan_id", 0);
            Plan newPlan = planId > 0 ? new PlanService().getPlan(planId) : (Plan) getIntent().getParcelableExtra("plan_entity");
            if (newPlan != null) {
                plan = newPlan;
            }
            // The list is rebuilt first, so the posted scroll can find the target day header.
            reloadPlan();
            scrollToAddedDay();
        }
    }

    private void scrollToAddedDay() {
        // -1 means no target day. The scroll is posted so that it runs after the list has been
        // refreshed.
        if (addLocationToDay > -1 && listAdapter != null && recyclerView != null) {
            // The Handler is made on the calling thread's looper, so this must be called from the
            // UI thread. The task clears addLocationToDay when it runs, so each target day is
            // scrolled to once.
            new Handler().post(new ScrollToAddedDayTask(this));
        }
    }

    /**
     * Data sources are tried in order: the passed plan, then a remote invitation, then the
     * adopt-mode item list. The presenter must exist before refreshView, which binds through it.
     */
    private void loadPlanData() {
        // A new presenter is made on each call, including the second call after a join. It shares
        // listItems with the adapter.
        presenter = new PlanDetailPresenter(this, listItems);
        if (plan != null) {
            // refreshTitle runs again inside reloadPlan; this first call fills the header before
            // the list is rebuilt.
            refreshTitle();
            reloadPlan();
            scrollToAddedDay();
            // null makes loadWeather read the plan's destinations from the store.
            loadWeather(null);
            // In read-only mode the user's partner record is checked. Statuses 6, 4 and 5 each
            // show a non-cancellable dialog that finishes the activity.
            User user = BrinenexApplication.getUser_2();
            if (readOnly && user != null) {
                // The record is looked up by the plan's server id and the user's main_account, the
                // same pair that removeLocalPartnerPlan later deletes.
                Partner partner = new PartnerService().getByPlanServerIdAndUserId(plan.server_id, user.main_account);
                // A missing record or the joined status shows no dialog, and the page stays open
                // in read-only mode.
                if (partner != null && partner.subscribed_status != Partner.SUBSCRIBED_STATUS_JOINED) {
                    if (partner.subscribed_status == Partner.SUBSCRIBED_STATUS_PLAN_DELETED) {
                        showConfirmDialog("本次同行已被删除", "退出并删除", true);
                    } else if (partner.subscribed_status == Partner.SUBSCRIBED_STATUS_REJECTED) {
                        showConfirmDialog("你已被移出本次同行", "退出并删除", true);
                    } else if (partner.subscribed_status == Partner.SUBSCRIBED_STATUS_LEAVE) {
                        showConfirmDialog("你已退出本次同行", "哦~", true);
                    }
                }
            }
        } else if (!StrUtils.isEmpty(invitationId)) {
            // The plan arrives asynchronously. InvitedPlanCallback then fills the header and asks
            // whether to join.
            fetchInvitedPlan();
        } else if (planItemList != null && planItemList.size() > 0) {
            // In adopt mode the arranged items are shown as passed, without going through the
            // presenter.
            listItems.clear();
            listItems.addAll(planItemList);
            notifyViewDataChanged();
        }
    }

    /**
     * Reloads the plan into the app cache and rebuilds the list from it. hasLocalPlan is true only
     * when the plan has at least one stored item; it decides between the list and the empty view.
     */
    final void reloadPlan() {
        if (plan == null) {
            return;
        }
        // init returns a count, and any positive count means the plan has stored items.
        hasLocalPlan = BrinenexApplication.mPlanCache.init(plan) > 0;
        // A plan that has no id yet sets mPlanID to 0.
        mPlanID = plan.id != null ? plan.id : 0;
        ImageUtil.displayImage(plan.cover_name, coverImage);
        refreshTitle();
        refreshView();
    }

    /**
     * The dialog cannot be cancelled. With finishActivity the page closes when it is confirmed.
     */
    private void showConfirmDialog(final String message, final String text, final boolean finishActivity) {
        // Used for the partner-status messages. No cancel button is shown, and the back key cannot
        // close the dialog, so confirming is the only way out.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setHasTitleBar(false).setTip(message).setHasCancelButton(false).setConfirmButtonText(text)
                .setConfirmButtonClickListener(new PartnerRemovedCallback(this, finishActivity));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * fetchingPlan blocks a second request while one is outstanding. With no logged-in user the
     * token is empty.
     */
    final void fetchInvitedPlan() {
        // Calls made while a request is outstanding are ignored. A second tap on the error tip
        // does not send a second request.
        if (!fetchingPlan) {
            fetchingPlan = true;
            // The progress bar is shown and the error tip hidden for the new attempt.
            // InvitedPlanCallback reverses this on either outcome.
            progressBarLayout.setVisibility(View.VISIBLE);
            errorTip.setVisibility(View.GONE);
            User user = BrinenexApplication.getUser_2();
            String authToken = user != null ? user.auth_token : "";
            // The response goes to InvitedPlanCallback, which holds this activity.
            PlanConnectionManager.getPlan(this, invitationId, authToken, new InvitedPlanCallback(this));
        }
    }

    /**
     * The inviter's name is prefixed only when known. planDetailVO and its plan must be set before
     * this is called.
     */
    final void showInviteDialog() {
        // For example, inviter "A" and plan title "T" give "A 邀请你加入同行" followed by a newline and
        // "T". An empty name leaves out the "A " prefix.
        String message = "";
        if (!StrUtils.isEmpty(invitationFromUserName)) {
            message += invitationFromUserName + " ";
        }
        message += "邀请你加入同行\n" + planDetailVO.mPlan.title;
        CommonDialog dialog = new CommonDialog(this);
        // Only the join button has a listener; the cancel text just labels the other button.
        dialog.setHasTitleBar(false).setTip(message).setCancelButtonText("稍后再说").setConfirmButtonText("加入")
                .setConfirmButtonClickListener(new InviteJoinCallback(this));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Joins the invited plan on the server, then stores it with its items as a subscribed plan
     * (unless a plan with that server id is already stored) and records the partnership. The page
     * then shows the stored plan. A login is asked for first.
     */
    final void joinInvitedPlan() {
        // Nothing happens until an invitation has been fetched successfully.
        if (planDetailVO == null || planDetailVO.mPlan == null) {
            return;
        }
        final User user = BrinenexApplication.getUser_2();
        if (user == null) {
            // After a successful login the method runs again, now with the logged-in user. Start
            // and cancel do nothing.
            showLoginDialog(new LoginDialog.LoginCallBack() {
                @Override
                public void start(Object userData) {
                }

                @Override
                public void success(Object userData) {
                    joinInvitedPlan();
                }

                @Override
                public void cancel(Object userData) {
                }
            });
            return;
        }
        // On success the server returns a group id, which is stored on the plan when it is not
        // empty.
        PlanConnectionManager.joinPartner(this, invitationId, user.auth_token, new HttpResponseHandler<String>() {
            @Override
            public void onSuccess(int statusCode, String groupId) {
                Plan invited = planDetailVO.mPlan;
                if (!StrUtils.isEmpty(groupId)) {
                    // An empty group id keeps any group id the invited plan already had.
                    invited.hx_group_id = groupId;
                }
                PlanService planService = new PlanService();
                // A plan that is already stored under this server id is reused as it is, and new
                // places are created only for a newly created plan.
                Plan local = planService.getPlanByServerId(invited.server_id);
                if (local == null) {
                    local = planService.createSubscribedPlan(invited, planDetailVO.mDestinations);
                    if (local != null && planDetailVO.mPlanDetailItems != null) {
                        // The places are filed under the plan found by its server id.
                        new LocationService().createLocationsOfSubscribedPlan(planDetailVO.mPlanDetailItems, invited.server_id);
                    }
                }
                PartnerService partnerService = new PartnerService();
                // A partner record is created only when none exists, so joining twice leaves one
                // record.
                if (partnerService.countOfPlanServerIdAndUserId(invited.server_id, user.main_account) <= 0) {
                    partnerService.createByNewSubscribedPlan(invited.server_id, user.main_account);
                }
                Toast.show("已加入");
                // Joining switches the page to the stored plan. invitationId is cleared first, so
                // computeReadOnly and loadPlanData take the stored-plan path. If creation gave no
                // local plan, the page stays in invitation mode.
                if (local != null) {
                    plan = local;
                    invitationId = null;
                    planDetailVO = null;
                    computeReadOnly();
                    headerGroupAdd.setVisibility(View.GONE);
                    loadPlanData();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                Toast.show("加入失败，请重试");
            }
        });
    }

    /** 刷新标题 */
    private void refreshTitle() {
        // An empty title leaves the previous header text in place. The description lists the
        // departure date, the day count and the plan's destination names.
        if (plan == null) {
            return;
        }
        // An empty title keeps the header text that was set before.
        if (!StrUtils.isEmpty(plan.title)) {
            headerName.setText(plan.title);
        }
        // A plan that has no local id has no stored destinations, so the description leaves the
        // names out.
        List<PlanDestination> destinations = plan.id != null ? new PlanDestinationService().getPlanDestinationList(plan.id) : null;
        headerDesc.setText(buildDescription(plan, destinations));
    }

    /**
     * For example "[3人同行]2016/05/01 / 5天 / A、B": partner_count is shown plus one, so the
     * total includes the current user; the date and destinations are left out when missing.
     */
    static String buildDescription(Plan plan, List<PlanDestination> destinations) {
        StringBuilder builder = new StringBuilder();
        // For example, a partner_count of 2 shows "[3人同行]". A count of 0 shows no prefix.
        if (plan.partner_count > 0) {
            builder.append("[").append(plan.partner_count + 1).append("人同行]");
        }
        if (!StrUtils.isEmpty(plan.departure_date)) {
            // Both the dashed and the slashed stored form are accepted, and either one prints as
            // "2016/05/01". If neither parses, the date and its separator are both left out.
            Date date = Utils.getDate(plan.departure_date, "yyyy-MM-dd");
            if (date == null) {
                date = Utils.getDate(plan.departure_date, "yyyy/MM/dd");
            }
            if (date != null) {
                builder.append(Utils.getDateStr(date, "yyyy/MM/dd")).append(" / ");
            }
        }
        // The duration is always appended, so a duration of 0 gives "0天".
        builder.append(plan.duration).append("天");
        if (destinations != null && destinations.size() > 0) {
            StringBuilder names = new StringBuilder();
            for (PlanDestination destination : destinations) {
                if (destination != null && !StrUtils.isEmpty(destination.name)) {
                    // Separators go only between the names that are kept, so null or empty entries
                    // leave no doubled "、".
                    if (names.length() > 0) {
                        names.append("、");
                    }
                    names.append(destination.name);
                }
            }
            if (names.length() > 0) {
                builder.append(" / ").append(names);
            }
        }
        return builder.toString();
    }

    /** 刷新header */
    final void refreshHeader() {
        // Invitation mode: the header comes from the server answer rather than a stored plan.
        if (planDetailVO != null && planDetailVO.mPlan != null) {
            ImageUtil.displayImage(planDetailVO.mPlan.cover_name, coverImage);
            headerName.setText(planDetailVO.mPlan.title);
            headerDesc.setText(buildDescription(planDetailVO.mPlan, planDetailVO.mDestinations));
            headerView.setVisibility(View.VISIBLE);
            // The bottom bar is hidden because an invited plan cannot be edited here.
            bottomBar.setVisibility(View.GONE);
            // The presenter fills listItems from the server answer. The adapter is then told, and
            // the weather is loaded for the first destination.
            presenter.LoadData(planDetailVO);
            notifyViewDataChanged();
            loadWeather(planDetailVO.mDestinations);
        }
    }

    /** 加载天气 */
    final void loadWeather(List<PlanDestination> destinations) {
        // The weather of the plan's first destination is shown in the header.
        if (destinations == null && plan != null && plan.id != null) {
            destinations = new PlanDestinationService().getPlanDestinationList(plan.id);
        }
        // Only the first destination's name is sent. A missing list, an empty list or an empty
        // first name shows the no-data tip without a request.
        if (destinations != null && destinations.size() > 0 && !StrUtils.isEmpty(destinations.get(0).name)) {
            List<String> list = new ArrayList<>();
            list.add(destinations.get(0).name);
            WeatherConnectionManager.getWeather(this, list, new WeatherCallback(this));
        } else {
            weatherText.setText(getString(R.string.plan_detail_weather_tip_no_data));
        }
    }

    /** 刷新天气 */
    final void refreshWeather() {
        // With no weather received, the text is left as it was.
        if (weather != null) {
            StringBuilder builder = new StringBuilder();
            // For example, city "X", condition "晴" and temperatures 12 and 20 give "X，晴 12°~20°".
            // With only the temperatures present, the text is "12°~20°".
            if (!StrUtils.isEmpty(weather.city)) {
                builder.append(weather.city);
            }
            if (!StrUtils.isEmpty(weather.currentCondition)) {
                if (builder.length() > 0) {
                    builder.append("，");
                }
                builder.append(weather.currentCondition);
            }
            // Only the first forecast entry is read, and only for the temperature range.
            if (weather.forecast != null && weather.forecast.size() > 0 && weather.forecast.get(0) != null) {
                WeatherVO.WeatherItem weatherItem = weather.forecast.get(0);
                // Integer.MIN_VALUE marks a missing temperature, and the range is shown only when
                // both ends are present. For example, min 12 and max 20 give "12°~20°".
                if (weatherItem.lowestTemp != Integer.MIN_VALUE && weatherItem.highestTemp != Integer.MIN_VALUE) {
                    if (builder.length() > 0) {
                        builder.append(" ");
                    }
                    builder.append(weatherItem.lowestTemp).append("°~").append(weatherItem.highestTemp).append("°");
                }
            }
            // If no part was present, the no-data tip is shown instead of an empty text.
            if (builder.length() > 0) {
                weatherText.setText(builder);
            } else {
                weatherText.setText(getString(R.string.plan_detail_weather_tip_no_data));
            }
        }
    }

    /** 设置header按钮显示 */
    final void showSettingLayout() {
        // The display row is hidden first, so only the settings row that matches the mode stays
        // visible.
        headerShowLayout.setVisibility(View.GONE);
        if (readOnly) {
            headerSettingLayoutReadonly.setVisibility(View.VISIBLE);
            // While an invitation is shown, join is visible and leave is hidden. For a partner's
            // stored plan it is the other way round. Copy needs a stored plan, so it is hidden for
            // an invitation.
            headerGroupAdd.setVisibility(!StrUtils.isEmpty(invitationId) ? View.VISIBLE : View.GONE);
            headerGroupExit.setVisibility(StrUtils.isEmpty(invitationId) && plan != null ? View.VISIBLE : View.GONE);
            headerCopy.setVisibility(plan != null ? View.VISIBLE : View.GONE);
        } else {
            headerSettingLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 设置header按钮隐藏 */
    final void showShowLayout() {
        // Both settings rows are hidden, so this works in either mode.
        headerSettingLayout.setVisibility(View.GONE);
        headerSettingLayoutReadonly.setVisibility(View.GONE);
        headerShowLayout.setVisibility(View.VISIBLE);
    }

    /** 打开游记页面 */
    final void openJournal() {
        // A published journal (status 1) opens its detail page, and anything else opens the
        // editor. Both use request 106, which onActivityResult handles through its refresh branch.
        if (plan != null) {
            // The journal is looked up by the plan's uuid, not by its id.
            Journal journal = new JournalService().getJournal(plan.uuid);
            Intent intent;
            if (journal != null && journal.status == 1) {
                intent = new Intent(this, JournalDetailActivity.class);
                intent.putExtra("plan_entity", plan);
                intent.putExtra("journal_entity", journal);
                // Editing stays enabled in both pages, and both are asked to finish when the
                // published state changes.
                intent.putExtra(JournalDetailActivity.EXTRA_DISABLE_EDIT, false);
                intent.putExtra(JournalDetailActivity.JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, true);
            } else {
                intent = new Intent(this, JournalEditActivity.class);
                intent.putExtra("plan_entity", plan);
                intent.putExtra("plan_id", plan.id);
                intent.putExtra(JournalDetailActivity.EXTRA_DISABLE_EDIT, false);
                intent.putExtra(JournalEditActivity.JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, true);
            }
            // Both pages return under 106, which onActivityResult handles by reloading the plan.
            startActivityForResult(intent, 106);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and every result in read-only mode are ignored, so nothing reloads
        // there.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (readOnly) {
            return;
        }
        // Request 3 comes back from plan editing. A deleted plan closes this page. Otherwise the
        // returned plan replaces the current one.
        if (requestCode == PLAN_SETTING) {
            // A delete flag in the result closes this page before anything reloads.
            if (data != null && data.getBooleanExtra(PlanEdittingActivity.DELETE_PLAN, false)) {
                finish();
                return;
            }
            // A returned plan replaces the current one. Without one, the plan is read again from
            // the store by id, or kept when that read gives null.
            if (data != null && data.hasExtra("plan_entity")) {
                Plan editPlan = data.getParcelableExtra("plan_entity");
                if (editPlan != null) {
                    this.plan = editPlan;
                }
            } else if (plan != null && plan.id != null) {
                // A null read replaces the current plan with null, and reloadPlan then does
                // nothing.
                this.plan = new PlanService().getPlan(plan.id);
            }
            reloadPlan();
        } else if (requestCode == REQUEST_CODE_PICK_PICS) {
            if (data != null) {
                // Only the first picked path is used. isNew is passed on to the copy step.
                List<String> list = data.getStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS);
                boolean isNew = data.getBooleanExtra(PhotoPickActivity.RESULT_EXTRA_RESULT_NEW_PHOTO, false);
                if (list != null && !list.isEmpty()) {
                    setUserCover(list.get(0), isNew);
                }
            }
        } else if (requestCode == ADD_POI_RESULT) {
            // A day sent back in the result replaces the target day. Without it, any earlier
            // target is kept.
            if (data != null && data.hasExtra(LocationListAddActivity.ADD_LOCATION_TO_DAY)) {
                addLocationToDay = data.getIntExtra(LocationListAddActivity.ADD_LOCATION_TO_DAY, -1);
            }
            reloadPlan();
            scrollToAddedDay();
            Toast.show(getString(R.string.common_success_add_location));
        } else {
            // Edited places (2), edited items (4), an adopted arrangement (6) and the journal (106)
            // only need a reload.
            if (plan != null && plan.id != null) {
                // A failed store read keeps the current plan object rather than clearing it.
                Plan stored = new PlanService().getPlan(plan.id);
                if (stored != null) {
                    plan = stored;
                }
            }
            reloadPlan();
        }
    }

    /**
     * Copies the picked photo as the plan's cover under a new user-image name, then stores the
     * plan, uploads the image and shows it.
     */
    private void setUserCover(String imgPath, final boolean isNew) {
        if (imgPath != null && plan != null) {
            // The new name is the prefix plus a random file name derived from the path, so every
            // pick gets its own name.
            final String coverName = "usercover_" + FileUtil.generateRandomFileName(imgPath);
            // The copy finishes asynchronously. The upload is started from the callback, and the
            // plan update and display are posted to the main looper.
            ImageUtil.ForUser.copyAsUserImageAsynchronously(imgPath, coverName, isNew, new FileUtil.FileCopyCallback() {
                @Override
                public void copied(String source, String destination) {
                    ImageUploader.getInstance().uploadSavedUserImage(0, null, coverName);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The plan is updated and shown only after the copy succeeded, so it
                            // never points to a file that was not written.
                            plan.cover_name = coverName;
                            new PlanService().update(plan, null, false);
                            ImageUtil.displayImage(coverName, coverImage);
                        }
                    });
                }

                @Override
                public void fail(String source, String destination) {
                    // On failure only a log entry is written, and the old cover stays.
                    Logger.e(TAG, "cover copy failed: " + source);
                }
            });
        }
    }

    /** 分享计划 */
    final void onPlanShared(Plan plan) {
        // Sharing needs a server id. Otherwise the user is asked to sync first.
        if (plan != null && plan.server_id > 0) {
            // A plan without a server id cannot be shared, so the sync prompt is shown instead.
            showShareDialog(plan);
        } else {
            showSyncDialog();
        }
    }

    private void showShareDialog(Plan plan) {
        // The cover URL is used only when the cover name is usable. Otherwise the default logo URL
        // is shared.
        if (ImageUtil.ForUser.availableCoverName(plan.cover_name)) {
            // The stored cover name is appended to the image host to form a public image URL.
            shareImageUrl = HttpClient.HOST_IMG_URL + plan.cover_name;
        } else {
            shareImageUrl = getString(R.string.share_logo_url);
        }
        // A new dialog is built on each share and kept in shareDialog for ShareCallback. The link
        // ends with /plans/ and the server id.
        shareDialog = new RepostDialog(this);
        shareTitle = plan.title;
        shareUrl = "http://planner.example";
        shareUrl += "/plans/" + plan.server_id;
        shareDialog.setCallback(shareListener);
        shareDialog.setTitle(shareTitle);
        shareDialog.setUrl(shareUrl);
        shareDialog.setImageUrl(shareImageUrl);
        // The default title fills both the share text and the site name, while the plan title
        // fills the share title.
        shareDialog.setText(shareDefaultTitle);
        shareDialog.setTitleUrl(shareUrl);
        shareDialog.setSite(shareDefaultTitle);
        shareDialog.setSiteUrl("http://planner.example");
        shareDialog.show();
    }

    /** 展示同步Dialog */
    private void showSyncDialog() {
        // Built once on first use and reused afterwards.
        if (syncDialog == null) {
            // Confirming runs syncPlan, which asks for a login first if needed.
            syncDialog = new CommonDialog(this);
            syncDialog.setHasTitleBar(false);
            syncDialog.setConfirmButtonText(getString(R.string.common_sync));
            syncDialog.setTip(getString(R.string.error_share_journal_after_sync));
            syncDialog.setConfirmButtonClickListener(new SyncDialogCallback(this));
        }
        syncDialog.show();
    }

    /** 执行sync */
    final void syncPlan() {
        // SyncService.isSyncinng is the shared flag; a logged-in user is required. After the sync
        // the plan is read again to pick up its server id.
        if (BrinenexApplication.getUser_2() == null) {
            // After a successful login, syncPlan runs again. Start and cancel do nothing.
            showLoginDialog(new LoginDialog.LoginCallBack() {
                @Override
                public void start(Object userData) {
                }

                @Override
                public void success(Object userData) {
                    syncPlan();
                }

                @Override
                public void cancel(Object userData) {
                }
            });
            return;
        }
        // If a sync is already running, this call does nothing and the loading bar is not shown.
        if (!SyncService.isSyncinng) {
            // PlanSyncCallback clears the flag and hides the loading bar when the sync ends.
            SyncService.isSyncinng = true;
            showLoading();
            SyncConnectionManager.syncLog(BrinenexApplication.getContext(), new PlanSyncCallback(this));
        }
    }

    /**
     * With content, binding is delegated to the presenter. When empty, the bottom bar is hidden,
     * the empty view shows only for editable plans, and the list is cleared.
     */
    final void refreshView() {
        // The header is shown on each refresh, since initHeaderView leaves it invisible.
        headerView.setVisibility(View.VISIBLE);
        // A null plan, or any nonzero is_notes_public, counts as public notes.
        listAdapter.setNotesPublic(plan == null || plan.is_notes_public != 0);
        if (hasLocalPlan) {
            emptyView.setVisibility(View.GONE);
            // The bottom bar is shown only for editable plans with content, and hidden in the
            // other case.
            if (!readOnly) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            presenter.LoadData(plan, readOnly);
        } else {
            // Days without places still show their headers.
            presenter.LoadData(plan, readOnly);
            bottomBar.setVisibility(View.GONE);
            // Read-only pages never show the empty view, so a partner sees only the empty list.
            emptyView.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            notifyViewDataChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // This balances the increment in onCreate. isFromPlan stays true while another plan page
        // is alive.
        sOpenPages--;
        isFromPlan = sOpenPages > 0;
        // Unregistered here because onCreate registered it with the same manager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(partnerReceiver);
        // Given this activity, the same context that was passed when the requests were started.
        ConnectionManager.cancel(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read back in onCreate.
        outState.putParcelable("plan_entity", plan);
        outState.putParcelable("location_entity", locationEntity);
        outState.putInt("add_location_to_day", addLocationToDay);
        outState.putString(EXTRA_PLAN_INVITATION_ID, invitationId);
        outState.putString(EXTRA_PLAN_INVITATION_FROM_USER_NAME, invitationFromUserName);
        // Saved as a Parcelable list, which readItemList accepts as well.
        outState.putParcelableArrayList("plan_item_list_entity", planItemList);
    }

    /** 打开同行 */
    final void openPartnerChat() {
        if (plan != null) {
            // A plan without a server id cannot have partners, so the user is sent to log in or
            // sync first.
            if (plan.server_id <= 0) {
                // Confirming this prompt runs syncPlan.
                showSyncPrompt();
            } else {
                Intent intent = new Intent(this, PartnerChatSettingActivity.class);
                // The partner screen is given only the server id.
                intent.putExtra(PartnerChatSettingActivity.EXTRA_PLAN_SERVER_ID, plan.server_id);
                startActivity(intent);
            }
        }
    }

    /** 登录同步 */
    private void showSyncPrompt() {
        // Confirming starts syncPlan, which asks for a login first if needed.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setHasTitleBar(false).setTip("同步之后即可添加同行").setConfirmButtonText("现在同步")
                .setConfirmButtonClickListener(new SyncDialogCallback(this));
        dialog.show();
    }

    /** 退出计划群 */
    final void confirmQuitGroup() {
        CommonDialog dialog = new CommonDialog(this);
        // Confirming calls quitGroup through QuitGroupCallback.
        dialog.setHasTitleBar(false).setTip("退出本次同行？").setConfirmButtonText("退出")
                .setConfirmButtonClickListener(new QuitGroupCallback(this));
        dialog.show();
    }

    /**
     * Leaves the plan's partnership. The local partner record and, when no partner is left, the
     * plan itself are removed; the page then closes.
     */
    final void quitGroup() {
        final User user = BrinenexApplication.getUser_2();
        // Leaving needs both a plan and a logged-in user. Otherwise nothing is sent.
        if (plan == null || user == null) {
            return;
        }
        // The server id is captured before the request, so the local removal always matches the
        // plan that was left.
        final int serverId = plan.server_id;
        PlanConnectionManager.leavePlanPartner(this, serverId, user.auth_token, new HttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Boolean success) {
                // A null or false answer counts as failure. Local data is then kept, and the page
                // stays open.
                if (success != null && success) {
                    removeLocalPartnerPlan(serverId, user.main_account);
                    finish();
                } else {
                    Toast.show("出错了，请重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                Toast.show("出错了，请重试");
            }
        });
    }

    /**
     * Used by quitGroup, the partner-status dialog and the leave broadcast. The plan row is
     * deleted only when no partner record is left for that server id.
     */
    static void removeLocalPartnerPlan(int serverId, int userId) {
        PartnerService partnerService = new PartnerService();
        partnerService.removeByPlanAndUserId(serverId, userId);
        if (partnerService.countOfPlanServerId(serverId) <= 0) {
            new PlanService().deletePlanByServerIdWithoutChangeLog(serverId);
        }
    }

    /** 打开地图，currentDay小于0表示不预选某天 */
    final void showMap(int currentDay) {
        // Every day's places are passed, not just the selected day.
        Intent intent = new Intent(this, LocationListMapActivity.class);
        intent.putExtra(LocationListMapActivity.EXTRA_LOCATION_LIST, buildDayLocationLists());
        // -1 from computeTodayIndex or a negative day leaves the extra out.
        if (currentDay >= 0) {
            intent.putExtra(LocationListMapActivity.EXTRA_CUR_DAY, currentDay);
        }
        startActivity(intent);
    }

    /**
     * 计算当天索引
     */
    final int computeTodayIndex() {
        // Returns the 0-based index of today within the trip. It returns -1 when there is no
        // departure date, the date does not parse, or today is outside [0, duration). For
        // example, two days after departure with duration 5 gives 2.
        return computeDayIndex(plan, new Date());
    }

    static int computeDayIndex(Plan plan, Date today) {
        // -1 is also what a null plan or an empty departure date gives.
        int dayIndex = -1;
        if (plan != null && !StrUtils.isEmpty(plan.departure_date)) {
            Date startDate = Utils.getDate(plan.departure_date, "yyyy-MM-dd");
            if (startDate == null) {
                startDate = Utils.getDate(plan.departure_date, "yyyy/MM/dd");
            }
            if (startDate != null) {
                // Both dates are taken at local midnight, so the difference counts local days.
                Date day = Utils.getDate(Utils.getDateStr(today, "yyyy/MM/dd"), "yyyy/MM/dd");
                int daysBetween = Utils.getDateDiff(day, startDate);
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
        // Builds one list per day, 0..duration-1, and files each location under its whichday.
        // Null locations and those whose whichday is outside the day range are dropped. The
        // invitation data is used only while the invited plan is shown.
        ArrayList<ArrayList<Location>> dayLocations = new ArrayList<>();
        // Example for adopt mode: places on days 0 and 2 give a duration of 3, and day 1 gets an
        // empty list.
        int duration = 0;
        List<Location> locationList = new ArrayList<>();
        // Invitation data is preferred over a stored plan while the invitation id is still set.
        if (!StrUtils.isEmpty(invitationId) && planDetailVO != null) {
            duration = planDetailVO.mPlan.duration;
            addLocations(planDetailVO.mPlanDetailItems, locationList);
        } else if (plan != null && plan.id != null) {
            duration = plan.duration;
            // Rows are ordered by day and then by sequence, so each day's list keeps its stored
            // order.
            List<Location> stored = new DBHelper<Location>().queryForAllOrderby(Location.class, "plan_id", plan.id.intValue(), "whichday", "seqofday");
            if (stored != null) {
                locationList.addAll(stored);
            }
        } else {
            addLocations(listItems, locationList);
            for (Location location : locationList) {
                // The largest whichday plus one becomes the number of day lists.
                duration = Math.max(duration, location.whichday + 1);
            }
        }
        //添加每天的地点列表
        for (int i = 0; i < duration; i++) {
            dayLocations.add(new ArrayList<Location>());
        }
        //遍历每条地点信息，添加到对应的进行行程列表中
        for (Location location : locationList) {
            // outOfBounds drops negative days and days past the duration.
            if (location != null && !Utils.outOfBounds(location.whichday, dayLocations)) {
                dayLocations.get(location.whichday).add(location);
            }
        }
        return dayLocations;
    }

    /**
     * Only items that are Location objects are copied. Day headers and other item types are
     * skipped.
     */
    private static void addLocations(List<IPlanDetailItem> items, List<Location> out) {
        if (items != null) {
            for (IPlanDetailItem item : items) {
                if (item instanceof Location) {
                    out.add((Location) item);
                }
            }
        }
    }

    /**
     * Adopts the arranged plan: its places are stored in the cached plan, day by day, and the
     * plan gets the arranged number of days. The arrange screen then closes too.
     */
    final void adoptArrangedPlan() {
        // The cached plan is preferred, and the store is read by mPlanID only when the cache holds
        // none.
        Plan target = BrinenexApplication.mPlanCache.getPlan();
        if (target == null && mPlanID > 0) {
            target = new PlanService().getPlan(mPlanID);
        }
        if (target == null) {
            return;
        }
        PlanService planService = new PlanService();
        int days = 0;
        // Each day header in the arranged list counts as one day.
        for (IPlanDetailItem item : planItemList) {
            if (item instanceof LocationListItemHeaderVO) {
                days++;
            }
        }
        // Example: 4 headers with a target duration of 3 raise the duration to 4. The duration is
        // never lowered.
        if (days > target.duration) {
            target.duration = days;
            planService.update(target, null, false);
        }
        for (IPlanDetailItem item : planItemList) {
            if (item instanceof Location) {
                Location location = (Location) item;
                // Clearing the id makes each place a new row of the target plan instead of an
                // update of an existing one.
                location.id = null;
                location.plan_id = target.id;
                // The arranged places were read-only, and after adoption they must be editable.
                location.setReadOnly(false);
                planService.addLocation(target, location);
            }
        }
        // The cache is filled again from the stored target, so other pages see the added places.
        BrinenexApplication.mPlanCache.init(target.id);
        Toast.show(getString(R.string.common_success_add_location));
        // RESULT_OK tells the caller that the arrangement was adopted.
        setResult(RESULT_OK);
        finish();
    }

    /** 导出图片 */
    final void exportPhoto() {
        SlideUpMenuDialog dialog = new SlideUpMenuDialog(this);
        // setData appends its cancel row, so the list must be mutable.
        dialog.setData(new ArrayList<>(Arrays.asList("导出简洁版", "导出详细版")));
        dialog.setOnItemClickListener(new SlideUpMenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Position 0 exports the short version. Any other position exports the detailed
                // one.
                photoView.setHeadViewUrl(plan != null ? plan.cover_name : null);
                photoView.setTitle(headerName.getText().toString());
                photoView.setSubTitle(headerDesc.getText().toString());
                photoView.notifyData(listItems, position == 0 ? PlanPhotoView.PHOTO_PLAN_SIMPLE : PlanPhotoView.PHOTO_PLAN_COMPLETE);
                // The export is posted, so the photo view lays out its new data before it is
                // drawn.
                photoView.post(new Runnable() {
                    @Override
                    public void run() {
                        photoView.exportPhoto();
                    }
                });
            }
        });
        dialog.show();
    }

    // 权限检查切面的连接点
    private static JoinPoint.StaticPart requestChangeCoverPoint;

    static {
        // Builds the static join point once, when the class loads.
        initJoinPoints();
    }

    // 经权限检查切面后再打开图片选择页
    @CheckPermission(permissions = {Manifest.permission.READ_EXTERNAL_STORAGE})
    final void requestChangeCover() {
        // The permission aspect gets a closure that holds this activity and a join point for
        // requestChangeCover. openCoverPicker takes the same two values.
        PermissionAspect.aspectOf().checkPermission(new ChangeCoverClosure(new Object[]{
                this,
                Factory.makeJP(requestChangeCoverPoint, this, this)
        }).linkClosureAndJoinPoint(69648));
    }

    /**
     * Opens the picker for a single photo; the result arrives as REQUEST_CODE_PICK_PICS.
     */
    static final void openCoverPicker(PlanDetailActivity activity, JoinPoint joinPoint) {
        Intent intent = new Intent(activity, PhotoPickActivity.class);
        // The picker is limited to one photo, since only one cover is set.
        intent.putExtra(PhotoPickActivity.EXTRA_MAX_PHOTO_NUMBER, 1);
        activity.startActivityForResult(intent, REQUEST_CODE_PICK_PICS);
    }

    private static void initJoinPoints() {
        // The signature strings describe requestChangeCover and must stay in step with its
        // declaration above.
        Factory factory = new Factory("PlanDetailActivity.java", PlanDetailActivity.class);
        requestChangeCoverPoint = factory.makeSJP("method-execution", factory.makeMethodSig("10", "requestChangeCover", "com.jalrarex.brinenex.moudles.plan.PlanDetailActivity", "", "", "", "void"), 0);
    }

    @Override
    public void showLoading() {
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Sections are rebuilt before the indexer reads them.
     */
    @Override
    public void notifyViewDataChanged() {
        // The adapter's sections are rebuilt before the list is redrawn.
        // recyclerView.updateSections then reads them.
        listAdapter.setSections();
        listAdapter.notifyDataSetChanged();
        recyclerView.updateSections();
    }

    // ============ 监听器 ============

    /** 页面各按钮点击 */
    static class PlanClickListener implements View.OnClickListener {
        private final PlanDetailActivity activity;

        PlanClickListener(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PlanDetailActivity a = activity;
            int id = v.getId();
            // The ids are all distinct, so exactly one branch runs for each click.
            if (id == R.id.plan_detail_title_partner) {
                a.openPartnerChat();
            } else if (id == R.id.plan_detail_title_map) {
                // The map opens on today's day while the trip is under way. Otherwise no day is
                // preselected.
                a.showMap(a.computeTodayIndex());
            } else if (id == R.id.plan_detail_header_image) {
                // A read-only page or a missing plan ignores cover clicks.
                if (!a.readOnly && a.plan != null) {
                    a.requestChangeCover();
                }
            } else if (id == R.id.plan_detail_header_more) {
                a.showSettingLayout();
            } else if (id == R.id.plan_detail_header_setting) {
                // Each header action first returns the header to the display row.
                a.showShowLayout();
                if (a.plan != null) {
                    Intent intent = new Intent(a, PlanEdittingActivity.class);
                    intent.putExtra(PlanEdittingActivity.PLAN_ENTITY, a.plan);
                    // The result comes back as PLAN_SETTING, where a deleted plan closes this
                    // page.
                    a.startActivityForResult(intent, PLAN_SETTING);
                }
            } else if (id == R.id.plan_detail_header_share) {
                a.showShowLayout();
                a.onPlanShared(a.plan);
            } else if (id == R.id.plan_detail_header_export) {
                a.showShowLayout();
                a.exportPhoto();
            } else if (id == R.id.plan_detail_header_delete) {
                a.showShowLayout();
                CommonDialog dialog = new CommonDialog(a);
                dialog.setHasTitleBar(false).setTip("确定删除此行程？").setConfirmButtonText(a.getString(R.string.common_delete))
                        .setConfirmButtonClickListener(new DeletePlanCallback(a));
                dialog.show();
            } else if (id == R.id.plan_detail_header_copy) {
                a.showShowLayout();
                // The copy is made only from a stored plan with an id.
                if (a.plan != null && a.plan.id != null) {
                    new PlanService().copyPlan(a.plan.id);
                    Toast.show("已复制到我的行程");
                }
            } else if (id == R.id.plan_detail_header_group_add) {
                a.showShowLayout();
                a.joinInvitedPlan();
            } else if (id == R.id.plan_detail_header_group_exit) {
                a.showShowLayout();
                a.confirmQuitGroup();
            } else if (id == R.id.plan_detail_header_weather_layout) {
                // The invitation's destinations are passed when present. Otherwise null makes
                // loadWeather read the stored ones.
                a.loadWeather(a.planDetailVO != null ? a.planDetailVO.mDestinations : null);
            } else if (id == R.id.plan_detail_activity_edit) {
                // -1 opens the place editor without a preselected day.
                a.openEdit(-1);
            } else if (id == R.id.plan_detail_activity_record) {
                a.openJournal();
            } else if (id == R.id.plan_detail_arrange_adopt) {
                a.adoptArrangedPlan();
            } else if (id == R.id.error_tip) {
                // Retry: fetchingPlan blocks it while a request is still outstanding.
                a.fetchInvitedPlan();
            } else if (id == R.id.shade_view) {
                // The shade and floating buttons exist only on editable pages, so actionsMenu is
                // set whenever these ids arrive.
                a.actionsMenu.collapse();
            } else if (id == R.id.action_location_add) {
                a.actionsMenu.collapse();
                a.openAddLocation();
            } else if (id == R.id.action_location_memo) {
                a.actionsMenu.collapse();
                Intent intent = new Intent(a, LocationDetailMemoActivity.class);
                // The plan is identified by mPlanID here, which reloadPlan keeps equal to the
                // plan's id.
                intent.putExtra("plan_id", a.mPlanID);
                a.startActivityForResult(intent, LOCATION_EDIT);
            } else if (id == R.id.action_location_transport) {
                a.actionsMenu.collapse();
                Intent intent = new Intent(a, LocationTransportEditActivity.class);
                intent.putExtra("plan_id", a.mPlanID);
                a.startActivityForResult(intent, LOCATION_EDIT);
            }
        }
    }

    /** 编辑地点；day小于0时打开第一天 */
    final void openEdit(int day) {
        // A null plan does nothing.
        if (plan != null) {
            Intent intent = new Intent(this, LocationListEditActivity.class);
            intent.putExtra("plan_id", plan.id);
            // A negative day leaves the extra out, so the editor opens on its first day.
            if (day >= 0) {
                intent.putExtra("add_location_to_day", day);
            }
            startActivityForResult(intent, LOCATION_EDIT_PLAN);
        }
    }

    /** 添加地点 */
    final void openAddLocation() {
        if (plan != null) {
            // The result returns as ADD_POI_RESULT, which reloads the plan and scrolls to the
            // returned day.
            Intent intent = new Intent(this, LocationListAddActivity.class);
            intent.putExtra("plan_id", plan.id);
            startActivityForResult(intent, ADD_POI_RESULT);
        }
    }

    /** 悬浮菜单展开时显示阴影 */
    static class PlanMenuUpdateListener implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
        private final PlanDetailActivity activity;

        PlanMenuUpdateListener(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMenuExpanded() {
            // The listener is only registered when the floating menu exists, so shadeView is set
            // here.
            activity.shadeView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onMenuCollapsed() {
            activity.shadeView.setVisibility(View.GONE);
        }
    }

    /** 空计划：看看推荐、帮我安排、自己添加 */
    static class PlanEmptyCallback implements PlanDetailEmptyView.PlanDetailEmptyCallback {
        private final PlanDetailActivity activity;

        PlanEmptyCallback(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void recommend() {
            if (activity.plan != null) {
                // The recommendation screen returns as ADD_POI_RESULT, so its result is handled
                // like a manual add.
                Intent intent = new Intent(activity, PlanRecommendActivity.class);
                intent.putExtra("plan_id", activity.plan.id);
                activity.startActivityForResult(intent, ADD_POI_RESULT);
            }
        }

        @Override
        public void arrange() {
            if (activity.plan != null) {
                Intent intent = new Intent(activity, PlanArrangeActivity.class);
                intent.putExtra("plan_id", activity.plan.id);
                // The arrange result reloads the plan through the default branch of
                // onActivityResult.
                activity.startActivityForResult(intent, PLAN_ARRANGE);
            }
        }

        @Override
        public void custom() {
            activity.openAddLocation();
        }
    }

    /** 列表项删除、拖动、编辑某天 */
    static class AdapterCallback implements PlanDetailAdapter.ItemHandleCallBack {
        private final PlanDetailActivity activity;

        AdapterCallback(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void delItem(int position) {
            // Positions outside listItems are ignored. After a deletion the whole plan is reloaded
            // from the store.
            if (position >= 0 && position < activity.listItems.size()) {
                activity.presenter.delItem(activity.listItems.get(position));
                activity.reloadPlan();
            }
        }

        @Override
        public void moveItem(int fromPosition, int toPosition) {
            // The presenter decides whether the move is allowed. Only then is the adapter told, so
            // the row moves on screen.
            if (activity.presenter.moveItem(fromPosition, toPosition)) {
                activity.listAdapter.notifyItemMoved(fromPosition, toPosition);
            }
        }

        @Override
        public void moveOver() {
            // When the drag ends, the presenter stores the new order, and the view is rebuilt from
            // it.
            activity.presenter.moveOver();
            activity.refreshView();
        }

        @Override
        public void clickDayEdit(int day) {
            activity.openEdit(day);
        }
    }

    /** 点击某天标题：打开当天地图 */
    static class DayClickListener implements SlideUpMenuDialog.OnItemClickListener {
        private final PlanDetailActivity activity;

        DayClickListener(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(int day) {
            // The clicked day index goes straight to the map as the preselected day.
            activity.showMap(day);
        }
    }

    /**
     * Drag to reorder the itinerary: day headers never move, and nothing is dropped above the
     * first day header.
     */
    static class PlanItemTouchCallback extends PlanArrangeTouchCallback {
        private final PlanDetailAdapter adapter;

        PlanItemTouchCallback(PlanDetailAdapter adapter) {
            super(adapter);
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int position = toAdapterPosition(recyclerView, viewHolder);
            // A negative position or a day header gets no movement flags, so neither can be
            // dragged.
            if (position < 0 || adapter.getItemViewType(position) == PlanDetailItemType.DAYITEM.value()) {
                return makeMovementFlags(0, 0);
            }
            return super.getMovementFlags(recyclerView, viewHolder);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // Position 0 is refused as a drop target.
            return toAdapterPosition(recyclerView, target) > 0;
        }
    }

    /** 滚动到新增地点的那一天 */
    static class ScrollToAddedDayTask implements Runnable {
        private final PlanDetailActivity activity;

        ScrollToAddedDayTask(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            List<IPlanDetailItem> items = activity.listItems;
            // Only the first day header whose day matches is selected. If none matches, the list
            // does not scroll.
            for (int i = 0; i < items.size(); i++) {
                IPlanDetailItem item = items.get(i);
                if (item instanceof LocationListItemHeaderVO && item.getWhichDay() == activity.addLocationToDay) {
                    activity.recyclerView.setSelection(i);
                    break;
                }
            }
            // The target is cleared either way, so later refreshes do not scroll again.
            activity.addLocationToDay = -1;
        }
    }

    /** 邀请的计划 */
    static class InvitedPlanCallback implements HttpResponseHandler<ServerPlanVO> {
        private final PlanDetailActivity activity;

        InvitedPlanCallback(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, ServerPlanVO response) {
            activity.fetchingPlan = false;
            activity.progressBarLayout.setVisibility(View.GONE);
            // A null answer, or one without a plan, is treated like a failed request.
            if (response == null || response.mPlan == null) {
                activity.errorTip.setVisibility(View.VISIBLE);
                return;
            }
            // planDetailVO must be set before refreshHeader and showInviteDialog, since both read
            // it.
            activity.planDetailVO = response;
            activity.refreshHeader();
            activity.showInviteDialog();
        }

        @Override
        public void onFailure(int statusCode, Throwable error) {
            activity.fetchingPlan = false;
            activity.progressBarLayout.setVisibility(View.GONE);
            activity.errorTip.setVisibility(View.VISIBLE);
        }
    }

    /** 天气 */
    static class WeatherCallback implements HttpResponseHandler<List<WeatherVO>> {
        private final PlanDetailActivity activity;

        WeatherCallback(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, List<WeatherVO> response) {
            // Only the first weather entry is shown. An empty answer shows the no-data tip.
            if (response != null && response.size() > 0) {
                activity.weather = response.get(0);
                activity.refreshWeather();
            } else {
                activity.weatherText.setText(activity.getString(R.string.plan_detail_weather_tip_no_data));
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable error) {
            // A failed request shows the no-data tip.
            activity.weatherText.setText(activity.getString(R.string.plan_detail_weather_tip_no_data));
        }
    }

    /** 加入同行 */
    static class InviteJoinCallback implements CommonDialog.OnClickListener {
        private final PlanDetailActivity activity;

        InviteJoinCallback(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(Object userdata) {
            // Joining first asks for a login if no user is logged in.
            activity.joinInvitedPlan();
        }
    }

    /** 同行已失效：确认后关闭页面，并删除本地计划 */
    static class PartnerRemovedCallback implements CommonDialog.OnClickListener {
        private final PlanDetailActivity activity;
        private final boolean finishActivity;

        PartnerRemovedCallback(PlanDetailActivity activity, boolean finishActivity) {
            this.activity = activity;
            this.finishActivity = finishActivity;
        }

        @Override
        public void onClick(Object userdata) {
            // The local partner record and plan are removed whenever a plan and a user exist,
            // whatever finishActivity is.
            User user = BrinenexApplication.getUser_2();
            if (activity.plan != null && user != null) {
                removeLocalPartnerPlan(activity.plan.server_id, user.main_account);
            }
            if (finishActivity) {
                activity.finish();
            }
        }
    }

    static class QuitGroupCallback implements CommonDialog.OnClickListener {
        private final PlanDetailActivity activity;

        QuitGroupCallback(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(Object userdata) {
            // The request goes out only after this confirmation.
            activity.quitGroup();
        }
    }

    static class DeletePlanCallback implements CommonDialog.OnClickListener {
        private final PlanDetailActivity activity;

        DeletePlanCallback(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(Object userdata) {
            // The plan is deleted and the plan cache reset. RESULT_OK is set even when no plan was
            // shown.
            if (activity.plan != null) {
                new PlanService().delete(activity.plan);
                BrinenexApplication.mPlanCache.resetCache();
            }
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    static class SyncDialogCallback implements CommonDialog.OnClickListener {
        private final PlanDetailActivity activity;

        SyncDialogCallback(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(Object userdata) {
            // Shared by the share-sync dialog and the partner-sync prompt.
            activity.syncPlan();
        }
    }

    /** 同步结果：成功后重新读取计划（带上server id） */
    static class PlanSyncCallback implements SyncCallback {
        private final PlanDetailActivity activity;

        PlanSyncCallback(PlanDetailActivity activity) {
            this.activity = activity;
        }

        private void done(final boolean success) {
            // The shared flag is cleared at once on the callback thread, and the view work is
            // posted to the main looper.
            SyncService.isSyncinng = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading();
                    // After success the plan is read again by uuid, so it picks up the server id
                    // the sync assigned.
                    if (success && activity.plan != null && activity.plan.uuid != null) {
                        Plan stored = new PlanService().getPlan(activity.plan.uuid);
                        if (stored != null) {
                            activity.plan = stored;
                        }
                    }
                    // Both failure and cancellation show the sync-failure toast.
                    if (!success) {
                        Toast.show(activity.getString(R.string.error_sync_failure));
                    }
                }
            });
        }

        @Override
        public void syncStart() {
        }

        @Override
        public void syncSaveDataSuccessed(boolean isRefresh) {
            done(true);
        }

        @Override
        public void syncGetDataSuccessed() {
        }

        @Override
        public void syncFail() {
            done(false);
        }

        @Override
        public void syncCancel() {
            done(false);
        }
    }

    /** 分享结果 */
    static class ShareCallback implements PlatformActionListener {
        private final PlanDetailActivity activity;

        ShareCallback(PlanDetailActivity activity) {
            this.activity = activity;
        }

        private void show(final String text) {
            // The share callbacks may arrive off the main thread, so the toast and dismissal are
            // posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.show(text);
                    // The dialog may be null if no share dialog was ever built.
                    if (activity.shareDialog != null) {
                        activity.shareDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onComplete(Platform platform, int action, java.util.HashMap<String, Object> res) {
            show("分享成功");
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            show("分享失败");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            show("分享取消");
        }
    }

    /** 退出同行后（本页或同行设置页）关闭本页 */
    static class PartnerBroadcastReceiver extends BroadcastReceiver {
        private final PlanDetailActivity activity;

        PartnerBroadcastReceiver(PlanDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing server id reads as 0, and 0 never matches.
            int serverId = intent.getIntExtra(Contants.INTENT_EXTRA_PLAN_SERVER_ID, 0);
            if (activity.plan != null && serverId > 0 && serverId == activity.plan.server_id) {
                User user = BrinenexApplication.getUser_2();
                // Local cleanup needs a user. The page closes whether or not a user is logged in.
                if (user != null) {
                    removeLocalPartnerPlan(serverId, user.main_account);
                }
                activity.finish();
            }
        }
    }
}
