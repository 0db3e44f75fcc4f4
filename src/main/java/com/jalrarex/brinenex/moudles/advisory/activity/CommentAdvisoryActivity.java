/*
 * Collects a rating for one consultation order and submits it through
 * AdvisoryPresenter.commentAdvisory. The three level layouts act as a single-choice group tracked
 * by selectedLayout: the good and general levels show a free-text box, and the bad level shows a
 * reason picker filled from a fixed list. The submit button starts disabled and is enabled by
 * picking a level, but the bad level also needs a reason. On submit, the bad level sends the
 * picked reason and the other levels send the edit text.
 */
package com.jalrarex.brinenex.moudles.advisory.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.CommonChooseDialog;
import com.jalrarex.brinenex.moudles.advisory.presenter.AdvisoryPresenter;
import com.jalrarex.brinenex.moudles.custom.activity.BaseProgressActivity;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentAdvisoryActivity extends BaseProgressActivity implements View.OnClickListener {
    private View goodLayout;
    private View generalLayout;
    private View badLayout;
    private TextView reasonText;
    private EditText contentEdit;
    private View submitText;

    /**
     * Level layout currently shown as selected, or null before the first choice; it is deselected
     * whenever another level is picked.
     */
    private View selectedLayout;
    private AdvisoryPresenter presenter;

    /**
     * Level labels sent as they are to commentAdvisory; commentLevel holds one of them after a
     * level is tapped.
     */
    private final String COMMENT_LEVEL_GOOD = "满意";
    private final String COMMENT_LEVEL_GENERAL = "一般";
    private final String COMMENT_LEVEL_BAD = "不满意";
    private String commentLevel;

    private List<String> reasonList = new ArrayList<>();
    private String content;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_comment_advisory_layout;
    }

    @Override
    protected void getViews() {
        goodLayout = findViewById(R.id.good_layout);
        generalLayout = findViewById(R.id.general_layout);
        badLayout = findViewById(R.id.bad_layout);
        reasonText = findViewById(R.id.reason_text);
        contentEdit = findViewById(R.id.content_edit);
        submitText = findViewById(R.id.submit_text);
    }

    @Override
    protected void initData() {
        super.initData();
        // No remote data is needed, so loading is reported finished at once.
        notifyLoadFinish(MSG_LOAD_FINISH);
    }

    @Override
    protected void initActivity() {
        navigationBar.setTitle("评价");
        initReasonList();
        presenter = new AdvisoryPresenter(this);

        // Disabled until a level is chosen, so submit never runs while commentLevel is still null.
        submitText.setEnabled(false);
        ViewBgUtils.setShapeBg(reasonText, Color.TRANSPARENT, 0, ContextCompat.getColor(this, R.color.x1), 1, AndroidPlatformUtil.dpToPx(4));
        ViewBgUtils.setShapeBg(contentEdit, Color.TRANSPARENT, 0, ContextCompat.getColor(this, R.color.x1), 1, 0);
        // Gives the submit button a background that changes color with its enabled state and has a
        // 27dp corner radius.
        ViewBgUtils.setSelectorBg(submitText, android.R.attr.state_enabled, 0, new int[]{ContextCompat.getColor(this, R.color.x1), ContextCompat.getColor(this, R.color.z1)}, AndroidPlatformUtil.dpToPx(27));

        goodLayout.setOnClickListener(this);
        generalLayout.setOnClickListener(this);
        badLayout.setOnClickListener(this);
        reasonText.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_layout:
                // Good and general need no reason, so submit is enabled right away; the comment
                // text may be empty.
                submitText.setEnabled(true);
                commentLevel = COMMENT_LEVEL_GOOD;
                reasonText.setVisibility(View.GONE);
                contentEdit.setVisibility(View.VISIBLE);
                if (selectedLayout != null) {
                    selectedLayout.setSelected(false);
                }
                goodLayout.setSelected(true);
                selectedLayout = goodLayout;
                break;
            case R.id.general_layout:
                submitText.setEnabled(true);
                commentLevel = COMMENT_LEVEL_GENERAL;
                reasonText.setVisibility(View.GONE);
                contentEdit.setVisibility(View.VISIBLE);
                if (selectedLayout != null) {
                    selectedLayout.setSelected(false);
                }
                generalLayout.setSelected(true);
                selectedLayout = generalLayout;
                break;
            case R.id.bad_layout:
                // Example: tapping bad with no reason yet disables submit; after a reason is
                // picked, tapping good and then bad again keeps the reason text and re-enables
                // submit at once.
                submitText.setEnabled(!TextUtils.isEmpty(reasonText.getText().toString()));
                commentLevel = COMMENT_LEVEL_BAD;
                reasonText.setVisibility(View.VISIBLE);
                contentEdit.setVisibility(View.GONE);
                if (selectedLayout != null) {
                    selectedLayout.setSelected(false);
                }
                badLayout.setSelected(true);
                selectedLayout = badLayout;
                break;
            case R.id.reason_text:
                // A new dialog over reasonList is built on each tap; the chosen entry is copied
                // into reasonText.
                final CommonChooseDialog dialog = new CommonChooseDialog(this, reasonList);
                dialog.show();
                dialog.setOnItemListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        reasonText.setText(reasonList.get(position));
                        submitText.setEnabled(true);
                    }
                });
                break;
            case R.id.submit_text:
                String comment;
                // The reason is checked again here, so the bad level never submits an empty
                // reason.
                if (COMMENT_LEVEL_BAD.equals(commentLevel)) {
                    comment = reasonText.getText().toString();
                    if (TextUtils.isEmpty(comment)) {
                        Toast.show("请选择不满意原因");
                        return;
                    }
                } else {
                    // For good and general, any reason left over from an earlier bad choice is
                    // ignored.
                    comment = contentEdit.getText().toString();
                }
                // The order id comes from the extra set by enter; the presenter handles the
                // submission.
                presenter.commentAdvisory(getIntent().getStringExtra("orderId"), commentLevel, comment);
                break;
        }
    }

    /**
     * Fixed list of four reasons that the picker shows, in this order.
     */
    private void initReasonList() {
        reasonList.add("没有解决我的咨询问题");
        reasonList.add("服务没有达到约定时长");
        reasonList.add("服务态度有待改善");
        reasonList.add("没有按时联系我");
    }

    /**
     * Opens the rating screen for orderId, which is read back at submit.
     */
    public static void enter(Context context, String orderId) {
        Intent intent = new Intent(context, CommentAdvisoryActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }
}
