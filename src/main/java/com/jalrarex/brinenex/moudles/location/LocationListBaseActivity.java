/*
 * Base activity that keeps references, for subclasses, to a location list view and to a list
 * header with an image, a name, a description and a weather tip. initHeaderView inflates the
 * header layout and looks up those four children; onCreate adds nothing to the superclass.
 */
package com.jalrarex.brinenex.moudles.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;

public class LocationListBaseActivity extends BaseActivity {
    protected View mListHeaderView;
    protected ImageView mListHeaderImageView;
    protected TextView mListHeaderNameView;
    protected TextView mListHeaderDescView;
    protected TextView mWeatherTipTv;

    protected String mCoverImageResourceName;
    protected ListView mLocationListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initHeaderView() {
        // Inflating with a null root means the header's root layout_* attributes are not applied
        // until the view is attached to a parent, such as a list.
        mListHeaderView = LayoutInflater.from(this).inflate(R.layout.location_list_header_layout, null);
        mListHeaderImageView = (ImageView) mListHeaderView.findViewById(R.id.plan_detail_header_image);
        mListHeaderNameView = (TextView) mListHeaderView.findViewById(R.id.plan_detail_header_name);
        mListHeaderDescView = (TextView) mListHeaderView.findViewById(R.id.plan_detail_header_desc);
        mWeatherTipTv = (TextView) mListHeaderView.findViewById(R.id.plan_detail_header_weather_tv);
    }
}
