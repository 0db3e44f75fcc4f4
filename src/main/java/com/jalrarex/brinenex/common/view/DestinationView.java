/*
 * Section view that lays out a GridLayout of DestinationItemView tiles for a list of guides,
 * headed 国内 or 国外 depending on type. setData sizes and adds the tiles, while setIndex and
 * setOnMoreClickListener let the caller tag the "more" row with an index for its listener.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.Destination.Guide;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

public class DestinationView extends LinearLayout {

    private GridLayout gridLayout;

    private TextView txtName;
    private TextView txtMore;

    private RelativeLayout relaMore;

    private int mIndex;

    public DestinationView(Context context) {
        super(context);
        initView(context);
    }

    public DestinationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DestinationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_destination, this, true);
        gridLayout = (GridLayout) findViewById(R.id.view_destination_grid);
        txtName = (TextView) findViewById(R.id.view_destination_txt_name);
        txtMore = (TextView) findViewById(R.id.view_destination_more);
        relaMore = (RelativeLayout) findViewById(R.id.view_destination_rela_more);
    }

    public void setData(List<Guide> datas, int index, boolean type) {
        int sceenWidth = ViewUtils.getScreenWidth();
        // Each tile is a third of the screen width less getPixels(16); its height is width / 3 * 4
        // in integer steps, e.g. width 344 gives 114 * 4 = 456.
        int itemWidth = (sceenWidth - ViewUtils.getPixels(16)) / 3;
        int itemHeight = itemWidth / 3 * 4;
        txtMore.setText("更多");
        if (type) {
            txtName.setText("国内");
            // The divider line is hidden only for the 国内 type; the other branch leaves its
            // visibility as it is.
            findViewById(R.id.view_destination_line).setVisibility(GONE);
        } else {
            txtName.setText("国外");
        }
        // Tiles are appended, so a second call adds to the existing ones.
        for (int i = 0; i < datas.size(); i++) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            DestinationItemView itemView = new DestinationItemView(getContext());
            params.height = itemHeight;
            params.width = itemWidth;
            itemView.setLayoutParams(params);
            itemView.setData(datas.get(i));
            gridLayout.addView(itemView);
        }
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void setOnMoreClickListener(OnClickListener listener) {
        // The tag is mIndex at the time of this call, so setIndex must come first; the listener
        // can read it back with getTag.
        relaMore.setTag(mIndex);
        relaMore.setOnClickListener(listener);
    }
}
