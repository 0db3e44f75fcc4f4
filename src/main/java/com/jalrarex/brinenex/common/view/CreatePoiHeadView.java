/*
 * Shows location entries as inflated rows stacked vertically, three at a time, and pages through
 * them on request. setData stores the header model and works out how many pages of three its
 * location list needs, then addItemView rebuilds the rows from the first three entries of that
 * list. Each notifyDataSetChanged call drops the three entries just shown and redraws, until the
 * pages run out; after that it calls the registered OnCreateHeadRefreshListener instead. The row
 * widget fields are scratch references, reassigned for every row as it is built.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.listener.OnCreateHeadRefreshListener;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.CreatePoiHeaderVO;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class CreatePoiHeadView extends LinearLayout {
    private Context mContext;
    private CreatePoiHeaderVO mData;
    private RatingBar ratingBar;
    private TextView txtTitle;
    private BaseSimpleDraweeView imgView;
    private TextView txtCity;
    /**
     * Number of pages of three; stays 0 when the list has three or fewer entries.
     */
    private int count;
    private ImageView imgCheck;
    /**
     * Number of notifyDataSetChanged calls since the last setData, compared against count to
     * decide whether another page is left.
     */
    private int notifyCount;
    private OnCreateHeadRefreshListener mOnCreateHeadRefreshListener;

    public CreatePoiHeadView(Context context) {
        super(context);
        initView(context);
    }

    public CreatePoiHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CreatePoiHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.setOrientation(VERTICAL);
        mContext = context;
    }

    /**
     * Rounds up: 7 entries give 7 / 3 = 2, plus 1 for the remainder, so 3 pages; 6 entries give
     * exactly 2.
     */
    public void setData(CreatePoiHeaderVO model) {
        mData = model;
        notifyCount = 0;
        if (mData.getLocationVOs().size() > 3) {
            count = mData.getLocationVOs().size() / 3;
            if (mData.getLocationVOs().size() % 3 != 0) {
                count = count + 1;
            }
        } else {
            count = 0;
        }
        addItemView();
    }

    public void setOnCreateHeadRefreshListener(OnCreateHeadRefreshListener listener) {
        mOnCreateHeadRefreshListener = listener;
    }

    /**
     * With 7 entries (count 3), the first call shows entries 4 to 6, the second shows entry 7, and
     * the third reaches the listener. With 3 or fewer entries (count 0), the first call goes
     * straight to the listener.
     */
    public void notifyDataSetChanged() {
        notifyCount++;
        if (notifyCount < count) {
            // Because notifyCount is below count, at least four entries remain here, so the three
            // removals cannot run past the end.
            for (int i = 0; i < 3; i++) mData.getLocationVOs().remove(0);
            addItemView();
        } else {
            if (mOnCreateHeadRefreshListener != null) mOnCreateHeadRefreshListener.onHeadRefresh();
        }
    }

    private void initViewItem(View view) {
        ratingBar = (RatingBar) view.findViewById(R.id.location_near_list_item_rating);
        txtTitle = (TextView) view.findViewById(R.id.location_near_list_item_name);
        txtCity = (TextView) view.findViewById(R.id.location_near_list_item_country_city);
        imgView = (BaseSimpleDraweeView) view.findViewById(R.id.location_near_list_item_image);
        imgCheck = (ImageView) view.findViewById(R.id.checked_icon);
    }

    /**
     * Distances above 10000 read ">10km", above 2000 they are cut to whole kilometres (3500 gives
     * "3km"), and otherwise to whole metres (1500.7 gives "1500m").
     */
    private String changeDistance(double distance) {
        String destanceStr;
        if (distance > 10000) {
            destanceStr = ">10km";
        } else if (distance > 2000) {
            destanceStr = (int) distance / 1000 + "km";
        } else {
            destanceStr = (int) distance + "m";
        }
        return destanceStr;

    }

    private void addItemView() {
        removeAllViews();
        // At most three rows, taken from the front of the list.
        for (int i = 0; i < (mData.getLocationVOs().size() > 3 ? 3 : mData.getLocationVOs().size()); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.location_near_list_item_layout, null);
            initViewItem(view);
            // initViewItem has just pointed imgCheck at this row's icon, so the listener keeps
            // this row's own icon before the field moves on to the next row.
            view.setOnClickListener(new ItemClick(i, imgCheck));
            addView(view);
            // Every rebuilt row starts with its check icon hidden; only a click on that row shows
            // it, and other rows' icons are not hidden again.
            imgCheck.setVisibility(View.GONE);

            if (i < 0 || i >= mData.getLocationVOs().size()) continue;

            LocationVO model = mData.getLocationVOs().get(i);
            // A null entry or location leaves the row inflated with its layout defaults.
            if (model == null || model.location == null) continue;

            ratingBar.setRating((float) model.location.rating);
            txtTitle.setText(model.location.getName());

            // The distance suffix is added only for positive distances; trim drops the spaces at
            // either end of the joined text.
            if (model.distance > 0) {
                String text = model.location.getCity() + " " + model.location.getCountry() + " ,  " + changeDistance(model.distance);
                txtCity.setText(text.trim());
            } else {
                String text = model.location.getCity() + " " + model.location.getCountry();
                txtCity.setText(text.trim());
            }


            // A non-empty image list loads the location's image; otherwise a placeholder chosen by
            // category is shown.
            if (model.location.getImages() != null && model.location.getImages().size() > 0) {
                ImageUtil.displayImage(model.location.getImage(), imgView);
            } else {
                Utils.showDarkCategoryImage(imgView, model.location.category);
            }
        }
    }

    class ItemClick implements OnClickListener {
        int mPosition;
        ImageView imageView;

        public ItemClick(int position, ImageView imageView) {
            mPosition = position;
            this.imageView = imageView;
        }

        @Override
        public void onClick(View v) {
            imageView.setVisibility(VISIBLE);
        }
    }

}
