/*
 * Draws one row of a filter list, with a title and a selection indicator inflated from a layout.
 * LocationFilterView creates one per option, tags it, and compares getText with its current choice
 * to decide which row shows the indicator.
 */
package com.jalrarex.brinenex.view.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

public class LocationFilterItemView extends RelativeLayout {

    private TextView titleText;
    private View selectedIndicator;
    private Context context;

    public LocationFilterItemView(Context context){
        this(context,null);
    }

    public LocationFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.location_filter_view_item_layout, this, true);
        titleText = (TextView) findViewById(R.id.filter_item_text);
        selectedIndicator = findViewById(R.id.filter_item_selected);
    }

    public void setData(String title){
        titleText.setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            selectedIndicator.setVisibility(VISIBLE);
        } else {
            selectedIndicator.setVisibility(GONE);
        }
    }

    public String getText(){
        return titleText.getText().toString();
    }

}
