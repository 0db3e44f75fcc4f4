/*
 * Base screen for pages that can collect items and, in a location add mode, pick locations to add
 * to a plan day. The add mode and the checked locations live in the AppDataManager singleton. This
 * class copies them into the saved state and restores them on re-creation, and it registers a
 * location-change listener while in add mode. It also shows a bottom hint bar naming the checked
 * locations. Collecting and uncollecting go through CollectService when a user is signed in and
 * through a login request otherwise, and subclasses react through the empty hooks onItemCollected,
 * onItemUncollected, onLocationChecked and isSelectMode.
 */
package com.jalrarex.brinenex.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.activity.location.LocationDialog;
import com.jalrarex.brinenex.activity.plan.PlanDetailActivity;
import com.jalrarex.brinenex.application.AppDataManager;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.collect.CollectNotifier;
import com.jalrarex.brinenex.event.EventCenter;
import com.jalrarex.brinenex.event.EventListener;
import com.jalrarex.brinenex.find.FindItemService;
import com.jalrarex.brinenex.logic.ListItem;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.service.CollectService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectBaseActivity extends BaseActivity {

    /**
     * Prefixing the keys with the class name keeps them apart from keys that subclasses put in the
     * same bundle.
     */
    public final static String LOCATION_ADD_MODE_KEY = CollectBaseActivity.class.getName() + "_location_add_mode";
    public final static String LOCATION_CHECKED_LIST_KEY = CollectBaseActivity.class.getName() + "_location_checked_list";

    private TextView hintView;
    private LocationDialog locationDialog;
    IFindItemVO findItem;
    private CollectService collectService = new CollectService();
    PlanService planService = null;

    /**
     * Local copy of the add mode, settled in onCreate; it decides both registering and
     * unregistering locationChangeListener, so the two stay paired even if the global mode changes
     * in between.
     */
    private boolean isAddMode = false;
    private ArrayList<Location> checkedLocations = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isAddMode is still false on a new instance, so this only reads the bundle on
        // re-creation, and the checked list is read only when the mode key is present.
        if (!isAddMode && savedInstanceState != null) {
            if (savedInstanceState.containsKey(LOCATION_ADD_MODE_KEY)) {
                isAddMode = savedInstanceState.getBoolean(LOCATION_ADD_MODE_KEY);
                if (savedInstanceState.containsKey(LOCATION_CHECKED_LIST_KEY)) {
                    checkedLocations = savedInstanceState.getParcelableArrayList(LOCATION_CHECKED_LIST_KEY);
                }
            }
        }
        // Reconciles the restored flag with the global mode: if the singleton no longer reports
        // add mode but the saved state did, the singleton is cleared; if the singleton is in add
        // mode, this screen adopts it.
        if (!isAddModeActive() && isAddMode) {
            AppDataManager.getInstance().clear();
            if (AppDataManager.getInstance().getCheckedLocations().size() > 0) {
                AppDataManager.getInstance().setCheckedLocations(checkedLocations);
            }
        } else if (isAddModeActive() && !isAddMode) {
            isAddMode = true;
        }
        // Restore the checked locations saved with the instance state
        if (checkedLocations != null && checkedLocations.size() > 0
                && (AppDataManager.getInstance().getCheckedLocations() == null
                || AppDataManager.getInstance().getCheckedLocations().size() == 0)) {
            AppDataManager.getInstance().setCheckedLocations(checkedLocations);
        }
        // Registered only in add mode; onDestroy unregisters under the same flag.
        if (isAddMode) {
            EventCenter.INSTANCE.register(locationChangeListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the singleton's current state rather than the local fields, so changes made after
        // onCreate survive re-creation.
        outState.putBoolean(LOCATION_ADD_MODE_KEY, AppDataManager.getInstance().isAddMode());
        outState.putParcelableArrayList(LOCATION_CHECKED_LIST_KEY, AppDataManager.getInstance().getCheckedLocations());
        super.onSaveInstanceState(outState);
    }

    public void attachHintToContent() {
        FrameLayout anchor = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        attachHintTo(anchor);
    }

    public void attachHintTo(ViewGroup anchor) {
        // An index of -1 makes ViewGroup.addView append the hint as the last child, so it is drawn
        // above earlier siblings.
        attachHintAt(anchor, -1);
    }

    protected void attachHintAt(ViewGroup anchor, int index) {
        // Outside add mode nothing is built or attached.
        if (isAddModeActive()) {
            if (hintView == null) {
                hintView = new TextView(this);
                // 48dp tall, full width, and pinned to the bottom when the anchor is a FrameLayout
                // such as the content view used by attachHintToContent.
                hintView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp(48), Gravity.BOTTOM));
                hintView.setGravity(Gravity.CENTER);
                hintView.setSingleLine(true);
                hintView.setEllipsize(TextUtils.TruncateAt.END);
                hintView.setPadding(DensityUtil.dp(18), 0, DensityUtil.dp(18), 0);
                hintView.setTextColor(getResources().getColor(R.color.common_white));
                hintView.setHintTextColor(getResources().getColor(R.color.common_white_40));
                hintView.setTextSize(18);
                hintView.setBackgroundColor(getResources().getColor(R.color.common_bottom_bg_color));
                hintView.setHint(getString(R.string.location_add_result_hint));
                hintView.setOnClickListener(hintClickListener);
            }
            if (anchor != null) {
                // Removing first lets the same lazily built view be attached again to this anchor,
                // for example at a new index, without being added twice.
                anchor.removeView(hintView);
                anchor.addView(hintView, index);
                refreshHintText();
            }
        }
    }

    private View.OnClickListener hintClickListener = new CollectClickListener(this);

    /**
     * hideHint and showHint do nothing until attachHintAt has built the view.
     */
    public void hideHint() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    public void showHint() {
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    public void showLocationDialog() {
        // Shown only outside select mode and only when at least one location is checked; the
        // dialog is created once and reused, and its pick listener is set again before each show.
        if (!isSelectMode() && AppDataManager.getInstance().getCheckedLocations().size() > 0) {
            if (locationDialog == null) {
                locationDialog = new LocationDialog(this);
            }
            locationDialog.setOnPickedListener(locationPickedListener);
            locationDialog.show();
        }
    }

    public boolean isSelectMode() {
        return false;
    }

    private LocationDialog.PickCallback locationPickedListener = new LocationPickedListener(this);

    public void onLocationChecked(Location location, int day, boolean delete) {

    }

    /**
     * CLEAR_TOP with SINGLE_TOP closes the activities above an existing plan detail screen and
     * delivers this intent to it instead of starting another; the plan is looked up by planId and
     * sent along with the target day.
     */
    protected void openPlanDetail(int day) {
        Intent intent = new Intent(this, PlanDetailActivity.class);
        intent.putExtra("add_location_to_day", day);
        intent.putExtra("plan_id", planId);
        intent.putExtra("plan_entity", new PlanService().getPlanById(planId));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void refreshHintText() {
        if (isAddModeActive() && hintView != null) {
            hintView.setText(buildHintText());
        }
    }

    /**
     * Joins the checked names with 、, drops the trailing separator and prefixes 添加, so A and B
     * give 添加 A、B; a null or empty list yields an empty string.
     */
    protected String buildHintText() {
        String hintText = "";
        StringBuilder sb = new StringBuilder();
        List<Location> checkedLocations = AppDataManager.getInstance().getCheckedLocations();
        if (checkedLocations != null) {
            for (Location location : checkedLocations) {
                sb.append(location.getName() + "、");
            }
            if (checkedLocations.size() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                hintText = "添加 " + sb.toString();
            }
            // Append the count when the text does not fit on one line
            if (DensityUtil.measureTextWidth(hintText, DensityUtil.dp(18)) > DensityUtil.getScreenWidth() - DensityUtil.dp(18) * 2) {
                // The limit is the screen width minus the 18dp padding set on each side of the
                // hint view.
                hintText += "等" + checkedLocations.size() + "个地点";
            }
        }
        return hintText;
    }

    public boolean isAddModeActive() {
        return AppDataManager.getInstance().isAddMode();
    }

    protected boolean isCollected(IFindItemVO item) {
        // No signed-in user or no item counts as not collected; otherwise a stored collect record
        // matching the user's main account, the item type and the URL means collected.
        if (BrinenexApplication.getUser() == null || item == null) {
            return false;
        }
        if (collectService.findCollect(BrinenexApplication.getUser().main_account, item.getType(), item.getUrl()) != null) {
            return true;
        }
        return false;
    }

    /**
     * Maps a list index to true for each PoiVO found among the checked locations by List.contains,
     * so matching follows PoiVO's equals against each Location, and unchecked indices are absent
     * rather than false. Returns null for a null list or when nothing is checked, but an empty map
     * when locations are checked and none match.
     */
    protected Map<Integer, Boolean> getCheckedPoiMap(List<PoiVO> list) {
        if (list != null) {
            List<Location> checkedLocations = AppDataManager.getInstance().getCheckedLocations();
            if (checkedLocations != null && checkedLocations.size() > 0) {
                Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
                for (int i = 0; i < list.size(); i++) {
                    if (checkedLocations.contains(list.get(i))) {
                        map.put(i, true);
                    }
                }
                return map;
            }
        }
        return null;
    }

    /**
     * Same result shape as getCheckedPoiMap, but only JournalItemVO entries are tested, by their
     * location field; other item types are never marked.
     */
    protected Map<Integer, Boolean> getCheckedItemMap(List<ListItem> list) {
        if (list != null) {
            List<Location> checkedLocations = AppDataManager.getInstance().getCheckedLocations();
            if (checkedLocations != null && checkedLocations.size() > 0) {
                Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
                for (int i = 0; i < list.size(); i++) {
                    ListItem item = list.get(i);
                    if (item instanceof JournalItemVO) {
                        if (checkedLocations.contains(((JournalItemVO) item).location)) {
                            map.put(i, true);
                        }
                    }
                }
                return map;
            }
        }
        return null;
    }

    protected void collectItem(IFindItemVO item) {
        if (item == null) {
            return;
        }
        // Stored before either branch, so the item is still held in findItem while a login request
        // is pending.
        findItem = item;
        if (BrinenexApplication.getUser() != null) {
            // The record is saved before onItemCollected runs, and the broadcast is skipped for
            // items without a URL.
            collectService.collect(item, BrinenexApplication.getUser());
            onItemCollected();
            if (!StringUtils.isEmpty((CharSequence) item.getUrl())) {
                CollectNotifier.notifyCollected(item.getUrl());
            }
        } else {
            // The flag is true here and false in uncollectItem; both paths share
            // collectResultListener.
            requestLogin(collectResultListener, true);
        }
    }

    public void onItemCollected() {}

    /**
     * Mirrors collectItem, but deletes the record instead of saving it.
     */
    protected void uncollectItem(IFindItemVO item) {
        if (item == null) {
            return;
        }
        findItem = item;
        if (BrinenexApplication.getUser() != null) {
            collectService.delete(item, BrinenexApplication.getUser());
            onItemUncollected();
            if (!StringUtils.isEmpty((CharSequence) item.getUrl())) {
                CollectNotifier.notifyUncollected(item.getUrl());
            }
        } else {
            requestLogin(collectResultListener, false);
        }
    }

    public void onItemUncollected() {}

    /**
     * Built at construction for LOCATION_ADD_CHANGED events, but registered only in add mode.
     */
    private EventListener locationChangeListener = new CollectEventListener(this, EventCenter.EventType.LOCATION_ADD_CHANGED, "add_location_changed");

    @Override
    protected void onDestroy() {
        // Checks the local flag rather than the global mode so that it matches the registration
        // made in onCreate.
        if (isAddMode) {
            EventCenter.INSTANCE.unregister(locationChangeListener);
        }
        super.onDestroy();
    }

    private FindItemService.FollowResultListener collectResultListener = new CollectResultListener(this);
}
