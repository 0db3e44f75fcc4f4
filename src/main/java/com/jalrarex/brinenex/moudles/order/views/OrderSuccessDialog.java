/*
 * Shows a confirmation dialog for a placed order, filled from the order's first item: product
 * image, product title, start date, up to three traveller names with a head count, and the item's
 * total price. The title passed in goes on the order_return_detail view, not the title view. Both
 * buttons call OrdersAcsUtil.finish(). The back button then dismisses the dialog. The view-order
 * button sets the order's status to 3 and opens OrderDetailActivity with the order under the
 * "orderDetail" extra.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.orderDetail.Item;
import com.jalrarex.brinenex.model.orderDetail.Order;
import com.jalrarex.brinenex.moudles.order.OrderDetailActivity;
import com.jalrarex.brinenex.util.OrdersAcsUtil;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class OrderSuccessDialog extends Dialog implements View.OnClickListener {

	private Order order;

	private String title;

	public OrderSuccessDialog(Context context, Order order, String title) {
		super(context, R.style.OrderDetailDialog);
		this.order = order;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_success);

		List<Item> items = order.getItems();
		// Only the first item is shown, and the order must have at least one item or get(0)
		// throws.
		Item item = items.get(0);
		BaseSimpleDraweeView img = getViewById(R.id.img);
		ImageUtil.displayImage(item.getProduct().getImage(), img);
		TextView backText = getViewById(R.id.order_return_detail);
		backText.setText(title);
		TextView titleText = getViewById(R.id.title);
		titleText.setText(item.getProduct().getTitle());
		TextView dateText = getViewById(R.id.date);
		dateText.setText(item.getStartDate());
		TextView peopleText = getViewById(R.id.peoples);
		String str = "";
		if (item.getPeople() != null && item.getPeople().size() > 0) {
			// At most three names are joined with an ideographic comma, and no comma follows the
			// last name listed; with five people, names 0 and 1 get one and name 2 does not.
			for (int i = 0; i < item.getPeople().size() && i < 3; i++) {
				str += item.getPeople().get(i).getEnSurname() + " " + item.getPeople().get(i).getEnFirstname();
				str += (i < item.getPeople().size() - 1 && i != 2) ? "、" : "";
			}
			// The count follows the names directly: five people give "A、B、C... 等5人", two people
			// give "A、B2人". With no people the text stays empty.
			str = item.getPeople().size() > 3 ? str + "... 等" + item.getPeople().size() + "人" : str + item.getPeople().size() + "人";
		}
		peopleText.setText(str);
		TextView amountText = getViewById(R.id.total_price);
		amountText.setText("总计：￥" + item.getTotalPrice());
		View back = getViewById(R.id.back_btn);
		back.setOnClickListener(this);
		View look = getViewById(R.id.look_order_btn);
		look.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			OrdersAcsUtil.finish();
			dismiss();
			break;
		case R.id.look_order_btn:
			order.setStatus(3);
			OrdersAcsUtil.finish();
			// Passing the Order through putExtra requires it to be Serializable or Parcelable; the
			// detail screen receives it with status 3 set just above.
			getContext().startActivity(new Intent(getContext(), OrderDetailActivity.class).putExtra("orderDetail", order));
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T getViewById(int id) {
		return (T) findViewById(id);
	}
}
