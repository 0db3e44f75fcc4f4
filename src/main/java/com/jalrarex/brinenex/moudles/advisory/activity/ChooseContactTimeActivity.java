/*
 * Lets the user pick a contact date and time from two flex rows built by EditAdvisoryPresenter,
 * then returns the choice through EventBus. initData asks the server how many hours ahead an
 * appointment may start, and initActivity parses any preselected time and hands it, with
 * offsetHour, to the presenter. The confirm button reads the presenter's selection, rejects 0 as
 * no choice, and posts ChooseContactTimeEvent before closing.
 */
package com.jalrarex.brinenex.moudles.advisory.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.advisory.bean.CommonConfigBean;
import com.jalrarex.brinenex.moudles.advisory.presenter.EditAdvisoryPresenter;
import com.jalrarex.brinenex.moudles.custom.activity.BaseProgressActivity;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.DateTimeUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.ConvertUtils;

import org.greenrobot.eventbus.EventBus;

public class ChooseContactTimeActivity extends BaseProgressActivity {
    private FlexboxLayout dateFlex;
    private FlexboxLayout timeFlex;

    private EditAdvisoryPresenter presenter;
    /**
     * Hours of lead time passed to initDateFlex; 3 unless a successful config response has
     * replaced it.
     */
    private int offsetHour = 3;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choose_contact_time_layout;
    }

    @Override
    protected void getViews() {
        dateFlex = findViewById(R.id.date_flex);
        timeFlex = findViewById(R.id.time_flex);
    }

    @Override
    protected void initData() {
        super.initData();
        navigationBar.setTitle("选择沟通时间");

        ZnmHttpQuery<CommonConfigBean> httpQuery = new ZnmHttpQuery<>(this, CommonConfigBean.class, new BaseHttpQuery.OnQueryFinishListener<CommonConfigBean>() {
            @Override
            public void onFinish(CommonConfigBean result) {
                // Only code 1 replaces the value; any other code keeps the current one, and
                // loading is reported finished either way.
                if (result.code == 1) {
                    offsetHour = ConvertUtils.stringToInt(result.data);
                }
                notifyLoadFinish(MSG_LOAD_FINISH);
            }

            @Override
            public void onError(int errorCode, String message) {
                notifyLoadFinish(MSG_LOAD_FINISH);
            }
        });
        httpQuery.doGetQuery(ServerConfig.urlWithSuffix("site/sysConfig?name=znm_consult_order_appointable_time_offset"));
    }

    @Override
    protected void initActivity() {
        String contactTimeString = getIntent().getStringExtra("contactTime");
        // 0 means no preselected time, used when the extra is missing or empty.
        long contactTime = 0;
        if (!TextUtils.isEmpty(contactTimeString)) {
            contactTime = DateTimeUtils.parseTime(contactTimeString, "yyyy.MM.dd HH:mm").getTime();
        }
        presenter = new EditAdvisoryPresenter(this);
        // Receives the offsetHour value held at the moment this runs.
        presenter.initDateFlex(dateFlex, timeFlex, contactTime, offsetHour);

        navigationBar.setRightTextAndClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long time = presenter.getContactTime();
                if (time == 0) {
                    Toast.show("请先选择沟通时间");
                    return;
                }
                // Formatted with the same pattern that initActivity parses, so this string can be
                // passed back into enter to preselect the time.
                String contactTime = DateTimeUtils.formatDate(time, "yyyy.MM.dd HH:mm");
                EventBus.getDefault().post(new EventBusModel.ChooseContactTimeEvent(contactTime));
                finish();
            }
        });
    }

    /**
     * contactTime may be null or empty, which opens the screen with nothing preselected.
     */
    public static void enter(Context context, String contactTime) {
        Intent intent = new Intent(context, ChooseContactTimeActivity.class);
        intent.putExtra("contactTime", contactTime);
        context.startActivity(intent);
    }
}
