/*
 * Builds a journal view model for a plan and user off the main thread. Header fields are copied
 * from the plan, the user and the stored journal. It then assembles a flat item list in which each
 * day's Daily header is followed by that day's location entries, each paired with its comment. The
 * result, or null when the plan or user is missing, is passed to the optional callback in
 * onPostExecute on the main thread.
 */
package com.jalrarex.brinenex.task;

import android.os.AsyncTask;

import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.model.Daily;
import com.jalrarex.brinenex.model.Journal;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.VO.JournalVO;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;
import com.jalrarex.brinenex.model.service.DailyService;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PlanDestinationService;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JournalLocalGetTask extends AsyncTask<Void, Void, JournalVO> {
    public Plan plan;
    public User user;
    private JournalLocalGetCallBack journalLocalGetCallBack;

    public JournalLocalGetTask(Plan plan, User user, JournalLocalGetCallBack journalLocalGetCallBack) {
        this.plan = plan;
        this.user = user;
        this.journalLocalGetCallBack = journalLocalGetCallBack;
    }

    @Override
    protected JournalVO doInBackground(Void... voids) {
        // Either input missing makes the callback receive null.
        if (plan == null || user == null) {
            return null;
        }

        JournalVO journalVO = new JournalVO();
        journalVO.avatar = user.avatar;
        journalVO.background_image = plan.cover_name;
        PlanDestinationService planDestinationService = new PlanDestinationService();
        journalVO.destinations = planDestinationService.getPlanDestinationList(plan.id);
        journalVO.departure_date = plan.departure_date;
        journalVO.duration = plan.duration;
        journalVO.title = plan.title;

        Journal journal = new JournalService().getJournal(plan.uuid);
        if (journal != null) {
            journalVO.intro = journal.intro;
            journalVO.summary = journal.summary;
            journalVO.status = journal.status;
        } else {
            // No stored journal for the plan means status 0 and no intro or summary.
            journalVO.status = 0;
        }
        journalVO.type = 2;
        journalVO.user_id = user.main_account;
        journalVO.username = user.name;
        // Built from the plan's server id, e.g. server_id 42 gives "/journals/42".
        journalVO.url = "/journals/" + plan.server_id;
        List<Location> allLocations = new LocationService().queryAll(plan.id);
        if (allLocations != null) {
            // Counts every stored location, including those whose node type is not LOCATION,
            // unlike the per-day locationCount below.
            journalVO.locations = allLocations.size();
        }
        List<Daily> dailyList = new DailyService().getDailyList(plan.uuid);
        Map<Integer, Daily> dailyMap = new HashMap<>();
        if (dailyList != null && dailyList.size() > 0) {
            for (Daily daily : dailyList) {
                // Keyed by day number; if two rows share a day, the later one wins.
                dailyMap.put(daily.day, daily);
            }
        }
        // Insertion order keeps days ascending from 0 to duration - 1. The days are only created
        // when the plan has locations, so a plan without any yields an empty item list. For
        // example, duration 3 gives keys 0, 1 and 2, and a location with whichday 5 is dropped.
        Map<Integer, List<Location>> locationOfDays = new LinkedHashMap<>();
        if (allLocations != null && allLocations.size() > 0) {
            for (int i = 0; i < plan.duration; i++) {
                locationOfDays.put(i, new ArrayList<Location>());
            }
            for (Location location : allLocations) {
                if (locationOfDays.containsKey(location.whichday)) {
                    // Only LOCATION nodes become list entries; other node types are left out.
                    if (location.node_type == LocationNodeType.LOCATION.value()) {
                        locationOfDays.get(location.whichday).add(location);
                    }
                }
            }
        }

        Map<String, PoiComment> poiCommentMap = new HashMap<>();
        List<PoiComment> poiCommentList = new PoiCommentService().getPoiCommentListByPlanUUID(plan.uuid);
        if (poiCommentList != null) {
            for (PoiComment poiComment : poiCommentList) {
                // One comment per location uuid; later rows overwrite earlier ones.
                poiCommentMap.put(poiComment.location_uuid, poiComment);
            }
        }

        List<ListItem> listItems = new ArrayList<>();
        Set<Integer> dayNumberKeys = locationOfDays.keySet();
        Map<String, String> dayCities = new LinkedHashMap<>();
        for (Integer dayNumber : dayNumberKeys) {
            Daily day;
            // Days with no stored Daily get a blank placeholder carrying just the day number, so
            // every day still has a header.
            if (dailyMap.get(dayNumber) == null) {
                day = new Daily();
                day.day = dayNumber;
            } else {
                day = dailyMap.get(dayNumber);
            }
            listItems.add(day);
            // Cleared for each day. The LinkedHashMap works as an ordered set, so repeated cities
            // collapse and keep their first-seen order.
            dayCities.clear();
            for (int loop = 0; loop < locationOfDays.get(dayNumber).size(); loop++) {
                JournalItemVO journalItemVO = new JournalItemVO();
                Location location = locationOfDays.get(dayNumber).get(loop);
                journalItemVO.poi = location;
                journalItemVO.comment = poiCommentMap.get(location.uuid);
                listItems.add(journalItemVO);
                if (!StrUtils.isEmpty(location.city)) {
                    dayCities.put(location.city, location.city);
                }
            }

            day.locationCount = locationOfDays.get(dayNumber).size();
            Date departureDate = null;
            if (!StrUtils.isEmpty(plan.departure_date)) {
                // Departure date plus the day index, so day 0 is the departure date itself; the
                // plan date is parsed as yyyy/MM/dd.
                departureDate = Utils.addDay(Utils.getDate(plan.departure_date, "yyyy/MM/dd"), dayNumber);
            }

            StringBuilder cities = new StringBuilder();
            // Joined with "-" and the trailing dash removed, e.g. cities A, B, A become "A-B"; no
            // cities leave an empty string.
            for (String city : dayCities.keySet()) {
                cities.append(city + "-");
            }
            if (cities.length() > 0) {
                cities.deleteCharAt(cities.length() - 1);
            }

            day.destinations = cities.toString();
            // Weekday and date are filled in only when the plan has a departure date.
            if (departureDate != null) {
                day.weekday = Utils.getWeekOfDate(departureDate);
                day.departureDate = Utils.getDateStr(departureDate);
            }
        }

        journalVO.listItems = listItems;
        return journalVO;
    }

    @Override
    protected void onPostExecute(JournalVO journalVO) {
        // The callback is optional; without one the result is discarded.
        if (journalLocalGetCallBack != null) {
            journalLocalGetCallBack.getJournalVO(journalVO);
        }
    }

    public interface JournalLocalGetCallBack {
        void getJournalVO(JournalVO journalVO);
    }

}
