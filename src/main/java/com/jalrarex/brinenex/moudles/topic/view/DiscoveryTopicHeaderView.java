/*
 * Builds a discovery header from a list of topics. Item 0 fills the large image and title, items 1
 * and 2 fill the left and right TopicDraweeViews, and items from index 3 onward are laid out two
 * per inflated row. A "more" entry that opens TopicLastActivity takes the place of a topic in the
 * last row. Optionally, a city topic given through setHotCity replaces the left text of the last
 * row built. setData and setHotCity may be called in either order, because each one applies the
 * city topic when the other's part is already in place. Tapped topic names open
 * TopicDetailActivity, using the name stored in the view's tag.
 */
package com.jalrarex.brinenex.moudles.topic.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.TopicDraweeView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.SerchTopicCity.Topic;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.moudles.topic.TopicLastActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryTopicHeaderView extends LinearLayout {
    private BaseSimpleDraweeView mTopicHeaderView;
    private TextView mFirstTopicName;
    private LinearLayout mContentLayout;
    private List<TopicVO> mTopicVOList = new ArrayList<>();
    private Context mContext;

    /**
     * Holds the left TextView of the last row that setTopicItemData inflated, and this is where
     * the city topic is shown.
     */
    TextView topicLeftView = null;
    private TopicDraweeView mTopicHeaderLeft, mTopicHeaderRight;
    /**
     * The city topic from setHotCity, which mCityTopicClickListener also reads for its URL.
     */
    private Topic topic;

    public DiscoveryTopicHeaderView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public DiscoveryTopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.discovery_topic_header_layout, this, true);
        mTopicHeaderView = (BaseSimpleDraweeView) findViewById(R.id.simple_drawee_view);
        mFirstTopicName = (TextView) findViewById(R.id.topic_name);
        mContentLayout = (LinearLayout) findViewById(R.id.discovery_topic_content_layout);
        mTopicHeaderLeft = (TopicDraweeView) findViewById(R.id.simple_drawee_view_left);
        mTopicHeaderRight = (TopicDraweeView) findViewById(R.id.simple_drawee_view_right);
    }

    public void setData(List<TopicVO> datas) {
        // Rows from an earlier call are removed first, so calling setData again rebuilds the
        // header rather than adding to it.
        mContentLayout.removeAllViews();
        mTopicVOList.clear();

        if (datas != null) {
            mTopicVOList.addAll(datas);
            setItemView();
        }
    }

    private void setItemView() {
        // setTopicFirstData reads indices 0 to 2 where the list holds them.
        if (mTopicVOList.size() > 0) {
            setTopicFirstData();

            setTopicItemData();
        }
    }

    private void setTopicFirstData() {
        // Items 1 and 2 are optional, so lists of one or two topics fill only the views they have.
        TopicVO topicVO0 = mTopicVOList.get(0);
        TopicVO topicVO1 = mTopicVOList.size() > 1 ? mTopicVOList.get(1) : null;
        TopicVO topicVO2 = mTopicVOList.size() > 2 ? mTopicVOList.get(2) : null;
        if (topicVO0 != null) {
            ImageUtil.displayImage(topicVO0.getImage(), mTopicHeaderView);
            mFirstTopicName.setText(getTopicString(topicVO0.getName()));
            mTopicHeaderView.setTag(topicVO0.getName());
            mTopicHeaderView.setOnClickListener(mTopicClickListener);
        }
        // The two side views get an image and text but no click listener here.
        if (topicVO1 != null) {
            mTopicHeaderLeft.setImageUrl(topicVO1.getImage());
            mTopicHeaderLeft.setTopicText(getTopicString(topicVO1.getName()));
        }
        if (topicVO2 != null) {
            mTopicHeaderRight.setImageUrl(topicVO2.getImage());
            mTopicHeaderRight.setTopicText(getTopicString(topicVO2.getName()));
        }
    }

    private void setTopicItemData() {
        // Starting at index 3, each row shows items index and index + 1. Example: with 7 topics,
        // the rows are (3,4) and (5,6), and the loop stops at index 7.
        for (int index = 3; index < mTopicVOList.size(); index += 2) {
            View topicView = LayoutInflater.from(mContext).inflate(R.layout.discovery_topic_header_item_layout, null);
            topicLeftView = (TextView) topicView.findViewById(R.id.left_topic);
            TextView topicRightView = (TextView) topicView.findViewById(R.id.right_topic);
            View divider = topicView.findViewById(R.id.divider_bottom);
            topicLeftView.setVisibility(View.VISIBLE);
            topicLeftView.setText(getTopicString(mTopicVOList.get(index).getName()));
            topicLeftView.setTag(mTopicVOList.get(index).getName());
            topicLeftView.setOnClickListener(mTopicClickListener);
            // The row with no item at index + 1 puts the "more" entry on its right. Example: with
            // 4 topics, the only row is (3, more).
            if (index + 1 == mTopicVOList.size()) {
                topicRightView.setText(R.string.topic_last_title);
                topicRightView.setOnClickListener(mTopicMoreClickListener);
                divider.setVisibility(View.GONE);
            } else {
                topicRightView.setVisibility(View.VISIBLE);
                topicRightView.setText(getTopicString(mTopicVOList.get(index + 1).getName()));
                topicRightView.setTag(mTopicVOList.get(index + 1).getName());
                topicRightView.setOnClickListener(mTopicClickListener);
            }
            mContentLayout.addView(topicView);
        }
        // An odd size means the loop ended with a full pair, or never ran, so one more row is
        // added with only the "more" entry. Tracing the cases, every non-empty list except one of
        // exactly two topics ends up with exactly one "more" entry.
        if (mTopicVOList.size() % 2 == 1) {
            View topicView = LayoutInflater.from(mContext).inflate(R.layout.discovery_topic_header_item_layout, null);
            topicLeftView = (TextView) topicView.findViewById(R.id.left_topic);
            TextView topicRightView = (TextView) topicView.findViewById(R.id.right_topic);
            View divider = topicView.findViewById(R.id.divider_bottom);
            // The left view stays in the layout while hidden (INVISIBLE), so "more" keeps the
            // right-hand position.
            topicLeftView.setVisibility(View.INVISIBLE);
            topicRightView.setText(R.string.topic_last_title);
            topicRightView.setOnClickListener(mTopicMoreClickListener);
            divider.setVisibility(View.GONE);
            mContentLayout.addView(topicView);
        }

        // Covers setHotCity being called before setData. The city topic overwrites the left text,
        // tag and click listener of the last row built, including the extra row whose left view is
        // invisible.
        if (topic != null && topicLeftView != null) {
            topicLeftView.setText(getTopicString(topic.getName()));
            topicLeftView.setTag(topic.getName());
            topicLeftView.setOnClickListener(mCityTopicClickListener);
        }
    }

    public void setHotCity(Topic hotCity) {
        this.topic = hotCity;
        // Covers setData being called first. The rows already exist, so the city topic is applied
        // to them right away.
        if (topicLeftView != null) {
            topicLeftView.setText(getTopicString(topic.getName()));
            topicLeftView.setTag(topic.getName());
            topicLeftView.setOnClickListener(mCityTopicClickListener);
        }
    }

    private View.OnClickListener mCityTopicClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // City topics are opened by their URL with the city flag set, while the other topics
            // are opened by name.
            mContext.startActivity(new Intent(mContext, TopicDetailActivity.class).putExtra(TopicDetailActivity.EXTRA_TOPIC_URL, topic.getUrl()).putExtra(TopicDetailActivity.EXTRA_CITY_TOPIC, true));
        }
    };

    private OnClickListener mTopicClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each view that uses this listener was given its topic name as a tag when the rows
            // were built.
            String topicName = v.getTag().toString();
            Logger.w("topicName >", topicName);
            mContext.startActivity(new Intent(mContext, TopicDetailActivity.class).putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, topicName));
        }
    };

    private String getTopicString(String topic) {
        // Example: "food" becomes "#food#".
        return String.format("#%s#", topic);
    }

    private OnClickListener mTopicMoreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mContext.startActivity(new Intent(mContext, TopicLastActivity.class));
        }
    };
}
