/*
 * Shows the current user's consultation orders in a pull-to-refresh list, paged from the
 * consultOrder/userOrderPages endpoint. A single lazily built query is reused for every page; its
 * listener changes advisoryListData and currentPager, and setAdvisoryAdapter either creates the
 * adapter over that list or notifies it. Pull-down and several EventBus events reload from page 1,
 * while pull-up advances the page and steps it back when no rows or an error come back. The screen
 * also hosts a follow banner that stays hidden for a day after being closed, a launch button whose
 * label follows the voucher value, and a shortcut to the rule description.
 */
package com.jalrarex.brinenex.moudles.advisory.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.AttentionWxDialog;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.advisory.bean.AdvisoryBean;
import com.jalrarex.brinenex.moudles.advisory.bean.AdvisoryDetailBean;
import com.jalrarex.brinenex.moudles.advisory.bean.NewAdvisoryUserBean;
import com.jalrarex.brinenex.moudles.advisory.presenter.AdvisoryPresenter;
import com.jalrarex.brinenex.moudles.custom.activity.BaseProgressActivity;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseCommonAdapter;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseViewHolder;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.UserManager;
import com.jalrarex.brinenex.moudles.custom.view.ShadowDrawable;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.SpannableStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvisoryListActivity extends BaseProgressActivity {
    private TextView attentionText;

    private PullToRefreshListView advisoryList;
    private TextView launchText;
    private View tipLayout;
    private View attentionLayout;
    private View closeIcon;
    private View freeAdvisoryIcon;

    private AdvisoryPresenter presenter;
    private BaseCommonAdapter advisoryAdapter;
    private ZnmHttpQuery query;
    /**
     * 1-based page number sent as the page query parameter; every full reload resets it to 1, and
     * pull-up and its rollbacks move it.
     */
    private int currentPager = 1;
    /**
     * Rows shown by the adapter; a non-empty page 1 replaces them and later pages are appended.
     */
    private List<AdvisoryDetailBean.DataBean> advisoryListData = new ArrayList<>();

    /**
     * Voucher value last delivered by VoucherResponseEvent and fed to updateLaunchText; null until
     * that event arrives.
     */
    private String voucherValue;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_advisory_list_layout;
    }

    @Override
    protected void getViews() {
        attentionText = findViewById(R.id.attention_text);
        attentionLayout = findViewById(R.id.attention_layout);
        closeIcon = findViewById(R.id.close_icon);

        advisoryList = findViewById(R.id.advisory_list);
        tipLayout = findViewById(R.id.tip_layout);
        launchText = findViewById(R.id.launch_text);
        freeAdvisoryIcon = findViewById(R.id.free_advisory_icon);

        ListView realView = advisoryList.getRefreshableView();
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("暂无订单");
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(this, R.color.b2));
        // Centered 16sp placeholder that the pull-to-refresh view shows whenever the adapter has
        // no rows.
        advisoryList.setEmptyView(textView);
    }

    @Override
    protected void initActivity() {
        // Uses whatever voucherValue holds now; the VoucherResponseEvent handler repeats this call
        // once the value arrives.
        AdvisoryPresenter.updateLaunchText(launchText, voucherValue);

        String attention = attentionText.getText().toString();
        // Underlines the whole banner text, from index 0 to its length.
        SpannableStringUtils.setUnderlineSpan(attentionText, attention, 0, attention.length());

        // BOTH enables pull-down reload and pull-up paging, which the refresh listener set below
        // handles.
        advisoryList.setMode(PullToRefreshBase.Mode.BOTH);

        presenter = new AdvisoryPresenter(this);
        presenter.setNotificationTip(tipLayout);

        setAdvisoryAdapter();

        // Builds the launch button's rounded shadow background from two theme colors, a 27dp size
        // value and this 3dp offset, which is passed twice.
        int shadowOffset = AndroidPlatformUtil.dpToPx(3);
        ShadowDrawable.setShadowDrawable(launchText, ContextCompat.getColor(this, R.color.z1),
                AndroidPlatformUtil.dpToPx(27),
                ContextCompat.getColor(this, R.color.z1_40),
                shadowOffset, 0, shadowOffset);

        // The follow banner stays hidden for one day after it was closed
        if (System.currentTimeMillis() - PreferencesUtils.getLong("key_attention_wx_close_time") < 24 * 60 * 60 * 1000) {
            // 24 hours is 86,400,000 ms, so closing the banner at noon keeps it hidden on every
            // visit until noon the next day.
            attentionLayout.setVisibility(View.GONE);
        } else {
            attentionLayout.setVisibility(View.VISIBLE);
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attentionLayout.setVisibility(View.GONE);
                // Stores the close time that the check above compares against.
                PreferencesUtils.putLong("key_attention_wx_close_time", System.currentTimeMillis());
            }
        });
        attentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttentionWxDialog dialog = new AttentionWxDialog(mContext, true);
                dialog.show();
            }
        });

        launchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, EditAdvisoryActivity.class));
                // Records a statistic with the fixed code 2 and no extra data.
                AdvisoryPresenter.statisticsAdvisory(mContext, 2, null);
            }
        });

        freeAdvisoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvisoryRuleDescActivity.enter(mContext, getString(R.string.advisory_to_design_rule));
            }
        });

        advisoryList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A full reload: requestAdvisoryData resets currentPager to 1 before building the
                // URL.
                requestAdvisoryData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request so the URL carries the next page; the query listener
                // steps it back if that page is empty or fails.
                currentPager ++;
                requestAdvisoryData(false);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Guarded because EventBus throws an exception when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setNavigationTitle("咨询订单");
        requestAdvisoryData(true);
        AdvisoryPresenter.requestMaxVoucher(this);
    }

    private void checkFirstOrder() {
        ZnmHttpQuery<NewAdvisoryUserBean> query = new ZnmHttpQuery<>(this, NewAdvisoryUserBean.class, new BaseHttpQuery.OnQueryFinishListener<NewAdvisoryUserBean>() {
            @Override
            public void onFinish(NewAdvisoryUserBean result) {
                if (result.data != null && result.data.is_new_consult_user) {
                    launchText.setText(String.format("%s元预约咨询（券后%.1f元）", AdvisoryPresenter.getAdvisoryOrderPrice(), ConvertUtils.stringToFloat(AdvisoryPresenter.getAdvisoryOrderPrice()) / 2));
                } else {
                    launchText.setText(String.format("%s元预约咨询", AdvisoryPresenter.getAdvisoryOrderPrice()));
                }

            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
        query.doGetQuery(ServerConfig.urlWithSuffix("consultOrder/isNewConsultUser"));
    }


    /**
     * Loads page currentPager, first resetting it to 1 when isLoadData is true. The query and its
     * listener are built once and reused, so every response goes through the same paging and
     * rollback logic.
     */
    private void requestAdvisoryData(boolean isLoadData) {
        if (isLoadData) {
            currentPager = 1;
        }
        if (query == null) {
            // Read once, when the query is first built, and used for the has-advisory preference
            // key in every later response.
            final String userId = UserManager.getInstance(getApplicationContext()).getUserId();
            query = new ZnmHttpQuery<>(this, AdvisoryBean.class, new BaseHttpQuery.OnQueryFinishListener<AdvisoryBean>() {
                @Override
                public void onFinish(AdvisoryBean result) {
                    if (advisoryList != null) {
                        // Stops the pull spinner; the error path does the same.
                        advisoryList.onRefreshComplete();
                    }
                    // A non-empty page 1 replaces the list contents; later pages are appended.
                    // For example, after pages 1 and 2 the list holds both pages' rows.
                    if (result != null && result.data != null && !ListUtils.isEmpty(result.data.list)) {
                        // Records, per user, that at least one order exists.
                        PreferencesUtils.putBoolean("key_has_advisory_" + userId, true);
                        if (currentPager == 1) {
                            advisoryListData.clear();
                        }
                        advisoryListData.addAll(result.data.list);
                        // Every page notifies the existing adapter. Before the first page the
                        // layout is not inflated yet; initActivity then builds the adapter.
                        if (advisoryList != null) {
                            setAdvisoryAdapter();
                        }
                        if (currentPager == 1) {
                            // Only page 1 reports load finished to the base progress activity;
                            // later pages just append.
                            notifyLoadFinish(MSG_LOAD_FINISH);
                        }
                    } else {
                        if (currentPager == 1) {
                            notifyLoadFinish(MSG_LOAD_FINISH);
                        } else {
                            // Example: pulling up from page 2 requests page 3; an empty page 3
                            // sets currentPager back to 2, so the next pull-up asks for page 3
                            // again.
                            currentPager --;
                            Toast.show("没有更多咨询啦~");
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (advisoryList != null) {
                        advisoryList.onRefreshComplete();
                    }
                    if (currentPager == 1) {
                        notifyLoadFinish(MSG_LOAD_FINISH);
                    } else {
                        // Every error rolls currentPager back. Only errorCode 0 is treated as
                        // end of data.
                        currentPager --;
                        if (errorCode == 0) {
                            Toast.show("没有更多咨询啦~");
                        }
                    }
                }
            });
        }
        // The user id is read again for each request, and currentPager is formatted into the page
        // parameter.
        query.doGetQuery(ServerConfig.urlWithSuffix(String.format("consultOrder/userOrderPages?user_id=%s&page=%s", UserManager.getInstance(this).getUserId(), currentPager)));
    }

    private void setAdvisoryAdapter() {
        if (advisoryAdapter == null) {
            // The adapter is given advisoryListData, and presenter.setAdvisoryContent fills each
            // row, so presenter must be set before any rows are drawn.
            advisoryAdapter = new BaseCommonAdapter<AdvisoryDetailBean.DataBean>(this, advisoryListData, R.layout.item_new_advisory_layout) {
                @Override
                public void convert(BaseViewHolder helper, AdvisoryDetailBean.DataBean item) {
                    presenter.setAdvisoryContent(helper, item);
                }
            };
            advisoryList.setAdapter(advisoryAdapter);
        } else {
            advisoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are set only during setup, so an onResume that comes before it skips the tip
        // refresh.
        if (presenter != null && tipLayout != null) {
            presenter.setNotificationTip(tipLayout);
        }
    }

    /**
     * Starts this screen with the given processId as an int extra.
     */
    public static void enter(Context context, int processId) {
        Intent intent = new Intent(context, AdvisoryListActivity.class);
        intent.putExtra("processId", processId);
        context.startActivity(intent);
    }

    /**
     * Subscribers without a threadMode run on the posting thread; this one and the next two reload
     * from page 1.
     */
    @Subscribe
    public void onEvent(EventBusModel.ReplyPhoneEvent event) {
        requestAdvisoryData(true);
    }

    /**
     * A submitted consultation closes this list, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.SubmitAdvisoryEvent event) {
        finish();
    }

    @Subscribe
    public void onEvent(EventBusModel.ClearNewReplyIconEvent event) {
        requestAdvisoryData(true);
    }

    @Subscribe
    public void onEvent(EventBusModel.RefreshAdvisoryEvent event) {
        requestAdvisoryData(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.VoucherResponseEvent event) {
        voucherValue = event.voucherValue;
        // The event can arrive before getViews has found the button; voucherValue is kept so that
        // initActivity can apply it.
        if (launchText == null) {
            return;
        }
        AdvisoryPresenter.updateLaunchText(launchText, voucherValue);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no further event reaches this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Asks for the guide while its shown flag is still false; this method does not set the
        // flag.
        boolean shownGuide = PreferencesUtils.getBoolean("key_shown_advisory_guide", false);
        if (!shownGuide) {
            EventBus.getDefault().post(new EventBusModel.ShowAdvisoryGuideEvent());
        }
        super.onBackPressed();
    }
}
