/*
 * Shows a dialog-styled grid of twelve fixed travel labels and returns the user's selection to the
 * caller. The caller passes the current labels as one string joined by "、". initData turns that
 * string into one checked or unchecked entry per fixed label and hands the list to the adapter.
 * initView then attaches the adapter and a divider decoration to a three-column grid. The
 * decoration reports a cell width back so the grid can be sized. The adapter's index callbacks
 * fade a warning in or out. Clear, cancel, confirm or a tap on the background ends the dialog, and
 * only confirm returns data.
 */
package com.jalrarex.brinenex.moudles.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.JournalCheckLabel;
import com.jalrarex.brinenex.moudles.journal.JournalEditActivity;
import com.jalrarex.brinenex.moudles.journal.adapter.JournalEdidLabelAdapter;
import com.jalrarex.brinenex.util.DividerGridItemDecoration;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class JournalLabelDialogActivity extends Activity implements View.OnClickListener, DividerGridItemDecoration.OnItemMeasureListener, JournalEdidLabelAdapter.OnLabelIndexListener {

    /**
     * Used as the request code in newInstance; the result code on every exit is this value plus 7,
     * which is 107.
     */
    public static final int JOURNAL_EDIT_LABEL_REQUEST_CODE = 100;

    /**
     * Key for the confirmed label string in the result bundle; LABEL_CONTENT is the key for the
     * incoming string. Both are prefixed with the class's simple name.
     */
    public static final String EDIT_LABEL = JournalLabelDialogActivity.class.getSimpleName() + "_edit_label";
    public static final String LABEL_CONTENT = JournalLabelDialogActivity.class.getSimpleName() + "_label_content";
    private static final int NUM_COLUMNS = 3;

    private RecyclerView mLabelGridView;

    private TextView mTextClear;
    private TextView mTextCancel;
    private TextView mTextConfirm;
    private TextView mTextWarning;
    private LinearLayout relaGroup;
    private String mLabel;
    private DividerGridItemDecoration mItemDecoration;

    private JournalEdidLabelAdapter mAdapter;
    /**
     * Holds one entry per fixed label in display order; the adapter receives this same list.
     */
    private List<JournalCheckLabel> mListData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_label_dialog);
        // The decoration has to exist before initView adds it, and this activity is its measure
        // listener, so onItemMeasure sizes the grid.
        mItemDecoration = new DividerGridItemDecoration(this, R.drawable.divider_bg);
        mItemDecoration.setOnItemMeasureListener(this);
        // Precondition: the extras must hold a non-null LABEL_CONTENT string, because initData
        // calls split on it directly.
        mLabel = getIntent().getExtras().getString(LABEL_CONTENT);
        // initData must run before initView, since initView sets the adapter that initData builds.
        initData();
        initView();
    }

    private void initData() {
        String[] allLabels = {"自驾", "徒步", "度假", "都市", "古镇", "自然", "海岛", "美食", "历史", "购物", "摄影", "文艺"};
        // An empty string splits into one empty element that matches no label, so every entry
        // starts unchecked; "徒步、美食" checks the second and eighth entries.
        String[] checkedLabels = mLabel.split("、");
        for (String labelName : allLabels) {
            JournalCheckLabel label = new JournalCheckLabel(labelName, false);
            // A name repeated in the incoming string only sets the same flag again, so duplicates
            // change nothing.
            for (String checkedName : checkedLabels){
                if (labelName.equals(checkedName)){
                    label.setIsCheck(true);
                }
            }
            mListData.add(label);
        }
        mAdapter = new JournalEdidLabelAdapter(this, mListData);
        mAdapter.setOnLabelIndexListener(this);
    }

    private void initView() {
        relaGroup = (LinearLayout) findViewById(R.id.journal_edit_dialog_group);
        relaGroup.setOnClickListener(this);
        mTextClear = (TextView) findViewById(R.id.journal_edit_dialog_clear);
        mTextClear.setOnClickListener(this);
        mTextWarning = (TextView) findViewById(R.id.journal_edit_dialog_warning);
        mTextCancel = (TextView) findViewById(R.id.journal_edit_dialog_cancel);
        mTextCancel.setOnClickListener(this);
        mTextConfirm = (TextView) findViewById(R.id.journal_edit_dialog_confirm);
        mTextConfirm.setOnClickListener(this);
        mLabelGridView = (RecyclerView) findViewById(R.id.journal_label_grid_view);
        mLabelGridView.setLayoutManager(new GridLayoutManager(this, NUM_COLUMNS));
        mLabelGridView.addItemDecoration(mItemDecoration);
        mLabelGridView.setAdapter(mAdapter);
    }

    /**
     * Starts the dialog for a result with request code 100; label must not be null (see onCreate).
     */
    public static void newInstance(Activity activity, String label) {
        Intent intent = new Intent(activity, JournalLabelDialogActivity.class);
        intent.putExtra(JournalLabelDialogActivity.LABEL_CONTENT, label);
        activity.startActivityForResult(intent, JournalLabelDialogActivity.JOURNAL_EDIT_LABEL_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        Intent intent;
        switch (v.getId()){
            case R.id.journal_edit_dialog_clear:
                mAdapter.clearLabel();
                // Fades only from exactly full opacity, so a fade already in progress is not
                // restarted.
                if (mTextWarning.getAlpha() == 1){
                    ObjectAnimator.ofFloat(mTextWarning, "Alpha", 1, 0).setDuration(300).start();
                }
                break;
            case R.id.journal_edit_dialog_cancel:
                // Cancel and the background tap both return code 107 with null data, so callers
                // can tell them apart from confirm only by the missing intent.
                setResult(JOURNAL_EDIT_LABEL_REQUEST_CODE + 7, null);
                finish();
                break;
            case R.id.journal_edit_dialog_confirm:
                // The intent only carries the extras; setResult returns it to whichever activity
                // started this one, whatever class it names.
                intent = new Intent(this, JournalEditActivity.class);
                bundle = new Bundle();
                bundle.putString(EDIT_LABEL, mAdapter.getCheckLabel());
                intent.putExtras(bundle);
                setResult(JOURNAL_EDIT_LABEL_REQUEST_CODE + 7, intent);
                finish();
                break;
            case R.id.journal_edit_dialog_group:
                setResult(JOURNAL_EDIT_LABEL_REQUEST_CODE + 7, null);
                finish();
                break;
        }
    }

    @Override
    public void onItemMeasure(int width) {
        // Grid is tall enough to show four rows of labels
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLabelGridView.getLayoutParams();
        // The height comes from the width the decoration reports; for a reported width of 200
        // pixels the grid becomes 800 pixels tall.
        params.height = width * 4;
        mLabelGridView.setLayoutParams(params);
    }

    @Override
    public void onIndexOut() {
        // Fades in only when the warning is fully hidden, so repeated callbacks do not stack
        // animations.
        if (mTextWarning.getAlpha() == 0){
            ObjectAnimator.ofFloat(mTextWarning, "Alpha", 0, 1).setDuration(300).start();
        }
    }

    @Override
    public void onIndexNormal() {
        if (mTextWarning.getAlpha() == 1){
            ObjectAnimator.ofFloat(mTextWarning, "Alpha", 1, 0).setDuration(300).start();
        }
    }
}
