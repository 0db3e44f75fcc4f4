/*
 * Shows a list of travel guides over a blurred header image. onCreate reads the guide list, the
 * search suffix, the header image URL and a Plan from the intent extras, then builds the toolbar
 * and views. If no guide list was passed, an HttpTask runs a guide search, and taskListener later
 * swaps in an adapter holding the result. The header image comes from the Plan's cover name, or
 * from a bundled resource chosen by the plan id. initView must run before the task is queued,
 * because the callbacks write to recyclerView and txtRemind.
 */
package com.jalrarex.brinenex.moudles.destination;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Destination.Guide;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.SearchDestination.SearchDestination;
import com.jalrarex.brinenex.moudles.destination.adapter.StrategyAdapter;
import com.jalrarex.brinenex.util.BlurPostprocessor;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.BaseTaskListener;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

public class StrategyActivity extends AppCompatActivity {

    /**
     * Intent extra keys, each prefixed with the class's simple name; callers must put their values
     * under these exact keys. DRAWEE_PLAN must hold a Plan, because initView reads mPlan without a
     * null check.
     */
    public static final String DRAWEE_URL = StrategyActivity.class.getSimpleName() + "_drawee_url";
    public static final String DRAWEE_PLAN = StrategyActivity.class.getSimpleName() + "_drawee_plan";
    public static final String STRATEGY_LIST = StrategyActivity.class.getSimpleName() + "_strategy_list";
    public static final String STRATEGY_URL = StrategyActivity.class.getSimpleName() + "_strategy_url";

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SimpleDraweeView draweeView;

    private Plan mPlan;

    private String mUrl;
    private String mStrategyUrl;
    /**
     * onCreate replaces this with the list from the extras. A null result there means the list is
     * fetched from the network instead.
     */
    private List<Guide> data = new ArrayList<>();
    private TextView txtRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);

        // The activity must be started with extras, since getExtras() is dereferenced directly.
        mUrl = getIntent().getExtras().getString(DRAWEE_URL);
        mStrategyUrl = getIntent().getExtras().getString(STRATEGY_URL);

        data = getIntent().getExtras().getParcelableArrayList(STRATEGY_LIST);

        mPlan = getIntent().getExtras().getParcelable(DRAWEE_PLAN);

        initToolbar();
        initView();

        // Three cases: no list extra starts a network search; an empty list shows the reminder
        // text; a non-empty list was already shown by initView.
        if (data == null) {
            // Request code 100, fetched with "httpGet" and parsed as SearchDestination.
            // mStrategyUrl is appended as-is to the fixed search address, so it must already be a
            // valid path or query suffix. The task then goes to the application's task queue.
            HttpTask task = HttpTask.optTask(100, "httpGet", SearchDestination.class, taskListener, "https://api.travelapp.example/v2/guides/search" + mStrategyUrl);
            BrinenexApplication.app.addTask(task);
        } else if (data.size() <= 0) {
            txtRemind.setVisibility(View.VISIBLE);
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.strategy_detail_toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow; onOptionsItemSelected handles its press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        txtRemind = (TextView) findViewById(R.id.strategy_detail_txt);
        recyclerView = (RecyclerView) findViewById(R.id.strategy_detail_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An adapter is attached here only when the list came from the extras; otherwise onSuccess
        // attaches one.
        if (data != null && data.size() >= 0) {
            recyclerView.setAdapter(new StrategyAdapter(this, data, false));
        }

        draweeView = (SimpleDraweeView) findViewById(R.id.strategy_drawee_background);

        BlurPostprocessor postprocessor;
        ImageRequest request;
        if (!StrUtils.isEmpty(mPlan.cover_name)) {
            postprocessor = new BlurPostprocessor(this, 20, 5);
            request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ImageUtil.filterUrl(mPlan.cover_name, false)))
                    .setPostprocessor(postprocessor).build();
        } else {
            postprocessor = new BlurPostprocessor(this, 20, 5);
            request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("res://com.jalrarex.brinenex/" +
                    ImageUtil.ForUser.getCoverId(mPlan.id.intValue()))).setPostprocessor(postprocessor).build();
        }

        // Passing the old controller lets Fresco reuse the view's existing controller rather than
        // build one from scratch.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request).setOldController(draweeView.getController()).build();

        draweeView.setController(controller);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity, and the item is still passed on to super for its
        // return value.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared with the HttpTask. onComplate routes to onSuccess or onFail depending on the
     * exception, then clears task.listener so the task stops referring to this listener and the
     * activity it belongs to.
     */
    protected TaskListener taskListener = new BaseTaskListener() {

        @Override
        public void onComplate(final BaseTask task, final Exception exception, Object result) {
            if (exception == null) {
                onSuccess(task, result);
            } else {
                onFail(task, exception);
            }
            task.listener = null;
        }

        @Override
        public void onSuccess(final BaseTask task, final Object result) {
            super.onSuccess(task, result);
            // The cast matches the SearchDestination class given to optTask. The fetched list
            // replaces any adapter, and an empty list shows the reminder text.
            SearchDestination searchDestination = (SearchDestination) result;
            recyclerView.setAdapter(new StrategyAdapter(StrategyActivity.this, searchDestination.getData(), false));
            if (searchDestination.getData().size() <= 0) {
                txtRemind.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFail(final BaseTask task, final Exception exception) {
            // A failure is only forwarded to the base listener: the list stays empty and the
            // reminder text stays hidden.
            super.onFail(task, exception);
        }
    };
}
