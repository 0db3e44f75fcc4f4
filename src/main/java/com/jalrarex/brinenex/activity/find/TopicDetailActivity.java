/*
 * Fetches a topic by name and shows either a TopicDetailFragment, when the topic has detail, or a
 * TopicListFragment, inside a FrameLayout built in code with id common_id. loadTopic sends
 * ApiRequests.getTopic with a TopicLoadCallback built on this activity, and showTopicFragment
 * decides which fragment to show from the topic field. onDestroy calls RequestManager.cancel with
 * this activity, the same object passed to getTopic.
 */
package com.jalrarex.brinenex.activity.find;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.connection.ApiRequests;
import com.jalrarex.brinenex.connection.RequestManager;
import com.jalrarex.brinenex.fragment.find.TopicDetailFragment;
import com.jalrarex.brinenex.fragment.find.TopicListFragment;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.util.StringUtils;

public class TopicDetailActivity extends BaseActivity {

    private String topicName;

    TopicVO topic;

    public static final String topicNameExtra = TopicDetailActivity.class.getName() + "_topic_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicName = getIntent().getStringExtra(topicNameExtra);
        if (!StringUtils.isEmpty(topicName) && (savedInstanceState != null && savedInstanceState.containsKey(topicNameExtra))) {
            topicName = savedInstanceState.getString(topicNameExtra);
        }
        FrameLayout rootLayout = new FrameLayout(this);
        // The id lets fragments be added to this layout and found again through findFragmentById
        // after recreation.
        rootLayout.setId(R.id.common_id);
        setContentView(rootLayout);
        setTitle("话题详情");
        prepareViews();
        // A restored fragment means the topic was shown before, so no new request is made and no
        // second fragment is stacked.
        if (getSupportFragmentManager().findFragmentById(R.id.common_id) == null) {
            loadTopic();
        }
    }

    private void prepareViews() {

    }

    private void loadTopic() {
        // With an empty name or no network, nothing is fetched; topic is still null, so
        // showTopicFragment falls to the list fragment.
        if (StringUtils.isEmpty(topicName) || !NetworkUtil2.isNetworkAvailable()) {
            showTopicFragment();
        } else {
            showLoading();
            ApiRequests.getTopic(this, topicName, null, new TopicLoadCallback(this));
        }
    }

    final void showTopicFragment() {
        // Only a loaded topic with hasDetail set gets the detail fragment; any other case,
        // including a null topic, gets the list.
        if (topic != null && topic.hasDetail) {
            TopicDetailFragment fragment = TopicDetailFragment.newInstance(topicName);
            fragment.setTopic(topic, null);
            getSupportFragmentManager().beginTransaction().a(R.id.common_id, fragment).a();
        } else {
            TopicListFragment fragment = TopicListFragment.newInstance(topicName);
            getSupportFragmentManager().beginTransaction().a(R.id.common_id, fragment).a();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(topicNameExtra, topicName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestManager.cancel(this);
    }


}
