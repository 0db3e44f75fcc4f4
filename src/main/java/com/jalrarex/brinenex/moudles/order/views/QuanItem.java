/*
 * Shows the voucher row of the order form. The item's vouchers are filtered to those whose limit
 * is at most the current price and whose category is valid. The row then shows how many qualify,
 * or the amount of the chosen one. position indexes this filtered list, with -1 meaning nothing is
 * chosen. setPrice refilters and keeps the choice while it still qualifies, and getPrice and
 * getValue report the chosen voucher's amount and id.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.Voucher.Quan;
import com.jalrarex.brinenex.model.orderWriteInfo.Item;

import java.util.ArrayList;
import java.util.List;

public class QuanItem extends TextItem {

	private List<Quan> quans = new ArrayList<>();
	private int position = -1;
	private double price = 0;

	public QuanItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public QuanItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuanItem(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	public void setItem(Item item) {
		super.setItem(item);

	}

	@Override
	public void showValue() {
		setTitle(item.getTitle());
		if (quans.size() > 0) {
			mValueView.setTextColor(getResources().getColor(R.color.common_green));
			mValueView.setText(quans.size() + "张代金券可用");
		} else {
			mValueView.setOnClickListener(null);
			mValueView.setTextColor(getResources().getColor(R.color.common_6c));
			mValueView.setText("暂无可用代金券");
		}
		mValueView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap passes 0 to every observer; this listener is attached after either branch
				// above.
				if (observers != null && observers.size() > 0) {
					for (OptionObserver observer : observers) {
						observer.onValueChange(0);
					}
				}
			}
		});
	}

	public double getPrice() {
		// The amount is read with intValue, so any fraction is dropped. No choice, an out-of-range
		// index or a missing amount gives 0.
		return position >= 0 && quans.size() > position && quans.get(position).getAmount() != null ? quans.get(position).getAmount().intValue() : 0;
	}

	@Override
	public Object getValue() {
		if (position >= 0) {
			// The chosen voucher's id is stored in mValue before the parent's getValue returns it;
			// with nothing chosen the result is null.
			mValue = quans.size() > position ? quans.get(position).getId() : null;
			return super.getValue();
		}
		return null;
	}

	/**
	 * The index of the voucher among those usable at the current price, −1 when it is not one of them.
	 */
	public int indexOf(Quan quan) {
		return quans.indexOf(quan);
	}

	public void setPosition(int position) {
		this.position = position;
		if (quans.size() > position) {
			mValueView.setTextColor(getResources().getColor(R.color.common_green));
			// The chosen voucher's amount is shown in green as a yuan deduction.
			mValueView.setText("-¥" + quans.get(position).getAmount());
		} else {
			showValue();
		}
	}

	public void setPrice(double price) {
		this.price = price;
		Quan selected = position >= 0 && quans.size() > position ? quans.get(position) : null;
		quans.clear();
		if (item.getQuans() != null && item.getQuans().size() > 0) {
			for (Quan quan : item.getQuans()) {
				// At price 150, a voucher limited to 100 stays, while one limited to 200 or one
				// with no limit is left out.
				if (quan.getLimit() != null && quan.getLimit().intValue() <= price && quan.getCategoryValid()) {
					quans.add(quan);
				}
			}
		}
		// The chosen voucher is kept and looked up again after refiltering.
		position = selected != null ? quans.indexOf(selected) : -1;
		if (position >= 0 && quans.size() > position) {
			Quan quan = quans.get(position);
			// The kept voucher is checked against price and category once more before its amount
			// is shown; otherwise the row falls back to the count text.
			if (quan.getLimit() == null || price < quan.getLimit().intValue() || quan.getCategoryValid() == false) {
				position = -1;
				showValue();
			} else {
				setPosition(position);
			}
		} else {
			position = -1;
			showValue();
		}
	}
}
