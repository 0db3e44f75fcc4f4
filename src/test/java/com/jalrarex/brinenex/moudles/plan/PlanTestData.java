package com.jalrarex.brinenex.moudles.plan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;
import com.jalrarex.brinenex.model.enumType.TransportType;
import com.jalrarex.brinenex.model.service.PlanService;

import java.util.ArrayList;
import java.util.List;

/** Plans stored through the app's own services, and a tap on a view found by its text. */
public final class PlanTestData {

    private PlanTestData() {
    }

    /**
     * A stored 3-day plan to 东京 from 2024/05/01 with the given items, one list per day: place
     * names, "memo:text" for a memo and "train:G1" for a train (the plan cache is reset first).
     */
    public static Plan plan(String[]... days) {
        BrinenexApplication.mPlanCache.resetCache();
        Plan plan = new Plan();
        plan.title = "东京之行";
        plan.duration = 3;
        plan.departure_date = "2024/05/01";
        List<PlanDestination> destinations = new ArrayList<>();
        PlanDestination destination = new PlanDestination();
        destination.name = "东京";
        destination.destinations = "[{\"country\":\"日本\",\"city\":\"东京\"}]";
        destinations.add(destination);
        PlanService service = new PlanService();
        plan = service.create(plan, destinations);
        int poi = 100;
        for (int day = 0; day < days.length; day++) {
            for (int seq = 0; seq < days[day].length; seq++) {
                Location location = new Location();
                String item = days[day][seq];
                if (item.startsWith("memo:")) {
                    location.node_type = LocationNodeType.MEMO.value();
                    location.detail = item.substring(5);
                } else if (item.startsWith("train:")) {
                    location.node_type = LocationNodeType.TRANSPORT.value();
                    location.detail = "{\"transport_type\":" + TransportType.TRAIN.value() + ",\"transport_number\":\""
                            + item.substring(6) + "\",\"departure_city\":\"东京\",\"arrival_city\":\"京都\"}";
                } else {
                    location.name = item;
                }
                location.city = "东京";
                location.country = "日本";
                location.poi_id = ++poi;
                location.whichday = day;
                location.seqofday = seq;
                location.plan_id = plan.id;
                service.addLocation(plan, location);
            }
        }
        return service.getPlan(plan.id);
    }

    /** Signs user id in (token "t" + id); a test that calls this signs out again with null. */
    public static User signIn(int id) {
        User user = new User();
        user.main_account = id;
        user.auth_token = "t" + id;
        user.name = "用户" + id;
        BrinenexApplication.setUser(user);
        return user;
    }

    /** The stored plan with the server id it gets once synced. */
    public static Plan synced(Plan plan, int serverId) {
        plan.server_id = serverId;
        new DBHelper<Plan>().update(plan);
        return plan;
    }

    /** Whether a view under root shows text. */
    public static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Taps the first view under root showing text (or its nearest clickable ancestor). */
    public static boolean clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return true;
                }
            }
        }
        return false;
    }
}
