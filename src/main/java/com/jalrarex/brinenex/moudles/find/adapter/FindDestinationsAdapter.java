/*
 * Feeds a sticky-header list of destination names. Each row shows up to three names taken from one
 * DestinationItemVO, and consecutive rows with the same headerId share one header that shows that
 * item's headerStr. Names that also appear in the hot list get a hot marker. Clicking a shown name
 * reads it back from the tag on its layout and passes it to the callback set with
 * setSearchDestinationCallBack. The data is fixed at construction, and a null result or null
 * destList gives an empty list.
 */
package com.jalrarex.brinenex.moudles.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.DestinationItemVO;
import com.jalrarex.brinenex.model.VO.DestinationItemsVO;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FindDestinationsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context mContext;
    /**
     * Stays null when result or its destList is null. getCount then reports 0, but getItem and
     * getHeaderId index this list directly, so they must only be called for positions below
     * getCount.
     */
    private List<DestinationItemVO> mResultList;
    /**
     * Names are matched with List.contains, so by equals. A null list means no name is ever marked
     * hot.
     */
    private List<String> mhotList;

    /**
     * Keeps the result's own list references rather than copies. Either list may remain null.
     */
    public FindDestinationsAdapter(Context context, DestinationItemsVO result) {
        mContext = context;
        if (result != null && result.destList != null) {
            mResultList = result.destList;
        }
        if (result != null && result.hots != null) {
            mhotList = result.hots;
        }
    }

    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws if mResultList is null or the position is out of range. getView and getHeaderView
        // check for null before calling it.
        return mResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to a particular destination once the
        // data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the layout once and caches its nine child views in a ViewHolder
        // stored as the row's tag. Recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_activity_destination_item, null);
            holder.mFirstText = (TextView) convertView.findViewById(R.id.home_activity_destination_first_item);
            holder.mSecondText = (TextView) convertView.findViewById(R.id.home_activity_destination_second_item);
            holder.mThirdText = (TextView) convertView.findViewById(R.id.home_activity_destination_third_item);
            holder.mFirstHot = (ImageView) convertView.findViewById(R.id.home_activity_destination_first_item_hot);
            holder.mSecondHot = (ImageView) convertView.findViewById(R.id.home_activity_destination_second_item_hot);
            holder.mThirdHot = (ImageView) convertView.findViewById(R.id.home_activity_destination_third_item_hot);
            holder.mFirstLayout = (RelativeLayout) convertView.findViewById(R.id.home_activity_destination_first_layout);
            holder.mSecondLayout = (RelativeLayout) convertView.findViewById(R.id.home_activity_destination_second_layout);
            holder.mThirdLayout = (RelativeLayout) convertView.findViewById(R.id.home_activity_destination_third_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every slot is hidden and unhooked first because a recycled row may still show the names
        // and listeners of the row it last displayed. A slot is shown again only if this item has
        // enough names.
        holder.mFirstLayout.setVisibility(View.INVISIBLE);
        holder.mSecondLayout.setVisibility(View.INVISIBLE);
        holder.mThirdLayout.setVisibility(View.INVISIBLE);

        holder.mFirstLayout.setOnClickListener(null);
        holder.mSecondLayout.setOnClickListener(null);
        holder.mThirdLayout.setOnClickListener(null);

        if (mResultList != null) {
            DestinationItemVO itemVO = (DestinationItemVO) getItem(position);
            // Slots map to items indices 0, 1 and 2, and any further names are not shown. For
            // example, items ["A","B"] shows the first two slots, while the third stays invisible
            // with empty text and no listener. items must not be null.
            if (itemVO.items.size() > 0) {
                holder.mFirstLayout.setVisibility(View.VISIBLE);
                String firstItem = itemVO.items.get(0);
                if (mhotList != null && mhotList.contains(firstItem)) {
                    holder.mFirstHot.setVisibility(View.VISIBLE);
                } else {
                    holder.mFirstHot.setVisibility(View.GONE);
                }
                holder.mFirstText.setText(firstItem);
                // mOnClickListener reads this tag, so the tag and the shown text must stay the
                // same string.
                holder.mFirstLayout.setTag(firstItem);
                holder.mFirstLayout.setOnClickListener(mOnClickListener);
            } else {
                holder.mFirstText.setText("");
                holder.mFirstLayout.setOnClickListener(null);
                holder.mFirstHot.setVisibility(View.GONE);
            }

            if (itemVO.items.size() > 1) {
                holder.mSecondLayout.setVisibility(View.VISIBLE);
                String secondItem = itemVO.items.get(1);
                if (mhotList != null && mhotList.contains(secondItem)) {
                    holder.mSecondHot.setVisibility(View.VISIBLE);
                } else {
                    holder.mSecondHot.setVisibility(View.GONE);
                }
                holder.mSecondText.setText(secondItem);
                holder.mSecondLayout.setTag(secondItem);
                holder.mSecondLayout.setOnClickListener(mOnClickListener);
            } else {
                holder.mSecondText.setText("");
                holder.mSecondLayout.setOnClickListener(null);
                holder.mSecondHot.setVisibility(View.GONE);
            }

            if (itemVO.items.size() > 2) {
                holder.mThirdLayout.setVisibility(View.VISIBLE);
                String thirdItem = itemVO.items.get(2);
                if (mhotList != null && mhotList.contains(thirdItem)) {
                    holder.mThirdHot.setVisibility(View.VISIBLE);
                } else {
                    holder.mThirdHot.setVisibility(View.GONE);
                }
                holder.mThirdText.setText(thirdItem);
                holder.mThirdLayout.setTag(thirdItem);
                holder.mThirdLayout.setOnClickListener(mOnClickListener);
            } else {
                holder.mThirdText.setText("");
                holder.mThirdLayout.setOnClickListener(null);
                holder.mThirdHot.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final ViewHeaderHolder holder;

        if (convertView == null) {
            convertView = (LayoutInflater.from(mContext)).inflate(R.layout.home_activity_destination_item_header, null);
            holder = new ViewHeaderHolder();

            holder.headerText = (TextView) convertView.findViewById(R.id.home_activity_destination_item_header_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHeaderHolder) convertView.getTag();
        }
        // Clearing first keeps a recycled header from showing the previous group's text. For
        // example, headerStr "Asia" is shown as "- Asia -", and a null headerStr leaves the header
        // blank.
        holder.headerText.setText("");
        if (mResultList != null) {
            final DestinationItemVO itemVO = (DestinationItemVO) getItem(position);
            if (itemVO != null && itemVO.headerStr != null) {
                holder.headerText.setText("- " + itemVO.headerStr + " -");
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Both of these defer to BaseAdapter, which gives a single view type. That matches
        // getView, which always inflates the same row layout.
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive positions that return equal ids are drawn under one header. This has the
        // same precondition as getItem.
        final DestinationItemVO itemVO = mResultList.get(position);
        return itemVO.headerId;
    }

    /**
     * Holds the three name slots of one row: the text, the hot marker and the clickable layout for
     * each.
     */
    class ViewHolder {
        TextView mFirstText;
        TextView mSecondText;
        TextView mThirdText;
        ImageView mFirstHot;
        ImageView mSecondHot;
        ImageView mThirdHot;
        RelativeLayout mFirstLayout;
        RelativeLayout mSecondLayout;
        RelativeLayout mThirdLayout;
    }

    class ViewHeaderHolder {
        TextView headerText;
    }

    // The clicked layout carries the destination name as its tag
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the name stored in getView. Nothing is sent when no callback is set or
            // when StrUtils.isEmpty rejects the name.
            final String item = v.getTag().toString();
            if(mCallBack != null && !StrUtils.isEmpty(item)) {
                mCallBack.searchDestination(item);
            }
        }
    };

    /**
     * Null until setSearchDestinationCallBack is called, and until then clicks do nothing.
     */
    private SearchDestinationCallBack mCallBack;
    public interface SearchDestinationCallBack {
        void searchDestination(String item);
    }
    public void setSearchDestinationCallBack(SearchDestinationCallBack callBack) {
        mCallBack = callBack;
    }
}
