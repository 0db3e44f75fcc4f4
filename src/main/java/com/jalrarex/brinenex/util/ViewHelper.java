/*
 * Sets a small category icon on a plain ImageView from the category text, falling back to the
 * "more" icon for null or unknown values.
 */
package com.jalrarex.brinenex.util;

import android.widget.ImageView;

import com.jalrarex.brinenex.R;

public class ViewHelper {

    public static void showLocationCategory(String category, ImageView imageView){
        if ("景点".equals(category)) {
            imageView.setImageResource(R.drawable.location_category_sight_small);
        } else if ("美食".equals(category)) {
            imageView.setImageResource(R.drawable.location_category_food_small);
        } else if ("住宿".equals(category)) {
            imageView.setImageResource(R.drawable.location_category_hotel_small);
        } else {
            imageView.setImageResource(R.drawable.location_category_more_small);
        }
    }

    public static void showPlanCoverImage(String cover, ImageView imageView){
    }

}
