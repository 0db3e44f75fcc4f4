/*
 * A vertical wheel that draws a list of City names centred on the selected index and lets the user
 * drag it. Touch events flow through doDown, doMove and doUp. Drags add to a pixel offset in
 * mMoveLen and rotate the list once that offset passes half a row, so mCurrentSelected keeps its
 * index while different cities rotate into it. On release, a Timer task posts a message every 10
 * ms to updateHandler, which walks mMoveLen back to zero and then reports the centred city to the
 * listener.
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

import com.jalrarex.brinenex.model.cityAndArea.City;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CityPickerView extends View {
    public static final String TAG = "PickerView";
    /**
     * Pixels that mMoveLen moves toward zero on each settle tick; at the 10 ms period an offset of
     * 20 settles in about ten ticks.
     */
    public static final float SPEED = 2;

    // 文字的大小
    protected float mMaxTextSize = ViewUtils.getPixels(18);
    protected float mMinTextSize = ViewUtils.getPixels(13);
    protected float mMaxTextAlpha = 255;
    protected float mMinTextAlpha = 120;
    // MARGIN_ALPHA 间距的基数
    public static final float MARGIN_ALPHA = 2.8f;
    /**
     * No alpha byte is given in this colour; drawing sets the alpha with setAlpha before every
     * drawText.
     */
    protected int mColorText = 0x333333;
    protected Paint mPaint;
    protected int mViewHeight;
    protected int mViewWidth;
    /**
     * Vertical drag offset in pixels, positive when rows are shifted down; doMove pulls it back by
     * a full row whenever it passes half a row.
     */
    protected float mMoveLen = 0;
    protected int mCurrentSelected;
    protected MyTimerTask mTask;

    protected Timer timer;
    protected onSelectListener mSelectListener;
    protected List<City> mDataList;

    protected float mLastDownY;
    /**
     * Set by the first onMeasure; onDraw skips drawing before that, while the view size is still
     * unknown.
     */
    protected boolean isInit = false;

    public void setOnSelectListener(onSelectListener listener) {
        this.mSelectListener = listener;
    }

    /**
     * Reports whatever city sits at mCurrentSelected; it is called after setData and at the end of
     * each settle animation.
     */
    protected void performSelect() {
        if (mSelectListener != null) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }

    public void setData(List<City> datas) {
        // The list is stored without a copy, so later drags reorder the caller's list in place.
        mDataList = datas;
        // Starts on the middle element, e.g. index 2 for a five-city list.
        mCurrentSelected = datas.size() / 2;
        invalidate();
        performSelect();
    }

    public void setSelected(int selected) {
        // Only the index changes here; there is no redraw and no listener call.
        mCurrentSelected = selected;
    }

    /**
     * Rotates the list one step up so the next city moves into mCurrentSelected; moveTailToHead
     * does the reverse.
     */
    protected void moveHeadToTail() {
        City head = mDataList.get(0);

        mDataList.remove(0);
        mDataList.add(head);
    }

    protected void moveTailToHead() {
        City tail = mDataList.get(mDataList.size() - 1);

        mDataList.remove(mDataList.size() - 1);
        mDataList.add(0, tail);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
        isInit = true;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes settling an offset left over from a previous attachment.
        doUp(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped and doUp creates a new one
            // next time.
            timer.cancel();
            timer = null;
        }
        // Drops ticks already posted so none of them changes mMoveLen or invalidates after detach.
        updateHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public CityPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CityPickerView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        mDataList = new ArrayList<>();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mColorText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInit)
            drawData(canvas);
    }

    protected void drawData(Canvas canvas) {
        if (mDataList.size() > 0) {
            // 先绘制选中的text再往上往下绘制其余的text
            float scale = parabola(mViewHeight / 4.0f, mMoveLen);
            // The scale is 1 at the centre and 0 at a quarter of the view height away, so size and
            // alpha run from their maximum down to their minimum.
            float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
            mPaint.setTextSize(size);
            mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
            // text居中绘制，注意baseline的计算才能达到居中，y值是text中心坐标
            float x = (float) (mViewWidth / 2.0);
            float y = (float) (mViewHeight / 2.0 + mMoveLen);
            Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
            // fmi.top is negative, so subtracting the mean of top and bottom puts the centre of
            // the glyph box on y.
            float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
            String name = mDataList.get(mCurrentSelected).getName();
            // The centred name keeps 5 characters plus an ellipsis, while the other rows keep 7.
            if (name.length() > 5) {
                name = name.substring(0, 5) + "...";
            }
            // The loops then draw rows above until index 0 and rows below until the last index, so
            // the drawing does not wrap. Rows further than a quarter height away still draw at
            // minimum size.
            canvas.drawText(name, x, baseline, mPaint);

            // 绘制上方data
            for (int i = 1; (mCurrentSelected - i) >= 0; i++) {
                drawOtherText(canvas, i, -1);
            }
            // 绘制下方data
            for (int i = 1; (mCurrentSelected + i) < mDataList.size(); i++) {
                drawOtherText(canvas, i, 1);
            }
        }
    }

    /**
     * @param canvas
     * @param position 距离mCurrentSelected的差值
     * @param type     1表示向下绘制，-1表示向上绘制
     */
    protected void drawOtherText(Canvas canvas, int position, int type) {
        // Distance of this row from the centre is position rows of spacing plus or minus the drag.
        // Since y = centre + type*d, every row shifts by mMoveLen together, e.g. type -1 and
        // position 1 give centre - spacing + mMoveLen.
        float d = MARGIN_ALPHA * mMinTextSize * position + type * mMoveLen;
        float scale = parabola(mViewHeight / 4.0f, d);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        float y = (float) (mViewHeight / 2.0 + type * d);
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        String name = mDataList.get(mCurrentSelected + type * position).getName();
        if (name.length() > 7) {
            name = name.substring(0, 7) + "...";
        }
        canvas.drawText(name, (float) (mViewWidth / 2.0), baseline, mPaint);
    }

    /**
     * 抛物线
     *
     * @param zero 零点坐标
     * @param x    偏移量
     * @return scale
     */
    protected float parabola(float zero, float x) {
        // Example: zero 100 and x 50 give 1 - 0.25 = 0.75; an x beyond zero would go negative and
        // is clamped to 0.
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
        // Consuming every event keeps the MOVE and UP events after DOWN coming to this view.
        return true;
    }

    protected void doDown(MotionEvent event) {
        // Stops a running settle so the finger takes over from the current offset.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        mLastDownY = event.getY();
    }

    protected void doMove(MotionEvent event) {
        // Adds only the change since the previous event, because mLastDownY is updated after each
        // move.
        mMoveLen += (event.getY() - mLastDownY);

        // Example with spacing s: an offset of 0.6s moves the tail to the front and leaves -0.4s,
        // so the text does not jump while the city at mCurrentSelected changes.
        if (mMoveLen > MARGIN_ALPHA * mMinTextSize / 2) {
            // 往下滑超过离开距离
            moveTailToHead();
            mMoveLen -= MARGIN_ALPHA * mMinTextSize;
        } else if (mMoveLen < -MARGIN_ALPHA * mMinTextSize / 2) {
            // 往上滑超过离开距离
            moveHeadToTail();
            mMoveLen += MARGIN_ALPHA * mMinTextSize;
        }

        mLastDownY = event.getY();
        invalidate();
    }

    /**
     * Near-zero offsets snap without animation and without a listener call. The event argument is
     * not read, which lets onAttachedToWindow pass null.
     */
    protected void doUp(MotionEvent event) {

        // 抬起手后mCurrentSelected的位置由当前位置move到中间选中位置
        if (Math.abs(mMoveLen) < 0.0001) {
            mMoveLen = 0;
            return;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        // A new task replaces any running one. Its first tick runs at once and the next ones every
        // 10 ms.
        mTask = new MyTimerTask(updateHandler);
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(mTask, 0, 10);
    }

    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, so changes to mMoveLen and the
            // redraws happen on the handler's thread.
            handler.sendMessage(handler.obtainMessage());
        }

    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs this view.
     */
    protected Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Example: an offset of 7 goes to 5, then 3, then 1, then snaps to 0. performSelect
            // fires only while a task is still set, so a tick that arrives after the task was
            // cleared does not report again.
            if (Math.abs(mMoveLen) < SPEED) {
                mMoveLen = 0;
                if (mTask != null) {
                    mTask.cancel();
                    mTask = null;
                    performSelect();
                }
            } else
                // 这里mMoveLen / Math.abs(mMoveLen)是为了保有mMoveLen的正负号，以实现上滚或下滚
                mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;

            invalidate();
        }

    };

    public interface onSelectListener {
        void onSelect(City city);
    }

}
