/*
 * Inflates a footer that holds a summary block and a bottom divider, and offers calls to fill or
 * hide the summary and to adjust the divider. Constructing the view binds the children, and after
 * that the other methods act on them independently in any order.
 */
package com.jalrarex.brinenex.common.view.likeComment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;

public class FooterSummaryView extends LinearLayout {

    private TextView mFooterSummaryText;

    private Context mContext;
    private LinearLayout linContent;
    private LinearLayout mFooterSummaryLayout;

    public FooterSummaryView(Context context) {
        super(context, null);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.journal_preview_activity_footer, this, true);
        initView();
    }

    public FooterSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.journal_preview_activity_footer, this, true);
        initView();
    }

    private void initView() {
        mFooterSummaryLayout = (LinearLayout) findViewById(R.id.journal_preview_summary_layout);
        mFooterSummaryText = (TextView) findViewById(R.id.journal_preview_summary_text);
        linContent = (LinearLayout) findViewById(R.id.content);

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * INVISIBLE hides the divider line but keeps its space, so the footer height does not change.
     */
    public void setInVisible() {
        findViewById(R.id.journal_preview_summary_bottom_line_view).setVisibility(View.INVISIBLE);
    }

    /**
     * The divider's parent must be a LinearLayout, because its layout params are cast to
     * LinearLayout.LayoutParams. Only the left margin changes, to ViewUtils.getPixels(16), and the
     * other margins are kept.
     */
    public void setViewMargin() {
        FrameLayout bottomLine = (FrameLayout)findViewById(R.id.journal_preview_summary_bottom_line_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)bottomLine.getLayoutParams();
        layoutParams.leftMargin = ViewUtils.getPixels(16);
        bottomLine.setLayoutParams(layoutParams);
    }

    /**
     * Null or empty text collapses the whole summary layout with GONE instead of showing a blank
     * line.
     */
    public void setSummary(String summary) {
        if (!StrUtils.isEmpty(summary)) {
            mFooterSummaryLayout.setVisibility(VISIBLE);
            mFooterSummaryText.setText(summary);
        } else {
            mFooterSummaryLayout.setVisibility(GONE);
        }
    }
}
