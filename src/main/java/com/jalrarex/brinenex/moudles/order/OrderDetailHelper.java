/*
 * Builds the order detail screen for OrderDetailActivity from one Order. init first fills the
 * bottom summary and status area through initHeader, then walks each AppOrderInfo group and its
 * sections, appending one titled block per group to the activity's container. A section renders as
 * a product card, as a grid of styled text rows, or as an empty layout. For a pending order the
 * countdown is read from the activity's getWaitMin and getWaitSeccends, so the activity must
 * compute those before calling init.
 */
package com.jalrarex.brinenex.moudles.order;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.app_order_info.AppOrderInfo;
import com.jalrarex.brinenex.model.app_order_info.Product_;
import com.jalrarex.brinenex.model.app_order_info.Row;
import com.jalrarex.brinenex.model.app_order_info.Section;
import com.jalrarex.brinenex.model.orderDetail.Order;
import com.jalrarex.brinenex.moudles.order.views.NotifyTextView;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseViewCache;

import java.util.List;

public class OrderDetailHelper {


    private BaseViewCache viewCache;
    private Order order;
    private OrderDetailActivity activity;
    /**
     * Pixel sizes computed once when the class loads: a 24 dp minimum row height and 3 dp vertical
     * padding for each text cell.
     */
    private static final int DP24 = ViewUtils.getPixels(24f);
    private static final int DP3 = ViewUtils.getPixels(3f);
    /**
     * Set by init from the activity's R.id.container; every group block is appended to it.
     */
    private LinearLayout container;

    /**
     * Holds the same Order and view cache the activity uses; nothing is drawn until init is
     * called.
     */
    public OrderDetailHelper(OrderDetailActivity orderDetailActivity, Order order, BaseViewCache viewCache) {
        this.activity = orderDetailActivity;
        this.order = order;
        this.viewCache = viewCache;

    }

    public void init() {
        container = activity.getViewById(R.id.container);
        // Rows fill the width, and each text cell wraps its content. The same parameter objects
        // are reused for every view built below.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams layoutParamsA = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initHeader();
        for (AppOrderInfo temp : order.getAppOrderInfo()) {
            LinearLayout other = (LinearLayout) View.inflate(activity, R.layout.order_detail_orther_item, null);
            TextView title = getViewById(R.id.title, other);
            title.setText(temp.getTitle());
            for (Section section : temp.getSections()) {
                // content starts as an empty layout, so a section with neither a product nor rows
                // still adds a view. When a section has both, the rows layout replaces the product
                // card because it is assigned second.
                LinearLayout content = new LinearLayout(activity);
                if (section.getProduct() != null) {
                    content = (LinearLayout) View.inflate(activity, R.layout.order_detail_product_item, null);
                    initProduct(section.getProduct().getProduct(), content);
                    TextView amount = getViewById(R.id.amount, content);
                    // The amount line is filled only for the vendor string compared here, as the 台
                    // unit times the amount; other vendors get an empty amount.
                    if (section.getProduct().getVendor().equals("youyou")) {
                        amount.setText("台 * " + section.getProduct().getAmount());
                    } else {
                        amount.setText("");
                    }
                }
                if (section.getRows() != null && section.getRows().size() > 0) {
                    content = (LinearLayout) View.inflate(activity, R.layout.order_detail_section, null);
                    // Each inner list becomes one horizontal line, and each Row becomes one
                    // TextView in it, so [[a, b], [c]] yields two lines with two cells and one
                    // cell. Color.parseColor throws IllegalArgumentException on a color it cannot
                    // read, and the size is truncated to whole sp.
                    List<List<Row>> rows = section.getRows();
                    LinearLayout top = getViewById(R.id.container, content);
                    for (List<Row> row : rows) {
                        LinearLayout linearLayouts = new LinearLayout(activity);
                        linearLayouts.setLayoutParams(layoutParams);
                        linearLayouts.setOrientation(LinearLayout.HORIZONTAL);
                        for (Row temprow : row) {
                            TextView textView = new TextView(activity);
                            textView.setLayoutParams(layoutParamsA);
                            textView.setText(temprow.getText());
                            textView.setMinHeight(DP24);
                            textView.setTextColor(Color.parseColor(temprow.getColor()));
                            textView.setTextSize(temprow.getSize().intValue());
                            textView.setPadding(0, DP3, 0, DP3);
                            linearLayouts.addView(textView);
                        }
                        top.addView(linearLayouts);
                    }

                }
                other.addView(content);
            }
            container.addView(other);
        }

    }

    public void initHeader() {
        initBottom();
    }

    /**
     * Fills a product card. The image is requested at 53 x 40 dp, the price is prefixed with the ￥
     * sign, and the info area opens ProductDetailAcrivity with this product as an extra.
     */
    private void initProduct(final Product_ product, View content) {
        String picUrl = product.getImage();
        BaseSimpleDraweeView image = getViewById(R.id.item_img, content);
        int dp53 = ViewUtils.getPixels(53f);
        int dp40 = ViewUtils.getPixels(40f);
        ImageUtil.displayImage(picUrl, image, dp53, dp40, null, null);
        TextView title = getViewById(R.id.item_title, content);
        TextView price = getViewById(R.id.item_price, content);
        TextView priceWay = getViewById(R.id.unit, content);
        title.setText(product.getTitle());
        price.setText("￥" + product.getPrice());
        priceWay.setText(product.getUnit());

        // The view is looked up in content, so each product keeps its own listener.
        getViewById(R.id.order_item_product_info, content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ProductDetailAcrivity.class);
                intent.putExtra(ProductDetailAcrivity.PRODUCT, product);
                v.getContext().startActivity(intent);
            }
        });
    }

    private void initBottom() {
        // order_time keeps only the text before the first space, which is the date part of the
        // yyyy-MM-dd HH:mm:ss value the activity parses; a value without a space is shown whole.
        viewCache.setText(R.id.total_price, order.getTotalPrice() + "");
        viewCache.setText(R.id.order_id, order.getId() + "");
        viewCache.setText(R.id.order_time, order.getCreatedAt().split(" ")[0] + "");

        // Status 3 (paid) completes the progress marks and hides payment, preview and cancel.
        // Status 1 (cancelled) and 2 (expired) grey out the earlier steps, show the matching
        // message and hide the same controls. Any other status, including pending 0, starts the
        // countdown and shows cancel.
        if (order.getStatus() == 3) {
            getViewById(R.id.success_green_line2).setVisibility(View.VISIBLE);
            getViewById(R.id.success_green_bar3).setVisibility(View.VISIBLE);
            ((NotifyTextView) getViewById(R.id.order_notify_txt)).setSuccessText("预订成功！");
            viewCache.setTextColor(R.id.order_status_paid, R.color.common_green);
            activity.findViewById(R.id.pay_item).setVisibility(View.GONE);
            getViewById(R.id.bottom_preview).setVisibility(View.GONE);
            getViewById(R.id.cancel).setVisibility(View.GONE);
        } else if (order.getStatus() == 2 || order.getStatus() == 1) {
            getViewById(R.id.success_green_line1).setVisibility(View.INVISIBLE);
            getViewById(R.id.success_green_bar1).setVisibility(View.INVISIBLE);
            getViewById(R.id.success_green_bar2).setVisibility(View.INVISIBLE);
            viewCache.setTextColor(R.id.order_status_book, R.color.common_gray);
            viewCache.setTextColor(R.id.order_status_paying, R.color.common_gray);
            NotifyTextView notifyTextView = getViewById(R.id.order_notify_txt);
            notifyTextView.setSuccessText(order.getStatus() == 1 ? "订单已取消" : "订单已过期");
            notifyTextView.setTextColor(activity.getResources().getColor(R.color.color_999));

            getViewById(R.id.bottom_preview).setVisibility(View.GONE);
            getViewById(R.id.cancel).setVisibility(View.GONE);
            getViewById(R.id.pay_item).setVisibility(View.GONE);
        } else {
            NotifyTextView notifyTextView = getViewById(R.id.order_notify_txt);
            notifyTextView.setCountdownMin(activity.getWaitMin());
            notifyTextView.setCountdownSeccend(activity.getWaitSeccends());
            getViewById(R.id.cancel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the view in the whole activity, while the overload below searches only under root.
     * Both cast to the caller's target type, so a mismatch fails with ClassCastException at the
     * assignment.
     */
    private <T extends View> T getViewById(int id) {
        return activity.getViewById(id);
    }

    public <T extends View> T getViewById(int id, View root) {
        return ((T) root.findViewById(id));
    }
}
