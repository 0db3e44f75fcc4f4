/*
 * Shows Product items as a row of OrderView cards. Each bind sizes a card so that two fit the
 * screen width, with an image-like 5:4 area plus 80 dp of extra height. The margins depend on
 * whether the card is first, last or in between.
 */
package com.jalrarex.brinenex.moudles.destination.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.common.view.destination.OrderView;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ItemHolder> {

    private Context mContext;
    private List<Product> products = new ArrayList<>();

    public OrderAdapter(Context context, List<Product> products) {
        mContext = context;
        this.products = products;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        OrderView view = new OrderView(mContext);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        itemHolder.view.setData(products.get(position));

        int width = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(39)) / 2;
        // Example with a 1080 px screen at 3 px per dp: width = (1080 - 117) / 2 = 481 and height
        // = 384 + 240 = 624.
        int height = width * 4 / 5 + ViewUtils.getPixels(80);

        // The first card gets a 15 dp left and an 8 dp right margin, the last a 15 dp right
        // margin, and the others an 8 dp right margin. A single item takes the first-card branch.
        if (position == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.setMargins(ViewUtils.getPixels(15), 0, ViewUtils.getPixels(8), 0);
            itemHolder.view.setLayoutParams(params);
        } else if (position == products.size() - 1) {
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
        return products.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        OrderView view;

        public ItemHolder(View itemView) {
            super(itemView);

            this.view = (OrderView) itemView;
        }
    }
}
