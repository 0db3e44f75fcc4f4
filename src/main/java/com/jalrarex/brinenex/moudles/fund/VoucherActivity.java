/*
 * Lists the user's vouchers in one of two modes. When started with the VOUCHER_QUAN extra, it
 * shows only the vouchers passed in, marks those that fail the amount limit or category check with
 * LIMIT_STATUS, and returns the tapped position as its result. Otherwise it fetches pages over
 * HTTP as task 100, using the current list size as the offset. onSuccess appends each page and
 * turns on load-more when a page holds at least 10 vouchers. mData is shared by reference with
 * VoucherAdapter. The banner header opens InviteVoucherActivity, and the menu item opens
 * ExchangeActivity, whose RESULT_OK starts another load.
 */
package com.jalrarex.brinenex.moudles.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.model.Voucher.Quan;
import com.jalrarex.brinenex.model.Voucher.Voucher;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.ArrayList;
import java.util.List;

public class VoucherActivity extends BaseActivity implements SlideUpMenuDialog.OnItemClickListener {
    /**
     * Read from the VOUCHER_QUAN_LIMIT extra. If that extra is missing, getDouble yields 0.0.
     * watchQuan is the only reader.
     */
    private double mLimit = 0;
    public final static String VOUCHER_QUAN = VoucherActivity.class.getSimpleName() + "_voucher_quan";
    public final static String VOUCHER_QUAN_LIMIT = VoucherActivity.class.getSimpleName() + "_voucher_quan_limit";
    /**
     * Holds the tapped position in mData. In selection mode mData starts empty and receives only
     * the passed list, so this position matches the index in the list the caller passed.
     */
    public final static String VOUCHER_QUAN_RESULT = VoucherActivity.class.getSimpleName() + "_voucher_quan_result";
    private TextView txtMessage;
    private BaseRecyclerView recyclerView;
    private VoucherAdapter mVoucherAdapter;
    private List<Quan> mData = new ArrayList<>();
    /**
     * onClick accepts only status 0, so a voucher set to this value can't be chosen.
     * VoucherAdapter gives it a disabled look.
     */
    public final static int LIMIT_STATUS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        setTitle("我的代金券");
        txtMessage = (TextView) findViewById(R.id.voucher_message);
        recyclerView = (BaseRecyclerView) findViewById(R.id.vouncher_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLoadMoreCallback(mLoadMoreCallback);
        mVoucherAdapter = new VoucherAdapter(VoucherActivity.this, mData);
        mVoucherAdapter.onItemClickListener(this);
        // Load-more starts off and is switched on only after a page of 10 or more vouchers
        // arrives.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setAdapter(mVoucherAdapter);

        //添加一个头部
        ImageView header = new ImageView(this);
        header.setImageResource(R.drawable.ticket_banner);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ViewUtils.getPixels(16), ViewUtils.getPixels(16), ViewUtils.getPixels(16), ViewUtils.getPixels(16));
        // The banner is the screen width minus ViewUtils.getPixels(32), which covers the two
        // 16-unit side margins. Its height is a fifth of that width. For example, a width of 1080
        // and getPixels(32) of 96 give 984 wide and 196 high.
        int wh = ViewUtils.getScreenWidth() - ViewUtils.getPixels(32);
        layoutParams.width = wh;
        layoutParams.height = wh / 5;
        header.setLayoutParams(layoutParams);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VoucherActivity.this, InviteVoucherActivity.class);
                startActivity(intent);
            }
        });
        recyclerView.addHeaderView(header);

        // The presence of VOUCHER_QUAN alone chooses selection mode. The limit is read from the
        // same extras.
        if (getIntent().hasExtra(VOUCHER_QUAN)) {
            mLimit = getIntent().getExtras().getDouble(VOUCHER_QUAN_LIMIT);
            List<Quan> temp = getIntent().getExtras().getParcelableArrayList(VOUCHER_QUAN);
            // A null or empty list shows the message in place of the list.
            if (temp != null && temp.size() > 0) {
                mData.addAll(temp);
                watchQuan();
                // Selection mode has no paging, so the callback is removed.
                recyclerView.setLoadMoreCallback(null);
                mVoucherAdapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                txtMessage.setVisibility(View.VISIBLE);
            }
        } else {
            showLoadingBar();
            loadData();
        }
    }

    private void loadData() {
        // The offset is the number of vouchers already loaded, so each request continues after
        // them. Id 100 is the id that onSuccess checks.
        HttpTask httpTask = HttpTask.optTask(100, "httpGet", Voucher.class, taskListener, "https://api.travel.example//v2/users/quan.json?offset=" + mData.size());
        BrinenexApplication.app.addTask(httpTask);
    }

    BaseRecyclerView.LoadMoreCallback mLoadMoreCallback = new BaseRecyclerView.LoadMoreCallback() {
        @Override
        public void loadMore() {
            // The loading flag is cleared again in both onSuccess and onFail.
            recyclerView.setLoadingMore(true);
            loadData();
        }
    };

    /**
     * 将不满足金额限制或类别条件的代金券标记为不可用
     */
    private void watchQuan() {
        for (int i = 0; i < mData.size(); i++) {
            // The limit is truncated with intValue before it is compared. If getLimit holds 99.9
            // and mLimit is 99.5, then 99 > 99.5 is false and the voucher stays usable. Vouchers
            // are only ever marked here and never set back to 0.
            if (mData.get(i).getLimit().intValue() > mLimit || !mData.get(i).getCategoryValid()) {
                mData.get(i).setStatus(LIMIT_STATUS);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.album_last_menu_id) {
            // Request code 0. onActivityResult checks only the result code.
            startActivityForResult(new Intent(VoucherActivity.this, ExchangeActivity.class), 0);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls to onPrepareOptionsMenu from adding the share items
        // twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.share, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        hideLoadingBar();
        recyclerView.setLoadingMore(false);
        // This makes the list visible again after an earlier onFail hid it.
        recyclerView.setVisibility(View.VISIBLE);
        Voucher voucher = (Voucher) result;
        if (task.id == 100) {
            // A status other than "ok" or an empty page keeps the vouchers already shown. It
            // leaves load-more unchanged and shows the message only when nothing has been loaded.
            if (!voucher.getStatus().equals("ok") || voucher.getData().getQuan().size() <= 0) {
                if (mData.size() <= 0) {
                    txtMessage.setVisibility(View.VISIBLE);
                }
            } else {
                txtMessage.setVisibility(View.GONE);
                mData.addAll(voucher.getData().getQuan());
                mVoucherAdapter.notifyDataSetChanged();
                // A full page means more may follow. A page of 10 turns load-more on, and a page
                // of 7 turns it off.
                if (voucher.getData().getQuan().size() >= 10) {
                    recyclerView.setLoadMoreEnabled(true);
                } else {
                    recyclerView.setLoadMoreEnabled(false);
                }
            }
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        hideLoadingBar();
        recyclerView.setLoadingMore(false);
        // A failure hides the whole list, including vouchers that loaded earlier.
        recyclerView.setVisibility(View.GONE);
        txtMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(int position) {
        // Ignores positions at or beyond the current list size.
        if (mData.size() > position) {
            // In browse mode a tap does nothing. Only selection mode returns a result, and only
            // for a voucher with status 0.
            if (getIntent().hasExtra(VOUCHER_QUAN)) {
                if (mData.get(position).getStatus() == 0) {
                    Intent data = new Intent();
                    data.putExtra(VOUCHER_QUAN_RESULT, position);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.show("当前代金卷不可用");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showLoadingBar();
            // Because loadData uses mData.size() as the offset, this request asks for vouchers
            // after those already listed.
            loadData();
        }
    }
}
