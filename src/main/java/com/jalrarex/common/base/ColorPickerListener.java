/*
 * Callback receiving the view on which a color was picked.
 */
package com.jalrarex.common.base;

import android.view.View;

public interface ColorPickerListener {
	public void onPicker(View v);
}
