/*
 * Shows space-separated topic names as "#name#" TextViews inside a wrapping FlowLayout. setData
 * rebuilds every child from the given string, and removeTopic drops the first child whose tag
 * matches a name. A tap goes to the listener set through setTopicClickListener. If none was set
 * when the views were built, it goes to a default that opens TopicDetailActivity with the tapped
 * topic.
 */
package com.jalrarex.brinenex.moudles.topic.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;

import org.apmem.tools.layouts.FlowLayout;

public class TopicListView extends FlowLayout {

    private Context mContext;
    private OnClickListener mTopicClickListener = null;
    /**
     * Used when no custom listener has been set. Each view's tag holds its raw topic name, which
     * is passed on as the topic name extra.
     */
    private OnClickListener mDefaultTopicClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Intent intent = new Intent(mContext, TopicDetailActivity.class);
                intent.putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, v.getTag().toString());
                mContext.startActivity(intent);
            }
        }
    };

    public TopicListView(Context context) {
        this(context, null);
    }

    public TopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setData(String topic) {
        handleCommentTopics(topic);
    }

    public void setEditable(boolean isEditable) {

    }

    /**
     * The listener is chosen when the views are built, so it only affects views created by later
     * setData calls.
     */
    public void setTopicClickListener(OnClickListener clickListener) {
        this.mTopicClickListener = clickListener;
    }

    private void handleCommentTopics(String topics) {
        removeAllViews();
        if (!StrUtils.isEmpty(topics)) {
            // Splitting on a single space turns two spaces in a row into an empty token. Example:
            // "a  b" gives "a", "", "b", and the empty token becomes a "##" view with an empty
            // tag.
            String[] topicArr = topics.split(" ");
            if (topicArr != null) {
                fillTopics(topicArr);
            }
        }
    }

    private void fillTopics(String[] topics) {
        if (topics != null) {
            for (String topic : topics) {
                TextView textView = new TextView(mContext);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Each topic gets a right margin and vertical padding, so tags on the same line
                // are spaced apart.
                params.setMargins(0, 0, ViewUtils.getPixels(16), 0);
                textView.setLayoutParams(params);
                textView.setTextSize(14);
                textView.setPadding(0, ViewUtils.getPixels(6), 0, ViewUtils.getPixels(6));
                textView.setText("#" + topic + "#");
                textView.setTextColor(mContext.getResources().getColor(R.color.card_link));
                // The tag holds the name without the # marks, and both click listeners and
                // removeTopic compare against this tag.
                textView.setTag(topic);

                if (mTopicClickListener == null) {
                    textView.setOnClickListener(mDefaultTopicClickListener);
                } else {
                    textView.setOnClickListener(mTopicClickListener);
                }
                addView(textView);
            }
        }
    }

    public void removeTopic(String removeTopicName) {
        if (!StrUtils.isEmpty(removeTopicName)) {
            int removeItemIndex = -1;
            // Goes through the children in order and stops at the first tag that matches, so if a
            // name appears twice only its first view is removed per call.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Children with no tag or an empty tag, such as those from empty tokens, are never
                // matched.
                if (child.getTag() != null && !StrUtils.isEmpty(child.getTag().toString())) {
                    String topicName = child.getTag().toString();
                    if (removeTopicName.equals(topicName)) {
                        removeItemIndex = i;
                        break;
                    }
                }
            }

            if (removeItemIndex > -1) {
                View child = getChildAt(removeItemIndex);
                removeView(child);
            }
        }
    }

}
