/*
 * Uploads a statistics bean, passed serialized in the work intent, as a POST to the track
 * endpoint, and after a successful upload empties the bean and the stored article statistics
 * preference. The HTTP query and parameter map are built once, on first use, and reused for later
 * work items. The finish callback reads the eventInfo field when it runs, so it acts on whichever
 * bean was assigned most recently.
 */
package com.jalrarex.brinenex.moudles.custom.service;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.jalrarex.brinenex.moudles.custom.model.StatisticsBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class StatisticsService extends JobIntentService {

    private Map<String, String> paramsMap;
    private ZnmHttpQuery<StatisticsBean> statisticsQuery;
    private StatisticsBean eventInfo;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.i("out", "=========StatisticsService onHandleWork");
        if (statisticsQuery == null) {
            statisticsQuery = new ZnmHttpQuery<>(this, StatisticsBean.class, new BaseHttpQuery.OnQueryFinishListener<StatisticsBean>() {
                @Override
                public void onFinish(StatisticsBean data) {
                    // Upload done: drop the pending statistics
                    eventInfo.clear();
                    PreferencesUtils.putString("key_article_statistics", "");
                }

                @Override
                public void onError(int ret, String msg) {

                }
            });
        }

        // A missing or null extra leaves eventInfo null, and nothing is sent.
        eventInfo = (StatisticsBean) intent.getSerializableExtra("eventInfo");
        if (eventInfo != null) {
            if (paramsMap == null) {
                paramsMap = new HashMap<>();
            }
            // Each call overwrites the single "data" entry, so the reused map never carries stale
            // keys.
            paramsMap.put("data", eventInfo.toJson());
            statisticsQuery.doPostQuery(ServerConfig.urlWithSuffix("userapi/track"), paramsMap);
        }
    }
}
