/*
 * Shows the user's travel fund as a header with the balance and a banner image, followed by a
 * paged list of fund log entries. onCreate builds the views and requests the first page at offset
 * 0 with task id 100. Reaching the end of the list requests more with id 110, at an offset equal
 * to the number of entries already in mData, the list this class shares with the adapter.
 * onSuccess and onFail branch on that id: the first page fills and attaches the header and decides
 * whether paging is on, and later pages only append rows and decide again. A scroll listener tints
 * the toolbar once the header has scrolled away, and tapping the banner opens the fund URL from
 * the first response.
 */
package com.jalrarex.brinenex.moudles.fund;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.model.FundModel.FundModel;
import com.jalrarex.brinenex.model.FundModel.Log;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.ArrayList;
import java.util.List;

public class FundActivity extends BaseActivity implements View.OnClickListener {
    private TextView txtNotInfo;
    private TextView txtPrice;
    private BaseSimpleDraweeView draweeView;
    private View headView;
    private View exchangeText;
    private FundModel model;
    private FundAdapter adapter;
    /**
     * Shared by reference with FundAdapter, so new rows appear when entries are appended here and
     * notifyDataSetChanged is called; its size is also the offset for the next page.
     */
    private List<Log> mData = new ArrayList<>();
    /**
     * Link taken from the first-page response; it stays null until that response loads, and until
     * then the banner click does nothing.
     */
    private String mUrl;
    private BaseRecyclerView listView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewNoToolbar(R.layout.activity_fund);
        initView();
        loadData(mData.size());
    }

    private void loadData(int offset) {
        showLoadingBar();
        HttpTask task = HttpTask.optTask(100, "httpGet", FundModel.class, taskListener,
                "https://api.travelplanner.example/v2/users/funds.json" + "?offset=" + offset);
        BrinenexApplication.app.addTask(task);
    }

    private void initView() {
        exchangeText = findViewById(R.id.exchange_text);
        toolbar = findViewById(R.id.fund_toolbar);
        toolbar.setTitle("旅行基金");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        listView = findViewById(R.id.fund_listview);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setHasFixedSize(true);
        // Inflated without a parent and attached as the list header only after the first page
        // arrives in onSuccess.
        headView = LayoutInflater.from(this).inflate(R.layout.view_fund_list_head, null);
        txtNotInfo = findViewById(R.id.fund_not_info);
        txtPrice = (TextView) headView.findViewById(R.id.view_txt_price);
        draweeView = (BaseSimpleDraweeView) headView.findViewById(R.id.view_drawee);
        draweeView.setOnClickListener(this);

        listView.setLoadMoreCallback(mLoadMoreCallback);
        // Paging starts off and is switched on only when the first page holds at least ten
        // entries.
        listView.setLoadMoreEnabled(false);
        adapter = new FundAdapter(this, mData);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(onScrollListener);
        exchangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Confirming the dialog copies the fixed handle shown in its title to the
                 // clipboard; nothing is sent to the server from here.
                 new CommonDialog(FundActivity.this)
                        .setTitle("兑换请添加出发君微信\ntravel_fund_helper")
                        .setTip("旅行基金可按照1:1比例兑换指南猫旅行无门槛定制代金券，面值50元一张")
                        .setCancelButtonText("取消")
                        .setConfirmButtonText("复制微信号")
                        .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(Object data) {
                                ClipboardManager cm =
                                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // If the clipboard service is unavailable, the tap is ignored and
                                // no toast appears.
                                if (cm == null) return;
                                ClipData clipData = ClipData.newPlainText(null, "travel_fund_helper");
                                cm.setPrimaryClip(clipData);
                                Toast.show("复制成功");
                            }
                        }).show();
            }
        });
    }

    /**
     * Marks the list as loading and asks for the next page, using id 110 so the reply goes to the
     * append-only branch of onSuccess; with 10 rows held, the request uses offset=10.
     */
    BaseRecyclerView.LoadMoreCallback mLoadMoreCallback = new BaseRecyclerView.LoadMoreCallback() {
        @Override
        public void loadMore() {
            listView.setLoadingMore(true);
            HttpTask task = HttpTask.optTask(110, "httpGet", FundModel.class, taskListener,
                    "https://api.travelplanner.example/v2/users/funds.json" + "?offset=" + mData.size());
            BrinenexApplication.app.addTask(task);
        }
    };

    /**
     * Running total of vertical scroll in pixels, summed from every dy reported so far; scrolling
     * up subtracts from it.
     */
    private int distanceY = 0;

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //滑动距离超过头部剩余部分时设置toolbar为绿色
            if (ViewUtils.getPixels(220) - toolbar.getHeight() > 0 &&
                    distanceY > (ViewUtils.getPixels(220) - toolbar.getHeight())){
                toolbar.setBackgroundColor(getResources().getColor(R.color.material_green));
            }else{
                toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            distanceY = distanceY + dy;
        }
    };

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        hideLoadingBar();
        model = (FundModel) result;
        if (!model.getStatus().equals("ok")) {
            Toast.show("服务器异常");
            return;
        }
        listView.setLoadingMore(false);
        if (task.id == 100) {
            mUrl = model.getData().getUrl();
            int length = model.getData().getLogs().size();
            if (length <= 0) {
                txtNotInfo.setVisibility(View.VISIBLE);
            } else {
                txtNotInfo.setVisibility(View.GONE);
            }
            // Ten entries count as a full page, so a first page of 10 or more turns paging on and
            // a smaller one leaves it off.
            if (length >= 10) {
                listView.setLoadMoreEnabled(true);
            }
            // intValue truncates the sum toward zero and Math.abs then makes it positive: 123.7
            // becomes "¥123" and -50.9 becomes "¥50". The currency sign is drawn at 24 dp and the
            // digits at 80 dp.
            SpannableString spannableString = new SpannableString("¥" + Math.abs(model.getData().getSum().intValue()));
            spannableString.setSpan(new AbsoluteSizeSpan(24, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(80, true), 1, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            draweeLayoutParams();
            ImageUtil.displayImage(model.getData().getImage(), draweeView);
            txtPrice.setText(spannableString);
            listView.addHeaderView(headView);
            mData.addAll(model.getData().getLogs());
            adapter.notifyDataSetChanged();
        } else {
            // A later page with fewer than ten entries means the end has been reached, so paging
            // stops; for example, 25 entries arrive as 10, 10 and 5, and the third reply turns
            // paging off.
            if (model.getData().getLogs().size() < 10) {
                listView.setLoadMoreEnabled(false);
            } else {
                listView.setLoadMoreEnabled(true);
            }
            mData.addAll(model.getData().getLogs());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        hideLoadingBar();
        listView.setLoadingMore(false);
        // When a later page fails, only the loading state is cleared and the rows already shown
        // stay.
        if (task.id != 100) return;
        // On a first-page failure the balance reads "¥--" with the same sizes, so the header keeps its layout.
        SpannableString spannableString = new SpannableString("¥--");
        spannableString.setSpan(new AbsoluteSizeSpan(24, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(80, true), 1, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtPrice.setText(spannableString);
    }

    /**
     * Sizes the banner to the screen width minus getPixels(32), with a height of one fifth of that
     * width using integer division; a width of 1000 px or 1003 px both give a height of 200 px.
     */
    private void draweeLayoutParams() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) draweeView.getLayoutParams();
        params.width = ViewUtils.getScreenWidth() - ViewUtils.getPixels(32);
        params.height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(32))/5;
        draweeView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Only the banner uses this listener, and the isEmpty check covers the time before the
        // first page sets mUrl.
        if (!StrUtils.isEmpty(mUrl)){
            Intent intent = new Intent(FundActivity.this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.URL, mUrl);
            intent.putExtra(WebViewActivity.TITLE, "旅行基金");
            intent.putExtra(WebViewActivity.EXTRA_NOT_DARK_BAR, true);
            startActivity(intent);
        }
    }
}
