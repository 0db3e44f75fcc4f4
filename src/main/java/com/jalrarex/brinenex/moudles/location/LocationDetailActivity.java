/*
 * Shows one place's details (intro, tips, address, transport, hours, fee, links, photos, nearby
 * places, rating and comments) and lets the user collect it, share it to chat, add it to a plan or
 * a plan day, set its coordinates and write a comment on it. onCreate takes the Location from the
 * intent or saved state, or fetches it by id through getLocationFromServer, and showData then
 * fills the views through initData and loads the rating through showTotalImpression, which hides
 * the progress bar that initView shows. mLocation is the shared state that every handler reads and
 * that several of them replace or edit. mMode, mIsHotelCheck and getAddLocationLMode decide which
 * buttons and menu items appear. Child screens report back through onActivityResult, and finish
 * turns mIsLocationUpdated or the check state into the result for the caller.
 */
package com.jalrarex.brinenex.moudles.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.app.MapLocationManager;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.view.ExpandableTextView;
import com.jalrarex.brinenex.common.view.ScheduleView;
import com.jalrarex.brinenex.common.view.SelectMapAppDialog;
import com.jalrarex.brinenex.common.view.poicomment.PoiCommentPublishView;
import com.jalrarex.brinenex.common.view.viewpager.PhotoViewPager;
import com.jalrarex.brinenex.common.view.viewpager.PictureViewPager;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.LocationConnectionManager;
import com.jalrarex.brinenex.connection.PoiCommentConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.HotelSubscribe.HotelSubscribe;
import com.jalrarex.brinenex.model.HotelSubscribe.Product;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.LocationProduct;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.LocationNearVO;
import com.jalrarex.brinenex.model.VO.PoiCommentsVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.CollectBaseActivity;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.impression.ImpressionAllActivity;
import com.jalrarex.brinenex.moudles.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.moudles.location.view.LocationNearViewGroup;
import com.jalrarex.brinenex.moudles.location.view.LocationPoiCommentViewGroup;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.moudles.user.UserFriendChatActvity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.BaseTaskListener;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.base.TaskListener;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 目的地详情
 */
public class LocationDetailActivity extends CollectBaseActivity {

    /**
     * Key for the Location parcelable. onCreate reads it from the launching intent and from saved
     * state, onSaveInstanceState writes it, the map and comment-list screens receive it, and it is
     * read back from the map screen's result.
     */
    public static final String LOCATION_ENTITY = "location_entity";
    /**
     * Title shown as soon as the screen opens; initData later replaces it with the location's own
     * names.
     */
    public static final String LOCATION_NAME = "location_name";
    /**
     * Read once in onCreate and passed unchanged to the comment editor as the travel date; it is
     * null when the extra is absent.
     */
    public static final String LOCATION_POI_DATA = "location_poi_data";
    /**
     * When true, initView hides the add-location view and shows the add-hotel section, and
     * onPrepareOptionsMenu hides all three menu items.
     */
    public static final String LOCATION_HOTEL_CHECK = "location_hotel_check";
    /**
     * Result extras applied under REQUEST_CODE_UPDATE_LOCATION_DETAIL_CODE; each is copied onto
     * mLocation only if the returned intent carries it.
     */
    public static final String LOCATION_ENTITY_DETAIL = "location_entity_detail";
    public static final String LOCATION_ENTITY_ALARM = "location_entity_alarm";

    /**
     * 产品请求的任务id
     */
    private final int GET_HOTEL_SUBSCRIBE = 100;
    /**
     * Task ids that locationTask switches on: GET_HOTEL_SUBSCRIBE results are expected as
     * HotelSubscribe, and GET_LOCATION_PRODUCT results as LocationProduct.
     */
    private final int GET_LOCATION_PRODUCT = 110;

    /**
     * 更新目的地备注和提醒时间的请求
     */
    public static final int REQUEST_CODE_UPDATE_LOCATION_DETAIL_CODE = 110;
    /**
     * Server id used when no Location entity is passed. An all-digit value such as "12345" selects
     * the numeric POI lookup in getLocationFromServer, and any other value is sent as a string id.
     */
    public static final String LOCATION_ID = "location_id";
    public static final int REQUEST_CODE_ADD_COMMENT_TO_JOURNAL = 111; // 请求添加点评到游记
    /**
     * Each request code is matched in onActivityResult; the coordinate and map codes return early
     * there, so they never reach super.onActivityResult.
     */
    public static final int REQUEST_CODE_SET_COORDINATE = 112; // 设置经纬度
    public static final int REQUEST_CODE_SHOW_MAP = 113;
    public static final String LOCATION_POSITION = "location_position"; //location 游记位置
    public static final String LOCATION_MODE_TYPE = "location_mode_type"; // location 以何种方式呈现
    /**
     * Values carried by LOCATION_MODE_TYPE; setBottomLayoutsVisibility maps each one to the bottom
     * buttons, and any other value, including the default -1, hides both bottom layouts.
     */
    public static final int MODE_CHECK = 101; // 待选
    public static final int MODE_EDIT_TIME_MEMO = 102; // 编辑 备注和开放时间
    public static final int MODE_ADD_TO_PLAN = 103; // 加入我的计划
    /**
     * Boolean result that finish sets in add-location mode, unless a location update takes
     * priority.
     */
    public static final String ACTIVITY_RESULT_IS_LOCATION_CHECKED = "location_result_is_checked";
    public static final String LOCATION_CHECK_MODE_EXTRA = "location_check_mode_extra";
    /**
     * The location being shown. It is null until supplied or fetched, and it is replaced when a
     * matching custom POI is found, when a server fetch succeeds or when the map screen returns
     * one, so handlers read the field at call time instead of keeping their own copy.
     */
    private Location mLocation;
    private String mLocationName;
    private String mLocationId; // 目的地id
    private String mLocationPoiData; // 传给点评编辑页的游玩日期

    /**
     * Defaults to -1 when neither the intent nor saved state supplies it; it is passed to
     * LocationAddManager when adding or removing the location.
     */
    private int mLocationPosition; // 目的地所在的位置,编辑状态下有用

    /**
     * Read from the intent before initView runs, because setBottomLayoutsVisibility depends on it.
     */
    private int mMode = -1; // 以何种姿态展现

    /**
     * Mirrors LocationAddManager's checked state for mLocation; onPrepareOptionsMenu and the add
     * menu item keep it in step, and finish returns it.
     */
    private boolean mIsChecked = false; // 是否被待选
    /**
     * Set after a plan append, a detail edit or a coordinate change. finish then returns RESULT_OK
     * with the plan id instead of the checked flag.
     */
    private boolean mIsLocationUpdated = false; // location信息是否更新

    private boolean mIsHotelCheck = false; // 是否从酒店查看进入

    private PoiCommentPublishView publishView; // 评论发布

    /**
     * 介绍
     */
    private RelativeLayout mIntroLayout;
    private ExpandableTextView mTextIntroView;
    private TextView mTextSummaryHeaderView;
    private TextView mTextTipsHeaderView;
    private TextView mTextNearHeaderView;

    private ExpandableTextView mTextTipsView;
    private LocationNearViewGroup mLocationNearViewGroup;
    // 其它信息区块
    private RelativeLayout mAddressLayout;
    private TextView mAddressTv;
    private ImageView mSetCoordinateArrowImage;
    private Button mNavigateButton;
    private RelativeLayout mTransportationLayout;
    private ExpandableTextView mTransportationTv;
    private RelativeLayout mOpenTimeLayout;
    private TextView mOpentimeTv;
    private RelativeLayout mTicketPriceLayout;
    private TextView mTicketPriceTv;
    private RelativeLayout mWebsiteLayout;
    private RelativeLayout mBaikeLayout;
    private RelativeLayout mDianPingLayout; // 大众点评
    /**
     * 其他POI的点评
     */
    private LocationPoiCommentViewGroup mPoiCommentViewGroup;
    // 头部照片列表
    private PictureViewPager mPicsViewPager;

    /**
     * 添加到我的计划
     */
    private Button mBottomAddToPlanBtn;

    private RelativeLayout mDurationLayout;
    private TextView txtDuration;

    private MenuItem mLocationMoreMenu;
    /**
     * 编辑模式
     */
    // 时间和条目区块
    private LinearLayout mSetTimeAndMemoBtnLayout;
    private RelativeLayout mArriveTimeLayout;
    private TextView mArrivalTimeTv;
    private RelativeLayout mMemoLayout;
    private View mBottomMemoTipView;
    /**
     * 收藏
     */
    private MenuItem mCollectMenu;
    /**
     * 添加到目的地
     */
    private MenuItem mCheckedAddMenu;

    /**
     * Filled by initData from the JSON array in mLocation.images; it stays null if parsing fails.
     */
    private List<String> mImageUrls;
    /**
     * 酒店和产品数据请求回调
     */
    protected TaskListener locationTask = new BaseTaskListener() {
        @Override
        public void onComplate(BaseTask task, Exception e, Object result) {
            super.onComplate(task, e, result);
            if (e == null) {
                onSuccess(task, result);
            } else {
                onFail(task, e);
            }
            // Clearing the listener after delivery drops the task's reference back to this
            // activity.
            task.listener = null;
        }

        @Override
        public void onSuccess(BaseTask task, Object result) {
            super.onSuccess(task, result);
            // A result is used only when its status is "ok" and it has at least one product; an
            // empty list leaves the schedule section untouched.
            if (task.id == GET_HOTEL_SUBSCRIBE) {
                if (result != null && result instanceof HotelSubscribe) {
                    HotelSubscribe hotelSubscribe = (HotelSubscribe) result;
                    if (hotelSubscribe.getStatus().equals("ok") && hotelSubscribe.getProducts().size() > 0) {
                        screenHotelData(hotelSubscribe);
                    }
                }
            } else if (task.id == GET_LOCATION_PRODUCT) {
                if (result != null && result instanceof LocationProduct) {
                    LocationProduct locationProduct = (LocationProduct) result;
                    if (locationProduct.getStatus().equals("ok") && locationProduct.getProducts().size() > 0) {
                        screenProduceData(locationProduct);
                    }
                }
            }
        }
    };

    /**
     * Formats to exactly six decimals with a dot separator whatever the device locale, since
     * Locale.US symbols are used. Rounding is DecimalFormat's default half-even, so 116.40739712
     * becomes "116.407397", which onActivityResult parses back to a double.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Starts at 10000, 10000, outside the real ranges of latitude (±90) and longitude (±180).
     * onCreate overwrites it from the cached "location_" value and again when a location fix
     * arrives; navigation and coordinate seeding read it.
     */
    private final PositionVO mUserPosition = new PositionVO(10000d, 10000d);

    /**
     * 查看和编辑评分
     */
    private TextView mLocationEvaluateBtn;
    private RatingBar mLocationRating;
    private TextView mLocationRatingDesc;

    // 图片展示区域
    private PhotoViewPager mPhotoViewPager;
    private boolean mIsPhotoShown;

    private LocationService mLocationService = new LocationService();
    private LoginDialog mLoginDialog;
    private LocationAddDayDialog mAddDayDialog;
    private LocationAppendToPlanDialog mAppendToPlanDialog;
    /**
     * Called by LocationAppendToPlanDialog with the chosen plan id. Nothing happens when no user
     * is logged in or when the id is not positive.
     */
    private LocationAppendToPlanDialog.OnPlanSelectedCallback mPlanSelectedCallback = new LocationAppendToPlanDialog.OnPlanSelectedCallback() {
        @Override
        public void onSelected(int planID) {
            if (BrinenexApplication.getUser_2() == null) {
                return;
            }
            if (planID > 0) {
                PlanService planService = new PlanService();
                // Appends the location to the chosen plan's last day. mIsLocationUpdated is then
                // set, so finish reports RESULT_OK to the caller.
                planService.addLocationToLastDay(planID, mLocation, BrinenexApplication.getUser_2());
                Toast.show(getString(R.string.common_success_append_plan));
                mIsLocationUpdated = true;
            }
        }
    };
    /**
     * 附近更多数据回调
     */
    private LocationNearViewGroup.OnMoreDataClickCallback mOnMoreDataClickCallback = new LocationNearViewGroup.OnMoreDataClickCallback() {
        // Opens the "more nearby" list only when the location has a valid coordinate. It passes
        // that position together with poi_id, which the nearby search also receives.
        @Override
        public void click() {
            if (Utils.validCoordinate(mLocation.latitude, mLocation.longitude)) {
                PositionVO pvo = new PositionVO();
                pvo.latitude = mLocation.latitude;
                pvo.longitude = mLocation.longitude;
                Intent i = new Intent(LocationDetailActivity.this, LocationNearMoreActivity.class);
                i.putExtra(LocationNearMoreActivity.LOCATION_POSITION_EXTRA, pvo);
                i.putExtra(LocationNearMoreActivity.POI_ID_EXTRA, mLocation.poi_id);
                startActivity(i);
            }
        }
    };

    /**
     * 点击监听
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes every view that shares this listener by its id. Views whose ids have no case
            // here do nothing.
            switch (v.getId()) {
                case R.id.location_detail_address_layout:
                    MobclickAgent.onEvent(LocationDetailActivity.this, "location_map");
                    if (mLocation == null) {
                        return;
                    }
                    // A location with no valid coordinate and no server POI id (poi_id <= 0) goes
                    // to the coordinate picker. Everything else opens the map screen, whose result
                    // is handled under REQUEST_CODE_SHOW_MAP.
                    if (!Utils.validCoordinate(mLocation.latitude, mLocation.longitude) && mLocation.poi_id <= 0) {
                        Intent i = new Intent(LocationDetailActivity.this, LocationSetCoordinateActivity.class);
                        i.putExtra(LocationSetCoordinateActivity.EXTRA_LOCATION_NAME, mLocation.getName());
                        i.putExtra(LocationSetCoordinateActivity.EXTRA_CITY, mLocation.city);
                        // The picker is seeded with the user's position only after a real fix has
                        // replaced the 10000, 10000 start value.
                        if (Utils.validCoordinate(mUserPosition.latitude, mUserPosition.longitude)) {
                            i.putExtra(LocationSetCoordinateActivity.EXTRA_LAT, mUserPosition.latitude);
                            i.putExtra(LocationSetCoordinateActivity.EXTRA_LNG, mUserPosition.longitude);
                        }
                        startActivityForResult(i, REQUEST_CODE_SET_COORDINATE);
                    } else {
                        Intent i = new Intent(LocationDetailActivity.this, LocationDetailMapActivity.class);
                        i.putExtra(LOCATION_ENTITY, mLocation);
                        startActivityForResult(i, REQUEST_CODE_SHOW_MAP);
                    }
                    break;
                case R.id.location_detail_baike_layout:
                    MobclickAgent.onEvent(LocationDetailActivity.this, "location_baike");
                    // The web links pass an empty URL when mLocation is still null. initData hides
                    // each link row when its field is empty.
                    WebViewActivity.enter(LocationDetailActivity.this, "百度百科", mLocation == null ? "" : mLocation.baike);
                    break;
                case R.id.location_detail_dianping_layout:
                    MobclickAgent.onEvent(LocationDetailActivity.this, "location_dianping");
                    WebViewActivity.enter(LocationDetailActivity.this, "大众点评", mLocation == null ? "" : mLocation.dianping);
                    break;
                case R.id.location_detail_evaluate_layout:
                    // 查看全部评论
                    Intent i = new Intent(LocationDetailActivity.this, ImpressionAllActivity.class);
                    i.putExtra(ImpressionAllActivity.LOCATION_ENTITY, mLocation);
                    startActivity(i);
                    break;
                // Writing a comment needs a logged-in user, because createNewComment reads the
                // user's main_account. When logged out, showLoginDialog runs, and its callback
                // calls createNewComment after a successful login.
                case R.id.location_detail_comment_add:
                    // 添加评论，查看评价
                    if (BrinenexApplication.getUser_2() == null) {
                        showLoginDialog();
                    } else {
                        createNewComment();
                    }
                    break;
                case R.id.location_detail_official_website_layout:
                    MobclickAgent.onEvent(LocationDetailActivity.this, "location_website");
                    WebViewActivity.enter(LocationDetailActivity.this, "官方网站", mLocation == null ? "" : mLocation.website);
                    break;
                // Opens a check dialog for the current location from the add-hotel button, which
                // initView makes visible only in hotel-check mode.
                case R.id.location_btn_add_hotel:
                    new LocationCheckDialog(LocationDetailActivity.this, mLocation).show();
                    break;
                case R.id.location_datail_bottom_add_to_plan_btn:
                    // The day dialog is created once and reused; mDaySelectedListener handles the
                    // chosen day.
                    if (mAddDayDialog == null) {
                        mAddDayDialog = new LocationAddDayDialog(LocationDetailActivity.this);
                    }
                    mAddDayDialog.show(mDaySelectedListener);
                    break;
            }
        }
    };
    /**
     * 点击查看大图
     */

    private PictureViewPager.OnItemClickListener mItemClickListener = new PictureViewPager.OnItemClickListener() {
        @Override
        public void onItemClicked(View v, int currentItem) {
            // Re-parses mLocation.images on every tap instead of reading mImageUrls. Any parse
            // exception leaves urls null, and the tap is then ignored.
            List<String> urls = null;
            try {
                urls = JSON.parseArray(mLocation.images, String.class);
            }catch (Exception e){}
            if (urls != null && urls.size() >= 1) {
                // The full-screen viewer opens only when the tapped index lies within the parsed
                // list, so an index from a default image is dropped.
                if (currentItem >= 0 && currentItem < urls.size()) {
                    showPhotoView(urls, currentItem);
                }
            }
        }
    };
    /**
     * 图片全屏点击事件
     */
    private PhotoViewPager.OnSingleTapListener mSingleTapListener = new PhotoViewPager.OnSingleTapListener() {
        @Override
        public void onSingleTap() {
            // A single tap closes the full-screen photo viewer; onBackPressed does the same.
            hidePhotoView();
        }
    };
    /**
     * 登录回调，登录成功后创建点评
     */
    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void success(Object data) {
            createNewComment();
        }

        @Override
        public void cancel(Object data) {

        }

        @Override
        public void start(Object data) {

        }
    };
    /**
     * Adds the location to the cached plan as the last entry of the chosen day, then returns to
     * the plan screen. Nothing happens when the cache has no location map.
     */
    private LocationAddDayDialog.OnDaySelectedListener mDaySelectedListener = new LocationAddDayDialog.OnDaySelectedListener() {
        @Override
        public void onDaySelected(int whichday) {
            if (BrinenexApplication.mPlanCache.getLocationMap() != null) {
                // The new sequence number is the day's current size, so a day with 3 entries gives
                // seqofday 3, the next index after existing entries 0 to 2.
                int seqofday = BrinenexApplication.mPlanCache.getLocationMap().get(whichday).size();
                int id = BrinenexApplication.mPlanCache.getPlanId();

                DBHelper<Plan> helper = new DBHelper<>();
                Plan plan = helper.query(Plan.class, id);
                if (plan != null) {
                    // The database is updated only when the cached plan id resolves to a stored
                    // Plan. The cached day list below gets the location either way.
                    mLocation.seqofday = seqofday;
                    mLocation.whichday = whichday;
                    mLocation.useradd = 0;

                    PlanService planService = new PlanService();
                    planService.addLocation(plan, mLocation);
                }
                // Updating the in-memory day list keeps the plan screen consistent with what was
                // just stored.
                BrinenexApplication.mPlanCache.getLocationMap().get(whichday).add(mLocation);

                Intent intent = new Intent(LocationDetailActivity.this, PlanDetailActivity.class);
                intent.putExtra("add_location_to_day", whichday);
                intent.putExtra("plan_entity", BrinenexApplication.mPlanCache.getPlan());
                // CLEAR_TOP brings back an existing plan screen if it is in the back stack. finish
                // then ends this screen, and the overridden finish still sets its result.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }

    };

    private ImageView imgHotelIcon;

    private TextView txtScore;

    private TextView txtClass;

    private Button btnAddHotel;

    private LinearLayout linHotelGroup;

    private LinearLayout linSchedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_detail_activity);
        // 通过Intent得到对象
        Intent intent = getIntent();
        // Intent extras are read first; saved state, if any, overrides the entity, position, mode
        // and id just below.
        if (intent != null) {
            Parcelable entity = intent.getParcelableExtra(LOCATION_ENTITY);
            if (entity instanceof Location) {
                mLocation = (Location) entity;
            }
        }
        // Hotel-check mode must be known before initView, which uses it to change the layout.
        mIsHotelCheck = intent.getBooleanExtra(LOCATION_HOTEL_CHECK, false);
        mLocationName = getIntent().getStringExtra(LOCATION_NAME);
        // getExtras().getString returns null when the key is absent.
        mLocationPoiData = getIntent().getExtras().getString(LOCATION_POI_DATA);
        if (!StrUtils.isEmpty(mLocationName)) {
            setTitle(mLocationName);
        }
        mLocationId = getIntent().getStringExtra(LOCATION_ID);
        mLocationPosition = getIntent().getIntExtra(LOCATION_POSITION, -1);
        mMode = getIntent().getIntExtra(LOCATION_MODE_TYPE, -1);

        // 从保存的状态中恢复
        if (savedInstanceState != null) {
            // After recreation these values replace the intent's, so a location fetched or edited
            // earlier is not lost. The name, the hotel-check flag and the travel date are read
            // from the intent again on each creation.
            Parcelable entity = savedInstanceState.getParcelable(LOCATION_ENTITY);
            if (entity instanceof Location) {
                mLocation = (Location) entity;
            }
            mLocationPosition = savedInstanceState.getInt(LOCATION_POSITION, -1);
            mMode = savedInstanceState.getInt(LOCATION_MODE_TYPE, -1);
            mLocationId = savedInstanceState.getString(LOCATION_ID);
        }

        // Views are bound before any data is shown or fetched, because showData and the server
        // callbacks write into them.
        initView();

// 如果有直接对应的 目的地 则直接显示
// 如果没有 ，则从服务器请求数据
        if (mLocation != null) {
            // A custom POI with no valid coordinate may have a newer local record, so the local
            // CustomPoi store is checked before showing anything.
            if (mLocation.custom_poi_uuid != null && !Utils.validCoordinate(mLocation.latitude, mLocation.longitude)) {
                // 可能需要更新 Custom_poi，需要判断和初始化 customPoi
                CustomPoiService customPoiService = new CustomPoiService();
                CustomPoi customPoi = customPoiService.findByUUID(mLocation.custom_poi_uuid);

                if (customPoi != null) {
                    int planID = mLocation.plan_id;
                    // The converted Location loses the plan link, so plan_id is copied across.
                    // uuid is then set from the converted object's custom_poi_uuid, because
                    // mLocation already points at the new object.
                    mLocation = customPoiService.toLocation(customPoi);
                    mLocation.plan_id = planID;
                    mLocation.uuid = mLocation.custom_poi_uuid;


                } else {
                    // With no local record, the location is fetched again. The server id prefers a
                    // non-zero poi_id, for example 42 becomes "42"; otherwise the custom POI uuid
                    // is used.
                    if (mLocation.poi_id != 0) {
                        mLocationId = "" + mLocation.poi_id;
                    } else {
                        mLocationId = mLocation.custom_poi_uuid;
                    }
                    getLocationFromServer();
                }
            }
            // The location at hand is shown at once. A server fetch started above calls showData
            // again when it succeeds.
            showData();

        } else {
            // With neither an entity nor an id there is nothing to load, and the screen keeps its
            // bound but empty views.
            if (!StrUtils.isEmpty(mLocationId)) {
                getLocationFromServer();
            }
        }

        // Shows any hotel score and class the passed Location already carries; initHotelData does
        // nothing while mLocation is null.
        initHotelData();

        // The last known user position, cached by earlier screens under "location_", seeds
        // mUserPosition before a fresh fix arrives.
        if (BrinenexApplication.app.caches.containsKey("location_")) {
            PositionVO pvo = (PositionVO) BrinenexApplication.app.caches.get("location_");
            mUserPosition.latitude = pvo.latitude;
            mUserPosition.longitude = pvo.longitude;
        }

        // One location request updates mUserPosition for navigation and coordinate seeding. It
        // also refreshes the "location_" cache with a new PositionVO rather than the callback's
        // object. A failed fix keeps the cached or start value.
        BrinenexApplication.getMapLocationManager().requestLocationOnce(new MapLocationManager.LocationChangeCallBack() {
            @Override
            public void onLocationChange(PositionVO positionVO) {
                if (positionVO != null) {
                    mUserPosition.latitude = positionVO.latitude;
                    mUserPosition.longitude = positionVO.longitude;

                    PositionVO lastMapLocation = new PositionVO(positionVO.latitude, positionVO.longitude);
                    BrinenexApplication.app.caches.put("location_", lastMapLocation);
                }
            }

            @Override
            public void onLocateFail() {

            }
        });
    }
    /**
     * 显示目的地数据
     */
    private void showData() {
        // Order matters: the added-result view and the field views are filled first, and
        // showTotalImpression, which dismisses the progress bar, runs last.
        addLocationAddedResultView();
        initData();
        showTotalImpression();
    }

    private void loadHotelData() {
        String productGetUrl = "https://api.travelapp.example/v2/products/search_by_poi?poi_id=" + mLocation.poi_id;
        if (mLocation != null && mLocation.category != null && mLocation.category.equals("住宿")) {
            HttpTask task = HttpTask.optTask(GET_HOTEL_SUBSCRIBE, "httpGet", HotelSubscribe.class, locationTask, productGetUrl);
            BrinenexApplication.app.addTask(task);
        } else {
            HttpTask task = HttpTask.optTask(GET_LOCATION_PRODUCT, "httpGet", LocationProduct.class, locationTask, productGetUrl);
            BrinenexApplication.app.addTask(task);
        }
    }

    /**
     * Shows at most two hotel products, copies the first product's class, vendor and score onto
     * mLocation, then calls initHotelData so the score row reflects the new values.
     */
    private void screenHotelData(HotelSubscribe hotelSubscribe) {
        linSchedule.setVisibility(View.VISIBLE);
// 最多显示两个条目
        List<Product> list;
        // subList returns a view of the first two entries; for five products only products 0 and 1
        // are shown.
        if (hotelSubscribe.getProducts().size() > 2) {
            list = hotelSubscribe.getProducts().subList(0, 2);
        } else
            list = hotelSubscribe.getProducts();
        // Each field is copied only when the first product has it, so an existing value on
        // mLocation is not cleared by a missing one.
        if (hotelSubscribe.getProducts().get(0).getHotelClass() != null) {
            mLocation.hotel_class = (hotelSubscribe.getProducts().get(0).getHotelClass());
        }
        if (hotelSubscribe.getProducts().get(0).getVendor() != null) {
            mLocation.hotel_vendor = (hotelSubscribe.getProducts().get(0).getVendor());
        }
        if (hotelSubscribe.getProducts().get(0).getReviewScore() != null) {
            mLocation.review_score = (hotelSubscribe.getProducts().get(0).getReviewScore());
        }

        for (int i = 0; i < list.size(); i++) {
            ScheduleView scheduleView = new ScheduleView(this);
            scheduleView.setData(list.get(i), mLocation.getName());
            // Products are inserted from index 1 onward, after the section's existing first child,
            // keeping their order: the first product goes to index 1 and the second to index 2.
            linSchedule.addView(scheduleView, i + 1);
        }
        // A divider is appended after the inserted product views; the caller only calls this
        // method when the list is non-empty.
        if (hotelSubscribe.getProducts().size() > 0) {
            View dividerView = LayoutInflater.from(this).inflate(R.layout.common_card_divider, null);
            linSchedule.addView(dividerView);
        }
        initHotelData();
    }

    /**
     * Same layout as screenHotelData for general products, capped at three, and it copies nothing
     * onto mLocation. initHotelData is still called afterwards to refresh the hotel row.
     */
    private void screenProduceData(LocationProduct locationProduct) {
        linSchedule.setVisibility(View.VISIBLE);
        List<com.jalrarex.brinenex.model.allProduct.Product> list;
        if (locationProduct.getProducts().size() > 3) {
            list = locationProduct.getProducts().subList(0, 3);
        } else
            list = locationProduct.getProducts();

        for (int i = 0; i < list.size(); i++) {
            ScheduleView scheduleView = new ScheduleView(this);
            scheduleView.setData(list.get(i));
            linSchedule.addView(scheduleView, i + 1);
        }
        if (list.size() > 0) {
            View dividerView = LayoutInflater.from(this).inflate(R.layout.common_card_divider, null);
            linSchedule.addView(dividerView);
        }
        initHotelData();
    }

    /**
     * 初始化菜单
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is inflated each time it is prepared. invalidateOptionsMenu after a server load
        // triggers this again so the icons match the fetched location.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.location_detail_menu, menu);

        mCollectMenu = menu.findItem(R.id.location_detail_collect);
        mCheckedAddMenu = menu.findItem(R.id.location_detail_add);

        mLocationMoreMenu = menu.findItem(R.id.location_more_menu);

        // In add-location mode only the check item is visible, and its icon and mIsChecked follow
        // LocationAddManager. Otherwise the collect star and the more menu are shown, with the
        // star reflecting getCollected.
        if (getAddLocationLMode()) {
            mCheckedAddMenu.setVisible(true);
            mCollectMenu.setVisible(false);
            mLocationMoreMenu.setVisible(false);
            if (LocationAddManager.getInstance().isLocationChecked(mLocation)) {
                mIsChecked = true;
                mCheckedAddMenu.setIcon(getResources().getDrawable(R.drawable.destination_add_checked));
            } else {
                mIsChecked = false;
                mCheckedAddMenu.setIcon(getResources().getDrawable(R.drawable.destination_add_unchecked));
            }
        } else {
            mCheckedAddMenu.setVisible(false);
            mCollectMenu.setVisible(true);
            mLocationMoreMenu.setVisible(true);

            if (getCollected(mLocation)) {
                mCollectMenu.setIcon(getResources().getDrawable(R.drawable.journal_icon_favorite));
            } else {
                mCollectMenu.setIcon(getResources().getDrawable(R.drawable.journal_icon_unfavorite));
            }
        }

        // Hotel-check mode overrides both branches and hides every item.
        if (mIsHotelCheck) {
            mCheckedAddMenu.setVisible(false);
            mCollectMenu.setVisible(false);
            mLocationMoreMenu.setVisible(false);
        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.location_detail_add:
                if (mLocation != null) {
                    LocationAddManager locationAddManager = LocationAddManager.getInstance();
                    // Toggles the location in LocationAddManager at mLocationPosition and updates
                    // the icon and mIsChecked together, so finish reports the latest state.
                    if (locationAddManager.isLocationChecked(mLocation)) {
                        locationAddManager.removeLocation(mLocation, mLocationPosition);
                        mCheckedAddMenu.setIcon(getResources().getDrawable(R.drawable.destination_add_unchecked));
                        mIsChecked = false;
                    } else {
                        locationAddManager.addLocation(mLocation, mLocationPosition);
                        mCheckedAddMenu.setIcon(getResources().getDrawable(R.drawable.destination_add_checked));
                        mIsChecked = true;
                    }
                }
                return true;
            case R.id.location_detail_collect:
                if (mLocation != null) {
                    // Collecting or uncollecting needs a loaded location. setCollected and
                    // setUnCollected below update the star icon.
                    if (getCollected(mLocation)) {
                        unCollect(mLocation);
                    } else {
                        collect(mLocation);
                    }
                }
                return true;
            case R.id.location_more_menu:
                showSlideUpMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSlideUpMenu() {
        // Index 0 is share-to-chat and index 1 is add-to-plan. This order must match the which
        // values checked in the click handler.
        List<String> items = new ArrayList<>(2);
        items.add(getString(R.string.common_chat_share));
        items.add(getString(R.string.location_detail_add_to_plan));
        SlideUpMenuDialog.show(this, items, null, new SlideUpMenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                // Each action needs a login; when logged out, the action is deferred to the login
                // callback's success and skipped on cancel.
                if (which == 0) {
                    if (BrinenexApplication.getUser_2() != null) {
                        gotoChatMessagePage();
                    } else {
                        showLoginDialog(new LoginDialog.LoginCallBack() {
                            @Override
                            public void success(Object data) {
                                gotoChatMessagePage();
                            }

                            @Override
                            public void cancel(Object data) {

                            }

                            @Override
                            public void start(Object data) {

                            }
                        });
                    }
                } else if (which == 1) {
                    if (BrinenexApplication.getUser_2() != null) {
                        addLocationToPlan();
                    } else {
                        showLoginDialog(new LoginDialog.LoginCallBack() {
                            @Override
                            public void success(Object data) {
                                addLocationToPlan();
                            }

                            @Override
                            public void cancel(Object data) {

                            }

                            @Override
                            public void start(Object data) {

                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Wraps the location in a ChatMessage and opens the chat screen flagged as a user chat;
     * nothing happens while mLocation is null.
     */
    private void gotoChatMessagePage() {
        if (mLocation != null) {
            ChatMessage chatMessage = ChatMessage.getChatMessage(mLocation);
            Intent intent = new Intent(LocationDetailActivity.this, UserFriendChatActvity.class);
            intent.putExtra(UserFriendChatActvity.EXTRA_CHAT_IS_USER, true);
            intent.putExtra(UserFriendChatActvity.EXTRA_CHAT_MESSAGE, chatMessage);
            startActivity(intent);
        }
    }

    /**
     * Lists the plans for the logged-in user's main_account, or for account 0 when logged out, in
     * a dialog created once and reused. The choice goes to mPlanSelectedCallback.
     */
    private void addLocationToPlan() {
        if (mLocation != null) {
            if (mAppendToPlanDialog == null) {
                mAppendToPlanDialog = new LocationAppendToPlanDialog(this);
            }

            List<Plan> plans;
            if (BrinenexApplication.getUser_2() != null) {
                PlanService planService = new PlanService();
                plans = planService.getPlans(BrinenexApplication.getUser_2().main_account);
            } else {
                PlanService planService = new PlanService();
                plans = planService.getPlans(0);
            }

            mAppendToPlanDialog.show(mPlanSelectedCallback, plans);
        }
    }

    /**
     * Besides switching the icon, a local broadcast of INTENT_ACTION_POI_STAR_CHANGED carries the
     * location URL and stared=true, so receivers registered with LocalBroadcastManager in this app
     * can refresh their own state.
     */
    @Override
    public void setCollected() {
        mCollectMenu.setVisible(true);
        mCollectMenu.setIcon(getResources().getDrawable(R.drawable.journal_icon_favorite));

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Contants.INTENT_ACTION_POI_STAR_CHANGED).putExtra("poi_url", mLocation.getUrl()).putExtra("stared", true));

        Toast.show(getString(R.string.common_collect_success));
    }

    @Override
    public void setUnCollected() {
        mCollectMenu.setVisible(true);
        mCollectMenu.setIcon(getResources().getDrawable(R.drawable.journal_icon_unfavorite));

        // The same broadcast as in setCollected, with stared=false.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Contants.INTENT_ACTION_POI_STAR_CHANGED).putExtra("poi_url", mLocation.getUrl()).putExtra("stared", false));

        Toast.show(getString(R.string.common_collect_cancel));
    }

    /**
     * 显示酒店评分和星级
     */
    private void initHotelData() {
        // Shows the hotel row only when there is a review score or a positive hotel class. For
        // example, score "8.6" with class 0 shows "8.6分" and the vendor icon but hides the class
        // text.
        if (mLocation != null) {
            if (StrUtils.isEmpty(mLocation.review_score) && mLocation.hotel_class <= 0) {
                linHotelGroup.setVisibility(View.GONE);
            } else {
                linHotelGroup.setVisibility(View.VISIBLE);
                if (!StrUtils.isEmpty(mLocation.review_score)) {
                    txtScore.setText(mLocation.review_score + "分");
                    // The icon depends only on whether hotel_vendor equals the literal compared
                    // here; every other vendor, including null, gets the other icon.
                    if ("booking".equals(mLocation.hotel_vendor)) {
                        imgHotelIcon.setImageResource(R.drawable.add_booking_hotel);
                    } else {
                        imgHotelIcon.setImageResource(R.drawable.add_ctrip_hotel);
                    }
                } else {
                    txtScore.setVisibility(View.GONE);
                    imgHotelIcon.setVisibility(View.GONE);
                }
                // A class of 0 or less hides the class text; a positive class is turned into
                // display text by StrUtils.getHotelClass.
                if (mLocation.hotel_class > 0)
                    txtClass.setText(StrUtils.getHotelClass(mLocation.hotel_class));
                else txtClass.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The progress bar shown here is dismissed by showTotalImpression's callbacks or by a
        // failed server fetch.
        onShowProgressBar();

        linHotelGroup = (LinearLayout) findViewById(R.id.location_detail_hotel_group);
        txtScore = (TextView) findViewById(R.id.txt_hotel_score);
        txtClass = (TextView) findViewById(R.id.txt_hotel_class);
        imgHotelIcon = (ImageView) findViewById(R.id.img_hotel_icon);
        btnAddHotel = (Button) findViewById(R.id.location_btn_add_hotel);
        // All clickable sections share mOnClickListener, which tells them apart by view id.
        btnAddHotel.setOnClickListener(mOnClickListener);

        publishView = (PoiCommentPublishView) findViewById(R.id.location_poi_comment_publish);

// 图片头部
        mPicsViewPager = (PictureViewPager) findViewById(R.id.location_detail_pics_vp);
        mPicsViewPager.setOnItemClickListener(mItemClickListener);

// 介绍
        mIntroLayout = (RelativeLayout) findViewById(R.id.location_detail_intro_layout);
        linSchedule = (LinearLayout) findViewById(R.id.location_detail_schedule);
        mTextIntroView = (ExpandableTextView) findViewById(R.id.location_detail_intro);
        mTextSummaryHeaderView = (TextView) findViewById(R.id.location_detail_summary_header);
        mTextTipsHeaderView = (TextView) findViewById(R.id.location_detail_tips_header);
        mTextNearHeaderView = (TextView) findViewById(R.id.location_detail_near_header);
        mLocationNearViewGroup = (LocationNearViewGroup) findViewById(R.id.location_detail_near_group);
        // The nearby group reports a tap on "more" back through mOnMoreDataClickCallback.
        mLocationNearViewGroup.setMoreDataClickCallback(mOnMoreDataClickCallback);
        mTextTipsView = (ExpandableTextView) findViewById(R.id.location_detail_tips);

// 其它信息地址
        mAddressLayout = (RelativeLayout) findViewById(R.id.location_detail_address_layout);
        mAddressLayout.setOnClickListener(mOnClickListener);
        mSetCoordinateArrowImage = (ImageView) findViewById(R.id.location_detail_address_set_coordinate_arrow);
        mAddressTv = (TextView) findViewById(R.id.location_detail_address_tv);
        mNavigateButton = (Button) findViewById(R.id.button_navigate);
        mNavigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs both a valid destination and a known user position. Without a
                // user fix a toast explains the problem; without a destination coordinate the tap
                // does nothing.
                if (mLocation != null && Utils.validCoordinate(mLocation.latitude, mLocation.longitude)) {
                    if (Utils.validCoordinate(mUserPosition.latitude, mUserPosition.longitude)) {
                        SelectMapAppDialog dialog = new SelectMapAppDialog(LocationDetailActivity.this, mUserPosition, mLocation);
                        dialog.show();
                    } else {
                        Toast.show(getString(R.string.error_get_user_location));
                    }
                }
            }
        });

// 其他POI的点评
        mPoiCommentViewGroup = (LocationPoiCommentViewGroup) findViewById(R.id.location_detail_poi_comment_group);
        // Hidden until showTotalImpression finds at least one comment.
        mPoiCommentViewGroup.setVisibility(View.GONE);

// 其它信息交通
        mTransportationLayout = (RelativeLayout) findViewById(R.id.location_detail_transportation_layout);
        mTransportationTv = (ExpandableTextView) findViewById(R.id.location_detail_transportation_detail_tv);

// 其它信息开放时间
        mOpenTimeLayout = (RelativeLayout) findViewById(R.id.location_detail_opentime_layout);
        mOpentimeTv = (TextView) findViewById(R.id.location_detail_opentime_detail_tv);

// 其它信息门票价格
        mTicketPriceLayout = (RelativeLayout) findViewById(R.id.location_detail_ticket_price_layout);
        mTicketPriceTv = (TextView) findViewById(R.id.location_detail_ticket_price_detail_tv);

// 其它信息官网
        mWebsiteLayout = (RelativeLayout) findViewById(R.id.location_detail_official_website_layout);
        mWebsiteLayout.setOnClickListener(mOnClickListener);
// 其它信息百科
        mBaikeLayout = (RelativeLayout) findViewById(R.id.location_detail_baike_layout);
        mBaikeLayout.setOnClickListener(mOnClickListener);
// 大众点评
        mDianPingLayout = (RelativeLayout) findViewById(R.id.location_detail_dianping_layout);
        mDianPingLayout.setOnClickListener(mOnClickListener);

        // 时长
        mDurationLayout = (RelativeLayout) findViewById(R.id.location_detail_duration_layout);
        txtDuration = (TextView) findViewById(R.id.location_detail_duration_tv);

// 添加备注和设置时间
        mSetTimeAndMemoBtnLayout = (LinearLayout) findViewById(R.id.location_datail_bottom_btn_layout);

        mArriveTimeLayout = (RelativeLayout) findViewById(R.id.location_detail_arrive_time_layout);
        mArriveTimeLayout.setOnClickListener(mOnClickListener);
        mArrivalTimeTv = (TextView) findViewById(R.id.location_detail_arrival_time_tv);

        mMemoLayout = (RelativeLayout) findViewById(R.id.location_detail_memo_layout);

        mBottomMemoTipView = findViewById(R.id.location_detail_memo_show_tip);
        mMemoLayout.setOnClickListener(mOnClickListener);

// 添加到计划
        mBottomAddToPlanBtn = (Button) findViewById(R.id.location_datail_bottom_add_to_plan_btn);
        mBottomAddToPlanBtn.setOnClickListener(mOnClickListener);

        // Runs after both bottom layouts are bound and after mMode was read in onCreate.
        setBottomLayoutsVisibility();
// 图片交互
        mPhotoViewPager = (PhotoViewPager) findViewById(R.id.location_datail_photo_view_pager);
        mPhotoViewPager.setOnSingleTapListener(mSingleTapListener);

// 评分
        RelativeLayout evaluateLayout = (RelativeLayout) findViewById(R.id.location_detail_evaluate_layout);
        evaluateLayout.setOnClickListener(mOnClickListener);

        mLocationEvaluateBtn = (TextView) findViewById(R.id.location_detail_comment_add);
        mLocationEvaluateBtn.setOnClickListener(mOnClickListener);

        mLocationRating = (RatingBar) findViewById(R.id.location_detail_comment_rating);
        mLocationRatingDesc = (TextView) findViewById(R.id.location_detail_comment_desc);

        // Hotel-check mode swaps the add-location view for the add-hotel section; mIsHotelCheck is
        // already set by onCreate at this point.
        if (mIsHotelCheck) {
            hideAddLocationView();
            findViewById(R.id.location_add_hotel).setVisibility(View.VISIBLE);
        }

    }

    /**
     * 底部按钮显示
     */
    private void setBottomLayoutsVisibility() {
        // MODE_EDIT_TIME_MEMO leaves the layout as inflated, MODE_ADD_TO_PLAN shows only the
        // add-to-plan button, and MODE_CHECK or any other mode hides both bottom layouts.
        if (mMode == MODE_CHECK) {
            mSetTimeAndMemoBtnLayout.setVisibility(View.GONE);
            mBottomAddToPlanBtn.setVisibility(View.GONE);
        } else if (mMode == MODE_EDIT_TIME_MEMO) {
            // 编辑模式下保持布局原样
        } else if (mMode == MODE_ADD_TO_PLAN) {
            mBottomAddToPlanBtn.setVisibility(View.VISIBLE);
            mSetTimeAndMemoBtnLayout.setVisibility(View.GONE);
        } else {
            mSetTimeAndMemoBtnLayout.setVisibility(View.GONE);
            mBottomAddToPlanBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Picks the lookup by the id's form. The pattern matches only a whole string of one or more
     * digits, so "12345" goes to getPoiInfo as an int and "a1b2" goes to getLocationInfo. Both
     * success paths show the data, rebuild the menu and refresh the hotel row.
     */
    private void getLocationFromServer() {
        if (!StrUtils.isEmpty(mLocationId)) {
            if (Pattern.compile("[0-9]{1,}").matcher(mLocationId).matches()) {
                LocationConnectionManager.getPoiInfo(this, Integer.valueOf(mLocationId), new HttpResponseHandler<Location>() {
                    @Override
                    public void onSuccess(int statusCode, Location location) {
                        // A null numeric result is ignored, so the previous screen state stays.
                        if (location != null) {
                            mLocation = location;
                            showData();
                            invalidateOptionsMenu();
                            initHotelData();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        // On failure the progress bar is dismissed here, because
                        // showTotalImpression, which normally dismisses it, never runs.
                        onDismissProgressBar();
                        Toast.show("加载失败");
                    }
                });

            } else {
                LocationConnectionManager.getLocationInfo(this, mLocationId, new HttpResponseHandler<Location>() {
                    @Override
                    public void onSuccess(int statusCode, Location location) {
                        mLocation = location;
                        showData();
                        invalidateOptionsMenu();
                        initHotelData();
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        onDismissProgressBar();
                        Toast.show("加载失败");
                    }
                });
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Uses name as title and name_en as subtitle only when both are present. Otherwise
        // getName() is the single title, for example when only name_en exists.
        if (StrUtils.isEmpty(mLocation.name) || StrUtils.isEmpty(mLocation.name_en)) {
            setTitle(mLocation.getName());
        } else {
            setTitle(mLocation.name);
            setSubtitle(mLocation.name_en);
        }

// 介绍 和 提示

        if (!StrUtils.isEmpty(mLocation.intro)) {
            mTextIntroView.setText(mLocation.intro);
            mIntroLayout.setVisibility(View.VISIBLE);
        } else {
            mIntroLayout.setVisibility(View.GONE);
        }

        // The tips section and its divider group are hidden together when there are no tips.
        if (!StrUtils.isEmpty(mLocation.tips)) {
            mTextTipsView.setText(mLocation.tips);
            mTextTipsHeaderView.setVisibility(View.VISIBLE);
            mTextTipsView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.card_divider_group).setVisibility(View.GONE);
            mTextTipsHeaderView.setVisibility(View.GONE);
            mTextTipsView.setVisibility(View.GONE);
        }
// 其它信息之地址
// 有坐标信息的，直接显示坐标
// 添加到计划中的，且没有坐标信息的，显示设置坐标
        if (mLocation.poi_id > 0) {
            if (!StrUtils.isEmpty(mLocation.address)) {
                mNavigateButton.setVisibility(View.VISIBLE);
                mSetCoordinateArrowImage.setVisibility(View.GONE);
                mAddressTv.setText(mLocation.address);
            } else {
                if (Utils.validCoordinate(mLocation.latitude, mLocation.longitude)) {
                    mNavigateButton.setVisibility(View.VISIBLE);
                    mSetCoordinateArrowImage.setVisibility(View.GONE);
                    // Coordinates are shown as "lat,lng", each formatted by
                    // StrUtils.getGeopointStr.
                    mAddressTv.setText(StrUtils.getGeopointStr(mLocation.latitude) + "," + StrUtils.getGeopointStr(mLocation.longitude));
                } else {
                    mNavigateButton.setVisibility(View.GONE);
                    mSetCoordinateArrowImage.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (Utils.validCoordinate(mLocation.latitude, mLocation.longitude)) {
                mAddressTv.setText(StrUtils.getGeopointStr(mLocation.latitude) + "," + StrUtils.getGeopointStr(mLocation.longitude));
                mNavigateButton.setVisibility(View.VISIBLE);
                mSetCoordinateArrowImage.setVisibility(View.GONE);
            } else {
                if (mLocation.plan_id > 0 || mLocation.custom_poi_uuid != null) {
                    mAddressTv.setText("设定坐标");
                    mAddressTv.setGravity(Gravity.RIGHT);
                    mAddressTv.setTextColor(getResources().getColor(R.color.common_green));
                    mLocationNearViewGroup.setNoCoorShow();

                    mNavigateButton.setVisibility(View.GONE);
                    mSetCoordinateArrowImage.setVisibility(View.VISIBLE);

                } else {
                    mLocationNearViewGroup.setVisibility(View.GONE);
                    mAddressLayout.setVisibility(View.GONE);
                    mTextNearHeaderView.setVisibility(View.GONE);

                    mNavigateButton.setVisibility(View.GONE);
                    mSetCoordinateArrowImage.setVisibility(View.VISIBLE);
                }
            }
        }
// 交通
        if (!StrUtils.isEmpty(mLocation.transportation)) {
            mTransportationTv.setText(mLocation.transportation);
            mTransportationLayout.setVisibility(View.VISIBLE);
            mTransportationTv.setVisibility(View.VISIBLE);
        } else {
            mTransportationLayout.setVisibility(View.GONE);
        }
// 开放时间
        if (!StrUtils.isEmpty(mLocation.opening)) {
            mOpentimeTv.setText(mLocation.opening);
            mOpenTimeLayout.setVisibility(View.VISIBLE);
            mOpentimeTv.setVisibility(View.VISIBLE);
        } else {
            mOpenTimeLayout.setVisibility(View.GONE);
        }
// 门票价格
        if (!StrUtils.isEmpty(mLocation.fee)) {
            mTicketPriceTv.setText(String.valueOf(mLocation.fee)); // 门票价格
            mTicketPriceLayout.setVisibility(View.VISIBLE);
            mTicketPriceTv.setVisibility(View.VISIBLE);
        } else {
            mTicketPriceLayout.setVisibility(View.GONE);
        }
// 官方网站
        if (!StrUtils.isEmpty(mLocation.website)) {
            mWebsiteLayout.setVisibility(View.VISIBLE);
        } else {
            mWebsiteLayout.setVisibility(View.GONE);
        }
// 百度百科
        if (!StrUtils.isEmpty(mLocation.baike)) {
            mBaikeLayout.setVisibility(View.VISIBLE);
        } else {
            mBaikeLayout.setVisibility(View.GONE);
        }
// 大众点评
        if (mLocation.dianping == null || StrUtils.isEmpty(mLocation.dianping)) {
            // Dianping and duration rows are hidden for null as well as empty values; the duration
            // text is the localized label followed by the raw duration.
            mDianPingLayout.setVisibility(View.GONE);
        } else {
            mDianPingLayout.setVisibility(View.VISIBLE);
        }
// 时长
        if (mLocation.duration == null || StrUtils.isEmpty(mLocation.duration)) {
            mDurationLayout.setVisibility(View.GONE);
        } else {
            txtDuration.setText(getResources().getString(R.string.location_detail_duration) + mLocation.duration);
            mDurationLayout.setVisibility(View.VISIBLE);
        }

// 图片
        if (!StrUtils.isEmpty(mLocation.images)) {
            // A malformed images JSON is swallowed and leaves mImageUrls as before, and an empty
            // array falls back to the category's default picture, just like missing images.
            try {
                mImageUrls = JSON.parseArray(mLocation.images, String.class);
            }catch (Exception e){}

            if (mImageUrls != null && mImageUrls.size() > 0) {
                mPicsViewPager.setData(mImageUrls);
            } else {
                mPicsViewPager.setDefault(mLocation.category);
            }
        } else {
            mPicsViewPager.setDefault(mLocation.category);
        }

        // Updates the memo tip from mLocation's detail and alarm time.
        updateLocationDetailShow();

        // A location with neither a POI id nor a valid coordinate also loses the intro, summary
        // header and tips header, on top of the earlier visibility choices.
        if (mLocation.poi_id <= 0 && !Utils.validCoordinate(mLocation.latitude, mLocation.longitude)) {
            findViewById(R.id.card_divider_group).setVisibility(View.GONE);
            mTextTipsHeaderView.setVisibility(View.GONE);
            mTextIntroView.setVisibility(View.GONE);
            mTextSummaryHeaderView.setVisibility(View.GONE);
        }
        // Loads nearby places last, after all field views are set.
        getNearByPois();

    }

    private void getNearByPois() {
        // Leaves the nearby group in one of five states: no network, no coordinate, load error, no
        // data, or a filled list with the server's total.
        if (NetWork.isAvailable()) {
            if (Utils.validCoordinate(mLocation.latitude, mLocation.longitude)) {
                PositionVO positionVO = new PositionVO();
                positionVO.latitude = mLocation.latitude;
                positionVO.longitude = mLocation.longitude;
                LocationConnectionManager.searchNearBy(this, positionVO, mLocation.poi_id, new HttpResponseHandler<LocationNearVO>() {
                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        mLocationNearViewGroup.setLoadError();
                    }

                    @Override
                    public void onSuccess(int statusCode, LocationNearVO locationNearVO) {
                        // A null response, a null list and an empty list all count as "no data".
                        if (locationNearVO != null && locationNearVO.locationVOList != null && locationNearVO.locationVOList.size() > 0) {
                            mLocationNearViewGroup.setNearData(locationNearVO.locationVOList, locationNearVO.total);
                        } else {
                            mLocationNearViewGroup.setNoDataShow();
                        }
                    }
                });
            } else {
                mLocationNearViewGroup.setNoCoorShow();
            }
        } else {
            mLocationNearViewGroup.setNoNetWorkShow();
        }
    }

    /**
     * 更新备注和提醒时间的提示
     */
    private void updateLocationDetailShow() {

        // The memo tip shows when either the detail note or the alarm time is set, and hides only
        // when both are empty.
        if (StrUtils.isEmpty(mLocation.detail) && StrUtils.isEmpty(mLocation.alarm_time)) {
            mBottomMemoTipView.setVisibility(View.GONE);
        } else {
            mBottomMemoTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示目的地点评评分
     */
    private void showTotalImpression() {
        // Without a location or a network connection the rating falls back to 0, which shows the
        // "略神秘" description, and the progress bar is dismissed.
        if (mLocation != null && NetWork.isAvailable()) {
            String auth_token = null;
            User user = BrinenexApplication.getUser_2();
            if (user != null) {
                // auth_token stays null for a logged-out user, and the request is sent without it.
                auth_token = user.auth_token;
            }
            // Server POIs (poi_id > 0) are looked up by POI id; everything else by its custom POI
            // UUID.
            if (mLocation.poi_id > 0) {
                PoiCommentConnectionManager.getPoiComments(LocationDetailActivity.this, mLocation.poi_id, auth_token, 0, new HttpResponseHandler<PoiCommentsVO>() {
                    @Override
                    public void onSuccess(int statusCode, PoiCommentsVO poiCommentsVO) {
                        if (poiCommentsVO != null) {
                        // 设置评分分数
                            showCommentRating((float) poiCommentsVO.rating);
                        // 设置显示点评
                            if (poiCommentsVO.comments != null && poiCommentsVO.comments.size() > 0 && mPoiCommentViewGroup != null) {
                                mPoiCommentViewGroup.setVisibility(View.VISIBLE);
                                mPoiCommentViewGroup.setData(mLocation, poiCommentsVO.comments);
                            } else {
                                mPoiCommentViewGroup.setVisibility(View.GONE);
                            }

                            // The progress bar is dismissed only after the rating and comments are
                            // shown.
                            onDismissProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        // A failed request shows rating 0 with the "略神秘" description instead of
                        // leaving the rating unset.
                        showCommentRating(0f);
                        onDismissProgressBar();
                    }
                });
            } else {
                PoiCommentConnectionManager.getCustomPoiComments(this, mLocation.getCustomPoiUUID(), auth_token, 0, new HttpResponseHandler<PoiCommentsVO>() {
                    @Override
                    public void onSuccess(int statusCode, PoiCommentsVO poiCommentsVO) {
                        if (poiCommentsVO != null) {
                            // 设置评分分数
                            showCommentRating((float) poiCommentsVO.rating);

                            // 设置显示点评
                            if (poiCommentsVO.comments != null && poiCommentsVO.comments.size() > 0 && mPoiCommentViewGroup != null) {
                                mPoiCommentViewGroup.setVisibility(View.VISIBLE);
                                mPoiCommentViewGroup.setData(mLocation, poiCommentsVO.comments);
                            } else {
                                mPoiCommentViewGroup.setVisibility(View.GONE);
                            }

                            onDismissProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        showCommentRating(0f);
                        onDismissProgressBar();
                    }
                });
            }
        } else {
            showCommentRating(0f);
            onDismissProgressBar();
        }
    }

    /**
     * Maps the rating to a description by strict thresholds: above 4.5 gives five, above 3 four,
     * above 2 three, above 0 one, and 0 or less the fixed "略神秘" text. So 4.5 shows the four-star
     * text and exactly 3.0 shows the three-star text.
     */
    private void showCommentRating(float rating) {
        mLocationRating.setRating(rating);
        if (rating > 4.5) {
            mLocationRatingDesc.setText(String.format(getString(R.string.impression_all_total_desc), getString(R.string.impression_add_rating_five)));
        } else if (rating > 3) {
            mLocationRatingDesc.setText(String.format(getString(R.string.impression_all_total_desc), getString(R.string.impression_add_rating_four)));
        } else if (rating > 2) {
            mLocationRatingDesc.setText(String.format(getString(R.string.impression_all_total_desc), getString(R.string.impression_add_rating_three)));
        } else if (rating > 0) {
            mLocationRatingDesc.setText(String.format(getString(R.string.impression_all_total_desc), getString(R.string.impression_add_rating_one)));
        } else {
            mLocationRatingDesc.setText(String.format(getString(R.string.impression_all_total_desc), "略神秘"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves exactly the four values that onCreate restores from saved state, including the
        // possibly fetched or edited Location.
        outState.putInt(LOCATION_POSITION, mLocationPosition);
        outState.putInt(LOCATION_MODE_TYPE, mMode);
        outState.putString(LOCATION_ID, mLocationId);
        outState.putParcelable(LOCATION_ENTITY, mLocation);
        super.onSaveInstanceState(outState);
    }

    /**
     * 显示登录框
     */
    private void showLoginDialog() {
        // One dialog is created and reused. It is shown only if not already visible, so repeated
        // taps do not stack dialogs, and its callback calls createNewComment after a successful
        // login.
        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(this, mLoginCallBack);
        }

        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    /**
     * 创建新的poi_comment
     */
    private void createNewComment() {
        // Precondition: a logged-in user, since main_account is read from getUser_2(); both
        // callers check or obtain a login first.
        Intent intent = new Intent(this, PoiCommentEditActivity.class);
        // 获取所属计划
        PlanService planService = new PlanService();
        // The plan UUID stays null when mLocation.plan_id matches no stored plan.
        Plan plan = planService.getPlan(mLocation.plan_id);
        String planUUID = null;
        if(plan != null){
            planUUID = plan.uuid;
        }

        String customPoiUUID = null;
        // Only a location with poi_id exactly 0 is matched by name against the user's own custom
        // POIs, to attach that POI's UUID.
        if(mLocation.poi_id == 0){
            CustomPoi customPoi = new CustomPoiService().findUserAddByName(BrinenexApplication.getUser_2(), mLocation.getName());
            if(customPoi != null){
                customPoiUUID = customPoi.uuid;
            }
        }
        PoiComment comment = new PoiComment(BrinenexApplication.getUser_2().main_account, mLocation.uuid, customPoiUUID, planUUID, mLocation.poi_id, mLocation.getName());
        comment.setPoiCategory(mLocation.category, mLocation.images);
        comment.city = mLocation.city;
        intent.putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, comment);
        intent.putExtra(PoiCommentEditActivity.EXTRA_SHOW_TIP_AFTER_PUBLISHED, true);
        intent.putExtra(PoiCommentEditActivity.EXTRA_POI_TRAVEL_DATE, mLocationPoiData);
        // The editor's result comes back under REQUEST_CODE_ADD_COMMENT_TO_JOURNAL, where a
        // published comment is shown in publishView.
        startActivityForResult(intent, REQUEST_CODE_ADD_COMMENT_TO_JOURNAL);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled. A cancel, or an OK with no intent,
        // does nothing, not even calling super.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_LOCATION_DETAIL_CODE:
                    if (mLocation != null) {
                        if (data.hasExtra(LOCATION_ENTITY_DETAIL)) {
                            mLocation.detail = data.getStringExtra(LOCATION_ENTITY_DETAIL);
                        }
                        if (data.hasExtra(LOCATION_ENTITY_ALARM)) {
                            mLocation.alarm_time = data.getStringExtra(LOCATION_ENTITY_ALARM);
                        }
                    }
                    // Marked updated even when mLocation is null, so finish still reports
                    // RESULT_OK.
                    mIsLocationUpdated = true;
                    updateLocationDetailShow();
                    break;

                case REQUEST_CODE_ADD_COMMENT_TO_JOURNAL:

                    if (data.hasExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT)) {
                        PoiComment poiComment = data.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT);

                        // The publish view appears only when the editor reports the comment as
                        // published. The plan's journal is flagged for re-reading whenever the
                        // comment has a plan UUID, published or not.
                        boolean isPublished = data.getBooleanExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT_RESULT, false);
                        if (isPublished) {
                            publishView.setPoiComment(poiComment);
                            publishView.show();

                        }
                        if (poiComment != null && !StrUtils.isEmpty(poiComment.plan_uuid)) {
                            BrinenexApplication.setJournalNeedRead(poiComment.plan_uuid, true);
                        }
                    }

                    break;
                case REQUEST_CODE_SET_COORDINATE:
                    mIsLocationUpdated = true;
                    // A missing extra falls back to 10000, outside valid coordinate ranges, and
                    // onLocationCoordinateChanged then shows the "set coordinate" state.
                    double lat = data.getDoubleExtra(LocationSetCoordinateActivity.EXTRA_LAT, 10000);
                    double lng = data.getDoubleExtra(LocationSetCoordinateActivity.EXTRA_LNG, 10000);
                    String city = data.getStringExtra(LocationSetCoordinateActivity.EXTRA_CITY);

                    // Coordinates are rounded to six decimals through mDecimalFormat before being
                    // stored, for example 39.9042123456 becomes 39.904212.
                    mLocation.latitude = Double.parseDouble(mDecimalFormat.format(lat));
                    mLocation.longitude = Double.parseDouble(mDecimalFormat.format(lng));
                    mLocation.city = city;
                    onLocationCoordinateChanged();
                    // Returns here rather than breaking, so super.onActivityResult is not called
                    // for coordinate or map results.
                    return;
                case REQUEST_CODE_SHOW_MAP:
                    // A map result is ignored for server POIs. For other locations the returned
                    // Location replaces mLocation entirely before being stored.
                    if (mLocation.poi_id > 0) {
                        return;
                    }
                    mIsLocationUpdated = true;
                    mLocation = data.<Location>getParcelableExtra(LOCATION_ENTITY);
                    onLocationCoordinateChanged();
                    return;
                default:
                    break;
            }
            // Reached only for the detail, comment and unmatched request codes.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onLocationCoordinateChanged() {
        // Saves the changed location, then copies its coordinate onto the matching CustomPoi, if
        // one exists, so both local records agree.
        mLocationService.update(mLocation);
        CustomPoiService customPoiService = new CustomPoiService();
        CustomPoi customPoi = customPoiService.findByUUID(mLocation.custom_poi_uuid);
        if (customPoi != null) {
            customPoi.latitude = mLocation.latitude;
            customPoi.longitude = mLocation.longitude;
            customPoiService.update(customPoi);
        }
        if (Utils.validCoordinate(mLocation.latitude, mLocation.longitude)) {
            // Unlike initData, the coordinates are shown unformatted, joined by ", ", and the
            // address text is restored to left-aligned black, undoing the green "set" style.
            mAddressTv.setText(mLocation.latitude + ", " + mLocation.longitude);
            mAddressTv.setGravity(Gravity.LEFT);
            mAddressTv.setTextColor(getResources().getColor(R.color.common_black));

            mNavigateButton.setVisibility(View.VISIBLE);
            mSetCoordinateArrowImage.setVisibility(View.GONE);

            // A valid coordinate lets nearby places load now. Otherwise the "set coordinate" style
            // and the no-coordinate nearby state are restored.
            getNearByPois();
        } else {
            mAddressTv.setText("设定坐标");
            mAddressTv.setGravity(Gravity.RIGHT);
            mAddressTv.setTextColor(getResources().getColor(R.color.common_green));
            mLocationNearViewGroup.setNoCoorShow();

            mNavigateButton.setVisibility(View.GONE);
            mSetCoordinateArrowImage.setVisibility(View.VISIBLE);
        }

        // 重新加载计划缓存中的目的地
        BrinenexApplication.mPlanCache.setLocationMapToNull();
        // The cached location map is cleared first and then requested again; the two calls must
        // stay in this order.
        BrinenexApplication.mPlanCache.getLocationMap();
    }

    private void showPhotoView(List<String> urls, int currentItem) {
        // The mIsPhotoShown guard makes repeated calls harmless. While photos are shown, the
        // add-location view and the action bar are hidden and then restored by hidePhotoView.
        if (!mIsPhotoShown) {
            mIsPhotoShown = true;
            mPhotoViewPager.setVisibility(View.VISIBLE);
            mPhotoViewPager.showPhotos(urls, currentItem);
            if (getAddLocationLMode()) {
                hideAddLocationView();
            }
            toggleActionBar(false);
        }
    }

    private void hidePhotoView() {
        // Clears the pager's photos when closing, then restores what showPhotoView hid.
        if (mIsPhotoShown) {
            mIsPhotoShown = false;
            mPhotoViewPager.setVisibility(View.GONE);
            mPhotoViewPager.clear();
            if (getAddLocationLMode()) {
                showAddLocationView();
            }
            toggleActionBar(true);
        }
    }

    @Override
    public void finish() {
        // A location update takes priority and returns the plan_id extra; otherwise add-location
        // mode returns the checked flag. In any other case no result is set here.
        if (mIsLocationUpdated) {
            Intent intent = new Intent();
            intent.putExtra("plan_id", mPlanID);
            setResult(RESULT_OK, intent);
        } else if (getAddLocationLMode()) {
            Intent intent = new Intent();
            intent.putExtra(ACTIVITY_RESULT_IS_LOCATION_CHECKED, mIsChecked);
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen photo viewer and only leaves the screen when no photo
        // is shown.
        if (mIsPhotoShown) {
            hidePhotoView();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Every connection request here passes this activity as its context, the same object
        // handed to cancel, before the activity is destroyed.
        ConnectionManager.cancel(this);
        super.onDestroy();
    }
}
