/*
 * Draws a vertical scroll wheel of province names, with the selected name in the centre and the
 * names above and below shrinking and fading with distance. A drag shifts the drawing by mMoveLen.
 * Each time that offset passes half a row, mDataList is rotated so the selected index stays fixed
 * while the list moves under it. On release, a Timer task posts a message every 10 ms to
 * updateHandler, which eases the offset back to zero and then reports the centred province to the
 * listener. The list passed to setData is reordered in place.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalrarex.brinenex.model.cityAndArea.Province;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProvincePickerView extends View {

	public static final String TAG = "PickerView";
	/**
	 * Rows are MARGIN_ALPHA times mMinTextSize apart, and both drawing and the drag thresholds use
	 * this spacing.
	 */
	public static final float MARGIN_ALPHA = 2.8f;
	/**
	 * Pixels the offset moves toward zero on each timer tick.
	 */
	public static final float SPEED = 2;

	protected int mCurrentSelected;
	protected float mMaxTextSize = ViewUtils.getPixels(16);
	protected float mMinTextSize = ViewUtils.getPixels(14);
	protected float mMaxTextAlpha = 255;
	protected float mMinTextAlpha = 120;
	protected int mColorText = 0x333333;

	protected int mViewHeight;
	protected int mViewWidth;
	protected float mLastDownY;
	protected float mMoveLen = 0;
	protected boolean isInit = false;
	protected onSelectListener mSelectListener;
	protected Timer timer;
	protected MyTimerTask mTask;
	protected Paint mPaint;
	protected List<Province> mDataList;
	/**
	 * The handler is bound to the thread that builds the view, normally the UI thread, so offset
	 * changes and invalidate() run there and not on the timer thread.
	 */
	protected Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Offset 5 goes to 3, then 1, then snaps to 0 on the third tick. The task is cancelled
			// before performSelect, so the listener fires once per release.
			if (Math.abs(mMoveLen) < SPEED) {
				mMoveLen = 0;
				if (mTask != null) {
					mTask.cancel();
					mTask = null;
					performSelect();
				}
			}
			else
				mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;
			invalidate();
		}
	};

	public ProvincePickerView(Context context) {
		super(context);
		init();
	}

	public ProvincePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	protected void performSelect() {
		if (mSelectListener != null) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}

	public void setData(List<Province> datas) {
		mDataList = datas;
		// The middle index is selected first (five items give index 2), and the listener is told
		// at once.
		mCurrentSelected = datas.size() / 2;
		invalidate();
		performSelect();
	}

	public void setSelected(int selected) {
		mCurrentSelected = selected;
	}

	/**
	 * Rotating the list, rather than changing mCurrentSelected, brings the next province into the
	 * centre slot.
	 */
	protected void moveHeadToTail() {
		Province head = mDataList.get(0);
		mDataList.remove(0);
		mDataList.add(head);
	}

	protected void moveTailToHead() {
		Province tail = mDataList.get(mDataList.size() - 1);
		mDataList.remove(mDataList.size() - 1);
		mDataList.add(0, tail);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		// Drawing waits for this flag so the measured sizes exist before text is placed.
		isInit = true;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null) {
			timer = new Timer();
			if (mTask != null) {
				mTask = new MyTimerTask(updateHandler);
				timer.schedule(mTask, 0, 10);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Pending ticks are dropped so no queued message reaches the view after it leaves the
		// window.
		updateHandler.removeCallbacksAndMessages(null);
	}

	protected void init() {
		timer = new Timer();
		mDataList = new ArrayList<Province>();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(mColorText);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInit) {
			drawData(canvas);
		}
	}

	protected void drawData(Canvas canvas) {
		if (mDataList.size() <= 0) {
			return;
		}
		// Scale is 1 at the centre and falls to 0 a quarter of the view height away. With height
		// 400 and offset 50, zero is 100 and scale is 0.75, so alpha is 120 + 0.75 × 135 = 221.
		float scale = parabola(mViewHeight / 4.0f, mMoveLen);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
		float x = (float) (mViewWidth / 2.0);
		float y = (float) (mViewHeight / 2.0 + mMoveLen);
		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// Subtracting the midpoint of the font's top and bottom puts the text's vertical centre on
		// y.
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		String curProvince = mDataList.get(mCurrentSelected).getName();
		int nameLength = curProvince.length();
		// Centre names longer than five characters are cut to five plus "...", while neighbours
		// are cut at seven.
		curProvince = nameLength > 5 ? curProvince.substring(0, 5) + "..." : curProvince;
		canvas.drawText(curProvince, x, baseline, mPaint);
		int i = 1;
		// Every remaining item is drawn, first those above and then those below; items beyond the
		// quarter-height zero use the minimum size and alpha.
		while ((mCurrentSelected - i) >= 0) {
			drawOtherText(canvas, i, -1);
			i++;
		}
		i = 1;
		while ((mCurrentSelected + i) < mDataList.size()) {
			drawOtherText(canvas, i, 1);
			i++;
		}
	}

	protected void drawOtherText(Canvas canvas, int position, int type) {
		// Distance is position rows plus the drag offset for items below (type 1), or minus it for
		// items above (type -1), so every row shifts by mMoveLen.
		float d = MARGIN_ALPHA * mMinTextSize * position + type * mMoveLen;
		float scale = parabola(mViewHeight / 4.0f, d);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
		float y = (float) (mViewHeight / 2.0 + type * d);
		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		String provinceName = mDataList.get(mCurrentSelected + type * position).getName();
		provinceName = provinceName.length() > 7 ? provinceName.substring(0, 7) + "..." : provinceName;
		canvas.drawText(provinceName, (float) (mViewWidth / 2.0), baseline, mPaint);
	}

	protected float parabola(float zero, float x) {
		// Gives 1 - (x/zero)² clamped at 0, so the sign of x does not matter and |x| ≥ zero gives
		// 0.
		float f = (float) (1 - Math.pow(x / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				doDown(event);
				break;

			case MotionEvent.ACTION_MOVE:
				doMove(event);
				break;

			case MotionEvent.ACTION_UP:
				doUp(event);
				break;
		}
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	protected void doDown(MotionEvent event) {
		// A new touch stops a running settle animation, so the finger takes over from the current
		// offset.
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		mLastDownY = event.getY();
	}

	protected void doMove(MotionEvent event) {
		mMoveLen += (event.getY() - mLastDownY);

		// With mMinTextSize 40, rows are 112 apart. An offset of 60 passes 56, so the tail moves
		// to the head and the offset becomes 60 - 112 = -52, keeping the drawing continuous.
		if (mMoveLen > MARGIN_ALPHA * mMinTextSize / 2) {
			moveTailToHead();
			mMoveLen = mMoveLen - MARGIN_ALPHA * mMinTextSize;
		}
		else if (mMoveLen < -MARGIN_ALPHA * mMinTextSize / 2) {
			moveHeadToTail();
			mMoveLen = mMoveLen + MARGIN_ALPHA * mMinTextSize;
		}

		// Each move is measured from the previous event, not from the down point.
		mLastDownY = event.getY();
		invalidate();
	}

	protected void doUp(MotionEvent event) {
		// A release with no leftover offset starts no animation, so the listener is not called.
		if (Math.abs(mMoveLen) < 0.0001) {
			mMoveLen = 0;
			return;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		mTask = new MyTimerTask(updateHandler);
		// The task posts to updateHandler every 10 ms from now, and the handler cancels it once
		// the offset settles.
		timer.schedule(mTask, 0, 10);
	}


	class MyTimerTask extends TimerTask {
		Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}

	}

	public interface onSelectListener {
		void onSelect(Province item);
	}

}
