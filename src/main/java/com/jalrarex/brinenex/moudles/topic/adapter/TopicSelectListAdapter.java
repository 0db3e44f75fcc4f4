/*
 * Shows a checklist of TopicVO rows in which tapping a topic's name toggles its checked state,
 * with a cap on how many may be checked. The caller passes in both the list and the number of
 * items already checked. Each bind attaches a new CheckClickListener, which flips the item's
 * hasCheck flag, changes the tick icon, updates the shared count and tells the
 * OnTopicSelectListener which name was added or removed. The check state is stored on the TopicVO
 * objects, so bind redraws each row from those flags.
 */
package com.jalrarex.brinenex.moudles.topic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.listener.OnRecyclerViewListener;
import com.jalrarex.brinenex.common.listener.OnTopicSelectListener;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.util.Toast;

import java.util.List;

public class TopicSelectListAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is kept as given, not copied, so the hasCheck changes made here are
     * written into the caller's own TopicVO objects.
     */
    private List<TopicVO> mTopicList = null;
    private OnTopicSelectListener mOnTopicListener;
    private OnRecyclerViewListener mOnRecyclerViewListener;
    /**
     * The number of items currently checked, which the caller sets from its own selection.
     * Checking a topic raises it, unchecking lowers it, and screenCheck compares it against the
     * cap.
     */
    private int count = 0;

    public TopicSelectListAdapter(List<TopicVO> topicVOList, int count) {
        this.mTopicList = topicVOList;
        this.count = count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_select_list_item_layout, null);
        return new TopicListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position outside the list, or a null entry, leaves the recycled row showing whatever
        // it displayed last.
        if (position < 0 || position >= mTopicList.size()) {
            return;
        }
        TopicVO topicVO = mTopicList.get(position);
        if (topicVO == null) {
            return;
        }
        TopicListViewHolder viewHolder = (TopicListViewHolder) holder;
        viewHolder.position = position;
        viewHolder.mNameView.setText("#" + topicVO.mName + "#");
        // A recycled holder may still show the previous row's tick, so the icon is set again here
        // from this item's hasCheck flag.
        viewHolder.imgChecked.setImageResource(R.drawable.destination_add_unchecked);
        // Only the name text reacts to taps, and the listener is given this bind's position and
        // tick image.
        viewHolder.mNameView.setOnClickListener(new CheckClickListener(position, viewHolder.imgChecked));
        if (mTopicList.get(position).hasCheck) {
            viewHolder.imgChecked.setImageResource(R.drawable.destination_add_checked);
        } else {
            viewHolder.imgChecked.setImageResource(R.drawable.destination_add_unchecked);
        }

    }

    @Override
    public int getItemCount() {
        if (mTopicList != null) {
            return mTopicList.size();
        }
        return 0;
    }

    public void setOnTopicListener(OnTopicSelectListener mOnTopicListener) {
        this.mOnTopicListener = mOnTopicListener;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener mOnRecyclerViewListener) {
        this.mOnRecyclerViewListener = mOnRecyclerViewListener;
    }

    class TopicListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mNameView;
        public ImageView imgChecked;
        public int position;

        public TopicListViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.topic_name);
            imgChecked = (ImageView) itemView.findViewById(R.id.topic_image_checked);
        }

        @Override
        public void onClick(View v) {

        }

    }

    private boolean screenCheck() {
        // Example: with count 4 a new check is allowed and count becomes 5; with count 5 the toast
        // is shown and the item stays unchecked, so at most five can be checked when count starts
        // at 4 or less.
        if (count <= 4) {
            return true;
        }
        Toast.show("只能选择五个");
        return false;
    }

    class CheckClickListener implements View.OnClickListener {
        int mPosition;
        ImageView mImageView;

        public CheckClickListener(int pos, ImageView imgView) {
            this.mPosition = pos;
            this.mImageView = imgView;
        }

        @Override
        public void onClick(View v) {
            // The item's stored flag decides the toggle, not the icon, so both stay in step as
            // long as only this listener changes them.
            if (mTopicList.get(mPosition).isHasCheck()) {
                count--;
                // Keeps count at zero or above when the caller's starting count was lower than the
                // number of items actually checked.
                if (count < 0) {
                    count = 0;
                }
                mTopicList.get(mPosition).setHasCheck(false);
                mImageView.setImageResource(R.drawable.destination_add_unchecked);

                if (null != mOnTopicListener) {
                    mOnTopicListener.onRemoveTopicVO(mTopicList.get(mPosition).getName());
                }
            } else if (screenCheck()) {
                // The count only rises after screenCheck passes, so a refused tap changes neither
                // the item nor the icon.
                count++;
                mTopicList.get(mPosition).setHasCheck(true);
                mImageView.setImageResource(R.drawable.destination_add_checked);

                if (null != mOnTopicListener) {
                    mOnTopicListener.onCheckTopicVO(mTopicList.get(mPosition).getName());
                }
            }
        }
    }

}
