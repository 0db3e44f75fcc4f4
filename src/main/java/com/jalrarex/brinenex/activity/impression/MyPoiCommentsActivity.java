/*
 * Hosts one TopicCommentsFragment in the content container and connects it to a topic listener.
 * The topic comes from the launching intent or, when that is empty, from saved state, and it is
 * saved again so it survives recreation. After recreation the fragment is found by its tag instead
 * of being added a second time.
 */
package com.jalrarex.brinenex.activity.impression;

import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.listener.TopicListener;
import com.jalrarex.brinenex.fragment.impression.TopicCommentsFragment;
import com.jalrarex.brinenex.util.StringUtils;

public class MyPoiCommentsActivity extends BaseActivity {
    /**
     * Used both as the intent extra name and as the saved-state key.
     */
    public static final String EXTRA_TOPIC = MyPoiCommentsActivity.class.getName() + "_topic";
    private static final String FRAGMENT_TAG = MyPoiCommentsActivity.class.getName() + "_topic_frag";
    String topic;

    private TopicCommentsFragment topicFragment;
    /**
     * Created at construction, so it exists before setupFragment hands it to the fragment.
     */
    private TopicListener topicListener = new MyPoiCommentsTopicListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topic = getIntent().getStringExtra(EXTRA_TOPIC);
        // The saved topic is used only when the intent gave none.
        if (StringUtils.isEmpty(topic)
                && savedInstanceState != null
                && savedInstanceState.containsKey(EXTRA_TOPIC)) {
            topic = savedInstanceState.getString(EXTRA_TOPIC);
        }

        // The layout must be set first, because setupFragment adds the fragment into R.id.content.
        setContentView(R.layout.content_layout);
        setTitle(R.string.impression_my_title);

        initViews();
        setupFragment();
    }

    private void initViews() {
    }

    /**
     * Adds the fragment under FRAGMENT_TAG into R.id.content, or reuses a restored one, and gives it
     * the topic listener.
     */
    private void setupFragment() {
        topicFragment = (TopicCommentsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (topicFragment != null) {
            topicFragment.setTopicListener(topicListener);
            return;
        }
        topicFragment = TopicCommentsFragment.newInstance();
        topicFragment.setTopicListener(topicListener);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, topicFragment, FRAGMENT_TAG)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_TOPIC, topic);
    }
}
