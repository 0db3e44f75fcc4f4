/*
 * Keeps the strings, the selected index and a pixel offset mMoveLen by which the wheel is dragged
 * off that item. Touch moves add to the offset and move the selection one item per half row. On
 * release a Runnable on the main looper walks the offset back to 0 two pixels every 10 ms, then
 * reports the selected item. onDraw sizes and fades each item by its distance from the centre.
 */
package com.jalrarex.common.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker of strings: the selected item is drawn large in the middle, its neighbours smaller
 * and fainter above and below. Dragging turns the wheel; on release it settles on the nearest item
 * and reports it.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private static final float ROW_FACTOR = 2.8f;
    /**
     * Pixels taken off the offset each settle tick: an offset of 20 px settles in 10 ticks.
     */
    private static final float SETTLE_STEP = 2;

    private final float mMaxTextSize = ViewUtils.getPixels(18);
    private final float mMinTextSize = ViewUtils.getPixels(13);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected;
    private float mMoveLen;
    private float mLastDownY;
    /**
     * True while a settle Runnable is queued, so UP and CANCEL never post a second one;
     * ACTION_DOWN clears it.
     */
    private boolean mSettling;
    private onSelectListener mSelectListener;

    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            // Below one step the offset snaps to 0 so it never swings past the item.
            if (Math.abs(mMoveLen) < SETTLE_STEP) {
                mMoveLen = 0;
                mSettling = false;
                performSelect();
            } else {
                mMoveLen -= Math.signum(mMoveLen) * SETTLE_STEP;
                mHandler.postDelayed(this, 10);
            }
            invalidate();
        }
    };

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xff333333);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Shows the list (kept, not copied) starting on its middle item, which is reported at once.
     */
    public void setData(List<String> data) {
        mDataList = data != null ? data : new ArrayList<String>();
        // Five items select index 2; an empty list gives 0 and nothing is reported.
        mCurrentSelected = mDataList.size() / 2;
        mMoveLen = 0;
        invalidate();
        performSelect();
    }

    public void setSelected(int selected) {
        mCurrentSelected = selected;
        invalidate();
    }

    private void performSelect() {
        if (mSelectListener != null && !mDataList.isEmpty()) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }

    private float rowHeight() {
        return ROW_FACTOR * mMinTextSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mDataList.size(); i++) {
            float offset = (i - mCurrentSelected) * rowHeight() + mMoveLen;
            float zero = getHeight() / 4.0f;
            // Scale is 1 at the centre and falls to 0 a quarter of the height away: with height
            // 400, zero is 100 and an offset of 50 gives 1 - 0.25 = 0.75.
            float scale = zero > 0 ? Math.max(0, 1 - (offset / zero) * (offset / zero)) : 0;
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (120 + 135 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting the middle of the font's top and bottom centres the glyphs on the row
            // position instead of standing them on it.
            float baseline = getHeight() / 2.0f + offset - (fm.bottom + fm.top) / 2;
            String text = mDataList.get(i);
            // The selected item is cut after 5 characters, the others after 7, each then followed
            // by "...".
            int max = i == mCurrentSelected ? 5 : 7;
            canvas.drawText(text.length() > max ? text.substring(0, max) + "..." : text, getWidth() / 2.0f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any settle in progress, so the wheel follows the finger from
                // where it is.
                mHandler.removeCallbacks(mSettle);
                mSettling = false;
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // Past half a row the selection moves one item and a row is taken off the offset.
                if (mMoveLen > rowHeight() / 2 && mCurrentSelected > 0) {
                    // With a 100 px row, a 60 px drag down selects the item above and leaves the
                    // offset at -40, where that item was already drawn.
                    mCurrentSelected--;
                    mMoveLen -= rowHeight();
                } else if (mMoveLen < -rowHeight() / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += rowHeight();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSettling) {
                    mSettling = true;
                    mHandler.post(mSettle);
                }
                break;
        }
        // Consuming every event, DOWN included, is what makes the view receive the later MOVE and
        // UP events.
        return true;
    }
}
