/*
 * Turns a list of found or favourited items into rows for a sticky-header list, taking header text
 * and header IDs from DiscoveryItemVO, Favourite or PoiVO items. getView fills a recycled row
 * holder with a type label, title, subtitle, creation date and image. Location rows also get a
 * checkbox whose state lives in the shared mSelected map, keyed by row position, and a tap adds or
 * removes the location through LocationAddManager. They also get a label listing the plan days
 * that already contain the location, read from the application's plan cache. The list and map
 * given to the constructor are kept as they are, not copied, so a caller's changes show after
 * notifyDataSetChanged.
 */
package com.jalrarex.brinenex.moudles.common.adapter.favourite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.Favourite;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.IFavouriteVO;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FavouriteAllAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * The constructor's list instance; rows and headers are both read from it by position.
     */
    private List<IFindItemVO> mList;

    /**
     * Selected location rows: the key is the row position and the value is the position captured
     * when the click listener was bound. It is shared with the constructor's caller, so selections
     * outlive row recycling and can be read outside the adapter.
     */
    private Map<Integer, Integer> mSelected;
    private Context mContext;

    public FavouriteAllAdapter(Context context, List<IFindItemVO> list, Map<Integer, Integer> selected) {
        mContext = context;
        mList = list;
        mSelected = selected;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are plain positions; no item-specific identity is used.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        View view = null;
        // Inflate and look up child views only for a fresh row; a recycled row reuses the holder
        // stored as its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.favourite_fragment_item, null);
            holder.category = (TextView) view.findViewById(R.id.favourite_list_item_category);
            holder.time = (TextView) view.findViewById(R.id.favourite_list_item_time);
            holder.image = (BaseSimpleDraweeView) view.findViewById(R.id.favourite_list_item_category_image);
            holder.title = (TextView) view.findViewById(R.id.favourite_list_item_title);
            holder.subtitle = (TextView) view.findViewById(R.id.favourite_list_item_subtitle);
            holder.checkedLayout = (RelativeLayout) view.findViewById(R.id.favourite_list_item_check_layout);
            holder.checkboxView = (ImageView) view.findViewById(R.id.favourite_list_item_checkbox_view);
            holder.checkedAtDayView = (TextView) view.findViewById(R.id.favourite_list_item_add);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        final IFindItemVO itemVO = mList.get(position);

        // A null entry skips all binding and the row view is returned unchanged.
        if (itemVO != null) {
            // Route and journal share one label; any type other than the four checked gets an
            // empty label.
            String type = "";
            if (itemVO.getType() == FavoriteType.ROUTE.value() ||
                    itemVO.getType() == FavoriteType.JOURNAL.value()) {
                type = "行程";
            } else if (itemVO.getType() == FavoriteType.THEME.value()) {
                type = "去处";
            } else if (itemVO.getType() == FavoriteType.LOCATION.value()) {
                type = "地点";
            }
            holder.category.setText(type);
            if (itemVO.getTitle() != null) {
                holder.title.setText(itemVO.getTitle());
            } else {
                holder.title.setText("");
            }
            if (itemVO.getSubTitle() != null) {
                holder.subtitle.setText(itemVO.getSubTitle());
            } else {
                holder.subtitle.setText("");
            }
            String timeText = "";
            // Only IFavouriteVO items carry a creation time; other items, and dates StrUtils
            // formats as empty, leave the time view blank.
            if (itemVO instanceof IFavouriteVO) {
                timeText = StrUtils.getFormatDate(((IFavouriteVO) itemVO).getCreatedAt());
            }
            if (TextUtils.isEmpty(timeText)) {
                holder.time.setText("");
            } else {
                holder.time.setText(timeText);
            }


            // Both the type code and the runtime class must match; a location-typed item that is
            // not a Location object takes the image branch and hides the checkbox.
            if (itemVO.getType() == FavoriteType.LOCATION.value() && itemVO instanceof Location) {
                final Location location = (Location) itemVO;
                Utils.showDarkCategoryImage(holder.image, location.category);
                // The click handler reads the row position back from this tag on the clicked view.
                holder.checkedLayout.setTag(position);
                // The checkbox image is reset on every bind because a recycled row would otherwise
                // keep the previous item's checked state.
                if (mSelected.containsKey(position)) {
                    holder.checkboxView.setImageResource(R.drawable.location_add_checked);
                } else {
                    holder.checkboxView.setImageResource(R.drawable.location_add_unchecked);
                }

                // Each bind installs a new listener, replacing the one from the row's previous
                // item; it captures this row's location and position.
                holder.checkedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View checkboxView = view.findViewById(R.id.favourite_list_item_checkbox_view);
                        if (checkboxView != null && checkboxView instanceof ImageView) {
                            ImageView checkboxImage = (ImageView) checkboxView;
                            int cur_position = (Integer) view.getTag();
                            // The first tap records the row in both mSelected and
                            // LocationAddManager, and a second tap removes it from both, keeping
                            // the map, the manager and the image in step.
                            if (!mSelected.containsKey(cur_position)) {
                                mSelected.put(cur_position, position);
                                LocationAddManager.getInstance().addLocation(location, cur_position);
                                checkboxImage.setImageResource(R.drawable.location_add_checked);
                            } else {
                                mSelected.remove(cur_position);
                                LocationAddManager.getInstance().removeLocation(location, cur_position);
                                checkboxImage.setImageResource(R.drawable.location_add_unchecked);
                            }
                        }
                    }
                });
                // Example: if the plan cache's day entries 0 and 2 contain this location,
                // checkLocationIsAdded returns [1, 3] and getDayAdd builds "D1、D3" followed by the
                // fixed suffix.
                holder.checkedAtDayView.setText(getDayAdd(checkLocationIsAdded(location)));
                holder.checkedLayout.setVisibility(View.VISIBLE);
            } else {
                // Non-location rows show the item's image, or the cover1 drawable when the image
                // string is empty.
                if (!StrUtils.isEmpty(itemVO.getImage()))
                    ImageUtil.displayImage(itemVO.getImage(), holder.image);
                else
                    ImageUtil.displayImage(com.jalrarex.brinenex.R.drawable.cover1, holder.image);
                holder.checkedLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolderHeader viewHolderHeader;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.location_list_recommend_item_header, null);
            viewHolderHeader = new ViewHolderHeader();
            viewHolderHeader.nameView = (TextView) convertView.findViewById(R.id.location_recommend_route_header_name);
            convertView.setTag(viewHolderHeader);
        } else {
            viewHolderHeader = (ViewHolderHeader) convertView.getTag();
        }
        // Header text is set only for the three types that expose getHeaderText; any other type
        // leaves the header view's text as it was.
        IFindItemVO iFindItemVO = mList.get(position);
        if (iFindItemVO instanceof DiscoveryItemVO) {
            viewHolderHeader.nameView.setText(((DiscoveryItemVO) iFindItemVO).getHeaderText());
        } else if (iFindItemVO instanceof Favourite) {
            viewHolderHeader.nameView.setText(((Favourite) iFindItemVO).getHeaderText());
        } else if (iFindItemVO instanceof PoiVO) {
            viewHolderHeader.nameView.setText(((PoiVO) iFindItemVO).getHeaderText());
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // A missing list or an out-of-range position returns -1, the same ID as unsupported item
        // types, so all such rows fall into one header group.
        if (mList == null || position < 0 || position >= mList.size()) {
            return -1;
        }
        if (mList.get(position) instanceof DiscoveryItemVO) {
            return ((DiscoveryItemVO) mList.get(position)).getHeaderId();
        } else if (mList.get(position) instanceof Favourite) {
            return ((Favourite) mList.get(position)).getHeaderId();
        } else if (mList.get(position) instanceof PoiVO) {
            return ((PoiVO) mList.get(position)).getHeaderId();
        }
        return -1;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        TextView category;
        TextView time;
        BaseSimpleDraweeView image;
        TextView title;
        TextView subtitle;
        RelativeLayout checkedLayout;
        ImageView checkboxView;
        TextView checkedAtDayView;
    }

    class ViewHolderHeader {
        TextView nameView;
    }

    /**
     * Returns 1-based day numbers: entry i of the plan cache's location map becomes day i + 1 when
     * that entry's contains call reports the location. Each i is added at most once, so the result
     * is ascending with no repeats. A null location or null map gives an empty list.
     */
    private List<Integer> checkLocationIsAdded(Location location) {
        List<Integer> checkeds = new ArrayList<>();
        if (location != null && BrinenexApplication.mPlanCache.getLocationMap() != null) {
            for (int i = 0; i < BrinenexApplication.mPlanCache.getLocationMap().size(); i++) {
                if (BrinenexApplication.mPlanCache.getLocationMap().get(i).contains(location)) {
                    checkeds.add(i + 1);
                }
            }
        }
        return checkeds;
    }

    /**
     * Sorts the day numbers and joins them as "D" plus the number, separated by "、", then appends
     * a fixed suffix; an empty list gives an empty string. Example: [3, 1] sorts to [1, 3], giving
     * "D1", then "、D3", then the suffix.
     */
    private String getDayAdd(List<Integer> adds) {
        StringBuilder builder = new StringBuilder();

        if (adds != null && adds.size() > 0) {
            Collections.sort(adds);
            builder.append("D" + String.valueOf(adds.get(0)));
        }
        for (int i = 1; i < adds.size(); i++) {
            if (adds.get(i) == adds.get(i - 1)) {
                i++;
            } else {
                builder.append("、D" + String.valueOf(adds.get(i)));
            }
        }
        if (adds != null && adds.size() > 0) {
            builder.append("已添加");
        }

        return builder.toString();
    }
}
