/*
 * Shows a list of topics as RecyclerView rows, each with a "#name#" label and a cover image, and
 * reports row clicks to an OnRecyclerViewListener. The adapter keeps its own list: the constructor
 * copies the given topics, setmTopicList replaces the whole list, and addMore appends a page, with
 * the last two redrawing every row. Each view holder remembers the position it was last bound to,
 * and its click handler passes that position to the listener, which can then call getItem to fetch
 * the topic.
 */
package com.jalrarex.brinenex.moudles.topic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.listener.OnRecyclerViewListener;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.SerchTopics.Topic;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicLastListAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own copy of the topics, so later changes to a list passed in do not alter the
     * rows.
     */
    private List<Topic> mTopicList = new ArrayList<>();
    private OnRecyclerViewListener mOnRecyclerViewListener;

    public TopicLastListAdapter(List<Topic> topicList) {
        if (topicList != null) {
            mTopicList.addAll(topicList);
        }
    }

    public void setmTopicList(List<Topic> topicList) {
        mTopicList.clear();
        mTopicList.addAll(topicList);
        notifyDataSetChanged();
    }

    public void addMore(List<Topic> topicList) {
        mTopicList.addAll(topicList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, and RecyclerView attaches it itself later.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_last_list_item_layout, null);
        return new TopicListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Topic topic = mTopicList.get(position);
        TopicListViewHolder viewHolder = (TopicListViewHolder) holder;
        // The bound position is saved so the holder's click handler can report which row was
        // tapped.
        viewHolder.position = position;
        viewHolder.mNameView.setText("#" + topic.getName() + "#");
        Logger.w("onBindViewHolder ", "position:" + position + "  topic.img>" + (topic.getImage() == null ? "null" : topic.getImage()));
        // Example: a topic with no image named "abc" is shown with the cover from
        // ImageUtil.ForUser.getCoverId(3), and a name StrUtils.isEmpty reports as empty uses
        // getCoverId(0).
        if (!StrUtils.isEmpty(topic.getImage())) {
            ImageUtil.displayImage(topic.getImage(), viewHolder.mImageView);
        } else {
            // no image: pick a default cover by the name's length
            ImageUtil.displayImage(ImageUtil.ForUser.getCoverId(StrUtils.isEmpty(topic.getName()) ? 0 : topic.getName().length()), viewHolder.mImageView);
        }
    }

    @Override
    public int getItemCount() {
        if (mTopicList != null) {
            return mTopicList.size();
        }
        return 0;
    }

    public Topic getItem(int pos) {
        // Expects a position from 0 to getItemCount() - 1, such as the one given to onItemClick.
        return mTopicList.get(pos);
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.mOnRecyclerViewListener = onRecyclerViewListener;
    }

    class TopicListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public BaseSimpleDraweeView mImageView;
        public TextView mNameView;
        public int position;

        public TopicListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mImageView = (BaseSimpleDraweeView) itemView.findViewById(R.id.simple_drawee_view);
            mNameView = (TextView) itemView.findViewById(R.id.topic_name);
        }

        @Override
        public void onClick(View v) {
            // A click before any listener is set does nothing.
            if (null != mOnRecyclerViewListener) {
                mOnRecyclerViewListener.onItemClick(position);
            }
        }

    }

}
