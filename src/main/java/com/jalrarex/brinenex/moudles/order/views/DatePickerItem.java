/*
 * A TextItem whose value view opens a DatePickerWidget on click; the widget's finish button writes
 * the picked date into the item and passes the same string to every observer.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.util.DatePickerWidget;

public class DatePickerItem extends TextItem implements View.OnClickListener {

	private DatePickerWidget datePickerWidget;

	public DatePickerItem(Context context) {
		super(context);
	}

	public DatePickerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DatePickerItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void init() {
		// Uses its own layout without calling super.init(), and initView runs before mValueView
		// gets the click listener.
		setContentView(R.layout.order_item_txt_and_date_picker);
		initView();
		mValueView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (datePickerWidget == null) {
			// Built on the first click and reused, so the finish listener is registered only once.
			datePickerWidget = new DatePickerWidget(getContext());
			datePickerWidget.setOnFinishClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String dateStr = datePickerWidget.getCurrentValue();
					setValue(dateStr);
					for (OptionObserver observer : observers) {
						observer.onValueChange(dateStr);
					}
				}
			});
		}
		datePickerWidget.show();
	}


}
