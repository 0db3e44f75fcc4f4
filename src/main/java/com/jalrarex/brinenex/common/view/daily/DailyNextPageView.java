/*
 * Draws a full-size horizontal page that holds a date label and an arrow image, inflated from a
 * layout into itself on construction. A caller either sets a date, which shows the arrow, or sets
 * no data, which hides the arrow and shows the shared no-data text. The two rotation methods turn
 * the arrow half a turn or back to upright.
 */
package com.jalrarex.brinenex.common.view.daily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

public class DailyNextPageView extends LinearLayout {

    private Context mContext;

    private TextView mNextDateView;
    private ImageView mNextImageView;

    public DailyNextPageView(Context context) {
        super(context);
        this.mContext = context;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.common_empty_color));
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.page_next_layout, this, true);
        mNextDateView = (TextView) findViewById(R.id.next_date);
        mNextImageView = (ImageView) findViewById(R.id.next_image);
    }

    public void setNextDate(String nextDate) {
        mNextDateView.setText(nextDate);
        mNextImageView.setVisibility(View.VISIBLE);
    }

    public void setNoData() {
        // INVISIBLE rather than GONE keeps the arrow's space, so the text does not shift between
        // the data and no-data states.
        mNextImageView.setVisibility(View.INVISIBLE);
        mNextDateView.setText(R.string.common_no_data);
    }

    public void setImageChangeNext(){
        mNextImageView.setRotation(-180);
    }
    public void setImageChangeCur(){
        mNextImageView.setRotation(0);
    }
}
