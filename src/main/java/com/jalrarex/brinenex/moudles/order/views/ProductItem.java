/*
 * Shows the product row of the order form with one of two layouts: price and unit, or chosen
 * package and chosen date when the item's title2 is non-empty. setItem installs the layout, and
 * showValue then fills it. showValue tests the same condition, so it only looks up views from the
 * layout that setItem installed.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.orderWriteInfo.Item;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import org.apache.commons.lang3.StringUtils;

public class ProductItem extends BaseOrderItemView {

    public ProductItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ProductItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductItem(Context context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		// This default layout stays in place until setItem replaces it.
		setContentView(R.layout.order_item_product_info);
	}
	
	@Override
	public void setItem(Item item) {
		super.setItem(item);
		// StringUtils.isEmpty treats null and "" alike, so either one gives the price-and-unit
		// layout.
		if (!StringUtils.isEmpty(item.getTitle2())) {
			setContentView(R.layout.order_item_productinfo_lixing);
		}else {
			setContentView(R.layout.order_item_product_info);
		}
	}

	@Override
	public void showValue() {
		// The image goes into item_img, with the two sizes from ViewUtils.getPixels(80) and
		// getPixels(60) passed as size arguments.
		ImageUtil.displayImage(item.getImage(),
				(BaseSimpleDraweeView) getViewById(R.id.item_img),
				ViewUtils.getPixels(80),
				ViewUtils.getPixels(60),
				null,
				null);
		TextView titleView = (TextView) getViewById(R.id.item_title);
		titleView.setText(item.getTitle());
		if (!StringUtils.isEmpty(item.getTitle2())) {
			TextView combo = (TextView) getViewById(R.id.item_combo);
			TextView date = (TextView) getViewById(R.id.item_date);
			// Package and date come from title1 and title2, each after a fixed label.
			combo.setText("已选择套餐："+item.getTitle1());
			date.setText("已选择日期："+item.getTitle2());
		}else {
			// Without title2 the row shows the price after a yuan sign, then the unit text.
			TextView priceView = (TextView) getViewById(R.id.item_price);
			priceView.setText("￥"+item.getPrice());
			TextView unitTextView = (TextView) getViewById(R.id.unit);
			unitTextView.setText(item.getUnit());
		}
	}
	

}
