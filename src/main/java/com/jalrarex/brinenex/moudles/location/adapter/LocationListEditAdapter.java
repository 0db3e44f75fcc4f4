/*
 * Backs an editable list of a day's plan items. Each item gets one of three row layouts
 * (transport, memo or place), and recycled rows are rebound through view holders kept in each
 * row's tag. Place rows show a 1-based ordinal counted over place items only. The ordinal is read
 * from mLocationIndex, which notifyLocationIndexChanged rebuilds by walking the list through the
 * position map mMapIndex. Each card carries its position as a tag, so the long-press, click and
 * delete handlers can report it to the registered listeners. Long-press starts a platform drag
 * with a snapshot of the card as its shadow, and the context must be a LocationListEditActivity
 * because drag handling reads and writes fields on it.
 */
package com.jalrarex.brinenex.moudles.location.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.moudles.location.LocationListEditActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationListEditAdapter extends BaseAdapter {

    /**
     * Held by reference, so the owner's changes show on the next getCount or getView, but place
     * ordinals only change after notifyLocationIndexChanged.
     */
    private List<IPlanDetailItem> mLocationList;
    private Context mContext;
    private DelLocationOfDayListener mDelLocationListener;
    private LocationMapFocusListener mLocationMapFocusListener;
    private DragCallback mDragCallback;
    @SuppressLint("UseSparseArrays")
    public Map<Integer, Integer> mMapIndex = new HashMap<Integer, Integer>();
    /**
     * Position to 1-based place ordinal; positions holding non-place items have no key, and
     * SparseIntArray.get returns 0 for them.
     */
    public SparseIntArray mLocationIndex = new SparseIntArray();

    public LocationListEditAdapter(Context context, List<IPlanDetailItem> locationList) {
        mContext = context;
        this.mLocationList = locationList;
    }

    /**
     * Position whose row is drawn INVISIBLE, leaving a gap in the list; -1 matches no position.
     */
    public int mInvisiblePosition = -1;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mLocationList.get(position);
    }

    @Override
    public int getCount() {
        return mLocationList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // BaseAdapter only hands back a convertView made for the same view type, which is why each
        // branch below can cast the tag to its own holder class.
        int viewType = getItemViewType(position);
        final IPlanDetailItem locationOfDay = mLocationList.get(position);

        BaseViewHolder base = null;

        // 大交通
        if (viewType == LocationNodeType.TRANSPORT.value()) {

            ViewTransportHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.location_list_edit_transport_item, null);

                vh = new ViewTransportHolder();
                base = vh;
                vh.titleView = (TextView) convertView.findViewById(R.id.location_list_edit_item_transport_title);
                vh.fromStopView = (TextView) convertView.findViewById(R.id.location_list_edit_item_from_stop);
                vh.toStopView = (TextView) convertView.findViewById(R.id.location_list_edit_item_to_stop);
                vh.itemLayout = (CardView) convertView.findViewById(R.id.swipe_view);
                vh.mDelBtn = (ImageView) convertView.findViewById(R.id.id_remove);

                convertView.setTag(vh);
            } else {
                vh = (ViewTransportHolder) convertView.getTag();
                base = vh;
            }
            // If the item is not a LocationTransport, the row keeps whatever text a recycled view
            // already held.
            if (locationOfDay instanceof LocationTransport) {
                LocationTransport locationTransport = (LocationTransport) locationOfDay;
                vh.titleView.setText(locationTransport.getTitle());
                // An empty stop name shows "--", so neither stop field is left blank.
                if (!StrUtils.isEmpty(locationTransport.fromStop)) {
                    vh.fromStopView.setText(locationTransport.fromStop);
                } else {
                    vh.fromStopView.setText("--");
                }

                if (!StrUtils.isEmpty(locationTransport.toStop)) {
                    vh.toStopView.setText(locationTransport.toStop);
                } else {
                    vh.toStopView.setText("--");
                }
            }
        } else if (viewType == LocationNodeType.MEMO.value()) {
            ViewMemoHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.location_list_edit_memo_item, null);

                vh = new ViewMemoHolder();
                base = vh;
                vh.memoTextView = (TextView) convertView.findViewById(R.id.location_list_edit_item_memo);
                vh.draweeView = (BaseSimpleDraweeView) convertView.findViewById(R.id.location_list_edit_item_memo_image);
                vh.itemLayout = (CardView) convertView.findViewById(R.id.swipe_view);
                vh.mDelBtn = (ImageView) convertView.findViewById(R.id.id_remove);

                convertView.setTag(vh);
            } else {
                vh = (ViewMemoHolder) convertView.getTag();
                base = vh;
            }
            // When the memo has an image URL, the image is shown and the URL is stripped from the
            // text; an empty detail clears the text and hides the image.
            if (locationOfDay instanceof LocationMemo) {
                LocationMemo locationMemo = (LocationMemo) locationOfDay;
                if (locationMemo != null) {
                    if (!StrUtils.isEmpty(locationMemo.detail)) {
                        String picFirstUrl = locationMemo.getFirstImageUrl();

                        if (!StrUtils.isEmpty(picFirstUrl)) {
                            vh.draweeView.setVisibility(View.VISIBLE);
                            vh.memoTextView.setText(StrUtils.removeImageUrl(locationMemo.detail));
                            ImageUtil.displayImage(picFirstUrl, vh.draweeView);
                        } else {
                            vh.draweeView.setVisibility(View.GONE);
                            vh.memoTextView.setText(locationMemo.detail);
                        }
                    } else {
                        vh.draweeView.setVisibility(View.GONE);
                        vh.memoTextView.setText("");
                    }
                }
            }
        } else {
            ViewLocationHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.location_list_edit_item, null);

                vh = new ViewLocationHolder();
                base = vh;
                vh.nameView = (TextView) convertView.findViewById(R.id.location_list_edit_item_name);
                vh.orderView = (TextView) convertView.findViewById(R.id.location_list_edit_item_order);
                vh.itemLayout = (CardView) convertView.findViewById(R.id.swipe_view);

                vh.mDelBtn = (ImageView) convertView.findViewById(R.id.id_remove);

                convertView.setTag(vh);
            } else {
                vh = (ViewLocationHolder) convertView.getTag();
                base = vh;
            }
            // Rows of the fallback type are only filled in when the item really is a Location.
            if (locationOfDay instanceof Location) {
                Location location = (Location) locationOfDay;
                vh.nameView.setText(location.getName());
                // The ordinal counts place items only, e.g. for [place, memo, place] the row at
                // position 2 shows 2; a position with no entry shows 0.
                int index = getLocationIndex(getListIndex(position));
                vh.orderView.setText(String.valueOf(index));
            }
        }

        // Visibility is set both ways because convertView may be a recycled row that was hidden
        // during an earlier drag.
        if (mInvisiblePosition == position) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        if (base != null) {
            // Clears any horizontal offset a recycled card still carries.
            base.itemLayout.setTranslationX(0);

            // The position is stored as a String; the long-click and click handlers below parse it
            // back with Integer.valueOf.
            base.itemLayout.setTag(String.valueOf(position));

            base.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // Runs before the drag starts, so the listener is notified even if the drag
                    // itself fails to begin.
                    if (mDragCallback != null) {
                        mDragCallback.dragStart();
                    }

                    // The drag payload carries the position as the intent extra "position", and
                    // the activity also gets it directly in mFocusFromPosition.
                    ClipData clipData = ClipData.newIntent("drag_data", new Intent().putExtra("position", String.valueOf(view.getTag())));
                    ((LocationListEditActivity) mContext).mFocusFromPosition = Integer.valueOf((String) view.getTag());
                    // MyDragShadowBuilder also stores the snapshot on the activity as
                    // mMoveShadeDrawable.
                    view.startDrag(clipData, new MyDragShadowBuilder(view), null, 0);
                    ((View) view.getParent()).setVisibility(View.INVISIBLE);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

            base.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mLocationMapFocusListener != null) {
                        // The listener receives the adapter position, not the place ordinal shown
                        // in the row.
                        mLocationMapFocusListener.focusLocation(Integer.valueOf((String) view.getTag()));
                    }
                }
            });

            // The delete button gets its own Integer tag, which the handler turns into a String
            // and parses back into an int.
            base.mDelBtn.setTag(Integer.valueOf(position));
            base.mDelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mDelLocationListener != null) {
                        mDelLocationListener.delLocation(Integer.valueOf(String.valueOf(view.getTag())));
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // This count must cover every value getItemViewType returns, because BaseAdapter requires
        // view types from 0 to getViewTypeCount() - 1.
        return 3;
    }


    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < mLocationList.size()) {
            IPlanDetailItem locationOfDay = mLocationList.get(position);
            if (locationOfDay != null) {
                // Item types are shifted down by 2 to form view types, e.g. item type 4 gives view
                // type 2; out-of-range positions and null items give 0.
                return locationOfDay.getItemType() - 2;
            }
        }
        return 0;
    }

    public int getListIndex(int position) {
        // Records the identity mapping on first lookup, so position 5 maps to 5 unless an entry
        // was written beforehand.
        if (mMapIndex.get(position) == null) {
            mMapIndex.put(position, position);
        }
        return mMapIndex.get(position);
    }

    public int getLocationIndex(int position) {
        // The ordinals are built on first use only; they then stay fixed until
        // notifyLocationIndexChanged is called, so the owner must call it after adding, removing
        // or reordering items.
        if (mLocationIndex.size() == 0) {
            if (mLocationList != null && mLocationList.size() > 0) {
                notifyLocationIndexChanged();
            }
        }
        return mLocationIndex.get(position);
    }

    public void notifyLocationIndexChanged() {
        // With an empty list the old entries are left in place.
        if (mLocationIndex != null && mLocationList.size() > 0) {
            mLocationIndex.clear();
            int countLocation = 0;
            for (int i = 0; i < mLocationList.size(); i++) {
                // Each item is read through getListIndex, but results are keyed by i; e.g. [memo,
                // place, transport, place] with identity mapping gives {1:1, 3:2}.
                IPlanDetailItem item = mLocationList.get(getListIndex(i));
                if (item instanceof Location) {
                    mLocationIndex.put(i, ++countLocation);
                }
            }
        }
    }

    class ViewLocationHolder extends BaseViewHolder {
        TextView nameView;
        TextView orderView;
    }

    class ViewMemoHolder extends BaseViewHolder {
        BaseSimpleDraweeView draweeView;
        TextView memoTextView;
    }

    class ViewTransportHolder extends BaseViewHolder {
        TextView titleView;
        TextView fromStopView;
        TextView toStopView;
    }

    /**
     * Views shared by all three row types, used for the common listener wiring at the end of
     * getView.
     */
    class BaseViewHolder {
        ImageView mDelBtn;
        CardView itemLayout;
    }

    public void setDelLocationOfDayListener(DelLocationOfDayListener listener) {
        mDelLocationListener = listener;
    }

    public void setLocatioinMapFocusListener(LocationMapFocusListener listener) {
        mLocationMapFocusListener = listener;
    }

    public void setDragCallback(DragCallback dragCallback) {
        mDragCallback = dragCallback;
    }

    public interface DelLocationOfDayListener {
        /**
         * Receives the adapter position of the row whose delete button was tapped.
         */
        void delLocation(int position);
    }

    public interface LocationMapFocusListener {
        void focusLocation(int position);
    }

    public interface DragCallback {
        void dragStart();
    }

    /**
     * Drag shadow drawn from a bitmap snapshot of the dragged card, enlarged slightly when drawn.
     */
    private class MyDragShadowBuilder extends View.DragShadowBuilder {

        private Drawable shadow;

        public MyDragShadowBuilder(View v) {
            super(v);
            // The drawing cache is turned on only around the moment the snapshot is taken from it.
            v.setDrawingCacheEnabled(true);
            shadow = new BitmapDrawable(mContext.getResources(), Bitmap.createBitmap(v.getDrawingCache()));
            v.setDrawingCacheEnabled(false);
            ((LocationListEditActivity) mContext).mMoveShadeDrawable = shadow;
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            int height, width;
            width = (int) (getView().getWidth() * 1.02); // The shadow is 2% wider and 10% taller than the view
            height = (int) (getView().getHeight() * 1.1);
            // The bounds stretch the snapshot to the enlarged size, e.g. a 500x100 card gives a
            // 510x110 shadow.
            shadow.setBounds(0, 0, width, height);
            shadowSize.set(width, height);
            float touch_point_x = ((LocationListEditActivity) mContext).touchPointX;
            Logger.d("get_touch_point_x", String.valueOf(touch_point_x));
            // width * (touch_point_x / width) reduces to the activity's touchPointX cut to an int,
            // e.g. 120.7 gives 120, so the shadow keeps the finger's horizontal offset and is held
            // at half its height.
            shadowTouchPoint.set((int) (width * (touch_point_x / width)), height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Draws the same drawable the activity holds, within the bounds set in
            // onProvideShadowMetrics.
            shadow.draw(canvas);
        }
    }
}
