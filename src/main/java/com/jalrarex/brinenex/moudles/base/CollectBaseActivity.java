/*
 * Lets a screen mark places for a trip plan and manage favourites, with the LocationAddManager
 * singleton holding the global add-location mode and the checked list. In add mode a bottom bar
 * summarises the checked places, and tapping it opens a day picker. The chosen day gets the places
 * in the plan service and the shared plan cache, and then PlanDetailActivity is opened. The mode
 * and the checked list survive recreation through the saved-instance Bundle, and an event handler
 * refreshes the bar when checks change. Favouriting without a signed-in user opens a login dialog
 * that replays the action afterwards.
 */
package com.jalrarex.brinenex.moudles.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.common.avos.AvosCountObject;
import com.jalrarex.brinenex.common.callback.ICommonActivityCallback;
import com.jalrarex.brinenex.common.controller.EventHandler;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.util.LocationUtil;
import com.jalrarex.brinenex.moudles.location.LocationAddDayDialog;
import com.jalrarex.brinenex.moudles.location.LocationPointDialog;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectBaseActivity extends BaseActivity implements ICommonActivityCallback {

    /**
     * 传入ArrayList<Location>
     */
    public static final String LOCATION_CHECKED_LIST = CollectBaseActivity.class.getName()
            + "_location_checked_list";

    /**
     * Bundle key for the add-mode flag written in onSaveInstanceState and read back in onCreate.
     */
    public static final String LOCATION_ADD_MODE = CollectBaseActivity.class.getName()
            + "_location_add_mode";

    private FavouriteService mFavouriteService = new FavouriteService();
    /**
     * Created lazily, on the first day selection made while the cache holds a plan.
     */
    private PlanService mPlanService = null;

    /**
     * Item of the latest collect or unCollect call, kept so the login callback can retry that call
     * after sign-in.
     */
    private IFindItemVO mFindItemVO;

    /**
     * 进入添加地点模式
     */
    private boolean mLocationAddMode = false;

    /**
     * 从保存的状态中恢复的已选地点
     */
    private ArrayList<Location> mCheckedList = null;

    /**
     * Built once and then reused, so the same view can be moved into another container.
     */
    private TextView mLocationAddResultView;
    private LocationPointDialog mAddDayDialog;

    private View.OnClickListener mAddLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAddDayDialog();
        }
    };

    /**
     * Appends the checked places after the day's existing entries: if the day already has 3 items
     * and 2 are checked, they get seqofday 3 and 4. Nothing happens when the cache has no location
     * map, and get(whichDay) relies on that day already having a list.
     */
    private LocationAddDayDialog.OnDaySelectedListener mDaySelectedListener = new LocationAddDayDialog.OnDaySelectedListener() {
        @Override
        public void onDaySelected(int whichDay) {
            if (BrinenexApplication.mPlanCache.getLocationMap() != null) {
                int size = BrinenexApplication.mPlanCache.getLocationMap().get(whichDay).size();
                Plan plan = BrinenexApplication.mPlanCache.getPlan();
                List<Location> checkedList = LocationAddManager.getInstance().getCheckedList();
                for (int i = 0; i < checkedList.size(); i++) {
                    Location location = checkedList.get(i);
                    location.seqofday = size + i;
                    location.whichday = whichDay;
                    location.plan_id = mPlanID;
                    if (plan != null) {
                        if (mPlanService == null) {
                            mPlanService = new PlanService();
                        }
                        // The place is persisted only when the cache holds a plan, but the cached
                        // day list below grows either way.
                        mPlanService.addLocation(plan, location, location.uuid);
                    }
                    BrinenexApplication.mPlanCache.getLocationMap().get(whichDay).add(LocationUtil.toPlanDetailItem(location));
                }
                addDayFinishMode(whichDay);
                // Runs after navigation is requested and empties the shared checked list, so the
                // next add session starts from nothing.
                LocationAddManager.getInstance().clearAll();
                Toast.makeText(CollectBaseActivity.this, getString(R.string.common_success_add_location), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Expects the event parameters to be the Location, its position (parsed from toString) and the
     * checked flag; with fewer than three parameters it only refreshes the bar.
     */
    private EventHandler mLocationAddEventHandler = new EventHandler(MainContext.MainEvent.LOCATION_ADD_CHANGED, "add_location_changed") {
        @Override
        public void handle(Object... param) {
            notifyAddLocationResultChange();
            if (param != null && param.length > 2)
                locationCheckedChanged((Location) param[0], Integer.valueOf(param[1].toString()), (Boolean) param[2]);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores state only from a bundle that carries the mode key, and only while this page is
        // not already in add mode.
        if (!mLocationAddMode && savedInstanceState != null && savedInstanceState.containsKey(LOCATION_ADD_MODE)) {
            mLocationAddMode = savedInstanceState.getBoolean(LOCATION_ADD_MODE);

            if (savedInstanceState.containsKey(LOCATION_CHECKED_LIST)) {
                mCheckedList = savedInstanceState.getParcelableArrayList(LOCATION_CHECKED_LIST);
            }
        }

        // Brings the page flag and the global mode into line: a restored page reopens global mode
        // and refills the list only if the list is empty, and a page created while global mode is
        // on takes that mode over.
        if (!getAddLocationLMode() && mLocationAddMode) {
            LocationAddManager.getInstance().openAddMode();
            if (mCheckedList != null && LocationAddManager.getInstance().getCheckedList().size() == 0) {
                LocationAddManager.getInstance().resetLocationList(mCheckedList);
            }
        } else if (getAddLocationLMode() && !mLocationAddMode) {
            // 全局已处于添加模式时，当前页面同样进入添加模式
            mLocationAddMode = true;
        }

        // Refills the global list from the saved copy whenever the list is null or empty, even
        // when the restored mode was off.
        if (mCheckedList != null && mCheckedList.size() > 0 && (LocationAddManager.getInstance().getCheckedList() == null ||
                LocationAddManager.getInstance().getCheckedList().size() == 0)) {
            LocationAddManager.getInstance().resetLocationList(mCheckedList);
        }

        // Registered only in add mode. onDestroy unregisters whenever this page entered add mode.
        if (mLocationAddMode) {
            MainContext.sController.addEventHandler(mLocationAddEventHandler);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the global mode rather than this page's flag, so a recreated page follows the
        // manager.
        outState.putBoolean(LOCATION_ADD_MODE, LocationAddManager.getInstance().getLocationAddMode());
        outState.putParcelableArrayList(LOCATION_CHECKED_LIST, LocationAddManager.getInstance().getCheckedList());
        super.onSaveInstanceState(outState);
    }

    protected void addLocationAddedResultView() {
        // Attaches the bar to the activity's content frame, where FrameLayout parameters and
        // bottom gravity apply.
        addLocationAddedResultView((FrameLayout) this.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    protected void addLocationAddedResultView(ViewGroup v) {
        addLocationAddedResultView(v, -1);
    }

    /**
     * Only acts in global add mode. An index of -1 appends the bar as the last child, and removing
     * it first keeps it from being added twice to the same container.
     */
    protected void addLocationAddedResultView(ViewGroup v, int index) {
        if (getAddLocationLMode()) {
            if (mLocationAddResultView == null) {
                mLocationAddResultView = new TextView(this);
                mLocationAddResultView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.getPixels(48), Gravity.BOTTOM));
                mLocationAddResultView.setGravity(Gravity.CENTER);
                mLocationAddResultView.setSingleLine(true);
                mLocationAddResultView.setEllipsize(TextUtils.TruncateAt.END);
                mLocationAddResultView.setPadding(ViewUtils.getPixels(22), 0, ViewUtils.getPixels(22), 0);
                mLocationAddResultView.setTextColor(getResources().getColor(R.color.common_white));
                mLocationAddResultView.setHintTextColor(getResources().getColor(R.color.common_white_40));
                mLocationAddResultView.setTextSize(18);
                mLocationAddResultView.setBackgroundColor(getResources().getColor(R.color.common_bottom_bg_color));
                mLocationAddResultView.setHint(getString(R.string.location_add_result_hint));
                mLocationAddResultView.setOnClickListener(mAddLocationClickListener);
            }

            if (v != null) {
                v.removeView(mLocationAddResultView);
                v.addView(mLocationAddResultView, index);

                notifyAddLocationResultChange();
            }
        }
    }

    protected void hideAddLocationView() {
        if (mLocationAddResultView != null)
            mLocationAddResultView.setVisibility(View.GONE);
    }

    protected void showAddLocationView() {
        if (mLocationAddResultView != null)
            mLocationAddResultView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when isEventBlock returns true or when no place is checked.
     */
    protected void showAddDayDialog() {
        if (isEventBlock()) return;

        if (LocationAddManager.getInstance().getCheckedList().size() > 0) {
            if (mAddDayDialog == null) {
                mAddDayDialog = new LocationPointDialog(this);
            }
            mAddDayDialog.show(mDaySelectedListener);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to a PlanDetailActivity already in the task and hands it
     * these extras, instead of stacking a new copy. The plan is read again by ID.
     */
    protected void addDayFinishMode(int whichDay) {
        Intent intent = new Intent(this, PlanDetailActivity.class);
        intent.putExtra("add_location_to_day", whichDay);
        intent.putExtra("plan_id", mPlanID);
        intent.putExtra("plan_entity", new PlanService().getPlan(mPlanID));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Hook that subclasses override to stop the day picker from opening.
     */
    public boolean isEventBlock() {
        return false;
    }

    @Override
    public void locationCheckedChanged(Location location, int position, boolean isCheck) {
        //ABS
    }

    /**
     * Has no effect outside add mode or before the bar has been built.
     */
    private void notifyAddLocationResultChange() {
        if (getAddLocationLMode() && mLocationAddResultView != null) {
            mLocationAddResultView.setText(getAddLocationResult());
        }
    }

    /**
     * Joins the names with "、", drops the last separator and adds the prefix: with places A, B and
     * C the text is "添加 A、B、C". If that text, measured at 18 dp, is wider than the screen less two
     * 18 dp margins, "等3个地点" is appended. An empty or null list gives an empty string, so the bar
     * shows its hint.
     */
    protected String getAddLocationResult() {
        StringBuilder builder = new StringBuilder();
        List<Location> checkedList = LocationAddManager.getInstance().getCheckedList();
        String hintStr = "";
        if (checkedList != null) {
            for (Location location : checkedList) {
                builder.append(location.getName() + "、");
            }

            if (checkedList.size() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                hintStr = "添加 " + builder.toString();
            }

            float hintLen = ViewUtils.getStrPx(hintStr, ViewUtils.getPixels(18));
            if (hintLen > (ViewUtils.getScreenWidth() - ViewUtils.getPixels(18) * 2)) {
                hintStr += "等" + checkedList.size() + "个地点";
            }
        }

        return hintStr;
    }

    protected boolean getAddLocationLMode() {
        return LocationAddManager.getInstance().getLocationAddMode();
    }

    /**
     * True only when a user is signed in, the item is non-null and a favourite exists for the
     * user's main account with the item's type and URL.
     */
    protected boolean getCollected(IFindItemVO item) {
        return BrinenexApplication.getUser_2() != null && item != null &&
                mFavouriteService.getByType(BrinenexApplication.getUser_2().main_account, item.getType(), item.getUrl()) != null;
    }

    /**
     * Same check keyed by an explicit URL and favourite type; an empty URL gives false.
     */
    protected boolean getCollected(String url, FavoriteType type) {
        return BrinenexApplication.getUser_2() != null && !StrUtils.isEmpty(url) &&
                mFavouriteService.getByType(BrinenexApplication.getUser_2().main_account, type.value(), url) != null;
    }

    /**
     * Returns null when data is null or nothing is checked. Otherwise the map holds only true
     * entries, for the indices whose element the checked list contains by equals, and unchecked
     * indices are left out.
     */
    protected Map<Integer, Boolean> getCheckedMapByPoi(List<PoiVO> data) {
        Map<Integer, Boolean> checkMap = null;
        if (data != null) {
            List<Location> checkedList = LocationAddManager.getInstance().getCheckedList();
            if (checkedList != null && checkedList.size() > 0) {
                checkMap = new HashMap<Integer, Boolean>();
                for (int i = 0; i < data.size(); i++) {
                    if (checkedList.contains(data.get(i))) {
                        checkMap.put(i, true);
                    }
                }
            }
        }

        return checkMap;
    }

    /**
     * 处理游记浏览
     */
    protected Map<Integer, Boolean> getCheckedMapByJournalItem(List<ListItem> data) {
        // Like getCheckedMapByPoi, but only JournalItemVO rows count, matched through their poi.
        Map<Integer, Boolean> checkMap = null;
        if (data != null) {
            List<Location> checkedList = LocationAddManager.getInstance().getCheckedList();
            if (checkedList != null && checkedList.size() > 0) {
                checkMap = new HashMap<Integer, Boolean>();
                for (int i = 0; i < data.size(); i++) {
                    ListItem item = data.get(i);
                    if (item instanceof JournalItemVO && checkedList.contains(((JournalItemVO) item).poi)) {
                        checkMap.put(i, true);
                    }
                }
            }
        }
        return checkMap;
    }

    //添加收藏
    protected void collect(IFindItemVO item) {
        // Saves the item first so that a login can replay the call. With a user signed in it
        // creates the favourite, calls the setCollected hook and increments the remote favour
        // count when the URL is non-empty. Passing true to the login dialog marks the pending
        // action as collect.
        if (item != null) {
            mFindItemVO = item;
            if (BrinenexApplication.getUser_2() != null) {
                mFavouriteService.create(item, BrinenexApplication.getUser_2());
                setCollected();
                if (!StrUtils.isEmpty(item.getUrl())) {
                    AvosCountObject.addFavorCount(item.getUrl());
                }
            } else
                showLoginDialog(mLoginCollectCallback, true);
        }
    }

    /**
     * Mirror of collect: deletes the favourite, calls setUnCollected and decrements the remote
     * count, or passes false to the login dialog.
     */
    protected void unCollect(IFindItemVO item) {
        if (item != null) {
            mFindItemVO = item;
            if (BrinenexApplication.getUser_2() != null) {
                mFavouriteService.delete(item, BrinenexApplication.getUser_2());
                setUnCollected();
                if (!StrUtils.isEmpty(item.getUrl())) {
                    AvosCountObject.deleteFavorCount(item.getUrl());
                }
            } else
                showLoginDialog(mLoginCollectCallback, false);
        }
    }

    private LoginDialog.LoginCallBack mLoginCollectCallback = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object result) {

        }

        @Override
        public void success(Object result) {
            // Treats a Boolean result of true as collect and false as uncollect, replaying it with
            // the saved item now that a user exists. Results of other types are ignored.
            if (result instanceof Boolean && mFindItemVO != null) {
                if (Boolean.valueOf(result.toString())) {
                    collect(mFindItemVO);
                } else {
                    unCollect(mFindItemVO);
                }
            }
        }

        @Override
        public void cancel(Object result) {

        }
    };

    @Override
    public void setCollected() {
        //ABS
    }

    @Override
    public void setUnCollected() {
        //ABS
    }

    @Override
    protected void onDestroy() {
        if (mLocationAddMode)
            MainContext.sController.removeEventHandler(mLocationAddEventHandler);
        super.onDestroy();
    }
}
