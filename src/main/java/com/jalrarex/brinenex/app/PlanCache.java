/*
 * Holds one plan and its stops in memory, grouped in a map from day index to an ordered list of
 * detail items. An init overload, or the lazy getLocationMap, fills the map with one empty list
 * per day of the plan's duration. It then loads Location rows from the database ordered by day and
 * sequence. Editing methods rebuild or shift that map in place, and newDayList turns it into one
 * summary per day, rebuilt by getDayList whenever dayChanged is set. Most readers assume the keys
 * run from 0 to size minus 1 with no gaps, as the loaders create them.
 */
package com.jalrarex.brinenex.app;

import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.VO.DayVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.base.impl.BaseDayItem;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanCache {

    private Plan mPlan;
    /**
     * -1 marks that no plan is selected: getPlan only queries the database when the id is not -1,
     * and resetCache and a failed init(String) put it back to -1.
     */
    private int mPlanId = -1;

    private DBHelper<Plan> mPlanDbHelper = new DBHelper<Plan>();
    private DBHelper<Location> mLocationDbHelper = new DBHelper<Location>();

    /**
     * The same list instance is cleared and refilled by newDayList, so callers holding it see each
     * rebuild.
     */
    private List<DayVO> mDayList = new ArrayList<DayVO>();

    public void setPlanId(int planId) {
        this.mPlanId = planId;
    }

    public int getPlanId() {
        return mPlanId;
    }

    /**
     * Returns the number of Location rows fetched, which still counts rows dropped for having a
     * whichday outside the plan's duration, or 0 when the plan or the row list is missing. With no
     * plan the map is still replaced by an empty one.
     */
    public int init(int planId) {
        this.mPlanId = planId;
        mPlan = mPlanDbHelper.query(Plan.class, mPlanId);
        mCurPlanLocationMap = new LinkedHashMap<Integer, List<IPlanDetailItem>>();
        if (mPlan != null) {
            // Keys 0 to duration minus 1; a duration of 0 or less leaves the map empty, so every
            // location below is skipped.
            for (int i = 0; i < mPlan.duration; i++) {
                mCurPlanLocationMap.put(i, new ArrayList<IPlanDetailItem>());
            }
            // Rows arrive sorted by whichday then seqofday, so appending keeps each day's list in
            // visit order.
            List<Location> locationList = mLocationDbHelper.queryForAllOrderby(Location.class, "plan_id",
                    mPlanId, "whichday", "seqofday");
            if (locationList != null) {
                for (Location location : locationList) {
                    if (mCurPlanLocationMap.containsKey(location.whichday)) {
                        mCurPlanLocationMap.get(location.whichday).add(location.toPlanDetailItem());
                    }
                }
                return locationList.size();
            }
        }
        return 0;
    }

    /**
     * Same load as init(int), but finds the plan by its uuid column and takes the id from the row
     * found, or -1 if none.
     */
    public int init(String planUuid) {
        mPlan = mPlanDbHelper.query(Plan.class, "uuid", planUuid);
        mPlanId = mPlan != null ? mPlan.id : -1;
        mCurPlanLocationMap = new LinkedHashMap<Integer, List<IPlanDetailItem>>();
        if (mPlan != null) {
            for (int i = 0; i < mPlan.duration; i++) {
                mCurPlanLocationMap.put(i, new ArrayList<IPlanDetailItem>());
            }
            List<Location> locationList = mLocationDbHelper.queryForAllOrderby(Location.class, "plan_id",
                    mPlanId, "whichday", "seqofday");
            if (locationList != null) {
                for (Location location : locationList) {
                    if (mCurPlanLocationMap.containsKey(location.whichday)) {
                        mCurPlanLocationMap.get(location.whichday).add(location.toPlanDetailItem());
                    }
                }
                return locationList.size();
            }
        }
        return 0;
    }

    /**
     * Uses the given object instead of querying for it; a null plan leaves every field unchanged
     * and returns 0.
     */
    public int init(Plan plan) {
        if (plan != null) {
            this.mPlan = plan;
            mPlanId = plan.id;
            mCurPlanLocationMap = new LinkedHashMap<Integer, List<IPlanDetailItem>>();
            if (mPlan != null) {
                for (int i = 0; i < mPlan.duration; i++) {
                    mCurPlanLocationMap.put(i, new ArrayList<IPlanDetailItem>());
                }
                List<Location> locationList = mLocationDbHelper.queryForAllOrderby(Location.class, "plan_id",
                        mPlanId, "whichday", "seqofday");

                if (locationList != null) {
                    for (Location location : locationList) {
                        if (mCurPlanLocationMap.containsKey(location.whichday)) {
                            mCurPlanLocationMap.get(location.whichday).add(location.toPlanDetailItem());
                        }
                    }
                    return locationList.size();
                }
            }
        }

        return 0;
    }

    private LinkedHashMap<Integer, List<IPlanDetailItem>> mCurPlanLocationMap = null;

    /**
     * Builds the map the same way as init only when none exists and a plan can be loaded. Returns
     * null with no plan, otherwise the live map, so edits by the caller change this cache.
     */
    public LinkedHashMap<Integer, List<IPlanDetailItem>> getLocationMap() {

        if (mCurPlanLocationMap == null && this.getPlan() != null) {
            mCurPlanLocationMap = new LinkedHashMap<Integer, List<IPlanDetailItem>>();
            for (int i = 0; i < this.getPlan().duration; i++) {
                mCurPlanLocationMap.put(i, new ArrayList<IPlanDetailItem>());
            }
            List<Location> allLocation = mLocationDbHelper.queryForAllOrderby(Location.class, "plan_id",
                    mPlanId, "whichday", "seqofday");
            if (allLocation != null) {
                for (Location location : allLocation) {
                    if (mCurPlanLocationMap.containsKey(location.whichday)) {
                        mCurPlanLocationMap.get(location.whichday).add(location.toPlanDetailItem());
                    }
                }
            }
        }
        return mCurPlanLocationMap;
    }

    /**
     * Always discards the current map and reloads from the database, dropping edits held only in
     * memory; does nothing without a plan and leaves dayChanged as it is.
     */
    public void refreshLocationMap() {
        if (this.getPlan() != null) {
            mCurPlanLocationMap = new LinkedHashMap<Integer, List<IPlanDetailItem>>();
            for (int i = 0; i < this.getPlan().duration; i++) {
                mCurPlanLocationMap.put(i, new ArrayList<IPlanDetailItem>());
            }
            List<Location> allLocation = mLocationDbHelper.queryForAllOrderby(Location.class, "plan_id",
                    mPlanId, "whichday", "seqofday");
            if (allLocation != null) {
                for (Location location : allLocation) {
                    if (mCurPlanLocationMap.containsKey(location.whichday)) {
                        mCurPlanLocationMap.get(location.whichday).add(location.toPlanDetailItem());
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the map from a flat list in which each BaseDayItem starts a new day. For [header,
     * A, B, header, C] the result is {0: [A, B], 1: [C]}, with A at seq 0, B at seq 1, C at seq 0,
     * and each header given its day and seq -1. Items before the first header are dropped because
     * -1 is never a key. A null or empty list leaves the map as it is.
     */
    public void setNewLocationMap(List<IPlanDetailItem> locations) {
        if (mCurPlanLocationMap == null) {
            mCurPlanLocationMap = new LinkedHashMap<Integer, List<IPlanDetailItem>>();
        }

        if (locations != null && locations.size() > 0) {
            mCurPlanLocationMap.clear();
            int curSeq = 0;
            int curDay = -1;
            for (IPlanDetailItem item : locations) {
                if (item instanceof BaseDayItem) {
                    curSeq = 0;
                    curDay++;
                    ((BaseDayItem) item).setWhichDay(curDay);
                    ((BaseDayItem) item).setSeqOfDay(-1);
                    mCurPlanLocationMap.put(curDay, new ArrayList<IPlanDetailItem>());
                } else {
                    if (mCurPlanLocationMap.containsKey(curDay)) {
                        item.setSeqOfDay(curSeq);
                        item.setWhichDay(curDay);
                        mCurPlanLocationMap.get(curDay).add(item);
                        curSeq++;
                    }
                }
            }
        }
    }

    public void setLocationMapToNull() {
        mCurPlanLocationMap = null;
    }

    /**
     * Maps a flat position across all days to one item by subtracting each day's size in key
     * order. With day sizes [2, 3], position 3 passes day 0 (count becomes 2), then 3 is below 5,
     * so item 1 of day 1 is returned. A position past the end gives null.
     */
    public IPlanDetailItem getLocationFromMap(int position) {

        if (null == mCurPlanLocationMap && null == getLocationMap()) {
            return null;
        }
        int count = 0;
        for (int i = 0; i < mCurPlanLocationMap.size(); i++) {

            List<IPlanDetailItem> locationList = mCurPlanLocationMap.get(i);
            if ((position) < locationList.size() + count) {
                return locationList.get(position - count);
            } else {
                count += locationList.size();
            }
        }
        return null;
    }

    /**
     * With no current map the given one is adopted by reference; otherwise its entries are copied
     * into the existing map, so holders of that map see them. dayChanged makes the next getDayList
     * rebuild.
     */
    public void setPlanCache(LinkedHashMap<Integer, List<IPlanDetailItem>> locationMap) {
        if (mCurPlanLocationMap == null) {
            mCurPlanLocationMap = locationMap;
        } else {
            mCurPlanLocationMap.clear();
            mCurPlanLocationMap.putAll(locationMap);
        }
        dayChanged = true;
    }

    /**
     * Appends at the end of the day's list without setting whichDay or seqOfDay; a missing map or
     * day key makes the call do nothing.
     */
    public void addLocation(int day, Location location) {
        if (mCurPlanLocationMap != null && mCurPlanLocationMap.containsKey(day)) {
            mCurPlanLocationMap.get(day).add(location);
        }
    }

    public void addLocationList(int day, List<Location> locations) {
        if (mCurPlanLocationMap != null && mCurPlanLocationMap.containsKey(day)) {
            mCurPlanLocationMap.get(day).addAll(locations);
        }
    }

    /**
     * Inserts number minus 1 empty days after day and moves later days back, updating whichDay on
     * their items. For 3 days, day 0 and number 3: days 1 and 2 are saved, keys 1 and 2 get empty
     * lists, and the saved lists go to keys 3 and 4.
     */
    public void resetByAddPoiRoute(int day, int number) {
        if (mCurPlanLocationMap != null && mCurPlanLocationMap.containsKey(day) && number > 1) {
            int size = mCurPlanLocationMap.size();
            List<List<IPlanDetailItem>> nextList = new ArrayList<List<IPlanDetailItem>>();
            for (int i = day + 1; i < mCurPlanLocationMap.size(); i++) {
                nextList.add(mCurPlanLocationMap.get(i));
            }

            for (int i = day + 1; i < day + number; i++) {
                mCurPlanLocationMap.put(i, new ArrayList<IPlanDetailItem>());
            }

            // The last key written is size + number - 2, the old last day moved back by number -
            // 1.
            for (int i = day + number; i < size + number - 1; i++) {
                List<IPlanDetailItem> nextItemList = nextList.get(i - day - number);
                for (IPlanDetailItem item : nextItemList) {
                    item.setWhichDay(i);
                }
                mCurPlanLocationMap.put(i, nextItemList);
            }
        }
    }

    /**
     * Rebuilds only when the list is empty or dayChanged is set; with a null map nothing is
     * rebuilt.
     */
    public List<DayVO> getDayList() {
        if (mDayList.size() == 0 || dayChanged) {
            this.newDayList();
        }
        return mDayList;
    }

    public List<DayVO> getDayList(boolean isNewList) {
        if (isNewList) {
            this.newDayList();
        }
        return mDayList;
    }

    /**
     * One summary per key: day is key plus 1, so key 0 becomes DAY 1, and the location name joins
     * the day's distinct non-empty Location cities, in first-seen order, with a dash. Cities A, B,
     * A give A-B; a day with no cities gets an empty name.
     */
    public void newDayList() {
        if (mCurPlanLocationMap != null) {
            mDayList.clear();
            Set<Integer> keySet = mCurPlanLocationMap.keySet();
            Map<String, String> citys = new LinkedHashMap<String, String>();
            for (int key : keySet) {
                citys.clear();
                for (int i = 0; i < mCurPlanLocationMap.get(key).size(); i++) {
                    IPlanDetailItem item = mCurPlanLocationMap.get(key).get(i);
                    if (item != null && item instanceof Location) {
                        Location location = (Location) item;
                        if (!StrUtils.isEmpty(location.city)) {
                            citys.put(location.city, location.city);
                        }
                    }
                }

                StringBuilder sb = new StringBuilder();
                for (String city : citys.keySet()) {
                    sb.append(city).append("-");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                DayVO vo = new DayVO();
                vo.day = key + 1;
                vo.dayName = "DAY " + vo.day;
                vo.locationName = sb.toString();
                mDayList.add(vo);
            }
            dayChanged = false;
        }

    }

    // check if day changed
    public boolean dayChanged = false;

    //check if destination changed;
    public boolean destinationChaned = false;

    public Plan getPlan() {
        if (mPlan == null && mPlanId != -1) {
            mPlan = mPlanDbHelper.query(Plan.class, mPlanId);
        }
        return mPlan;
    }

    public Plan getPlan(int planId) {
        mPlan = mPlanDbHelper.query(Plan.class, mPlanId);
        return mPlan;
    }

    /**
     * 清空当前计划信息Cache
     */
    public void resetCache() {

        // Clearing before dropping the reference also empties the map for any caller still holding
        // it from getLocationMap or setPlanCache.
        if (mCurPlanLocationMap != null) {
            mCurPlanLocationMap.clear();
            mCurPlanLocationMap = null;
        }
        mPlanId = -1;
        mPlan = null;
        mDayList.clear();
        dayChanged = false;
        destinationChaned = false;
    }

    /**
     * 获取当前行程中的行点数量，如果行程为空则返回0
     *
     * @return 行点数
     */
    public int getLocationSize() {

        int sum = 0;
        if (mCurPlanLocationMap != null) {
            // Reads keys 0 to size minus 1, so the count is right only when the day keys have no
            // gaps.
            for (int i = 0; i < mCurPlanLocationMap.size(); i++) {
                sum += mCurPlanLocationMap.get(i).size();
            }
        }

        return sum;
    }

}
