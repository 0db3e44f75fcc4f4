/*
 * Discovery header that shows the first topic as a large image with its name. The remaining topics
 * are laid out two per inflated row, finished by an entry titled by topic_last_title. setData
 * appends to the held list and then binds the header and the rows. Each topic view carries its
 * topic name in its tag and uses one shared topic listener, while the closing entry has its own
 * listener.
 */
package com.jalrarex.brinenex.view.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.image.ImageLoader;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryTopicHeaderView extends LinearLayout {

    private BaseSimpleDraweeView headerImage;
    private TextView nameView;
    private LinearLayout contentLayout;
    Context context;
    private List<TopicVO> topics = new ArrayList<TopicVO>();
    private OnClickListener topicClickListener = new TopicItemClickListener(this);
    private OnClickListener moreClickListener = new TopicMoreClickListener(this);

    public DiscoveryTopicHeaderView(Context context) {
        this(context, null);
    }

    public DiscoveryTopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.discovery_topic_header_layout, this, true);
        headerImage = (BaseSimpleDraweeView) findViewById(R.id.simple_drawee_view);
        nameView = (TextView) findViewById(R.id.topic_name);
        contentLayout = (LinearLayout) findViewById(R.id.discovery_topic_content_layout);
    }

    public void setData(List<TopicVO> datas) {
        if (datas != null) {
            topics.addAll(datas);
            updateContent();
        }
    }

    private void updateContent() {
        // An empty list leaves the header and the rows untouched.
        if (topics.size() > 0) {
            bindHeader();
            bindTopicItems();
        }
    }

    private void bindHeader() {
        TopicVO header = topics.get(0);
        // A null first entry skips only the header; rows are still built from index 1.
        if (header != null) {
            ImageLoader.displayUrl(header.getImage(), headerImage);
            nameView.setText(header.getTopicName());
            // The tag carries the topic name, which is the only per-topic data attached to the
            // clicked view.
            headerImage.setTag(header.getTopicName());
            headerImage.setOnClickListener(topicClickListener);
        }
    }

    private void bindTopicItems() {
        // Index 0 is the header, so rows pair indices 1–2, 3–4 and so on. With 4 topics, i=1 pairs
        // topics 1 and 2; at i=3, i+1 equals the size, so topic 3 sits beside the closing entry.
        for (int i = 1; i < topics.size(); i = i + 2) {
            // With a null parent, the row root's layout attributes are not turned into params;
            // contentLayout.addView gives the row default ones.
            View item = LayoutInflater.from(context).inflate(R.layout.discovery_topic_header_item_layout, null);
            TextView left = (TextView) item.findViewById(R.id.left_topic);
            TextView right = (TextView) item.findViewById(R.id.right_topic);
            View divider = item.findViewById(R.id.divider_bottom);
            left.setVisibility(View.VISIBLE);
            left.setText(topics.get(i).getTopicName());
            left.setTag(topics.get(i).getTopicName());
            left.setOnClickListener(topicClickListener);
            // When an odd count of topics follows the header, the last one gets the closing entry
            // beside it, and this last row's bottom divider is hidden.
            if (i + 1 == topics.size()) {
                right.setText(R.string.topic_last_title);
                right.setOnClickListener(moreClickListener);
                divider.setVisibility(View.GONE);
            } else {
                right.setVisibility(View.VISIBLE);
                right.setText(topics.get(i + 1).getTopicName());
                right.setTag(topics.get(i + 1).getTopicName());
                right.setOnClickListener(topicClickListener);
            }
            contentLayout.addView(item);
        }
        // An odd total means the topics after the header pair up exactly, so the closing entry
        // needs a row of its own. For example, 3 topics give row (1,2) and then this row, and 1
        // topic gives only this row.
        if (topics.size() % 2 == 1) {
            View item = LayoutInflater.from(context).inflate(R.layout.discovery_topic_header_item_layout, null);
            TextView left = (TextView) item.findViewById(R.id.left_topic);
            TextView right = (TextView) item.findViewById(R.id.right_topic);
            View divider = item.findViewById(R.id.divider_bottom);
            // INVISIBLE rather than GONE keeps the empty left cell's space, so the closing entry
            // stays in the right column.
            left.setVisibility(View.INVISIBLE);
            right.setText(R.string.topic_last_title);
            right.setOnClickListener(moreClickListener);
            divider.setVisibility(View.GONE);
            contentLayout.addView(item);
        }
    }
}
