/*
 * Shows PoiCommentVO items as a row of ImpressionItemView cards. Each bind sizes a card so that
 * two fit the screen width with a 5:4 aspect ratio. The outer margins depend on whether the card
 * is first, last or in between.
 */
package com.jalrarex.brinenex.moudles.destination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.common.view.ImpressionItemView;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ImpressionItemAdapter extends RecyclerView.Adapter<ImpressionItemAdapter.ItemHolder> {

    private Context mContext;
    private List<PoiCommentVO> poiCommentVOs = new ArrayList<>();

    public ImpressionItemAdapter(Context context, List<PoiCommentVO> poiCommentVOs) {
        mContext = context;
        this.poiCommentVOs = poiCommentVOs;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ImpressionItemView view = new ImpressionItemView(mContext);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        itemHolder.view.setData(poiCommentVOs.get(position));

        // Two cards plus 39 dp of margins span the screen. With a 1080 px screen and 117 px for 39
        // dp, width = 963 / 2 = 481 and height = 481 * 4 / 5 = 384.
        int width = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(39)) / 2;
        int height = width * 4 / 5;

        // The first card gets a 15 dp left and an 8 dp right margin, the last a 15 dp right
        // margin, and the others an 8 dp right margin. With a single item, the position 0 branch
        // applies.
        if (position == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.setMargins(ViewUtils.getPixels(15), 0, ViewUtils.getPixels(8), 0);
            itemHolder.view.setLayoutParams(params);
        } else if (position == poiCommentVOs.size() - 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.setMargins(0, 0, ViewUtils.getPixels(15), 0);
            itemHolder.view.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.setMargins(0, 0, ViewUtils.getPixels(8), 0);
            itemHolder.view.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        return poiCommentVOs.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        ImpressionItemView view;

        public ItemHolder(View itemView) {
            super(itemView);

            this.view = (ImpressionItemView) itemView;
        }
    }
}
