/*
 * A RecyclerView that draws a vertical section index bar along its right edge and a centered
 * preview box, and jumps the list to a section when the user touches the bar. The outer view
 * passes scroll callbacks, drawing and touch dispatch to the inner IndexScroller, which reads
 * section labels and locations from an adapter that implements BrinenexSectionIndexer. Callers
 * supply the parent size, and setValues computes all geometry from it; the bar starts just off the
 * right edge until scrollToRight slides it in. Touches that land on the bar are consumed before
 * the list sees them, mapped to a section and turned into a layout-manager scroll, while a
 * main-looper Handler runs the timed fades and the auto-scrolling of the bar when more sections
 * exist than fit. Header views are subtracted from list positions going in and added back going
 * out.
 */
package com.jalrarex.brinenex.common.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.interfaces.BrinenexSectionIndexer;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class IndexableRecyclerView extends BaseRecyclerView {

    /**
     * Serves as the log tag for every Logger call here, including those made inside IndexScroller.
     */
    private final String tag = IndexableRecyclerView.class.getSimpleName();

    private Context mContext = null;
    private IndexScroller mScroller = null;
    private int mIndexSelectionMarginTop = 0;

    public IndexableRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public IndexableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexableRecyclerView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors share this setup; the scroller exists before the scroll listener is
     * attached, although the listener still checks it for null.
     */
    private void init(Context context) {
        mContext = context;
        mScroller = new IndexScroller(context, this);
        setOnScrollListener(onScrollListener);
    }

    public void setSelectionMarginTop(int top) {
        mIndexSelectionMarginTop = top;
    }

    /**
     * Relays scroll state and offsets to the scroller, which uses them to brighten or fade the bar
     * and to keep the highlighted section inside the drawn window.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (null != mScroller) {
                mScroller.onScrollStateChanged(newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (null != mScroller) {
                mScroller.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    /**
     * The indexer is painted after super.draw, so the bar and preview sit on top of the list
     * items.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (null != mScroller) {
            mScroller.draw(canvas);
        }
    }

    /**
     * Intercepting at dispatch lets the scroller see each event before the list or any child does;
     * when it returns true the event never reaches them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != mScroller && mScroller.onTouchEvent(ev) == true)
            return true;

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Rereads labels and locations, recomputes geometry from the stored parent size, then repaints
     * the bar. An adapter implementing BrinenexSectionIndexer must already be set, since the
     * scroller reads its indexer directly.
     */
    public void updateSections() {
        Logger.d(tag, "updateSections");
        if (null != mScroller) {
            mScroller.updateSections();
            mScroller.setValues();
            mScroller.invalidateIndexbarRect();
        }
    }

    /**
     * A fraction of 0 places the bar at its visible position, and 1 moves it one bar width plus
     * the right margin further right, off screen; values in between slide it.
     */
    public void scrollIndexerToRight(float fraction) {
        if (null != mScroller) {
            mScroller.scrollToRight(fraction);
        }
    }

    public boolean isIndexerHiding() {
        if (null != mScroller) {
            return mScroller.isIndexerHiding();
        }

        return false;
    }

    public boolean isIndexerShow() {
        if (null != mScroller) {
            return mScroller.isIndexerShow();
        }

        return false;
    }

    /**
     * Also recomputes every rectangle through setValues, so the new size shows on the next draw.
     */
    public void setParentViewSize(int width, int height) {
        mScroller.setParentSize(width, height);
    }

    /**
     * Unlike setParentViewSize this stores the sizes without recomputing rectangles; they only
     * take effect on the next setValues, for example through updateSections or setParentViewSize.
     */
    public void setContentViewSize(int width, int height) {
        mScroller.mParentWidth = width;
        mScroller.mParentHeight = height;
    }

    /**
     * The scroller adopts the adapter as its indexer only when it implements
     * BrinenexSectionIndexer; otherwise the previous indexer and sections stay in place.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (null != mScroller) {
            mScroller.setAdapter(adapter);
        }
    }

    /**
     * The position counts data items only, so the header count is added to reach the matching
     * adapter position.
     */
    public  void setSelection(int position) {
        super.scrollToPosition(position + getHeaderViewsCount());
    }

    /**
     * Owns the bar's geometry, paints and selection state; its methods run on the main thread,
     * called from the view callbacks or from its main-looper handler.
     */
    private class IndexScroller {
        private final int mIndexbarUntouchedAlpha = 26; // 10%
        private final int mIndexbarTouchedAlpha = 51; // 20%
        private int mIndexbarCurrentAlpha = mIndexbarUntouchedAlpha;
        private final int mIndexbarTextUntouchedAlpha = 102; // 40%
        private final int mIndexbarTextTouchedAlpha = 255; // 100%
        private int mIndexbarTextCurrentAlpha = mIndexbarTextUntouchedAlpha;
        private int mPreviewbarTouchedAlpha = 102; // 40%
        private int mPreviewbarCurrentAlpha = 0;
        private int mPreviewTextCurrentAlpha = 0;
        private float mPreviewbarRoundCornerRadius4Dp = 0;
        private RectF mInitialIndexbarRect = null;
        private RectF mIndexbarRect = null;
        private RectF mPreviewbarRect = null;
        private int mSelectedTextColor = 0;
        private int mUnselectedTextColor = 0;
        /**
         * Section picked by touching the bar; the preview box is drawn only while this is a valid
         * index into mSections.
         */
        private int mCurrentSelectedSectionIndex = 0;
        private int mLastSelectedSectionIndex = -1;
        /**
         * Section that holds the list's first visible data item, drawn in the selected color.
         */
        private int mCurrentHighlightedSectionIndex = -1;
        private int mListViewOldFirstVisiblePosition = -1;
        /**
         * Index of the first section shown in the bar's window; at most mMaxDrawnItemCount
         * sections from here are drawn.
         */
        private int mFirstDrawnSectionIndex = 0;
        /**
         * Replaced in setValues by the count that fits the parent height, never more than 15.
         */
        private int mMaxDrawnItemCount = 15; // how many items we should draw on
        // screen
        private int mParentWidth = 0;
        private int mParentHeight = 0;
        private float mIndexbarVerticalPadding = 0;
        private final int mIndexbarScrollInterval = 150;
        private boolean mIsIndexbarScrolling = false;
        private long mTouchDownTime = 0;
        private final long mTouchDurationThreshold = 200; // 200 ms = 0.2 s
        /**
         * These four codes are used as switch case labels, so they must remain final with constant
         * initializers.
         */
        private final int mIndexbarMsgScrollUp = 101;
        private final int mIndexbarMsgScrollDown = 102;
        private final int mIndexbarMsgSetAlphaUntouched = 103;
        private final int mIndexbarMsgSetPreviewAlphaUntouched = 104;
        private final int mIndexbarSetUntouchedAlphaDelay = 600;
        private BaseRecyclerView recyclerView = null;
        private BrinenexSectionIndexer mIndexer = null;
        private String[] mSections = null;
        private List<String> mLocations = null;
        private boolean mIsIndexing = false;
        /**
         * Drives the timed alpha fades and the repeating auto-scroll of the bar; each scroll
         * message reposts itself until the window reaches an end.
         */
        private Handler mIndexbarMsgHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Every message clears the selection first: at -1 the preview box is no longer
                // drawn, and -2 matches no real index, so the next touch on any section counts as
                // a change and scrolls the list.
                mCurrentSelectedSectionIndex = -1;
                mLastSelectedSectionIndex = -2;
                if (null == msg)
                    return;

                switch (msg.what) {
                    case mIndexbarMsgScrollUp:
                        Logger.d(tag, "mScrollIndexbarMsgUp: mFirstDrawnSectionIndex = "
                                + mFirstDrawnSectionIndex);
                        // Sent while the finger is below the bar; it moves the window one section
                        // later every 150 ms and stops once the last section is shown, e.g. with
                        // 25 sections and 15 drawn it stops at 10, showing sections 10 to 24.
                        if (mFirstDrawnSectionIndex < (mSections.length - mMaxDrawnItemCount)) {
                            mFirstDrawnSectionIndex++;
                            mIndexbarMsgHandler.sendEmptyMessageDelayed(mIndexbarMsgScrollUp,
                                    mIndexbarScrollInterval);
                        }
                        invalidateIndexbarRect();
                        break;

                    case mIndexbarMsgScrollDown:
                        Logger.d(tag, "mScrollIndexbarMsgDown: mFirstDrawnSectionIndex = "
                                + mFirstDrawnSectionIndex);
                        // Sent while the finger is above the bar; it moves the window one section
                        // earlier every 150 ms until section 0 is drawn first.
                        if (mFirstDrawnSectionIndex > 0) {
                            mFirstDrawnSectionIndex--;
                            mIndexbarMsgHandler.sendEmptyMessageDelayed(mIndexbarMsgScrollDown,
                                    mIndexbarScrollInterval);
                        }
                        invalidateIndexbarRect();
                        break;

                    case mIndexbarMsgSetAlphaUntouched:
                        setIndexbarAlphaValues(false);
                        break;

                    case mIndexbarMsgSetPreviewAlphaUntouched:
                        setPreviewbarAlphaValues(false);
                        break;
                }
            }

        };

        private float mItemHeight = 0;
        private float mIndexbarTextStartYOffset = 0;
        private float mTextHeight = 0; // Store text height
        private int mIndexbarWidth = 0;
        private int mIndexbarRightMargin = 0;
        private int mPreviewbarWidth = 0;
        private int mPreviewbarHeight = 0;
        private Paint mIndexbarPaint = null;
        private Paint mIndexbarTextPaint = null;
        private Paint mPreviewbarPaint = null;
        private Paint mPreviewTextPaint = null;
        private Paint mPreviewLocationTextPaint = null;
        private float mPreviewTextYPos = 0;

        /**
         * In the layout editor only the list reference is kept; setAdapter is skipped, so
         * mSections stays null and draw returns at once.
         */
        private IndexScroller(Context context, BaseRecyclerView recyclerView) {
            if (isInEditMode()) {
                this.recyclerView = recyclerView;
                return;
            }

            // The preview's corner radius is 6 dp; the pixel sizes throughout come from ViewUtils
            // dp and sp conversions.
            mPreviewbarRoundCornerRadius4Dp = ViewUtils.getPixels(6);
            mSelectedTextColor = context.getResources().getColor(R.color.common_green);
            mUnselectedTextColor = context.getResources().getColor(R.color.common_dark_gray);
            mCurrentSelectedSectionIndex = 0;

            this.recyclerView = recyclerView;
            // An adapter is only used as an indexer if it implements BrinenexSectionIndexer.
            setAdapter(this.recyclerView.getAdapter());

            mIndexbarPaint = new Paint();
            mIndexbarPaint.setAntiAlias(true);
            mIndexbarPaint.setColor(context.getResources().getColor(R.color.common_dark_gray));
            mIndexbarPaint.setAlpha(mIndexbarUntouchedAlpha);

            mIndexbarTextPaint = new Paint();
            mIndexbarTextPaint.setColor(mUnselectedTextColor);
            mIndexbarTextPaint.setAntiAlias(true);
            mIndexbarTextPaint.setTextSize(ViewUtils.getPixelsFromSP(10));
            mIndexbarTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mIndexbarTextPaint.setLinearText(true);
            mIndexbarTextPaint.setAlpha(mIndexbarTextUntouchedAlpha);

            mIndexbarWidth = ViewUtils.getPixels(24);
            mIndexbarRightMargin = ViewUtils.getPixels(8);

            mPreviewbarPaint = new Paint();
            mPreviewbarPaint.setColor(Color.BLACK);
            mPreviewbarPaint.setAntiAlias(true);
            mPreviewbarPaint.setAlpha(mPreviewbarTouchedAlpha);

            mPreviewTextPaint = new Paint();
            mPreviewTextPaint.setColor(Color.WHITE);
            mPreviewTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mPreviewTextPaint.setAntiAlias(true);
            mPreviewTextPaint.setTextSize(ViewUtils.getPixelsFromSP(24));
            mPreviewTextPaint.setAlpha(mIndexbarTextTouchedAlpha);

            // Copies the preview paint so the location text keeps its white bold style and
            // antialiasing, changing only the size.
            mPreviewLocationTextPaint = new Paint(mPreviewTextPaint);
            mPreviewLocationTextPaint.setTextSize(ViewUtils.getPixelsFromSP(12));

            mPreviewbarWidth = ViewUtils.getPixels(120);
            mPreviewbarHeight = ViewUtils.getPixels(56);
        }

        /**
         * Going idle schedules the return to untouched alpha after 600 ms; any other state cancels
         * that pending fade and shows the bar at touched alpha at once.
         */
        private void onScrollStateChanged(int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                mIndexbarMsgHandler.sendEmptyMessageDelayed(mIndexbarMsgSetAlphaUntouched,
                        mIndexbarSetUntouchedAlphaDelay);
            } else {
                mIndexbarMsgHandler.removeMessages(mIndexbarMsgSetAlphaUntouched);
                setIndexbarAlphaValues(true);
            }
            mScroller.invalidateIndexbarRect();
        }

        private void onScrolled(RecyclerView view, int dx, int dy) {
            // Stays 0 for other layout managers; GridLayoutManager extends LinearLayoutManager, so
            // grids are already handled by the first branch.
            int firstVisibleItem = 0;
            if (view.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) view.getLayoutManager();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            } else if (view.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) view.getLayoutManager();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            }
            // Headers occupy the first adapter positions, so subtracting their count yields a data
            // position; a negative value means a header is still at the top, which highlights
            // section 0.
            firstVisibleItem -= recyclerView.getHeaderViewsCount();

            if (firstVisibleItem < 0) {
                mCurrentHighlightedSectionIndex = 0;
                invalidateIndexbarRect();
                return;
            }

            // When the list has not moved but the highlight lies above the drawn window, the
            // window snaps back to start at the highlight.
            if ((firstVisibleItem == mListViewOldFirstVisiblePosition)
                    && (mCurrentHighlightedSectionIndex < mFirstDrawnSectionIndex)) {
                mFirstDrawnSectionIndex = mCurrentHighlightedSectionIndex;
                invalidateIndexbarRect();
                return;
            }
            if ((firstVisibleItem == mListViewOldFirstVisiblePosition)
                    || (firstVisibleItem < 0)
                    || (null == mIndexer)) {
                return;
            }

            // From here on the indexer maps the data position to its section.
            mListViewOldFirstVisiblePosition = firstVisibleItem;
            mCurrentHighlightedSectionIndex = mIndexer
                    .getSectionIndexByListViewPosition(firstVisibleItem);

            // While the user drags on the bar the window is left where the touch put it. Otherwise
            // it follows the highlight: with 15 drawn from 0 and highlight 20, indexPosition 20
            // exceeds 14, so the start moves by 6 to 6, capped at sections.length - 15.
            if (false == mIsIndexing) {
                int indexPosition = mCurrentHighlightedSectionIndex
                        - mFirstDrawnSectionIndex;
                if (indexPosition < 0) {
                    mFirstDrawnSectionIndex += indexPosition;
                    mFirstDrawnSectionIndex = Math.max(mFirstDrawnSectionIndex, 0);
                } else if (indexPosition > mMaxDrawnItemCount - 1) {
                    mFirstDrawnSectionIndex += indexPosition
                            - (mMaxDrawnItemCount - 1);
                    mFirstDrawnSectionIndex = Math.min(
                            mFirstDrawnSectionIndex, mSections.length
                                    - mMaxDrawnItemCount);
                }
            }
        }

        private void draw(Canvas canvas) {
            // A single section or none draws nothing at all, neither the bar nor the preview.
            if (null == mSections || mSections.length <= 1)
                return; // Nothing to draw

            // Draw the indexer bar
            setIndexerCurrentAlpha();

            if (mIndexbarRect != null) {
                // Using half the width as corner radius gives the bar fully rounded ends.
                canvas.drawRoundRect(mIndexbarRect,
                        mIndexbarRect.width() / 2,
                        mIndexbarRect.width() / 2,
                        mIndexbarPaint);

                int startSectionIndex = mFirstDrawnSectionIndex;
                for (int i = startSectionIndex; i < mSections.length
                        && i < mMaxDrawnItemCount + startSectionIndex; i++) {
                    String text = mSections[i];

                    float paddingLeft = (mIndexbarRect.width() - mIndexbarTextPaint
                            .measureText(text)) / (float) 2;
                    float posX = mIndexbarRect.left + paddingLeft;
                    // Each label's baseline sits in its own row: rows start one item height below
                    // the bar top, and the baseline is the row middle plus half the text height,
                    // e.g. with top 195, padding 30, item 30 and text 10, row 2 lands at 195 + 30
                    // + 60 + 15 + 5 = 305.
                    float posY = mIndexbarRect.top + mIndexbarTextStartYOffset
                            + mIndexbarVerticalPadding + (i - startSectionIndex)
                            * mItemHeight
                            + mItemHeight / 2
                            + mTextHeight / 2;
                    // Paint.setColor replaces the whole ARGB value including alpha, so the current
                    // alpha is reapplied after switching to the selected color and again after
                    // switching back.
                    if ((i == mCurrentHighlightedSectionIndex)
                            || (i == mCurrentSelectedSectionIndex && mIsIndexing)) {
                        mIndexbarTextPaint.setColor(mSelectedTextColor);
                        setIndexerCurrentAlpha();
                    }

                    canvas.drawText(text, posX, posY, mIndexbarTextPaint);

                    if ((i == mCurrentHighlightedSectionIndex)
                            || (i == mCurrentSelectedSectionIndex && mIsIndexing)) {
                        mIndexbarTextPaint.setColor(mUnselectedTextColor);
                        setIndexerCurrentAlpha();
                    }
                }
            }

            // The preview alphas stay 0 unless a touch on the bar raised them, so outside of
            // indexing the box is drawn fully transparent.
            mPreviewbarPaint.setAlpha(mPreviewbarCurrentAlpha);
            mPreviewTextPaint.setAlpha(mPreviewTextCurrentAlpha);
            mPreviewLocationTextPaint.setAlpha(mPreviewTextCurrentAlpha);
            // The preview is skipped while the bar auto-scrolls and whenever the selection is out
            // of range, such as the -1 left by any handler message.
            if (mIsIndexbarScrolling == false && mPreviewbarRect != null
                    && mCurrentSelectedSectionIndex >= 0
                    && mCurrentSelectedSectionIndex < mSections.length) {
                canvas.drawRoundRect(mPreviewbarRect, mPreviewbarRoundCornerRadius4Dp,
                        mPreviewbarRoundCornerRadius4Dp, mPreviewbarPaint);

                // The day label numbers sections from 1; the location is read from mLocations at
                // the same index, so that list needs at least as many entries as mSections.
                String day = "DAY " + (mCurrentSelectedSectionIndex + 1);
                String location = mLocations.get(mCurrentSelectedSectionIndex);
                // Without a location the day label is centered alone at mPreviewTextYPos.
                if (StrUtils.isEmpty(location)) {
                    float paddingLeft = (mPreviewbarRect.width() - mPreviewTextPaint
                            .measureText(day)) / (float) 2;
                    canvas.drawText(day, mPreviewbarRect.left + paddingLeft,
                            mPreviewTextYPos, mPreviewTextPaint);
                } else {
                    // A location longer than 6 characters keeps its first 5 plus three dots, e.g.
                    // a 9-character name becomes 5 characters and "..."; one of exactly 6 is shown
                    // whole.
                    if (location.length() > 6) {
                        location = location.substring(0, 5) + "...";
                    }
                    float dayPaddingLeft = (mPreviewbarRect.width() - mPreviewTextPaint
                            .measureText(day)) / (float) 2;
                    float locationPaddingLeft = (mPreviewbarRect.width() - mPreviewLocationTextPaint
                            .measureText(location)) / (float) 2;
                    // The day label is raised and the location lowered by one eighth of the box
                    // height from the common baseline, e.g. 14 px each for a 112 px box.
                    int top = (int) (mPreviewbarRect.height() / 8);
                    canvas.drawText(day, mPreviewbarRect.left + dayPaddingLeft, mPreviewTextYPos - top,
                            mPreviewTextPaint);
                    canvas.drawText(location, mPreviewbarRect.left + locationPaddingLeft, mPreviewTextYPos + top,
                            mPreviewLocationTextPaint);
                }
            }

        }

        private void setIndexerCurrentAlpha() {
            mIndexbarTextPaint.setAlpha(mIndexbarTextCurrentAlpha);
            mIndexbarPaint.setAlpha(mIndexbarCurrentAlpha);
        }

        /**
         * Touched means text at full alpha and bar at 51; untouched means 102 and 26. The repaint
         * lets the next draw apply the new values.
         */
        private void setIndexbarAlphaValues(boolean touched) {
            if (touched == true) {
                mIndexbarTextCurrentAlpha = mIndexbarTextTouchedAlpha;
                mIndexbarCurrentAlpha = mIndexbarTouchedAlpha;
            } else {
                mIndexbarTextCurrentAlpha = mIndexbarTextUntouchedAlpha;
                mIndexbarCurrentAlpha = mIndexbarUntouchedAlpha;
            }
            invalidateIndexbarRect();
        }

        /**
         * Untouched makes both box and text fully transparent, which hides the preview without any
         * separate visibility flag.
         */
        private void setPreviewbarAlphaValues(boolean touched) {
            if (touched == true) {
                mPreviewbarCurrentAlpha = mPreviewbarTouchedAlpha;
                mPreviewTextCurrentAlpha = mIndexbarTextTouchedAlpha;
            } else {
                mPreviewbarCurrentAlpha = 0;
                mPreviewTextCurrentAlpha = 0;
            }
            invalidatePreviewbarRect();
        }

        private boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Only a press that lands on the bar starts indexing; it cancels pending fades and
                // shows bar and preview at touched alpha.
                case MotionEvent.ACTION_DOWN:
                    if (contains(event.getX(), event.getY()) == true) {
                        mTouchDownTime = SystemClock.uptimeMillis();
                        mIsIndexing = true;
                        mIndexbarMsgHandler
                                .removeMessages(mIndexbarMsgSetAlphaUntouched);
                        mIndexbarMsgHandler
                                .removeMessages(mIndexbarMsgSetPreviewAlphaUntouched);
                        setIndexbarAlphaValues(true);
                        setPreviewbarAlphaValues(true);
                        handleTouchPoint(event);
                        return true;
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Once indexing has started, moves are consumed even outside the bar, so the
                    // finger can slide above or below it to auto-scroll.
                    if (mIsIndexing == true) {
                        handleTouchPoint(event);
                        return true;
                    }
                    break;

                // UP and CANCEL still return false, so the RecyclerView also receives them.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIsIndexing == true) {
                        mIsIndexing = false;
                        mIsIndexbarScrolling = false;
                        // Clears any auto-scroll and pending fades before scheduling the fresh
                        // fade of the bar.
                        mIndexbarMsgHandler.removeCallbacksAndMessages(null);
                        mIndexbarMsgHandler
                                .sendEmptyMessageDelayed(
                                        mIndexbarMsgSetAlphaUntouched,
                                        mIndexbarSetUntouchedAlphaDelay);
                        // A tap shorter than 200 ms keeps the preview for another 600 ms so it can
                        // be read; a longer press hides it as soon as the finger lifts.
                        if ((SystemClock.uptimeMillis() - mTouchDownTime) < mTouchDurationThreshold) {
                            mIndexbarMsgHandler.sendEmptyMessageDelayed(
                                    mIndexbarMsgSetPreviewAlphaUntouched,
                                    mIndexbarSetUntouchedAlphaDelay);
                        } else {
                            setPreviewbarAlphaValues(false);
                        }
                    }
                    break;
            }
            return false;
        }

        private void handleTouchPoint(MotionEvent event) {
            // Non-negative values are rows inside the drawn window; -1, -2 and -3 mean above the
            // bar, below it, and no sections.
            int itemIndex = getItemIndexByPoint(event.getY());
            if (itemIndex >= 0) {
                mIsIndexbarScrolling = false;
                mIndexbarMsgHandler.removeCallbacksAndMessages(null);
                // The row is relative to the window, e.g. window starting at 6 and row 3 selects
                // section 9.
                mCurrentSelectedSectionIndex = mFirstDrawnSectionIndex + itemIndex;
                // Staying on the same section while moving does not trigger another scroll.
                if (mCurrentSelectedSectionIndex != mLastSelectedSectionIndex) {
                    mLastSelectedSectionIndex = mCurrentSelectedSectionIndex;
                    final int pos = mIndexer.getListViewPositionBySectionIndex(mCurrentSelectedSectionIndex);
                    // Sending a synthetic cancel straight to the RecyclerView, past the indexer,
                    // stops any drag or fling in progress before the jump.
                    IndexableRecyclerView.super.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));

                    // The scroll is posted so it runs on a later main-loop pass, after the cancel
                    // has been handled. Offset 0 puts the section's first item at the top; other
                    // managers only bring the position into view. Header count is added back to
                    // the data position.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos + getHeaderViewsCount(), 0);
                            } else {
                                recyclerView.getLayoutManager().scrollToPosition(pos + getHeaderViewsCount());
                            }
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A fresh press on the already selected section still repaints bar and preview
                    // so the touched alpha shows.
                    invalidateIndexbarRect();
                    invalidatePreviewbarRect();
                }

                // Records an analytics event for every handled point over a section, including
                // each move event.
                MobclickAgent.onEvent(getContext(), "itinerary_select_day");
            } else if (itemIndex == -1) {
                // The flag keeps repeated moves above the bar from restarting the auto-scroll; the
                // preview is repainted so it disappears while scrolling.
                if (mIsIndexbarScrolling != true) {
                    mIsIndexbarScrolling = true;
                    mIndexbarMsgHandler.removeCallbacksAndMessages(null);
                    mIndexbarMsgHandler.sendEmptyMessage(mIndexbarMsgScrollDown);
                    invalidatePreviewbarRect();
                }
            } else if (itemIndex == -2) {
                if (mIsIndexbarScrolling != true) {
                    mIsIndexbarScrolling = true;
                    mIndexbarMsgHandler.removeCallbacksAndMessages(null);
                    mIndexbarMsgHandler.sendEmptyMessage(mIndexbarMsgScrollUp);
                    invalidatePreviewbarRect();
                }
            } else if (itemIndex == -3) {
                // Reached only when there are no sections, as getItemIndexByPoint returns -3 in no
                // other case.
                Logger.e(tag, "handleTouchPoint | unknown section value: " + itemIndex);
            }
        }

        /**
         * Rows start one item height inside each end of the bar. With top 195, padding 30 and item
         * 30, y 220 gives -1, y 250 gives (250 - 225) / 30 = 0, and y beyond bottom minus 30 gives
         * -2.
         */
        private int getItemIndexByPoint(float y) {
            if (mSections == null || mSections.length == 0)
                return -3;

            if (y < mIndexbarRect.top + mIndexbarVerticalPadding) {
                return -1;
            } else if (y > mIndexbarRect.bottom - mIndexbarVerticalPadding) {
                return -2;
            }

            y -= (mIndexbarRect.top + mIndexbarVerticalPadding);
            return (int) (y / mItemHeight);
        }

        /**
         * Only the bar's area is repainted; before setValues has run the rectangle is null and
         * nothing happens.
         */
        private void invalidateIndexbarRect() {
            if (mIndexbarRect != null) {
                recyclerView.invalidate(new Rect((int) mIndexbarRect.left,
                        (int) mIndexbarRect.top, (int) mIndexbarRect.right,
                        (int) mIndexbarRect.bottom));
            }
        }

        private void invalidatePreviewbarRect() {
            if (mPreviewbarRect != null) {
                recyclerView.invalidate(new Rect((int) mPreviewbarRect.left,
                        (int) mPreviewbarRect.top, (int) mPreviewbarRect.right,
                        (int) mPreviewbarRect.bottom));
            }
        }

        private void setParentSize(int width, int height) {
            Logger.d(tag, "setParentSize: width = " + width + ", height = " + height);
            mParentWidth = width;
            mParentHeight = height;
            setValues();
        }

        /**
         * Needs both sections and a parent size; without sections the rectangles stay as they were
         * and touches and drawing keep their earlier state.
         */
        private void setValues() {
            Logger.d(tag, "setValues in | mParentWidth = " + mParentWidth + ", mParentHeight = " + mParentHeight);
            if (null == mSections || mSections.length <= 0)
                return;

            Paint.FontMetrics fm = mIndexbarTextPaint.getFontMetrics();
            // Font ascent is negative, so leading minus ascent yields a positive text height.
            mTextHeight = fm.leading - fm.ascent;
            mItemHeight = (float) 3 * mTextHeight;
            mIndexbarVerticalPadding = mItemHeight;
            // Two item heights are reserved for padding and two more rows dropped, e.g. height 600
            // with item 30 gives (600 - 60) / 30 - 2 = 16, then capped to 15.
            mMaxDrawnItemCount = (int) (((float) mParentHeight - mItemHeight * 2) / mItemHeight) - 2;
            Logger.d(tag, "setValues: mMaxDrawnItemCount = " + mMaxDrawnItemCount + ", mItemHeight = " + mItemHeight);
            mMaxDrawnItemCount = Math.min(mMaxDrawnItemCount, 15);
            float indexbarTotalHeight = (mSections.length + 2) * mItemHeight;
            float indexbarMaxHeight = (mMaxDrawnItemCount + 2) * mItemHeight;
            // The bar is as tall as its sections plus two padding rows, up to the cap: 5 sections
            // at 30 px give 210, so it is centered from 195 to 405 in a 600 px parent.
            float indexbarHeight = (indexbarTotalHeight > indexbarMaxHeight ? indexbarMaxHeight
                    : indexbarTotalHeight);
            float indexbarFrameTop = ((float) mParentHeight - indexbarHeight) / 2;
            float indexbarFrameLeft = mParentWidth - mIndexbarRightMargin - mIndexbarWidth;
            float indexbarFrameRight = mParentWidth - mIndexbarRightMargin;
            float indexbarFrameBottom = mParentHeight - indexbarFrameTop;
            mInitialIndexbarRect = new RectF(indexbarFrameLeft, indexbarFrameTop, indexbarFrameRight, indexbarFrameBottom);
            // The visible position is kept in mInitialIndexbarRect while the live rectangle starts
            // one width plus margin to its right, e.g. left 336 and width 48 with margin 16 put
            // the live bar at 400, the right edge of a 400 px parent.
            mIndexbarRect = new RectF(indexbarFrameLeft + mInitialIndexbarRect.width() + mIndexbarRightMargin,
                    indexbarFrameTop,
                    indexbarFrameRight + mInitialIndexbarRect.width() + mIndexbarRightMargin,
                    indexbarFrameBottom);

            // The preview box is centered in the parent.
            float previewbarFrameLeft = (mParentWidth - mPreviewbarWidth) / 2;
            float previewbarFrameTop = (mParentHeight - mPreviewbarHeight) / 2;
            mPreviewbarRect = new RectF(previewbarFrameLeft, previewbarFrameTop,
                    previewbarFrameLeft + mPreviewbarWidth, previewbarFrameTop + mPreviewbarHeight);

            Paint.FontMetrics previewFm = mPreviewTextPaint.getFontMetrics();
            // The baseline lands three eighths of the preview text height below the box center,
            // e.g. 12 px for 32 px text, which roughly centers the glyphs vertically.
            mPreviewTextYPos = mPreviewbarRect.top + (mPreviewbarRect.height() / 2) +
                    ((previewFm.leading - previewFm.ascent) / 2) -
                    ((previewFm.leading - previewFm.ascent) / 8);

            invalidateIndexbarRect();
            invalidatePreviewbarRect();
        }

        /**
         * Both edges move by the same amount, so the bar keeps its width; fraction 0 gives the
         * initial position and 1 the hidden one.
         */
        private void scrollToRight(float fraction) {
            if (mIndexbarRect != null && mInitialIndexbarRect != null) {
                mIndexbarRect.left = mInitialIndexbarRect.left + (mInitialIndexbarRect.width()
                        + mIndexbarRightMargin) * fraction;
                mIndexbarRect.right = mInitialIndexbarRect.right + fraction
                        * (mInitialIndexbarRect.width() + mIndexbarRightMargin);
                invalidateIndexbarRect();
            }
        }

        /**
         * Within 5 px of the fully hidden position counts as hidden, so small float differences
         * from sliding still match.
         */
        private boolean isIndexerHiding() {
            return mIndexbarRect != null && mInitialIndexbarRect != null
                    && (Math.abs(mIndexbarRect.left - (mInitialIndexbarRect.left + mInitialIndexbarRect.width()
                            + mIndexbarRightMargin)) < 5);
        }

        /**
         * True when the bar's left edge is within 5 px of its visible position.
         */
        private boolean isIndexerShow() {
            return mIndexbarRect != null
                    && (Math.abs(mIndexbarRect.left - mInitialIndexbarRect.left) < 5);
        }

        private void setAdapter(Adapter adapter) {
            // A non-indexer adapter leaves the previous indexer and sections untouched.
            if (adapter instanceof BrinenexSectionIndexer) {
                mIndexer = (BrinenexSectionIndexer) adapter;
                updateSections();
            }
        }

        /**
         * Update the section indexer.
         *
         */
        private void updateSections() {
            // mIndexer must already be set; labels are built with String.valueOf, and a null or
            // empty result leaves mSections null so draw and setValues do nothing.
            Object[] sections = mIndexer.getSections();
            mSections = null;
            if (sections != null && sections.length > 0) {
                mSections = new String[sections.length];
                int i = 0;
                for (Object section : sections)
                    mSections[i++] = String.valueOf(section);
            }

            updateLocations();
        }

        /**
         * Update the location indexer.
         *
         */
        private void updateLocations() {
            mLocations = mIndexer.getLocations();
        }

        private boolean contains(float x, float y) {
            // Before setValues there is no geometry, so no touch hits the bar.
            if (mIndexbarRect == null || mInitialIndexbarRect == null)
                return false;

            // The indexer bar is scrolled out of view.
            if (mIndexbarRect.left == (mInitialIndexbarRect.left
                    + mIndexbarRect.width() + mIndexbarRightMargin)) {
                // Hidden is an exact match with the off-screen left edge set by setValues or
                // scrollToRight(1). Otherwise the hit area reaches one margin left of the bar, has
                // no right limit and spans top to bottom inclusive.
                return false;
            } else {
                // Determine if the touch target is within the indexer rectangle.
                return (mIndexbarRect != null) && (x >= mIndexbarRect.left - mIndexbarRightMargin)
                        && (y >= mIndexbarRect.top)
                        && (y <= mIndexbarRect.top + mIndexbarRect.height());
            }
        }
    }

}
