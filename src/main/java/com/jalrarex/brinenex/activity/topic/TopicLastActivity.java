/*
 * Shows the latest topics in a list that loads page by page from the server. The first request
 * passes 0 as the cursor, and each later one passes the id of the last topic held, so the list
 * grows after what is shown. topics is the list the adapter was built on, and the package-visible
 * loading and hasMore flags let the scroll listener and load callbacks, each given this activity,
 * read and update that state. A tap on the network-error tip goes to its own click listener.
 */
package com.jalrarex.brinenex.activity.topic;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.topic.TopicAdapter;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.connection.TopicConnection;
import com.jalrarex.brinenex.callback.AdapterItemCallback;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;

import java.util.ArrayList;
import java.util.List;

public class TopicLastActivity extends BaseActivity {

    /**
     * UI
     */
    private RecyclerView recyclerView;
    private TextView netErrorTip;
    private TextView noMoreDataTip;
    /**
     * Adapter
     */
    LinearLayoutManager layoutManager;
    TopicAdapter topicAdapter;
    /**
     * 参数
     */
    boolean loading;
    List<TopicVO> topics = new ArrayList<TopicVO>();
    boolean hasMore = true;
    /**
     * 监听器
     */
    private AdapterItemCallback topicItemListener = new TopicItemCallback(this);
    private RecyclerView.OnScrollListener scrollListener = new TopicScrollListener(this);
    private View.OnClickListener clickListener = new TopicLastClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_list_view_layout);
        setTitle(R.string.topic_last_title);

        bindViews();
        loadFirstPage();
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.topic_last_list_recycler_view);
        netErrorTip = (TextView) findViewById(R.id.topic_last_list_net_error_tip);
        noMoreDataTip = (TextView) findViewById(R.id.topic_last_list_no_more_data);
        netErrorTip.setOnClickListener(clickListener);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the topics list itself, so callbacks that append to it must notify
        // the adapter before the rows appear.
        topicAdapter = new TopicAdapter(topics);
        topicAdapter.setItemCallback(topicItemListener);
        recyclerView.setAdapter(topicAdapter);
        recyclerView.setOnScrollListener(scrollListener);
    }

    /**
     * loading is set before the request is sent. Without a network, only the error tip is shown
     * and loading is left as it was.
     */
    final void loadFirstPage() {
        if (NetworkUtil2.isNetworkAvailable()) {
            loading = true;
            showLoading();
            TopicConnection.getTopics(this, 0, new TopicLastLoadCallback(this));
        } else {
            showNetError();
        }
    }

    public void showNetError() {
        netErrorTip.setVisibility(View.VISIBLE);
    }

    public void hideNetError() {
        netErrorTip.setVisibility(View.GONE);
    }

    public void showNoMoreData() {
        noMoreDataTip.setVisibility(View.VISIBLE);
    }

    public void hideNoMoreData() {
        noMoreDataTip.setVisibility(View.GONE);
    }


    final void loadNextPage() {
        if (NetworkUtil2.isNetworkAvailable()) {
            loading = true;
            // The cursor is the id of the last loaded topic: if the list ends with id 812, 812 is
            // sent. With an empty list or a non-positive id, no request is made.
            int lastId = 0;
            if (topics != null && topics.size() > 0) {
                lastId = topics.get(topics.size() - 1).id;
            }
            if (lastId > 0) {
                TopicConnection.getTopics(this, lastId, new TopicLastPageCallback(this));
            }
        }
    }

}
