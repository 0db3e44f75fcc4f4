/*
 * Shows a trip plan's items in a RecyclerView: day headers, locations, memos and transport
 * entries, each bound to its own view by item type. Taps open detail screens with
 * startActivityForResult or offer a map app choice. Deletes, drag moves and day edits go to an
 * ItemHandleCallBack, so the adapter itself never changes the item list. The same list also feeds
 * a section index: each day header becomes a label D1, D2 and so on, paired with its adapter
 * position, and these are worked out on first request.
 */
package com.jalrarex.brinenex.moudles.plan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.interfaces.BrinenexSectionIndexer;
import com.jalrarex.brinenex.common.view.SelectMapAppDialog;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.LocationListItemHeaderVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.enumType.PlanDetailItemType;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailMemoActivity;
import com.jalrarex.brinenex.moudles.location.LocationTransportDetailActivity;
import com.jalrarex.brinenex.moudles.location.view.LocationMemoView;
import com.jalrarex.brinenex.moudles.location.view.LocationTransportView;
import com.jalrarex.brinenex.moudles.location.view.LocationView;
import com.jalrarex.brinenex.moudles.plan.helper.ItemTouchHelperAdapter;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * function:旅程每日Item
 */
public class PlanDetailAdapter extends RecyclerView.Adapter implements BrinenexSectionIndexer, ItemTouchHelperAdapter {
    /**
     * Used both to build views and to launch detail screens, so it must be an Activity for the
     * click listeners' casts to succeed.
     */
    private Context mContext;
    /**
     * Held by reference, not copied. This adapter never calls a notify method, so whoever changes
     * the list through the callback must report the change.
     */
    private List<IPlanDetailItem> mPlanDetailItems = null;
    /**
     * Filled together with mSectionsPosition by setSections; index i of one matches index i of the
     * other.
     */
    private String[] mSections;
    /**
     * Location names of the day headers in list order, appended by setLocations on the first
     * getLocations call.
     */
    private List<String> mLocations;
    private int[] mSectionsPosition;
    /**
     * When true, the header edit button is hidden, so the day cannot be edited from here.
     */
    private boolean mReadOnlyMode = false;
    private boolean mIsNotesPublic = true;
    /**
     * Start point for map navigation; a tap only proceeds when both its coordinates are greater
     * than zero.
     */
    private PositionVO mCurPosition;
    private SelectMapAppDialog mSelectMapAppDialog;
    private ItemHandleCallBack mItemHandleCallBack;
    /**
     * Receives the zero-based day index when a header row is tapped.
     */
    private SlideUpMenuDialog.OnItemClickListener mOnItemClickListener;

    /**
     * All positions are adapter positions. moveOver is forwarded from onItemMoveOver once a drag
     * ends, after any moveItem calls.
     */
    public interface ItemHandleCallBack {
        void delItem(int postion);

        void moveItem(int fromPosition, int toPosition);

        void moveOver();

        void clickDayEdit(int day);
    }

    /**
     * readOnlyMode is fixed for the adapter's lifetime, because no setter exists.
     */
    public PlanDetailAdapter(Context context, List<IPlanDetailItem> planDetailItems, boolean readOnlyMode) {
        this.mLocations = new ArrayList<String>();
        mContext = context;
        mPlanDetailItems = planDetailItems;
        mReadOnlyMode = readOnlyMode;
    }

    public void setNotesPublic(boolean notesPublic) {
        mIsNotesPublic = notesPublic;
    }

    public void setCurPosition(PositionVO positionVO) {
        mCurPosition = positionVO;
    }

    public void setItemHandleCallBack(ItemHandleCallBack callBack) {
        mItemHandleCallBack = callBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the item's getItemType value. Headers inflate a layout, while the other
        // three types build their custom views in code. Any other type returns null, so every item
        // must report one of these four values.
        switch (viewType) {
            case 1:
                View rootView = LayoutInflater.from(mContext).inflate(R.layout.location_list_item_header, parent, false);
                return new ItemHeaderViewHolder(rootView);
            case 2: //Location
                LocationView locationView = new LocationView(mContext);
                return new ItemLocationViewHolder(locationView);
            case 3: //Note
                LocationMemoView locationMemoView = new LocationMemoView(mContext);
                return new ItemMemoViewHolder(locationMemoView);
            case 4: //Traffic
                LocationTransportView locationTransportView = new LocationTransportView(mContext);
                return new ItemTransportViewHolder(locationTransportView);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IPlanDetailItem itemData = mPlanDetailItems.get(position);
        if (holder != null && itemData != null) {
            if (holder instanceof ItemHeaderViewHolder && itemData instanceof LocationListItemHeaderVO) {
                // The first header hides its top divider and shows the top line. Later headers
                // show the divider between days and keep the line's space with INVISIBLE so the
                // layout does not shift.
                if (position == 0) {
                    ((ItemHeaderViewHolder) holder).mHeaderDividerTop.setVisibility(View.GONE);
                    ((ItemHeaderViewHolder) holder).mHeaderLineTop.setVisibility(View.VISIBLE);
                } else {
                    ((ItemHeaderViewHolder) holder).mHeaderDividerTop.setVisibility(View.VISIBLE);
                    ((ItemHeaderViewHolder) holder).mHeaderLineTop.setVisibility(View.INVISIBLE);
                }
                LocationListItemHeaderVO header = (LocationListItemHeaderVO) itemData;
                ((ItemHeaderViewHolder) holder).mDayView.setText(header.dayName + " ");
                // Each present part is appended as " part ,". Without a location name, the final
                // comma is removed. Example: only weekday Mon gives " Mon ," then " Mon "; date,
                // weekday and name give " date , Mon , name".
                StringBuilder desc = new StringBuilder();


                if (!StrUtils.isEmpty(header.date)) {
                    desc.append(" ").append(Utils.getDotDateStr(header.date,"yyyy-MM-dd")).append(" ,");
                }
                if (!StrUtils.isEmpty(header.weekday)) {
                    desc.append(" ").append(header.weekday).append(" ,");
                }
                if (!StrUtils.isEmpty(header.locationName)) {
                    desc.append(" ").append(header.locationName);
                } else if (desc.length() > 0) {
                    desc.deleteCharAt(desc.length() - 1);
                }
                // Setting "" clears text left over from a recycled holder when no part is present.
                if (desc.length() > 0) {
                    ((ItemHeaderViewHolder) holder).mDescView.setText(desc.toString());
                } else {
                    ((ItemHeaderViewHolder) holder).mDescView.setText("");
                }

                // The tag carries the header so mItemLocationEditClickListener can read its day.
                if (!mReadOnlyMode) {
                    ((ItemHeaderViewHolder) holder).mEditView.setVisibility(View.VISIBLE);
                    ((ItemHeaderViewHolder) holder).mEditView.setTag(header);
                    ((ItemHeaderViewHolder) holder).mEditView.setOnClickListener(mItemLocationEditClickListener);
                } else {
                    ((ItemHeaderViewHolder) holder).mEditView.setVisibility(View.GONE);
                }
                // The day number is parsed from the characters of dayName from index 4 onward.
                // Example: if those characters are "3", a tap reports index 2.
                final int day=Integer.parseInt(header.dayName.substring(4,header.dayName.length()));
                ((ItemHeaderViewHolder) holder).linGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            // Rejects a parsed day of 0 or below, which would give a negative
                            // index.
                            int position=day-1;
                            if(position>=0)
                                mOnItemClickListener.onClick(day-1);
                        }
                    }
                });
            } else if (holder instanceof ItemLocationViewHolder && itemData instanceof Location) {
                Location location = (Location) itemData;
                // The delete listener keeps the position from bind time. Navigation receives the
                // position through the view. The name listener keeps the position so it can find
                // the enclosing day header.
                if (location != null) {
                    ((ItemLocationViewHolder) holder).mLocationView.setData(location);
                    ((ItemLocationViewHolder) holder).mLocationView.setOnDelClickListener(position, new DeleteOnClickListener(position));
                    ((ItemLocationViewHolder) holder).mLocationView.setOnLocationNavigateClickListener(position, mLocationNavigateClickListener);
                    ((ItemLocationViewHolder) holder).mLocationView.setClickListener(location, new LocationNameClickListener(position));
                }
            } else if (holder instanceof ItemMemoViewHolder && itemData instanceof LocationMemo) {
                // Memo and transport rows get a delete listener and a shared click listener, with
                // no navigation.
                LocationMemo data = (LocationMemo) itemData;
                ((ItemMemoViewHolder) holder).mLocationMemoView.setData(data);
                ((ItemMemoViewHolder) holder).mLocationMemoView.setOnDelClickListener(position, new DeleteOnClickListener(position));
                ((ItemMemoViewHolder) holder).mLocationMemoView.setClickListener(data, mLocationNoteClickListener);
            } else if (holder instanceof ItemTransportViewHolder && itemData instanceof LocationTransport) {
                LocationTransport data = (LocationTransport) itemData;
                ((ItemTransportViewHolder) holder).mLocationTransportView.setData(data);
                ((ItemTransportViewHolder) holder).mLocationTransportView.setOnDelClickListener(position, new DeleteOnClickListener(position));
                ((ItemTransportViewHolder) holder).mLocationTransportView.setClickListener(data, mLocationTransportClickListener);
            }
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A drop onto position 0 is ignored, so nothing lands above the first header, yet true is
        // still returned. The adapter neither moves data nor notifies; that is left to the
        // callback.
        if (toPosition == 0) return true;
        if (mItemHandleCallBack != null) {
            mItemHandleCallBack.moveItem(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onItemMoveOver() {
        if (mItemHandleCallBack != null) {
            mItemHandleCallBack.moveOver();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mPlanDetailItems != null) {
            return mPlanDetailItems.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position falls back to the base class, which returns 0, a type
        // onCreateViewHolder does not handle.
        if (mPlanDetailItems != null && position >= 0 && position < mPlanDetailItems.size()) {
            IPlanDetailItem itemData = mPlanDetailItems.get(position);
            return itemData.getItemType();
        }
        return super.getItemViewType(position);
    }

    /**
     * Walks back from position to the nearest day header. Example: for items [header, location,
     * header, location, memo], position 4 checks 4, 3, 2 and returns the second header. It returns
     * null if no header comes before position.
     */
    private LocationListItemHeaderVO getDaily(int position) {
        for (int i = position; i >= 0; i--) {
            IPlanDetailItem item = mPlanDetailItems.get(i);
            if (item instanceof LocationListItemHeaderVO) {
                return (LocationListItemHeaderVO) item;
            }
        }
        return null;
    }

    /**
     * Example: items [header, location, location, header, memo] give sections ["D1", "D2"] and
     * positions [0, 3]. Both arrays are replaced on each call.
     */
    public void setSections() {
        int idx = 0;
        int dayCount = 0;
        // A null or empty list leaves both arrays as they were, which is null if they were never
        // set.
        if (mPlanDetailItems != null && mPlanDetailItems.size() > 0) {
            List<String> sections = new ArrayList<String>();
            List<Integer> sectionsPosition = new ArrayList<Integer>();
            for (IPlanDetailItem item : mPlanDetailItems) {
                if (item.getItemType() == PlanDetailItemType.DAYITEM.value()) {
                    dayCount++;
                    sections.add("D" + dayCount);
                    sectionsPosition.add(idx);
                }
                idx++;
            }
            mSections = new String[sections.size()];
            mSectionsPosition = new int[sectionsPosition.size()];
            idx = 0;
            for (String key : sections) {
                mSections[idx] = key;
                idx++;
            }
            idx = 0;
            for (Integer key : sectionsPosition) {
                mSectionsPosition[idx] = key;
                idx++;
            }
        }
    }

    /**
     * Appends without clearing mLocations, so calling it again repeats each name.
     */
    public void setLocations() {
        if (mPlanDetailItems != null && mPlanDetailItems.size() > 0) {
            for (int i = 0; i < mPlanDetailItems.size(); i++) {
                IPlanDetailItem item = mPlanDetailItems.get(i);
                if (item.getItemType() == PlanDetailItemType.DAYITEM.value()) {
                    // The cast relies on every DAYITEM item being a LocationListItemHeaderVO.
                    LocationListItemHeaderVO header = (LocationListItemHeaderVO) item;
                    mLocations.add(header.locationName);
                }
            }
        }
    }

    @Override
    public int getListViewPositionBySectionIndex(int sectionIndex) {
        // mSectionsPosition must already be built, for example by getSections. Indexes outside the
        // array return -1.
        if (sectionIndex >= 0 && sectionIndex < mSectionsPosition.length) {
            return mSectionsPosition[sectionIndex];
        }
        return -1;
    }

    @Override
    public int getSectionIndexByListViewPosition(int listViewPosition) {
        // Finds the last section starting at or before the position. Example: with starts [0, 5,
        // 9], position 7 gives 1 and position 12 gives 2.
        if (listViewPosition >= 0 && mSectionsPosition != null) {
            if (listViewPosition >= mSectionsPosition[mSectionsPosition.length - 1]) {
                return mSectionsPosition.length - 1;
            } else {
                for (int i = mSectionsPosition.length - 1; i >= 0; i--) {
                    if (listViewPosition >= mSectionsPosition[i]) {
                        return i;
                    }
                }
                return -1;
            }
        }
        // A negative position or unbuilt sections give 0.
        return 0;
    }

    @Override
    public String[] getSections() {
        // Built once on first request. Later list changes are only reflected if setSections is
        // called again.
        if (mSections == null)
            setSections();
        return mSections;
    }

    @Override
    public List<String> getLocations() {
        // Only fills the list while it is empty, so names are read once per adapter.
        if (mLocations.size() == 0)
            setLocations();
        return mLocations;
    }

    /**
     * Views are looked up once per holder. linGroup is the area that reports the day tap.
     */
    public class ItemHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mDayView;
        TextView mDescView;
        ImageView mPointView;
        TextView mEditView;
        View mHeaderDividerTop;
        View mHeaderDividerBottom;
        View mHeaderLineTop;
        View mHeaderLineBottom;
        LinearLayout linGroup;

        public ItemHeaderViewHolder(View itemView) {
            super(itemView);
            linGroup=(LinearLayout)itemView.findViewById(R.id.location_list_item_group);
            mDayView = (TextView) itemView.findViewById(R.id.location_list_item_day);
            mDescView = (TextView) itemView.findViewById(R.id.location_list_item_desc);
            mHeaderLineTop = itemView.findViewById(R.id.location_list_item_header_line_top);
            mHeaderLineBottom = itemView.findViewById(R.id.location_list_item_header_line_bottom);
            mPointView = (ImageView) itemView.findViewById(R.id.location_list_item_header_point);
            mHeaderDividerTop = itemView.findViewById(R.id.location_list_item_header_top_divider);
            mHeaderDividerBottom = itemView.findViewById(R.id.location_list_item_header_bottom_divider);
            mEditView = (TextView) itemView.findViewById(R.id.location_list_item_header_edit);
        }
    }

    public class ItemLocationViewHolder extends RecyclerView.ViewHolder {
        LocationView mLocationView;

        public ItemLocationViewHolder(View itemView) {
            super(itemView);
            mLocationView = (LocationView) itemView;
        }
    }

    public class ItemMemoViewHolder extends RecyclerView.ViewHolder {
        LocationMemoView mLocationMemoView;

        public ItemMemoViewHolder(View itemView) {
            super(itemView);
            // The field stays null unless the view is a LocationMemoView, which onCreateViewHolder
            // always supplies for this holder.
            if (itemView instanceof LocationMemoView) {
                mLocationMemoView = (LocationMemoView) itemView;
            }
        }
    }

    public class ItemTransportViewHolder extends RecyclerView.ViewHolder {
        LocationTransportView mLocationTransportView;

        public ItemTransportViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof LocationTransportView) {
                mLocationTransportView = (LocationTransportView) itemView;
            }
        }
    }

    private View.OnClickListener mLocationNavigateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row position is read from the tapped view's tag, converted to text and parsed as
            // an integer.
            int position = Integer.valueOf(v.getTag().toString());
            if (position >= 0 && position < mPlanDetailItems.size() && mPlanDetailItems.get(position) instanceof Location) {
                Location data = (Location) mPlanDetailItems.get(position);
                if (data != null) {
                    // Only strictly positive latitude and longitude count as a known position.
                    // Otherwise a toast explains that the user's location is unavailable.
                    if (mCurPosition != null && mCurPosition.latitude > 0 && mCurPosition.longitude > 0) {
                        // The dialog is built on each tap, with the current position and the tapped
                        // location.
                        mSelectMapAppDialog = new SelectMapAppDialog(mContext, mCurPosition, data);
                        mSelectMapAppDialog.show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_get_user_location), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    private View.OnClickListener mLocationTransportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the clicked view's tag to hold a LocationTransport. The context must be an
            // Activity. All three detail screens share request code LOCATION_EDIT.
            LocationTransport locationTransport = (LocationTransport) v.getTag();
            Intent intent = new Intent(mContext, LocationTransportDetailActivity.class);
            intent.putExtra(LocationTransportDetailActivity.TRANSPORT_ENTITY, locationTransport);
            ((Activity) mContext).startActivityForResult(intent, BaseActivity.LOCATION_EDIT);
        }
    };

    private View.OnClickListener mLocationNoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the memo detail screen for the memo held in the view's tag, with the same
            // result flow as transport rows.
            LocationMemo memo = (LocationMemo) v.getTag();
            Intent intent = new Intent(mContext, LocationDetailMemoActivity.class);
            intent.putExtra(LocationDetailMemoActivity.LOCATION_MEMO, memo);
            ((Activity) mContext).startActivityForResult(intent, BaseActivity.LOCATION_EDIT);
        }
    };

    private View.OnClickListener mItemLocationEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the header during bind. With no callback registered, the tap does
            // nothing.
            LocationListItemHeaderVO daily = (LocationListItemHeaderVO) v.getTag();
            if (daily != null && mItemHandleCallBack != null) {
                mItemHandleCallBack.clickDayEdit(daily.getWhichDay());
            }
        }
    };

    /**
     * 地理位置点击事件
     */
    class LocationNameClickListener implements View.OnClickListener {
        int mPosition;

        public LocationNameClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The location detail screen is fed the Location held in the tapped view's tag.
            Location location = (Location) v.getTag();
            Intent intent = new Intent(mContext, LocationDetailActivity.class);
            intent.putExtra("location_entity", location);
            // The location detail screen is opened in MODE_EDIT_TIME_MEMO. The day's date is added
            // only when the enclosing day header has one.
            intent.putExtra("location_mode_type", LocationDetailActivity.MODE_EDIT_TIME_MEMO);
            LocationListItemHeaderVO daily = getDaily(mPosition);
            if (daily != null && !StrUtils.isEmpty(daily.date)) {
                intent.putExtra("location_poi_data", Utils.getDotDateStr(daily.date, "yyyy-MM-dd"));
            }
            ((Activity) mContext).startActivityForResult(intent, BaseActivity.LOCATION_EDIT);
        }
    }

    /**
     * 删除按钮点击
     */
    class DeleteOnClickListener implements View.OnClickListener {
        /**
         * Fixed when the row is bound; each rebind creates a fresh listener with the current
         * position.
         */
        private int position;

        public DeleteOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (mItemHandleCallBack != null) {
                mItemHandleCallBack.delItem(position);
            }
        }
    }

    /**
     * The listener receives the zero-based day index from header taps; with none set, those taps
     * do nothing.
     */
    public void setOnItemClickListener(SlideUpMenuDialog.OnItemClickListener onItemClickListener){
        mOnItemClickListener=onItemClickListener;
    }
}
