/*
 * Tests plan items stored as Location rows. Creation is logged by node type. An item taken from
 * the plan cache can be edited, single items and all items of a plan can be deleted, and a
 * user-added place from a server plan can be applied. Server change logs also schedule or cancel
 * an alarm for an item's alarm time. The plan cache in BrinenexApplication must be initialised for
 * the plan before its items are read, and the static user is reset before and after each test.
 */
package com.jalrarex.brinenex.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Before
    @After
    public void reset() {
        BrinenexApplication.setUser(null);
    }

    /**
     * Stores a memo at the given day and slot of the plan through LocationService.create, which
     * fills in id and uuid on the returned object.
     */
    private static Location memo(Plan plan, String text, int day, int seq) {
        Location loc = new Location();
        loc.node_type = LocationNodeType.MEMO.value();
        loc.detail = text;
        loc.whichday = day;
        loc.seqofday = seq;
        new LocationService().create(loc, plan);
        return loc;
    }

    @Test
    public void createLogsByNodeTypeAndUpdateKeepsPlan() throws Exception {
        Plan plan = PlanServiceTest.newPlan("东京", 2);
        Location m = memo(plan, "带护照", 0, 0);
        assertNotNull(m.id);
        // The create log is found by the item's uuid. Its entity tells a memo from other node
        // types, and its attributes carry the owning plan's uuid.
        ChangeLog log = new ChangeLogService().getLog(m.uuid);
        assertEquals(ChangedEntity.MEMO.value(), (int) log.entity);
        assertEquals(plan.uuid, new JSONObject(log.attributes).getString("plan_uuid"));

        // the memo screen edits the item it got from the plan cache
        BrinenexApplication.mPlanCache.init(plan.id);
        // The location map is indexed by day, then by position in the day. A memo node comes back
        // as LocationMemo, which is what the cast relies on.
        LocationMemo item = (LocationMemo) BrinenexApplication.mPlanCache.getLocationMap().get(0).get(0);
        item.detail = "带护照和签证";
        // update accepts the cache item and writes to the existing row; one stored row afterwards
        // proves no copy was inserted.
        new LocationService().update(item);
        List<Location> stored = new LocationService().queryAll(plan.id);
        assertEquals(1, stored.size());
        assertEquals("带护照和签证", stored.get(0).detail);
        List<ChangeLog> logs = new ChangeLogService().getLogs(0);
        ChangeLog update = logs.get(logs.size() - 1);
        assertEquals(ChangedType.UPDATE.value(), (int) update.changeType);
        // The update log holds only the changed detail.
        assertEquals("{\"detail\":\"带护照和签证\"}", update.attributes);
    }

    @Test
    public void deleteMemoByUuidAndDeleteLocationsOfPlan() {
        Plan plan = PlanServiceTest.newPlan("东京", 2);
        Location keep = memo(plan, "a", 0, 0);
        memo(plan, "b", 1, 0);
        BrinenexApplication.mPlanCache.init(plan.id);
        // Day 1, position 0 is the "b" memo.
        IPlanDetailItem item = BrinenexApplication.mPlanCache.getLocationMap().get(1).get(0);
        // delete takes the cache item and removes only its row, leaving the "a" memo.
        new LocationService().delete(item);
        List<Location> left = new LocationService().queryAll(plan.id);
        assertEquals(1, left.size());
        assertEquals(keep.uuid, left.get(0).uuid);
        // deleteLocations removes every remaining item of the plan.
        new LocationService().deleteLocations(plan.id);
        assertEquals(0, new LocationService().queryAll(plan.id).size());
    }

    @Test
    public void serverChangesCreateUpdateDeleteAndScheduleAlarm() throws Exception {
        Plan plan = PlanServiceTest.newPlan("东京", 2);
        LocationService service = new LocationService();
        // A server create finds the plan by plan_uuid and sets plan_id to the plan's local id,
        // with revision taken from change_set. A future alarmTime in year/month/day hour:minute
        // form schedules one alarm.
        service.applyChangeLog(new JSONObject("{\"change_type\":1,\"unique_id\":\"m-1\",\"change_set\":9,"
                + "\"entity_attributes\":{\"plan_uuid\":\"" + plan.uuid + "\",\"whichday\":1,\"seqofday\":0,"
                + "\"node_type\":1,\"detail\":\"早起\",\"alarmTime\":\"2099/01/01 07:00\"}}"));
        Location m = service.getLocation("m-1");
        assertEquals(plan.id.intValue(), m.plan_id);
        assertEquals(9, m.revision);
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        // An empty alarmTime in an update cancels the scheduled alarm, while the detail is still
        // updated.
        service.applyChangeLog(new JSONObject("{\"change_type\":2,\"unique_id\":\"m-1\","
                + "\"entity_attributes\":{\"detail\":\"晚起\",\"alarmTime\":\"\"}}"));
        assertEquals("晚起", service.getLocation("m-1").detail);
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());

        // A delete needs only the unique id; empty attributes are enough.
        service.applyChangeLog(new JSONObject("{\"change_type\":3,\"unique_id\":\"m-1\",\"entity_attributes\":{}}"));
        assertNull(service.getLocation("m-1"));
    }

    @Test
    public void userAddedPlaceFromServerPlanKeepsItsFlagAndCountry() throws Exception {
        Plan plan = PlanServiceTest.newPlan("东京", 2);
        Location shop = new Location();
        shop.uuid = "u-1";
        shop.useradd = 1;
        shop.name = "小店";
        shop.city = "东京";
        shop.country = "日本";
        LocationService service = new LocationService();
        // encode followed by applyCreateLoc round-trips a place, and the useradd flag and country
        // must survive it.
        service.applyCreateLoc(service.encode(shop), plan);
        Location stored = service.getLocation("u-1");
        assertEquals(1, stored.useradd);
        assertEquals("日本", stored.country);
    }
}
