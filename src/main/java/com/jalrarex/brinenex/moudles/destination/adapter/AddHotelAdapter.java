/*
 * Binds hotel Location entries to rows inflated from adapter_add_hotel. Each row shows an image or
 * a category placeholder, a title, a star class, a price, a score and a vendor badge. Every bind
 * step sets its views in both branches, so recycled holders never keep values from an earlier
 * item. Tapping a row opens LocationDetailActivity with that location and a hotel-check flag.
 */
package com.jalrarex.brinenex.moudles.destination.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class AddHotelAdapter extends RecyclerView.Adapter<AddHotelAdapter.ItemHolder> {

    private Context mContext;
    private List<Location> mlocations = new ArrayList<>();

    /**
     * Indexed directly by hotel_class. Index 0 is never read because only values above 0 are used,
     * so hotel_class must lie between 1 and 9.
     */
    private String[] hotelClass = {"零星级", "一星级", "二星级", "三星级", "四星级", "五星级", "六星级", "七星级", "八星级", "九星级"};


    public AddHotelAdapter(Context context, List<Location> locations) {
        mContext = context;
        mlocations = locations;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the root layout params from the XML are not applied to the
        // row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_add_hotel, null);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, final int position) {
        Location location = mlocations.get(position);
        // A non-empty image list shows getImage(); otherwise a dark placeholder is chosen by
        // category.
        if (location.getImages() != null && location.getImages().size() > 0) {
            ImageUtil.displayImage(location.getImage(), itemHolder.draweeView);
        } else {
            Utils.showDarkCategoryImage(itemHolder.draweeView, location.category);
        }

        // When the country equals the fixed country name, only the local name is shown. Otherwise
        // a non-empty name_en is placed before name with no separator, so name_en "Grand" and name
        // "Hotel" give "GrandHotel".
        if (!StrUtils.isEmpty(location.getCountry()) && location.getCountry().equals("中国")) {
            itemHolder.txtTitle.setText(location.name);
        } else {
            if (!StrUtils.isEmpty(location.name_en)) {
                itemHolder.txtTitle.setText(location.name_en + location.name);
            } else {
                itemHolder.txtTitle.setText(location.name);
            }
        }


        // For example, hotel_class 3 shows a comma followed by hotelClass[3]. Zero or a negative
        // value clears the text.
        if (location.hotel_class > 0) {
            itemHolder.txtDesc.setText("," + hotelClass[location.hotel_class]);
        } else {
            itemHolder.txtDesc.setText("");
        }

        // A price of 0 or less clears the price, and the unit text switches to the not-bookable
        // message.
        if (location.min_price > 0) {
            itemHolder.txtPrice.setText("¥" + location.min_price);
            itemHolder.txtUnit.setText("起");
        } else {
            itemHolder.txtPrice.setText("");
            itemHolder.txtUnit.setText("暂不支持预订");
        }

        if (!StrUtils.isEmpty(location.review_score)) {
            // The score is parsed as a float and printed again, so "8" shows as "8.0". Text that
            // is not a number throws NumberFormatException during the bind.
            float review = Float.parseFloat(location.review_score);
            itemHolder.txtScore.setText(review + "");
        } else {
            itemHolder.txtScore.setText("");
        }

        if (StrUtils.isEmpty(location.hotel_vendor)) {
            itemHolder.imgIcon.setVisibility(View.GONE);
        } else {
            // The badge is shown only for the exact values "booking" and "ctrip"; any other vendor
            // hides it.
            if (location.hotel_vendor.equals("booking")) {
                itemHolder.imgIcon.setVisibility(View.VISIBLE);
                itemHolder.imgIcon.setImageResource(R.drawable.add_booking_hotel);
            } else if (location.hotel_vendor.equals("ctrip")) {
                itemHolder.imgIcon.setVisibility(View.VISIBLE);
                itemHolder.imgIcon.setImageResource(R.drawable.add_ctrip_hotel);
            } else {
                itemHolder.imgIcon.setVisibility(View.GONE);
            }
        }

        // The vendor and score group is hidden only when both the vendor and the score are empty.
        if (StrUtils.isEmpty(location.hotel_vendor) && StrUtils.isEmpty(location.review_score)) {
            itemHolder.linHotelGroup.setVisibility(View.GONE);
        } else {
            itemHolder.linHotelGroup.setVisibility(View.VISIBLE);
        }

        // A new listener is made on each bind and captures the position at bind time.
        itemHolder.linGroup.setOnClickListener(new ItemClick(position));
    }

    @Override
    public int getItemCount() {
        return mlocations.size();
    }

    /**
     * Looks up every child view once per holder, so binds can reuse the references.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        BaseSimpleDraweeView draweeView;
        TextView txtTitle;
        TextView txtDesc;

        TextView txtUnit;
        TextView txtPrice;

        ImageView imgIcon;
        TextView txtScore;

        LinearLayout linGroup;
        LinearLayout linHotelGroup;


        public ItemHolder(View itemView) {
            super(itemView);

            draweeView = (BaseSimpleDraweeView) itemView.findViewById(R.id.item_drawee);
            txtUnit = (TextView) itemView.findViewById(R.id.unit);

            imgIcon = (ImageView) itemView.findViewById(R.id.item_hotel_icon);
            txtScore = (TextView) itemView.findViewById(R.id.item_hotel_score);

            txtTitle = (TextView) itemView.findViewById(R.id.item_title);
            txtDesc = (TextView) itemView.findViewById(R.id.item_desc);
            txtPrice = (TextView) itemView.findViewById(R.id.item_price);

            linGroup = (LinearLayout) itemView.findViewById(R.id.item_group);
            linHotelGroup = (LinearLayout) itemView.findViewById(R.id.item_hotel_group);
        }
    }

    class ItemClick implements View.OnClickListener {

        int mPosition;

        public ItemClick(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Reads the list when the click happens, at the captured position.
            Location location = mlocations.get(mPosition);

            Intent intent = new Intent(mContext, LocationDetailActivity.class);
            // The target activity receives the Location under "location_entity" and a true
            // "location_hotel_check" flag.
            intent.putExtra("location_entity", location);
            intent.putExtra("location_hotel_check", true);

            mContext.startActivity(intent);
        }
    }
}
