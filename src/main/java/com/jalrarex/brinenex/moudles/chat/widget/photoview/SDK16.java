/*
 * Runs a Runnable on a view's next animation frame, using the View.postOnAnimation call added in
 * API 16.
 */
package com.jalrarex.brinenex.moudles.chat.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
