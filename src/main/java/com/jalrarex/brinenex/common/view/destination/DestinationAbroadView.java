/*
 * Shows one country as a title and a destination-count subtitle. Each of the three constructors
 * inflates the same layout, so the view can be built from code or from XML. showState and
 * hideState switch between a highlighted look and a plain one by recolouring both texts and
 * swapping which of two divider lines is shown. After either call exactly one line is visible.
 */
package com.jalrarex.brinenex.common.view.destination;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.DetailAbroad.Country;

public class DestinationAbroadView extends LinearLayout {

    private TextView txtTitle;
    private TextView txtSubTitle;

    public DestinationAbroadView(Context context) {
        super(context);
        initView(context);
    }

    public DestinationAbroadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DestinationAbroadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_destination_abroad, this, true);
        txtTitle = (TextView) findViewById(R.id.view_abroad_title);
        txtSubTitle = (TextView) findViewById(R.id.view_abroad_sub_title);
    }

    public void setData(Country country) {
        // A null country leaves whatever text was shown before.
        if (country != null) {
            txtTitle.setText(country.getName());
            // The subtitle is the number of guides followed by a fixed label, so a country with 4
            // guides shows "4" and then that label.
            txtSubTitle.setText(country.getGuides().size() + "个目的地");
        }
    }

    public void showState() {
        txtTitle.setTextColor(getResources().getColor(R.color.destination));
        txtSubTitle.setTextColor(getResources().getColor(R.color.destination));
        findViewById(R.id.view_abroad_line).setVisibility(View.VISIBLE);
        findViewById(R.id.view_abroad_line_black).setVisibility(View.GONE);
    }

    public void hideState() {
        txtTitle.setTextColor(getResources().getColor(R.color.common_black));
        txtSubTitle.setTextColor(getResources().getColor(R.color.common_dark_gray));
        findViewById(R.id.view_abroad_line).setVisibility(View.GONE);
        findViewById(R.id.view_abroad_line_black).setVisibility(View.VISIBLE);
    }
}
