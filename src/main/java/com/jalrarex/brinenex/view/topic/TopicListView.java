/*
 * Wrapping flow of topic labels built from one space-separated string, each shown as #name# in the
 * card link color with the bare name in its tag. Every setData clears and rebuilds the children. A
 * listener given to setTopicClickListener replaces the default TopicTagClickListener, but only for
 * labels built after it is set. removeTopic drops the first label whose tag equals a given name.
 */
package com.jalrarex.brinenex.view.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.StringUtils;

import org.apmem.tools.layouts.FlowLayout;

public class TopicListView extends FlowLayout {

    Context context;
    /**
     * Null means labels get defaultClickListener; the choice is made per label at build time.
     */
    private OnClickListener topicClickListener = null;
    private OnClickListener defaultClickListener = new TopicTagClickListener(this);

    public TopicListView(Context context) {
        this(context, null);
    }

    public TopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setData(String topics) {
        updateTopics(topics);
    }

    public void setEditable(boolean isEditable) {

    }

    public void setTopicClickListener(OnClickListener listener) {
        topicClickListener = listener;
    }

    private void updateTopics(String topics) {
        removeAllViews();
        if (!StringUtils.isEmpty(topics)) {
            // For example, "cats dogs" yields two labels, #cats# and #dogs#.
            String[] split_topics = topics.split(" ");
            if (split_topics != null) {
                addTopicViews(split_topics);
            }
        }
    }

    private void addTopicViews(String[] topics) {
        if (topics != null) {
            for (String tt : topics) {
                TextView topicView = new TextView(context);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Labels in a line are separated only by a 16dp right margin, converted to pixels;
                // the 6dp top and bottom padding adds height around the text.
                params.setMargins(0, 0, DensityUtil.dip2px(16), 0);
                topicView.setLayoutParams(params);
                // The single-argument setTextSize uses sp units.
                topicView.setTextSize(14);
                topicView.setPadding(0, DensityUtil.dip2px(6), 0, DensityUtil.dip2px(6));
                topicView.setText("#" + tt + "#");
                topicView.setTextColor(context.getResources().getColor(R.color.card_link));
                // The tag holds the name without the # marks, and removeTopic matches against it.
                topicView.setTag(tt);
                if (topicClickListener == null) {
                    topicView.setOnClickListener(defaultClickListener);
                } else {
                    topicView.setOnClickListener(topicClickListener);
                }
                addView(topicView);
            }
        }
    }

    /**
     * Tags are compared through toString with exact equals. If several labels share the name, only
     * the first is removed; an empty or unmatched name changes nothing.
     */
    public void removeTopic(String topic) {
        if (!StringUtils.isEmpty(topic)) {
            int pos = -1;
            for (int i = 0; i < getChildCount(); i++) {
                View topicView = getChildAt(i);
                if (topicView.getTag() != null && !StringUtils.isEmpty(topicView.getTag().toString())
                        && topic.equals(topicView.getTag().toString())) {
                    pos = i;
                    break;
                }
            }
            if (pos > -1) {
                removeView(getChildAt(pos));
            }
        }
    }
}
