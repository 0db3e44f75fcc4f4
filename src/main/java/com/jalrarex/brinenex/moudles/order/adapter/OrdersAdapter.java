/*
 * Lists a user's orders in a RecyclerView, one my_orders_item row per Order, showing the first
 * item's product, the order total, a relative creation time and a status-dependent button.
 * OrderFragment creates it with the list it was given and appends pages through addList. getItemId
 * exposes each order's id, which the fragment uses as the cursor for the next page. Tapping a row,
 * or the button of an order awaiting payment, opens OrderDetailActivity with that order as a
 * Parcelable extra.
 */
package com.jalrarex.brinenex.moudles.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.orderDetail.Order;
import com.jalrarex.brinenex.moudles.order.OrderDetailActivity;
import com.jalrarex.brinenex.util.RelativeDateFormat;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseRecycleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends BaseRecycleAdapter<Order> {
    /**
     * Sets the base class's mContext and list, which every method here reads directly.
     */
    public OrdersAdapter(Context context, List<Order> list) {
        super(context, list);
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Hoder constructor looks up each child view once, so binding only sets values.
        return new Hoder(LayoutInflater.from(mContext).inflate(R.layout.my_orders_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Order ordersBean = list.get(position);
        Hoder hoder = (Hoder) holder;
        // Only the first line item's product is shown, so each order needs at least one item.
        Product product = ordersBean.getItems().get(0).getProduct();
        ImageUtil.displayImage(product.getImage(), hoder.img, ViewUtils.getPixels(53.0F), ViewUtils.getPixels(40.0F),
                null, null);
        hoder.title.setText(product.getTitle());
        hoder.price.setText("￥" + product.getPrice());
        hoder.unit.setText(product.getUnit());
        hoder.total_price.setText("￥" + ordersBean.getTotalPrice());
        try {
            // createdAt must match yyyy-MM-dd HH:mm:ss before RelativeDateFormat turns it into
            // text. On a parse failure the exception is only logged and the date text is left as
            // it was.
            hoder.date.setText(RelativeDateFormat.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ordersBean.getCreatedAt())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One listener per bind, fixed to this position, serves both the row and the pay button.
        ItemClickListener itemClickListener = new ItemClickListener(position);
        // 0: awaiting payment, 1: cancelled, 2: expired, 3: completed
        switch (ordersBean.getStatus()) {
            // Only an order awaiting payment gets a green, clickable button. The other states
            // clear the listener because holders are reused, and a listener from an earlier row
            // would otherwise stay attached.
            case 0:
                hoder.submit.setText("立即支付");
                hoder.submit.setBackgroundResource(R.drawable.common_e6_green_selector);
                hoder.submit.setTextColor(this.mContext.getResources().getColor(R.color.common_white));
                hoder.submit.setOnClickListener(itemClickListener);
                break;
            case 1:
                hoder.submit.setText("已取消");
                hoder.submit.setBackgroundResource(R.drawable.transparent);
                hoder.submit.setTextColor(this.mContext.getResources().getColor(R.color.color_999));
                hoder.submit.setOnClickListener(null);
                break;
            case 2:
                hoder.submit.setText("已过期");
                hoder.submit.setBackgroundResource(R.drawable.transparent);
                hoder.submit.setTextColor(this.mContext.getResources().getColor(R.color.color_999));
                hoder.submit.setOnClickListener(null);
                break;
            case 3:
                hoder.submit.setText("已完成");
                hoder.submit.setBackgroundResource(R.drawable.transparent);
                hoder.submit.setTextColor(this.mContext.getResources().getColor(R.color.common_green));
                hoder.submit.setOnClickListener(null);
                break;
        }
        hoder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Appends a page of orders (the list passed in at creation may be null) and redraws.
     */
    public void addList(List<Order> orders) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // orders must not be null. notifyDataSetChanged redraws every row, not just the appended
        // ones.
        list.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is narrowed to an int, and OrderFragment passes the last row's value to loadData
        // as the id for the next page.
        return list.get(position).getId().intValue();
    }

    class Hoder extends RecyclerView.ViewHolder {
        BaseSimpleDraweeView img;
        TextView title;
        Button submit;
        TextView price;
        TextView unit;
        TextView total_price;
        TextView date;

        public Hoder(View view) {
            super(view);
            img = (BaseSimpleDraweeView) getViewById(R.id.item_img, view);
            title = (TextView) getViewById(R.id.item_title, view);
            submit = (Button) getViewById(R.id.submit, view);
            price = (TextView) getViewById(R.id.item_price, view);
            unit = (TextView) getViewById(R.id.unit, view);
            total_price = (TextView) getViewById(R.id.total_price, view);
            date = (TextView) getViewById(R.id.date, view);
        }
    }

    class ItemClickListener implements View.OnClickListener {
        /**
         * Captured at bind time. The click reads list.get(position) then, so the list must still
         * hold an order at that index.
         */
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Both branches start OrderDetailActivity with the order under the orderDetail key,
            // and the cast requires Order to be Parcelable.
            if (R.id.submit == view.getId()) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("orderDetail", (Parcelable) list.get(position));
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("orderDetail", (Parcelable) list.get(position));
                mContext.startActivity(intent);
            }
        }
    }
}
