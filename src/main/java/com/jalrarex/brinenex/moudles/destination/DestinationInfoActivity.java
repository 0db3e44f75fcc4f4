/*
 * Shows one travel destination: a blurred header image, a styled title, an intro, guest comments,
 * theme lists and route lists, plus an icon that starts a custom trip request. onCreate reads an
 * ID or a name from the intent and loadData queues one HTTP request. The shared taskListener sorts
 * each response by task id: destination JSON is parsed and pushed into the views through initData,
 * and the city lookup opens SubmitRequirementActivity. A loading overlay and a failure overlay
 * with a retry button are added to and removed from the window's content frame around each
 * request. mId and mCityName are filled from the response and reused by the later view setup and
 * the city lookup.
 */
package com.jalrarex.brinenex.moudles.destination;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.DestinationOrderView;
import com.jalrarex.brinenex.common.view.DestinationPlaceView;
import com.jalrarex.brinenex.common.view.DestinationimpressionView;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.SynCity;
import com.jalrarex.brinenex.util.BlurPostprocessor;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.BaseTaskListener;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.base.TaskListener;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestinationInfoActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String DESTINATION_NAME = DestinationInfoActivity.class.getSimpleName() + "_destination_name";    // 目的地名
    public static final String DESTINATION_ID = DestinationInfoActivity.class.getSimpleName() + "_destination_id";    // 目的地ID, 如果目的地ID大于0, 优先使用它去拿目的地数据

    private SimpleDraweeView drawee;
    private TextView txtDesc;
    private DestinationimpressionView impressionView;
    private TextView txtSubTitle;
    private TextView txtTitle;
    private TextView txtEnd;
    private DestinationPlaceView placeView;
    private DestinationPlaceView routeView;
    private Toolbar imgBack;
    private DestinationOrderView orderView;
    private String mLocationName;
    private int mId;
    private ImageView customizeIcon;
    /**
     * Both destination requests (by ID and by name) share this id, so one switch branch in
     * onSuccess parses both response shapes; 120 marks the city lookup started from the customize
     * icon.
     */
    private final int REQUEST_ID_DESTINATION = 100;
    private final int REQUEST_ID_CITY_ID = 120;
    private String mCityName;
    private View mLoadingLayout;
    private View mFailureLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_info);
        // The launching intent must carry extras, or getExtras() returns null here; a missing ID
        // reads as 0, which makes loadData fall back to the name.
        mId = getIntent().getExtras().getInt(DESTINATION_ID);
        mLocationName = getIntent().getExtras().getString(DESTINATION_NAME);
        initView();
        loadData();
        // Records an analytics event each time the screen is created.
        MobclickAgent.onEvent(this, "view_destination");
    }

    private void loadData() {
        showLoadingBar();
        // The ID path gets a single guide object back; the name path searches and gets an array,
        // and onSuccess decides which shape to read from mId. If neither an ID nor a name is
        // present, no request is queued and the loading overlay stays up.
        if (mId > 0) {
            String param = "?id=" + mId;
            HttpTask httpTask = HttpTask.optTask(REQUEST_ID_DESTINATION, "httpGet", String.class, taskListener,
                    "https://api.travelguide.example/v2/guides/show" + param);
            BrinenexApplication.app.addTask(httpTask);
        } else if (!StrUtils.isEmpty(mLocationName)) {
            String param = "?cities=" + URLEncoder.encode(mLocationName) + "&all=1";
            HttpTask httpTask = HttpTask.optTask(REQUEST_ID_DESTINATION, "httpGet", String.class, taskListener,
                    "https://api.travelguide.example/v2/guides/search" + param);
            BrinenexApplication.app.addTask(httpTask);
        }
    }

    private void initView() {
        impressionView = (DestinationimpressionView) findViewById(R.id.destination_impression_view);
        txtEnd = (TextView) findViewById(R.id.destination_txt_end);
        placeView = (DestinationPlaceView) findViewById(R.id.destination_place_view);
        routeView = (DestinationPlaceView) findViewById(R.id.destination_route_view);
        drawee = (SimpleDraweeView) findViewById(R.id.destination_info_drawee_background);
        txtTitle = (TextView) findViewById(R.id.destination_txt_title);
        txtSubTitle = (TextView) findViewById(R.id.destination_txt_subtitle);
        txtDesc = (TextView) findViewById(R.id.destination_txt_desc);
        imgBack = (Toolbar) findViewById(R.id.destination_img_back);
        orderView = (DestinationOrderView) findViewById(R.id.destination_order_view);
        // 添加TOOLBAR
        setSupportActionBar(imgBack);
        setTitle("");
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, which
        // closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        customizeIcon = (ImageView) findViewById(R.id.customize_icon);
        customizeIcon.setOnClickListener(this);
    }

    /**
     * Called only after a successful destination response; it stores the name as mCityName, which
     * the customize icon later sends as the city lookup keyword.
     */
    private void initData(String country, String name, String english, String desc, String img) {
        mCityName = name;
        SpannableString ss = new SpannableString(name + "  ,  " + country);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(32, true);
        // The name is shown at 32dp and the rest at 16dp. For name "Kyoto" and country "Japan",
        // the text "Kyoto  ,  Japan" has 15 characters: 0 to 5 get 32dp and 5 to 15 (separator and
        // country) get 16dp.
        ss.setSpan(span, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(16, true);
        ss.setSpan(span2, name.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtTitle.setText(ss);
        customizeIcon.setImageResource(R.drawable.one_to_one_customize_icon);
        Typeface fromAsset = Typeface.createFromAsset(getAssets(), "fonts/Rundkursiv.ttf");
        txtSubTitle.setTypeface(fromAsset);
        txtSubTitle.setText(english);
        txtEnd.setTypeface(fromAsset);
        txtEnd.setText("-end-");
        txtEnd.setVisibility(View.VISIBLE);
        if (!StrUtils.isEmpty(desc)) {
            txtDesc.setText(desc);
        } else {
            // With no intro, the view is removed from layout instead of showing an empty block.
            txtDesc.setVisibility(View.GONE);
        }
        // 设置背景
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ImageUtil.filterUrl(img, true)))
                .setPostprocessor(new BlurPostprocessor(this, 25, 5))
                .build();
        // Passing the old controller lets Fresco reuse the drawee's current controller rather than
        // building a fresh one on each load; the request runs the image through a blur
        // postprocessor before it is drawn.
        PipelineDraweeController draweeController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(drawee.getController())
                .build();
        drawee.setController(draweeController);
    }


    TaskListener taskListener = new BaseTaskListener() {

        @Override
        public void onComplate(BaseTask task, Exception e, Object result) {
            // On an error both overlays are cleared before the failure overlay is added, so the
            // retry button sits over the page and the spinner is gone.
            super.onComplate(task, e, result);
            if (e == null) {
                onSuccess(task, result);
            } else {
                hideLoadingBar();
                showFailureLayout();
                onFail(task, e);
            }
            // Clearing the listener after either outcome drops the task's reference to this
            // listener once the response is handled.
            task.listener = null;
        }

        @Override
        public void onSuccess(BaseTask task, Object result) {
            super.onSuccess(task, result);
            hideLoadingBar();
            if (customizeIcon != null) {
                // The icon is revealed on any successful response, including the city lookup, not
                // just the destination load.
                customizeIcon.setVisibility(View.VISIBLE);
            }
            String jsonStr = result.toString();
            switch (task.id) {
                case REQUEST_ID_DESTINATION:
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // A status other than "ok" skips all view setup but still leaves the
                        // loading overlay hidden.
                        String status = jsonObject.optString("status");
                        if (status.equals("ok")) {
                            JSONObject data = null;
                            if (mId <= 0) {
                                // getJSONArray throws when "data" is missing or not an array, so
                                // that case lands in the catch below instead of dereferencing null
                                // on the next line; only the first search hit is used.
                                jsonObject.getJSONArray("data");
                                data = jsonObject.optJSONArray("data").optJSONObject(0);
                            } else {
                                data = jsonObject.optJSONObject("data");
                            }
                            if (data == null) {
                                // Leaves the switch with the overlay already hidden, so the page
                                // stays without content.
                                break;
                            }
                            if (!data.isNull("id")) {
                                // Taking the ID from the response means a name-based load also
                                // gets the real ID, which the place and route views receive below.
                                mId = data.optInt("id");
                            }
                            initData(data.optString("country"), data.optString("name"), data.optString("name_en"), data.optString("intro"), data.optString("img"));
                            BrinenexApplication.saveAndGetDestinationHistory(data.optString("name"));
                            JSONArray jsonArray = data.optJSONArray("poi_comments");
                            List<PoiCommentVO> commentVOList = new ArrayList<>();
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                PoiCommentVO vo = new PoiCommentVO();
                                vo = JsonUtil.getPoiCommentVOByJson(jsonArray.getJSONObject(i));
                                commentVOList.add(vo);
                            }
                            // The impressions block needs at least three parsed comments; with 0,
                            // 1 or 2 it is hidden.
                            if (commentVOList.size() < 3) {
                                impressionView.setVisibility(View.GONE);
                            } else {
                                impressionView.setVisibility(View.VISIBLE);
                                impressionView.setTopicInfo(data.optString("name"));
                                impressionView.setData(commentVOList);
                            }
                            JSONArray orderArray = data.optJSONArray("products");
                            List destinationOrderBeens = new ArrayList<>();
                            if (orderArray != null && orderArray.length() > 0) {
                                for (int i = 0; i < orderArray.length(); i++) {
                                    destinationOrderBeens.add(JsonUtil.getDestinationOrderByJson(orderArray.optJSONObject(i)));
                                }
                            }
                            List<DiscoveryItemVO> placeList = new ArrayList<>();
                            // Themes feed placeView with the flag true and routes feed routeView
                            // with false; each list is hidden when its array is missing or empty.
                            JSONArray placeArray = data.optJSONArray("themes");
                            for (int i = 0; placeArray != null && i < placeArray.length(); i++) {
                                DiscoveryItemVO vo = JsonUtil.getDiscoveryByJson(placeArray.getJSONObject(i));
                                placeList.add(vo);
                            }
                            if (placeList.size() > 0) {
                                placeView.setVisibility(View.VISIBLE);
                                placeView.setId(mId);
                                placeView.setDate(true, data.optString("name"), placeList);
                            } else {
                                placeView.setVisibility(View.GONE);
                            }
                            List<DiscoveryItemVO> routeVos = new ArrayList<>();
                            JSONArray routeArray = data.optJSONArray("routes");
                            for (int i = 0; routeArray != null && i < routeArray.length(); i++) {
                                DiscoveryItemVO vo = JsonUtil.getDiscoveryByJson(routeArray.getJSONObject(i));
                                routeVos.add(vo);
                            }
                            if (routeVos.size() > 0) {
                                routeView.setVisibility(View.VISIBLE);
                                routeView.setId(mId);
                                routeView.setDate(false, data.optString("name"), routeVos);
                            } else {
                                routeView.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case REQUEST_ID_CITY_ID:
                    // The city task was created with SynCity.class, so its result arrives as a
                    // SynCity rather than a string.
                    SynCity synCity = (SynCity) result;
                    // Code "1" means success: with cities, a bean with index -1 carries them into
                    // the request form; with none, the form opens empty. Any other code shows the
                    // server's message.
                    if ("1".equals(synCity.getCode())) {
                        if (!ListUtils.isEmpty(synCity.getData())) {
                            DestinationBean bean = new DestinationBean();
                            bean.setData(synCity.getData());
                            bean.index = -1;
                            SubmitRequirementActivity.enter(DestinationInfoActivity.this, bean);
                        } else {
                            startActivity(new Intent(DestinationInfoActivity.this, SubmitRequirementActivity.class));
                        }
                    } else {
                        com.jalrarex.brinenex.util.Toast.show(synCity.getMsg());
                    }
                    break;
            }
        }
    };

    protected void showLoadingBar() {
        hideFailureLayout(); // 显示loadingbar前隐藏错误页面
        if (mLoadingLayout == null) {
            mLoadingLayout = LayoutInflater.from(this).inflate(R.layout.loading_progress_layout, null);
        }
        FrameLayout container = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        // Removing first keeps a reused overlay from being added twice, which would throw because
        // a view can have only one parent; this matters when retry calls loadData again.
        container.removeView(mLoadingLayout);
        container.addView(mLoadingLayout);
    }

    protected void hideLoadingBar() {
        // Any failure overlay from an earlier attempt is cleared along with the spinner.
        hideFailureLayout();
        if (mLoadingLayout == null) {
            return;
        }
        FrameLayout container = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        container.removeView(mLoadingLayout);
    }

    /**
     * 显示网络错误页面
     */
    private void showFailureLayout() {
        // A new failure view is inflated on each call and replaces the stored one, which
        // hideFailureLayout removes later.
        mFailureLayout = View.inflate(this, R.layout.view_failure_layout, null);
        Button retryBtn = (Button) mFailureLayout.findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the retry stays on the failure page; otherwise loadData's
                // showLoadingBar removes this overlay before the request goes out.
                if (!NetUtil.isNetworkAvailable(DestinationInfoActivity.this)) {
                    Toast.show("请先连接网络");
                    return;
                }
                loadData();
            }
        });
        FrameLayout container = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        container.addView(mFailureLayout);
    }

    /**
     * 隐藏网络错误页面
     */
    private void hideFailureLayout() {
        if (mFailureLayout == null) {
            return;
        }
        FrameLayout container = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        container.removeView(mFailureLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.customize_icon) {
            // The city lookup uses mCityName from the last successful load as its keywords; its
            // response is routed to the REQUEST_ID_CITY_ID branch of onSuccess.
            HttpTask synCityTask = new HttpTask(REQUEST_ID_CITY_ID, "httpGet", SynCity.class, taskListener,
                    "https://api.tripplanner.example/v3/place/cfbCitys?");
            synCityTask.setZNM(true);
            synCityTask.addParam("keywords", mCityName);
            BrinenexApplication.app.addTask(synCityTask);
        }
    }
}
