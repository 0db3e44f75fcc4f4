/*
 * Shows Guide items in DestinationItemView instances built in code. On every bind it sets the
 * view's layout size from the screen width. With ABROAD_STATE, two items share two thirds of the
 * screen; in any other state, three items share the full width. Both use a 3:4 width to height
 * ratio.
 */
package com.jalrarex.brinenex.moudles.destination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.common.view.DestinationItemView;
import com.jalrarex.brinenex.model.Destination.Guide;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class DomesticAdapter extends RecyclerView.Adapter<DomesticAdapter.DomesticHolder> {

    private Context mContext;
    private List<Guide> guides = new ArrayList<>();

    /**
     * Stays 0 when the two-argument constructor is used, which selects the three-across sizing.
     */
    private int mState;
    public static final int ABROAD_STATE = 100;

    public DomesticAdapter(Context context, List<Guide> guides) {
        mContext = context;
        this.guides = guides;
    }

    public DomesticAdapter(Context context, int state, List<Guide> guides) {
        mContext = context;
        mState = state;
        this.guides = guides;
    }

    @Override
    public DomesticHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        DestinationItemView itemView = new DestinationItemView(mContext);
        return new DomesticHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DomesticHolder domesticHolder, int position) {
        initMeasure(domesticHolder.destinationItemView);
        domesticHolder.destinationItemView.setData(guides.get(position));
    }

    @Override
    public int getItemCount() {
        return guides.size();
    }

    class DomesticHolder extends RecyclerView.ViewHolder {
        private DestinationItemView destinationItemView;

        public DomesticHolder(View itemView) {
            super(itemView);

            destinationItemView = (DestinationItemView) itemView;
        }
    }

    private void initMeasure(DestinationItemView view) {
        int width;
        if (mState == ABROAD_STATE) {
            // Example with a 1080 px screen where getPixels(16) is 48: in the abroad state (720 -
            // 48) / 2 = 336; in any other state (1080 - 48) / 3 = 344.
            width = (ViewUtils.getScreenWidth() * 2 / 3 - ViewUtils.getPixels(16)) / 2;
        } else {
            width = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16)) / 3;
        }

        // Integer division runs before the multiply, so 344 gives 344 / 3 = 114 and 114 * 4 = 456,
        // slightly under an exact 4:3 height.
        int height = width / 3 * 4;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        view.setLayoutParams(params);
    }
}
