/*
 * Builds and maintains the flat list of day headers and plan items that the plan detail view
 * shows, and writes the user's edits back to the shared plan cache and the local database. One
 * LoadData overload reads the cached day map and notifies the view. The other groups a server
 * plan's items by day and renders them read-only. moveItem may be called many times during a drag,
 * and a following moveOver saves the new order once. delItem closes the gap in the day's sequence
 * numbers and then saves.
 */
package com.jalrarex.brinenex.moudles.plan.presenter;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.VO.LocationListItemHeaderVO;
import com.jalrarex.brinenex.model.VO.ServerPlanVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.plan.view.IPlanDetailView;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the flat list the plan detail screen shows: for each day, a header item followed by that
 * day's items. Reorders and deletions are written back through BrinenexApplication.mPlanCache.
 */
public class PlanDetailPresenter {
    /**
     * Receives loading and refresh calls from the cache-based LoadData only.
     */
    private IPlanDetailView view;
    /**
     * This is the caller's own list instance, cleared and refilled in place, so anything holding
     * the same list sees the new rows.
     */
    private List<IPlanDetailItem> planDetailItems = null;
    /**
     * Dirty flag set by moveItem and consumed by moveOver, so a drag that moved nothing causes no
     * write.
     */
    private boolean isMoveItemData = false;

    public PlanDetailPresenter(IPlanDetailView view, List<IPlanDetailItem> planDetailItems) {
        this.view = view;
        this.planDetailItems = planDetailItems;
    }

    /**
     * The list is cleared before the cache is read, and stays empty when the cache has no
     * location map. The view is notified and the loading hidden either way.
     */
    public void LoadData(Plan plan, boolean isReadOnly) {
        if (planDetailItems == null || plan == null) return;
        view.showLoading();
        planDetailItems.clear();
        LinkedHashMap<Integer, List<IPlanDetailItem>> planDetailMap = BrinenexApplication.mPlanCache.getLocationMap();
        if (planDetailMap != null) {
            fillPlanDetailItems(plan, isReadOnly, planDetailMap);
        }
        view.notifyViewDataChanged();
        view.hideLoading();
    }

    /**
     * Each day key yields a header with seqOfDay -1, followed by that day's items. The header is
     * added before its items, and its city and date fields are filled after the inner loop through
     * the same object reference. For example, key 0 becomes "DAY 1".
     */
    private void fillPlanDetailItems(Plan plan, boolean isReadOnly, LinkedHashMap<Integer, List<IPlanDetailItem>> planDetailMap) {
        if (plan == null) return;
        Set<Integer> dayKeySet = planDetailMap.keySet();
        StringBuilder cityNameSb = new StringBuilder(50);
        // Dedupes city names per day while keeping first-seen order; it is cleared for each day.
        Map<String, String> citysMap = new LinkedHashMap<String, String>();
        for (Integer dayKey : dayKeySet) {
            LocationListItemHeaderVO headerVO = new LocationListItemHeaderVO();
            headerVO.dayName = "DAY " + (dayKey + 1);
            headerVO.setWhichDay(dayKey);
            headerVO.setSeqOfDay(-1);
            planDetailItems.add(headerVO);
            citysMap.clear();
            for (int i = 0; i < planDetailMap.get(dayKey).size(); i++) {
                IPlanDetailItem detailItem = planDetailMap.get(dayKey).get(i);
                if (plan.id != null) {
                    detailItem.setPlanId(plan.id);
                }
                Location location = null;
                if (detailItem instanceof Location) {
                    location = (Location) detailItem;
                }
                if (location != null && !StrUtils.isEmpty(location.city)) {
                    citysMap.put(location.city, location.city);
                }
                // The read-only flag is overwritten only when the view is read-only or notes are
                // private, so editable items of a public-notes plan keep whatever flag they
                // already had.
                if (isReadOnly || plan.is_notes_public == 0) {
                    detailItem.setReadOnly(isReadOnly);
                }

                // Memo items are left out of the list entirely when the plan is read-only and its
                // notes are not public.
                if (isReadOnly && plan.is_notes_public == 0 && detailItem instanceof LocationMemo) {
                    //如果只读状态,且备注不是公开的，就不显示备注
                } else {
                    planDetailItems.add(detailItem);
                }

            }

            Date departureDate = null;
            if (!StrUtils.isEmpty(plan.departure_date)) {
                // Tries the dash format first and falls back to slashes. The date is then shifted
                // by the day key, so day key 2 of a plan departing on the 10th shows the 12th. If
                // neither format parses, the header gets no weekday or date.
                departureDate = Utils.getDate(plan.departure_date, "yyyy-MM-dd");
                if (departureDate == null) {
                    departureDate = Utils.getDate(plan.departure_date, "yyyy/MM/dd");
                }
                if (departureDate != null) {
                    departureDate = Utils.addDay(departureDate, dayKey);
                }
            }

            // Joins the day's distinct cities with "-", for example Paris, Lyon, Paris gives
            // "Paris-Lyon". The trailing dash is removed only when at least one city was appended.
            cityNameSb.setLength(0);
            for (String city : citysMap.keySet()) {
                cityNameSb.append(city).append("-");
            }
            if (cityNameSb.length() > 0) {
                cityNameSb.deleteCharAt(cityNameSb.length() - 1);
            }
            headerVO.locationName = cityNameSb.toString();
            if (departureDate != null) {
                headerVO.weekday = Utils.getWeekOfDate(departureDate);
                headerVO.date = Utils.getDateStr(departureDate);
            }
        }
    }

    /**
     * Days appear in the order their first item occurs in mPlanDetailItems, and null items are
     * skipped. This path always renders read-only and does not show loading or notify the view.
     */
    public void LoadData(ServerPlanVO serverPlan) {
        if (planDetailItems == null || serverPlan == null) return;
        planDetailItems.clear();
        LinkedHashMap<Integer, List<IPlanDetailItem>> planDetailMap = new LinkedHashMap<>(serverPlan.mPlan.duration);
        for (IPlanDetailItem detailItem : serverPlan.mPlanDetailItems) {
            if (detailItem == null) continue;
            if (!planDetailMap.containsKey(detailItem.getWhichDay())) {
                planDetailMap.put(detailItem.getWhichDay(), new ArrayList<IPlanDetailItem>());
            }
            planDetailMap.get(detailItem.getWhichDay()).add(detailItem);
        }
        fillPlanDetailItems(serverPlan.mPlan, true, planDetailMap);
    }

    /**
     * Both positions must fall within [0, size) or nothing changes and false is returned. Each
     * valid call exchanges the two entries and marks the list dirty for moveOver.
     */
    public boolean moveItem(int oldPosition, int newPosition) {
        if (planDetailItems != null && oldPosition >= 0 && newPosition >= 0 && oldPosition < planDetailItems.size() && newPosition < planDetailItems.size()) {
            Collections.swap(planDetailItems, oldPosition, newPosition);
            isMoveItemData = true;
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the cached day map from the current flat list and saves it, but only after a
     * successful moveItem. It returns true in every case.
     */
    public boolean moveOver() {
        if (isMoveItemData) {
            BrinenexApplication.mPlanCache.setNewLocationMap(planDetailItems);
            persistData();
            isMoveItemData = false;
        }
        return true;
    }

    /**
     * Runs only when the cache holds a plan. The plan's duration is reset to the number of days in
     * the cached map before the plan and its location order are written. It returns true even when
     * there is no plan.
     */
    public boolean persistData() {
        Plan plan = BrinenexApplication.mPlanCache.getPlan();
        if (plan != null) {
            PlanService ps = new PlanService();
            ps.persitLocalSequenceData(BrinenexApplication.mPlanCache.getLocationMap());
            plan.duration = BrinenexApplication.mPlanCache.getLocationMap().size();
            ps.update(plan, null, false);
            ps.updateLocationSequence(plan.id, BrinenexApplication.mPlanCache.getLocationMap(), true);
        }
        return true;
    }

    /**
     * Replaces the cached day map with one built from the given list, then saves it like
     * persistData.
     */
    public boolean persitData(List<IPlanDetailItem> planDetailItems) {
        BrinenexApplication.mPlanCache.setNewLocationMap(planDetailItems);
        return persistData();
    }

    /**
     * Deletes the item from storage, then moves every later item of the same day down one
     * position, in memory and in its database row. This assumes an item's list index equals its
     * seqOfDay. For example, deleting seq 1 from a four-item day renumbers indices 2 and 3 to 1
     * and 2.
     */
    public boolean delItem(IPlanDetailItem detailItem) {
        if (detailItem != null && BrinenexApplication.mPlanCache != null && BrinenexApplication.mPlanCache.getLocationMap() != null) {

            new LocationService().delete(detailItem);

            List<IPlanDetailItem> detailItems = BrinenexApplication.mPlanCache.getLocationMap().get(detailItem.getWhichDay());
            DBHelper dbHelper = new DBHelper();
            if (detailItems != null && detailItems.size() > 0) {
                for (int i = detailItem.getSeqofDay() + 1; i < detailItems.size(); i++) {
                    IPlanDetailItem locationPlanDetailItem = detailItems.get(i);
                    locationPlanDetailItem.setSeqOfDay(i - 1);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("seqofday", (i - 1));
                    dbHelper.update(Location.class, map, "id", locationPlanDetailItem.getId());
                }
                detailItems.remove(detailItem);
                persistData();
            }
            return true;
        }
        return false;
    }


}
