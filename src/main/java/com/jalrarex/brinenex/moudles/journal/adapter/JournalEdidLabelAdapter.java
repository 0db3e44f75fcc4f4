/*
 * Shows a list of labels, each row a text and a check icon, and a tap on the text flips the
 * isCheck flag on the caller's shared JournalCheckLabel objects. No more than five labels may be
 * checked at once. A tap that would check a sixth changes nothing and calls onIndexOut, while
 * every accepted change calls onIndexNormal. getCheckLabel reads the checked labels back out, and
 * clearLabel unchecks them all and rebinds.
 */
package com.jalrarex.brinenex.moudles.journal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.JournalCheckLabel;

import java.util.List;

public class JournalEdidLabelAdapter extends RecyclerView.Adapter<JournalEdidLabelAdapter.MyViewHolder> {

    private Context mContext;
    private List<JournalCheckLabel> mLabel;
    private OnLabelIndexListener mIndexListener;

    public JournalEdidLabelAdapter(Context mContext, List<JournalCheckLabel> mLabel) {
        this.mContext = mContext;
        this.mLabel = mLabel;
    }

    public void setOnLabelIndexListener(OnLabelIndexListener listener) {
        this.mIndexListener = listener;
    }

    /**
     * Joins the checked labels in list order with "、" between them. For labels A, B and C with A
     * and C checked, the result is "A、C". With none checked it returns "".
     */
    public String getCheckLabel() {
        String checkedLabel = "";
        for (int i = 0; i < mLabel.size(); i++) {
            if (mLabel.get(i).isCheck()) {
                if (checkedLabel.length() > 0) {
                    checkedLabel += "、" + mLabel.get(i).getLabel();
                } else {
                    checkedLabel += mLabel.get(i).getLabel();
                }
            }
        }
        return checkedLabel;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.journal_edit_label_dialog, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv.setText(mLabel.get(position).getLabel());
        // The listener captures the bound position and holder. operateClick updates only this
        // holder's icon and does not ask the adapter to rebind.
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateClick(holder, position);
            }
        });

        if (mLabel.get(position).isCheck()) {
            holder.iv.setImageResource(R.drawable.destination_add_checked);
        } else {
            holder.iv.setImageResource(R.drawable.destination_add_unchecked);
        }
    }

    @Override
    public int getItemCount() {
        return mLabel.size();
    }

    // 判断已选标签是否达到五个
    private boolean isIndexOut() {
        boolean isOut = false;
        int count = 0;
        for (int i = 0; i < mLabel.size(); i++) {
            if (mLabel.get(i).isCheck()) {
                count++;
            }
        }
        if (count >= 5) {
            isOut = true;
        }
        return isOut;
    }

    private void operateClick(MyViewHolder holder, int position) {
        // A checked label is always unchecked, even at the cap. An unchecked label at the cap
        // stays unchecked and triggers onIndexOut. Otherwise it is checked.
        if (mLabel.get(position).isCheck() || isIndexOut()) {
            if (mLabel.get(position).isCheck()) {
                mLabel.get(position).setIsCheck(false);
                holder.iv.setImageResource(R.drawable.destination_add_unchecked);
                if (mIndexListener != null) {
                    mIndexListener.onIndexNormal();
                }
            } else {
                if (mIndexListener != null) {
                    mIndexListener.onIndexOut();
                }
            }
        } else {
            mLabel.get(position).setIsCheck(true);
            holder.iv.setImageResource(R.drawable.destination_add_checked);
            if (mIndexListener != null) {
                mIndexListener.onIndexNormal();
            }
        }
    }

    public void clearLabel() {
        for (int i = 0; i < mLabel.size(); i++) {
            mLabel.get(i).setIsCheck(false);
        }
        // A full rebind is needed because the icons were set directly on each holder, and
        // unchecking the data alone would leave the checked icons on screen.
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView iv;

        public MyViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.journal_label_adapter_txt);
            iv = (ImageView) view.findViewById(R.id.journal_label_adapter_img);
        }
    }

    public interface OnLabelIndexListener {
        void onIndexOut();

        void onIndexNormal();
    }
}
