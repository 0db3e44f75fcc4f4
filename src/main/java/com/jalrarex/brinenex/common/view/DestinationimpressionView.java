/*
 * Shows a header and a horizontal RecyclerView of impression items for one destination. setData
 * replaces the list that the inner adapter reads and refreshes it; setTopicInfo stores the topic
 * name. A tap on the header row starts TopicDetailActivity with that name. The two setters are
 * independent, but the header tap uses whatever name was last set.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Section titled 印象 with a horizontal list of a destination's impressions; tapping the header
 * opens the destination's topic.
 */
public class DestinationimpressionView extends RelativeLayout implements View.OnClickListener {

    private RecyclerView recyclerView;
    private String mTopicName;
    /**
     * Owned by this view; setData copies into it, so later changes to the caller's list are not
     * seen until the next setData.
     */
    private final List<PoiCommentVO> mComments = new ArrayList<>();

    public DestinationimpressionView(Context context) {
        super(context);
        initView(context);
    }

    public DestinationimpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with this view as parent, so all the findViewById calls below search the layout
        // just added.
        LayoutInflater.from(context).inflate(R.layout.view_destination_impression, this, true);
        ((TextView) findViewById(R.id.view_destination_txt_title)).setText("印象");
        ((TextView) findViewById(R.id.view_destination_txt_subtitle)).setText("Impression");
        ((TextView) findViewById(R.id.view_destination_txt_more)).setText("更多印象");
        recyclerView = (RecyclerView) findViewById(R.id.view_destination_viewpager);
        // Scrolls sideways, one ImpressionItemView per comment.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ImpressionAdapter());
        // Only the title row opens the topic; the list items have no click handling here.
        findViewById(R.id.view_destination_rela_title).setOnClickListener(this);
    }

    /** The destination whose topic the header opens. */
    public void setTopicInfo(String topicName) {
        mTopicName = topicName;
    }

    public void setData(List<PoiCommentVO> comments) {
        mComments.clear();
        // A null list empties the view instead of throwing.
        if (comments != null) {
            mComments.addAll(comments);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // If setTopicInfo was never called, the extra is null.
        getContext().startActivity(new Intent(getContext(), TopicDetailActivity.class)
                .putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, mTopicName));
    }

    /**
     * Reads mComments from the outer view, so its count always matches the last setData.
     */
    private class ImpressionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each item is two fifths of the screen wide: 1080 px gives 432 px.
            ImpressionItemView itemView = new ImpressionItemView(parent.getContext());
            // about two and a half impressions fit across the screen
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewUtils.getScreenWidth() * 2 / 5,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ImpressionItemView) holder.itemView).setData(mComments.get(position));
        }

        @Override
        public int getItemCount() {
            return mComments.size();
        }
    }
}
