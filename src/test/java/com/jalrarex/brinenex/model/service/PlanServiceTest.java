/*
 * Tests PlanService end to end. It covers creating a plan with destinations and a create log, and
 * adding places to a day or to the last day. It covers updating and deleting a plan along with its
 * items and destinations, and inserting a route into a day, which shifts the later days. It also
 * applies server plan and itinerary change logs, and copies a plan for a user who is not its
 * owner. The static helpers here are also used by the other service tests, and reset keeps
 * BrinenexApplication's static user from leaking between tests.
 */
package com.jalrarex.brinenex.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.VO.RouteVO;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanServiceTest {

    @Before
    @After
    public void reset() {
        BrinenexApplication.setUser(null);
    }

    /**
     * Builds an unsaved place for a POI on the given day; the caller stores it.
     */
    static Location place(int poiId, String name, String city, int day) {
        Location loc = new Location();
        loc.poi_id = poiId;
        loc.name = name;
        loc.city = city;
        loc.whichday = day;
        return loc;
    }

    static PoiVO poi(int id, String name, String city) {
        PoiVO poi = new PoiVO();
        poi.poi_id = id;
        poi.name = name;
        poi.city = city;
        return poi;
    }

    /**
     * Builds a destination named after the city, with destinations as a JSON array text holding
     * one city entry; getPlanDestinationStr reports the name.
     */
    static PlanDestination dest(String city) {
        PlanDestination d = new PlanDestination();
        d.name = city;
        d.destinations = "[{\"city\":\"" + city + "\"}]";
        return d;
    }

    /**
     * Stores a plan with the single destination 京都 through PlanService.create and returns it with
     * id and uuid filled in.
     */
    static Plan newPlan(String title, int days) {
        Plan plan = new Plan();
        plan.title = title;
        plan.duration = days;
        List<PlanDestination> list = new ArrayList<PlanDestination>();
        list.add(dest("京都"));
        return new PlanService().create(plan, list);
    }

    @Test
    public void createStoresPlanDestinationsAndCreateLog() throws Exception {
        Plan plan = newPlan("关西", 3);
        assertNotNull(plan.id);
        PlanService service = new PlanService();
        assertEquals("关西", service.getPlan(plan.id).title);
        assertEquals(plan.id, service.getPlan(plan.uuid).id);
        // With nobody signed in, the plan belongs to user 0.
        assertEquals(1, service.getPlans(0).size());
        assertEquals(1, service.getCreatedPlans(0).size());
        assertEquals("京都", new PlanDestinationService().getPlanDestinationStr(plan.id));
        ChangeLog log = new ChangeLogService().getLog(plan.uuid);
        assertEquals(ChangedType.CREATE.value(), (int) log.changeType);
        assertEquals(ChangedEntity.PLAN.value(), (int) log.entity);
        assertEquals("关西", new JSONObject(log.attributes).getString("title"));
        // getLastPlan returns the plan just created.
        assertEquals(plan.id, service.getLastPlan().id);
    }

    @Test
    public void addLocationToLastDayAppendsAndAddsDestination() {
        Plan plan = newPlan("关西", 2);
        PlanService service = new PlanService();
        Location a = new Location();
        a.poi_id = 11; a.name = "清水寺"; a.city = "京都"; a.whichday = 1;
        // For a two-day plan, day 1 is the last day.
        service.addLocation(plan, a);
        Location b = new Location();
        b.poi_id = 12; b.name = "大阪城"; b.city = "大阪";
        // addLocationToLastDay puts b after a on day 1 at slot 1 and adds its city to the
        // destinations, joined with 、.
        service.addLocationToLastDay(plan.id, b, null);
        List<Location> all = new LocationService().queryAll(plan.id);
        assertEquals(2, all.size());
        assertEquals(1, all.get(1).whichday);
        assertEquals(1, all.get(1).seqofday);
        assertEquals("京都、大阪", new PlanDestinationService().getPlanDestinationStr(plan.id));
    }

    @Test
    public void updateLogsChangesAndDeleteRemovesChildren() throws Exception {
        Plan plan = newPlan("关西", 3);
        PlanService service = new PlanService();
        Plan copy = service.getPlan(plan.id);
        copy.title = "关西七日";
        copy.duration = 7;
        // The copy is read back from the store and then updated; the new duration must be written.
        service.update(copy, null, false);
        assertEquals(7, service.getPlan(plan.id).duration);

        Location a = new Location();
        a.poi_id = 11; a.name = "清水寺"; a.city = "京都";
        service.addLocation(plan, a);
        // Deleting the plan removes its items and destinations too, and the last log is its
        // DELETE.
        service.delete(service.getPlan(plan.id));
        assertNull(service.getPlan(plan.id));
        assertEquals(0, new LocationService().queryAll(plan.id).size());
        assertEquals(0, new PlanDestinationService().getPlanDestinationList(plan.id).size());
        List<ChangeLog> logs = new ChangeLogService().getLogs(0);
        ChangeLog last = logs.get(logs.size() - 1);
        assertEquals(ChangedType.DELETE.value(), (int) last.changeType);
    }

    @Test
    public void routeAddedToADayShiftsTheLaterDays() {
        Plan plan = newPlan("关西", 2);
        PlanService service = new PlanService();
        service.addLocation(plan, place(11, "清水寺", "京都", 0));
        service.addLocation(plan, place(12, "大阪城", "大阪", 1));
        // The cache must hold the plan before addRouteToDay runs.
        BrinenexApplication.mPlanCache.init(plan.id);
        RouteVO route = new RouteVO();
        route.city = "奈良";
        // A two-day route with one POI per day.
        route.route = Arrays.asList(Arrays.asList(poi(21, "东大寺", "奈良")), Arrays.asList(poi(22, "春日大社", "奈良")));
        // The first route day joins day 0 after 清水寺 and the second becomes a new day 1, which
        // pushes old day 1 to day 2. The plan grows from 2 to 3 days, and the call is expected to
        // return 1.
        assertEquals(1, service.addRouteToDay(plan.id, route, 0));

        assertEquals(3, service.getPlan(plan.id).duration);
        List<Location> all = new LocationService().queryAll(plan.id);
        String order = "";
        for (Location l : all) order += l.whichday + ":" + l.seqofday + ":" + l.name + " ";
        assertEquals("0:0:清水寺 0:1:东大寺 1:0:春日大社 2:0:大阪城 ", order);
        assertTrue(new PlanDestinationService().getPlanDestinations(plan.id).contains("奈良"));
    }

    @Test
    public void serverPlanChangesAndItineraryApply() throws Exception {
        PlanService service = new PlanService();
        // A server create returns true. It stores server_id so the plan can be found by it, and
        // stores plan_destinations as its destinations.
        assertTrue(service.applyChangeLog(new JSONObject("{\"change_type\":1,\"unique_id\":\"sp-1\",\"change_set\":3,"
                + "\"entity_attributes\":{\"title\":\"服务器计划\",\"server_id\":501,\"duration\":2,"
                + "\"plan_destinations\":[{\"name\":\"大阪\",\"destinations\":\"[]\"}]}}"), 0, 0));
        Plan plan = service.getPlanByServerId(501);
        assertEquals("服务器计划", plan.title);
        assertEquals("大阪", new PlanDestinationService().getPlanDestinationStr(plan.id));
        LocationService locations = new LocationService();
        // Two server-created items for plan sp-1, both on day 0.
        for (String uuid : new String[]{"l-1", "l-2"}) {
            locations.applyChangeLog(new JSONObject("{\"change_type\":1,\"unique_id\":\"" + uuid + "\",\"entity_attributes\":"
                    + "{\"plan_uuid\":\"sp-1\",\"node_type\":1,\"whichday\":0}}"));
        }
        // The itinerary lists item uuids per day in order, putting l-2 on day 0 and l-1 on day 1.
        // Its change_set 4 becomes the plan's revision.
        service.applyItineraryChangeLog(new JSONObject("{\"change_type\":2,\"unique_id\":\"sp-1\",\"change_set\":4,"
                + "\"entity_attributes\":{\"itinerary\":[[\"l-2\"],[\"l-1\"]]}}"));
        List<Location> all = locations.queryAll(plan.id);
        assertEquals("l-2", all.get(0).uuid);
        assertEquals(1, all.get(1).whichday);
        assertEquals(4, (int) service.getPlan(plan.id).revision);

        // A server update returns false but still applies the new title.
        assertFalse(service.applyChangeLog(new JSONObject("{\"change_type\":2,\"unique_id\":\"sp-1\","
                + "\"entity_attributes\":{\"title\":\"改名\"}}"), 0, 0));
        assertEquals("改名", service.getPlan(plan.id).title);
        // A server delete removes the plan and its items.
        service.applyChangeLog(new JSONObject("{\"change_type\":3,\"unique_id\":\"sp-1\",\"entity_attributes\":{}}"), 0, 0);
        assertNull(service.getPlanByServerId(501));
        assertEquals(0, locations.queryAll(plan.id).size());
    }

    @Test
    public void copyOfAnotherUsersPrivatePlanLeavesOutItsMemos() {
        User owner = new User();
        owner.main_account = 1;
        // Signed in as the owner, so the plan and its items belong to account 1.
        BrinenexApplication.setUser(owner);
        Plan plan = newPlan("关西", 1);
        PlanService service = new PlanService();
        service.addLocation(plan, place(11, "清水寺", "京都", 0));
        Location memo = new Location();
        memo.node_type = LocationNodeType.MEMO.value();
        memo.detail = "私人备忘";
        memo.seqofday = 1;
        // The memo is stored on day 0 at slot 1, after the place.
        service.addLocation(plan, memo);

        User other = new User();
        other.main_account = 2;
        // The copy is made while another account is signed in.
        BrinenexApplication.setUser(other);
        // The copy for a non-owner keeps only the place: the memo is left out, so one item is
        // copied.
        Plan copy = service.copyPlan(plan.id);
        List<Location> copied = new LocationService().queryAll(copy.id);
        assertEquals(1, copied.size());
        assertEquals("清水寺", copied.get(0).name);
    }
}
