/*
 * Full-width vertical footer that inflates the preview footer layout and shows a summary text
 * block, hiding that block when there is no text.
 */
package com.jalrarex.brinenex.view.likeComment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.StringUtils;

public class FooterSummaryView extends LinearLayout {
    private TextView summaryText;
    private LinearLayout summaryLayout;
    private Context context;

    public FooterSummaryView(Context context) {
        super(context, null);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.journal_preview_activity_footer, this, true);
        bindViews();
    }

    public FooterSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.journal_preview_activity_footer, this, true);
        bindViews();
    }

    private void bindViews() {
        summaryLayout = (LinearLayout) findViewById(R.id.journal_preview_summary_layout);
        summaryText = (TextView) findViewById(R.id.journal_preview_summary_text);
        // The params are -1 (MATCH_PARENT) wide and -2 (WRAP_CONTENT) high, and the orientation is
        // vertical.
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(VERTICAL);
    }

    public void setSummary(String data) {
        // A null or empty string hides only the summary block. The text view keeps its previous
        // content.
        if (!StringUtils.isEmpty(data)) {
            summaryLayout.setVisibility(VISIBLE);
            summaryText.setText(data);
        } else {
            summaryLayout.setVisibility(GONE);
        }
    }

}
