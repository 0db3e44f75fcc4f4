/*
 * Follows one click on the custom tab from the tap to the upload. The home data holds one type 3
 * article with one route. Tapping that route's customize button records the click, and pausing the
 * home screen queues the statistics job and stores the events in preferences. The test runs the
 * service's work by hand with those stored events and waits until the stored events are emptied.
 * It then reads the tracked data sent to the backend: the route click and the article's order
 * entry.
 */
package com.jalrarex.brinenex.moudles.custom.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.UiFind;
import com.jalrarex.brinenex.moudles.custom.fragment.HomeFragment;
import com.jalrarex.brinenex.moudles.custom.fragment.HomeFragmentTest;
import com.jalrarex.brinenex.moudles.custom.model.StatisticsBean;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatisticsServiceTest {

    @Test
    public void customTabClicksAreReportedWhenTheTabIsLeftAndThenForgotten() {
        TestBackend.server().put("/v3/tripIndex/homeData?fix_data=1", "{\"code\":1,\"data\":{\"recommended_articles\":[{\"id\":\"a12\",\"type\":\"3\","
                + "\"title\":\"关西\",\"recommended_routes\":[{\"route_title\":\"京都五日\",\"trip_route_id\":\"r7\"}]}]}}");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeFragment tab = HomeFragmentTest.customTab(home.get());
        assertTrue(TestBackend.waitFor(() -> tab.getView() != null && UiFind.text(tab.getView(), "京都五日") != null));
        ((View) UiFind.text(tab.getView(), "京都五日").getParent()).findViewById(R.id.customize_text).performClick();
        home.pause(); // the requirement screen that the click starts covers the tab

        Application app = RuntimeEnvironment.getApplication();
        // The service must be the pending job under id 257.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(257);
        assertTrue(job != null && StatisticsService.class.getName().equals(job.getService().getClassName()));
        // the job runs the work that was queued: Robolectric's JobScheduler keeps no work item, so
        // the events come as the tab stored them when it queued them
        StatisticsBean events = new Gson().fromJson(PreferencesUtils.getString("key_article_statistics"), StatisticsBean.class);
        Robolectric.buildService(StatisticsService.class).create().get()
                .onHandleWork(new Intent().putExtra("eventInfo", events));
        // The service sets the stored events to an empty string after sending them, which ends the
        // wait.
        assertTrue(TestBackend.waitFor(() -> "".equals(PreferencesUtils.getString("key_article_statistics"))));
        // The tracked events arrive as a JSON string inside the data field, so that string is
        // parsed a second time.
        JsonObject sent = JsonParser.parseString(TestBackend.server().records("/v3/userapi/track").get(0)
                .getAsJsonObject().get("data").getAsString()).getAsJsonObject();
        JsonObject click = sent.getAsJsonArray("click").get(0).getAsJsonObject();
        assertEquals("r7", click.get("id").getAsString());
        // A route click is reported with type 1 as an integer.
        assertEquals(1, click.get("type").getAsInt());
        assertEquals("a12", sent.getAsJsonArray("order").get(0).getAsJsonObject().get("article_id").getAsString());
        // The bean handed to the service has its click list emptied after the upload.
        assertTrue(events.click.isEmpty());
    }
}
