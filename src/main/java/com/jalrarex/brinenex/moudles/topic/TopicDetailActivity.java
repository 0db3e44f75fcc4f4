/*
 * Shows a topic's feed inside a FrameLayout built in code, optionally fetching topic details over
 * HTTP first. onCreate reads the topic name, relative URL and city flag from the Intent, and from
 * saved state. initData then requests by URL, by encoded name, or not at all. A successful
 * response takes the topic name from the server and keeps the result for the similar-topic buttons
 * in onClick. It also puts a FeedTabFragment into the frame. Without network or identifiers, the
 * fragment is added directly from the intent values. Analytics page start and end are recorded in
 * onResume and onPause.
 */
package com.jalrarex.brinenex.moudles.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.model.GetTopicCity.GetTopicCity;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.find.fragment.FeedTabFragment;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.utils.ListUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TopicDetailActivity extends BaseActivity {
    /**
     * Keys are built from the fully qualified class name plus a suffix. The name and URL keys
     * double as saved-state keys in onSaveInstanceState.
     */
    public static final String EXTRA_TOPIC_NAME = TopicDetailActivity.class.getName() + "_topic_name";
    public static final String EXTRA_TOPIC_URL = TopicDetailActivity.class.getName() + "_topic_url";
    public static final String EXTRA_CITY_TOPIC = TopicDetailActivity.class.getName() + "_city_topic";
    private String mTopicName;
    private String mTopicUrl;
    private boolean mCityTopic;

    /**
     * Request code shared by both HTTP tasks. onSuccess does not check it and tells results apart
     * by type instead.
     */
    private static final int GET_CITY_TOPIC = 2000;

    /**
     * Last server response, null until onSuccess runs; onClick checks it before reading similar
     * topics.
     */
    private GetTopicCity topicCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "view_topic");
        mTopicName = getIntent().getStringExtra(EXTRA_TOPIC_NAME);
        mTopicUrl = getIntent().getStringExtra(EXTRA_TOPIC_URL);
        mCityTopic = getIntent().getBooleanExtra(EXTRA_CITY_TOPIC, false);

        // A saved value replaces the intent value only when the intent value is non-empty and the
        // bundle holds the key.
        if (!StrUtils.isEmpty(mTopicName) && savedInstanceState != null && savedInstanceState.containsKey(EXTRA_TOPIC_NAME)) {
            mTopicName = savedInstanceState.getString(EXTRA_TOPIC_NAME);
        }

        if (!StrUtils.isEmpty(mTopicUrl) && savedInstanceState != null && savedInstanceState.containsKey(EXTRA_TOPIC_URL)) {
            mTopicUrl = savedInstanceState.getString(EXTRA_TOPIC_URL);
        }

        FrameLayout frameLayout = new FrameLayout(this);
        // The fixed id lets fragments be added to, and looked up in, this frame.
        frameLayout.setId(R.id.common_id);
        setContentView(frameLayout);

        setTitle("话题详情");
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TopicDetailActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TopicDetailActivity");
    }

    @Override
    public void onClick(View v) {
        Intent topicSearchIntent;
        String topicUrl;
        switch (v.getId()) {
            case R.id.similar1:
                // Each similar button opens a new instance of this screen, flagged as a city
                // topic, with the URL at the button's index. If the list is too short, a null URL
                // is sent. Example: with two similar topics, similar3 sends null, so the new
                // screen skips the URL request.
                topicUrl = topicCity != null && !ListUtils.isEmpty(topicCity.getSimilar()) ? topicCity.getSimilar().get(0).getUrl() : null;
                startActivity(new Intent(this, TopicDetailActivity.class).putExtra(TopicDetailActivity.EXTRA_TOPIC_URL, topicUrl).putExtra(TopicDetailActivity.EXTRA_CITY_TOPIC, true));
                break;
            case R.id.similar2:
                topicUrl = topicCity != null && topicCity.getSimilar() != null && topicCity.getSimilar().size() > 1 ? topicCity.getSimilar().get(1).getUrl() : null;
                startActivity(new Intent(this, TopicDetailActivity.class).putExtra(TopicDetailActivity.EXTRA_TOPIC_URL, topicUrl).putExtra(TopicDetailActivity.EXTRA_CITY_TOPIC, true));
                break;
            case R.id.similar3:
                topicUrl = topicCity != null && topicCity.getSimilar() != null && topicCity.getSimilar().size() > 2 ? topicCity.getSimilar().get(2).getUrl() : null;
                startActivity(new Intent(this, TopicDetailActivity.class).putExtra(TopicDetailActivity.EXTRA_TOPIC_URL, topicUrl).putExtra(TopicDetailActivity.EXTRA_CITY_TOPIC, true));
                break;
            case R.id.similar_more:
                // Opens the topic list screen in search mode with a fixed search text.
                topicSearchIntent = new Intent(this, TopicLastActivity.class).putExtra("TopicLastActivity_SERCH_MODEL", true).putExtra("TopicLastActivity_SERCH_TXT", "印象@");
                startActivity(topicSearchIntent);
                break;
        }
    }

    private void initData() {
        showLoadingBar();

        // A non-null URL is requested even when empty if the city flag is set, and it is appended
        // as given to the base address. Both requests need the network; otherwise the fragment is
        // added from local values.
        if (mTopicUrl != null && (mCityTopic || !StrUtils.isEmpty(mTopicUrl)) && NetWork.isAvailable()) {
            HttpTask task = HttpTask.optTask(GET_CITY_TOPIC, "httpGet", GetTopicCity.class, taskListener,
                    "https://api.trip-app.example/" + mTopicUrl);
            BrinenexApplication.app.addTask(task);
        } else if (!StrUtils.isEmpty(mTopicName) && NetWork.isAvailable()) {
            try {
                // UTF-8 encoding lets names with spaces or non-ASCII characters sit in the query
                // string. Java always supports that charset, so the catch branch does not run in
                // practice.
                String encodeTopicName = URLEncoder.encode(mTopicName, "utf-8");
                HttpTask task = HttpTask.optTask(GET_CITY_TOPIC, "httpGet", GetTopicCity.class, taskListener,
                        "https://api.trip-app.example/topic.json?name=" + encodeTopicName);
                BrinenexApplication.app.addTask(task);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            setData();
        }

    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        hideLoadingBar();
        if (result != null && result instanceof GetTopicCity) {

            topicCity = (GetTopicCity) result;
            // The server's name replaces the intent's, and it is the name onSaveInstanceState
            // stores.
            mTopicName = topicCity.getName();
            feedFragment = FeedTabFragment.createInstance(mTopicName, mCityTopic);
            feedFragment.setTopicCity(topicCity);
            // The fragment is added when the frame is empty and replaces the existing one
            // otherwise. Example: a fragment restored after recreation is already in the frame.
            // commitAllowingStateLoss lets the transaction run even after state has been saved.
            if (getSupportFragmentManager().findFragmentById(R.id.common_id) == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.common_id, feedFragment)
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.common_id, feedFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    private void setData() {
        // This local shadows the feedFragment field, which stays null on this path.
        FeedTabFragment feedFragment = FeedTabFragment.createInstance(mTopicName, mCityTopic);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.common_id, feedFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These values are read back in onCreate under the conditions checked there.
        outState.putString(EXTRA_TOPIC_NAME, mTopicName);
        outState.putString(EXTRA_TOPIC_URL, mTopicUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectionManager.cancel(this);
    }


    /**
     * Assigned only in onSuccess.
     */
    FeedTabFragment feedFragment;

    private void initView() {
    }
}
