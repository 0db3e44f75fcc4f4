/*
 * Feeds a list view that indexes a journal by day. Items are ListItem values of two kinds.
 * Sections are read as IDaily and shown as a header row with the day number and destinations;
 * other entries are read as JournalItemVO and shown with the place name. getItemViewType and
 * getViewTypeCount make the list recycle rows per kind, so getView can reuse a row's ViewHolder
 * with the same layout.
 */
package com.jalrarex.brinenex.moudles.journal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.service.IDaily;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class JournalDetailIndexerAdapter extends BaseAdapter {

    // 所有数据
    private List<ListItem> mData;
    private Context mContext;

    public JournalDetailIndexerAdapter(Context context, List<ListItem> dataList) {
        mContext = context;
        // A null list becomes an empty one. A given list is kept by reference, so changes to it
        // show up after notifyDataSetChanged.
        if (dataList == null) {
            mData = new ArrayList<ListItem>();
        } else {
            mData = dataList;
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        ListItem item = mData.get(position);
        // Type 0 must match the header branch in getView and type 1 the entry branch; both stay
        // below getViewTypeCount.
        if (item.isSection()) {
            type = 0;
        } else {
            type = 1;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        int type = getItemViewType(position);
        ViewHolder vh;

        if (v == null) {
            if (type == 0) {
                v = View.inflate(mContext, R.layout.journal_detail_indexer_list_item_header, null);
                vh = new ViewHolder();
                vh.text1 = (TextView) v.findViewById(R.id.indexer_item_header_day_text);
                vh.dailyHighlightsLine = v.findViewById(R.id.indexer_item_header_daily_highlights_line);
                v.setTag(vh);
            } else {
                v = View.inflate(mContext, R.layout.journal_detail_indexer_list_item, null);
                vh = new ViewHolder();
                vh.text1 = (TextView) v.findViewById(R.id.indexer_item_day_text);
                v.setTag(vh);
            }
        } else {
            // The tag is a ViewHolder for the right layout because recycled rows only come back
            // for the same view type.
            vh = (ViewHolder) v.getTag();
        }

        ListItem item = mData.get(position);
        if (item != null) {
            if (type == 0) {
                IDaily dailyItem = (IDaily) item;
                vh.text1.setText("DAY ");
                // getDay is zero-based here, so day 0 shows as "DAY 1".
                vh.text1.append(String.valueOf(dailyItem.getDay() + 1));
                if (!StrUtils.isEmpty(dailyItem.getDestinations())) {
                    vh.text1.append("，");
                    vh.text1.append(dailyItem.getDestinations());
                }
                vh.dailyHighlightsLine.requestLayout();
            } else {
                JournalItemVO vo = (JournalItemVO) item;
                if (vo.poi != null && !TextUtils.isEmpty(vo.poi.getName())) {
                    vh.text1.setText(vo.poi.getName());
                }else{
                    // Cleared explicitly because a recycled row would otherwise keep the previous
                    // entry's name.
                    vh.text1.setText("");
                }
            }
        }
        return v;
    }

    private static class ViewHolder {
        private TextView text1;
        /**
         * Set only for header rows; entry rows leave it null.
         */
        private View dailyHighlightsLine;
    }
}
