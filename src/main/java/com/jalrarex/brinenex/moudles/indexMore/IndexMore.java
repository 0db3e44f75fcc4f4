/*
 * Loads a destination list over HTTP and shows it on this screen. onCreate shows a progress bar
 * and queues a GET task whose response is parsed as MoreLocation. When the task reports back
 * through onSuccess, the bar is hidden, BuyHelper builds a view from the destinations, and that
 * view is appended under the root layout.
 */
package com.jalrarex.brinenex.moudles.indexMore;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.indexBuy.MoreLocation;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.home.fragment.BuyHelper;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

public class IndexMore extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_more_activity);
        setTitle("更多");
        onShowProgressBar();
        HttpTask webServiceTask = HttpTask.optTask(100, "httpGet", MoreLocation.class, taskListener,
                "https://api.tripapp.example/v2/products/market_dests.json");
        BrinenexApplication.app.addTask(webServiceTask);
    }

    @Override
    public void onSuccess(final BaseTask task, final Object data) {
        super.onSuccess(task, data);

        onDismissProgressBar();
        // The cast holds because the task was created with MoreLocation.class as its result type.
        MoreLocation moreLocation = (MoreLocation) data;

        BuyHelper buyHelper = new BuyHelper();
        View view = buyHelper.initMoreLocations(this,moreLocation.getDests());
        LinearLayout layout = (LinearLayout) getViewById(R.id.root);
        layout.addView(view);
    }
}
