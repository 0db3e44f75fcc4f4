/*
 * Checks how PlanCache groups a plan's locations into days. init loads nodes from the database
 * into a per-day map plus a flat index that counts across days. setNewLocationMap turns a flat
 * list with day markers back into days, and resetByAddPoiRoute inserts days and renumbers the
 * later ones. A node whose day lies beyond the plan's duration is left out by both init and
 * refreshLocationMap.
 */
package com.jalrarex.brinenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.base.impl.BaseDayItem;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PlanService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanCacheTest {

    /**
     * Saves a location with poi_id 1 under the plan, at the given day and position within the day,
     * so the cache has rows to load.
     */
    private static Location node(Plan plan, String city, int type, int day, int seq) {
        Location loc = new Location();
        loc.poi_id = 1;
        loc.city = city;
        loc.node_type = type;
        loc.whichday = day;
        loc.seqofday = seq;
        new LocationService().create(loc, plan);
        return loc;
    }

    @Test
    public void loadsDaysFromTheDatabaseAndCountsAcrossThem() {
        Plan plan = new Plan();
        plan.duration = 2;
        plan = new PlanService().create(plan, new ArrayList<PlanDestination>());
        node(plan, "京都", 0, 0, 1);
        // A memo node with no city, placed first on day 0 by its seqofday of 0.
        node(plan, null, LocationNodeType.MEMO.value(), 0, 0);
        node(plan, "大阪", 0, 1, 0);
        node(plan, "奈良", 0, 0, 2);
        node(plan, "神户", 0, 5, 0); // beyond the plan's days

        PlanCache cache = new PlanCache();
        // For the same data init returns 5 while getLocationSize below gives 4, so the two counts
        // differ.
        assertEquals(5, cache.init(plan.id));
        assertEquals(3, cache.getLocationMap().get(0).size());
        // Flat indexes run across days in position order: day 0 holds the memo (0), 京都 (1) and 奈良
        // (2), and day 1 holds 大阪 (3). Index 4 is past the end because the day-5 node was dropped.
        assertTrue(cache.getLocationFromMap(0) instanceof LocationMemo);
        assertEquals("大阪", ((Location) cache.getLocationFromMap(3)).city);
        assertNull(cache.getLocationFromMap(4));
        assertEquals(4, cache.getLocationSize());
        // The day's name joins the cities of its located nodes with '-', and the cityless memo is
        // not part of it.
        assertEquals("京都-奈良", cache.getDayList().get(0).locationName);
        // Day names are one-based, so index 1 is DAY 2.
        assertEquals("DAY 2", cache.getDayList().get(1).dayName);
    }

    @Test
    public void reorderedFlatListBecomesDaysAndAddedDaysShiftTheRest() {
        PlanCache cache = new PlanCache();
        Location a = new Location();
        Location b = new Location();
        Location c = new Location();
        // Each BaseDayItem opens a new day, and the items after it take that day and positions
        // from 0. c is the second item after the second marker, so it gets day 1, position 1.
        cache.setNewLocationMap(Arrays.<IPlanDetailItem>asList(new BaseDayItem(), a, new BaseDayItem(), b, c));
        assertEquals(2, cache.getLocationMap().size());
        assertEquals(1, c.whichday);
        assertEquals(1, c.seqofday);
        // Afterwards the old day 1 sits at index 3 with its locations' whichday rewritten to 3,
        // and day 1 is left empty.
        cache.resetByAddPoiRoute(0, 3);
        assertEquals(4, cache.getLocationMap().size());
        assertEquals(0, cache.getLocationMap().get(1).size());
        assertEquals(Arrays.asList(b, c), cache.getLocationMap().get(3));
        assertEquals(3, c.whichday);
    }

    @Test
    public void refreshSkipsALocationBeyondThePlansDays() {
        Plan plan = new Plan();
        plan.duration = 1;
        plan = new PlanService().create(plan, new ArrayList<PlanDestination>());
        node(plan, "京都", 0, 0, 0);
        node(plan, "神户", 0, 3, 0); // beyond the plan's days

        PlanCache cache = new PlanCache();
        cache.init(plan.id);
        // A refresh drops the day-3 node of a one-day plan just as init does.
        cache.refreshLocationMap();
        assertEquals("京都", ((Location) cache.getLocationFromMap(0)).city);
        assertNull(cache.getLocationFromMap(1));
    }
}
