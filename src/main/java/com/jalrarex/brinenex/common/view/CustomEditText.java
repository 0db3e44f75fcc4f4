/*
 * Provides an EditText whose touch handling reports only taps on link spans as consumed, together
 * with a touch handler for spanned text that clicks or selects the ClickableSpan under the finger.
 * LocalLinkMovementMethod sets the view's linkHit flag when a touch lands on a span, and
 * onTouchEvent returns that flag. setTextViewHTML parses an HTML string into styled text and shows
 * it.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * @description  自定义的Edittext
 *
 */

public class CustomEditText extends EditText {

	boolean linkHit;  
	/**
	 * When true, onTouchEvent returns linkHit instead of the super result, so touches away from
	 * links report as unconsumed and can reach parent views.
	 */
	boolean dontConsumeNonUrlClicks = true;  

	public CustomEditText(Context context) {  
		super(context);  
	}  
	public CustomEditText(Context context, AttributeSet attrs) { 
		super(context, attrs);  
	}  

	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr){  
		super(context, attrs, defStyleAttr);  
	}  

	@Override public boolean onTouchEvent(MotionEvent event){  
		// Cleared before each event, so only a span hit during this event's handling can set it.
		this.linkHit = false;  
		boolean consumed = super.onTouchEvent(event);  
		if (dontConsumeNonUrlClicks)  
			return this.linkHit;
		return consumed;  
	}  

	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		static LocalLinkMovementMethod sInstance;  

		public static LocalLinkMovementMethod getInstance() {
			// Created on the first call and shared after that.
			if (sInstance == null)
				sInstance = new LocalLinkMovementMethod();
			return sInstance;  
		}  

		public boolean onTouchEvent(TextView textView, 
									Spannable spannable, MotionEvent motionEvent) {  
			int action = motionEvent.getAction();
			if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN)) {
				ClickableSpan[] links;
				int x = (int) motionEvent.getX();
				int y = (int) motionEvent.getY();
				// Maps the touch point into text layout coordinates, e.g. x 120 with total left
				// padding 20 and scroll 0 gives 100.
				int innerX = x - textView.getTotalPaddingLeft();
				int innerY = y - textView.getTotalPaddingTop();
				int scrolledX = innerX + textView.getScrollX();
				int scrolledY = innerY + textView.getScrollY();
				Layout layout = textView.getLayout();

				int offset = layout.getOffsetForHorizontal(
						layout.getLineForVertical(scrolledY), scrolledX);
				links = spannable
						.getSpans(offset, offset, ClickableSpan.class);
				if (links.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						links[0].onClick(textView);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(spannable,
								spannable.getSpanStart(links[0]),
								spannable.getSpanEnd(links[0]));
					}
					// Marks the hit on the view so its onTouchEvent reports the event as consumed.
					if (textView instanceof CustomEditText) {
						((CustomEditText) textView).linkHit = true;
					}
					return true;  
				} else {  
					// Away from a link, the selection is cleared and the event still goes to Touch
					// for scrolling, but false is returned.
					Selection.removeSelection(spannable);  
					Touch.onTouchEvent(textView, spannable, motionEvent);
					return false;  
				}  
			}  
			return Touch.onTouchEvent(textView, spannable, motionEvent);

		}  
	}  

	/**
	 * * 在这里用于html代码的加载
	 * @param text
	 */
	public void setTextViewHTML(String text){
		Spanned sp=Html.fromHtml(text);
		// The builder holds a copy of the parsed spans, and that copy is what gets displayed.
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(sp);   
		//LocalLinkMovementMethod 用来响应Html中的超链接，可以添加相关的事件
		setText(stringBuilder);  
	}
}
