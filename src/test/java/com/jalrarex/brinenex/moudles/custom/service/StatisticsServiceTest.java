package com.jalrarex.brinenex.moudles.custom.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.moudles.custom.model.StatisticsBean;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.service.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsServiceTest {

    @Test
    public void articleEventsAreReportedAndThenForgotten() {
        StatisticsBean events = new StatisticsBean();
        events.addClickEvent(new StatisticsBean.ArticleClickBean("a12", 2, "d7"));
        events.addOrderEvent(new StatisticsBean.ArticleOrderBean("a12"));
        PreferencesUtils.putString("key_article_statistics", events.toJson());
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager.startStatisticsService(app, events);

        // the job runs the work that ServiceManager queued
        Robolectric.buildService(StatisticsService.class).create().get()
                .onHandleWork(new Intent().putExtra("eventInfo", events));
        assertTrue(TestBackend.waitFor(() -> "".equals(PreferencesUtils.getString("key_article_statistics"))));
        JsonObject sent = JsonParser.parseString(TestBackend.server().records("/v3/userapi/track").get(0)
                .getAsJsonObject().get("data").getAsString()).getAsJsonObject();
        assertEquals("d7", sent.getAsJsonArray("click").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("a12", sent.getAsJsonArray("order").get(0).getAsJsonObject().get("article_id").getAsString());
        assertTrue(events.click.isEmpty());
    }
}
