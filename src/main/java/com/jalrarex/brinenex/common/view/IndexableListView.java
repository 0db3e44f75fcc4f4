/*
 * Overlays a rounded vertical index bar near the right edge of a ListView, plus a centered preview
 * box, so the user can touch or drag on the bar to jump the list to a section. Section labels come
 * from an adapter that implements BrinenexSectionIndexer. The inner IndexScroller holds all bar
 * state, computes geometry in setValues from the size given through setParentViewSize, and paints
 * after the list rows in draw(). Each touch event reaches the scroller first in
 * dispatchTouchEvent, and only events it does not claim go on to the list. List scroll callbacks
 * feed back into the scroller to highlight the section of the first visible row, while a
 * main-looper Handler drives delayed fades and the auto-scrolling of the bar's visible window.
 */
package com.jalrarex.brinenex.common.view;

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
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.interfaces.BrinenexSectionIndexer;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.ViewUtils;

/**
 * The class registers itself as its own scroll listener in init, and a ListView holds one such
 * listener, so a later setOnScrollListener call by a caller would stop highlight and fade updates.
 */
public class IndexableListView extends ListView implements AbsListView.OnScrollListener
{
    private final String  tag              = IndexableListView.class.getSimpleName();

    /**
     * Kept so the inner scroller can read color resources through the outer instance while it is
     * being constructed.
     */
    private Context       mContext;
    /**
     * Created in every constructor through init; setParentViewSize and setContentViewSize
     * dereference it without a null check.
     */
    private IndexScroller mScroller        = null;
    /**
     * Pixel offset from the list top passed to setSelectionFromTop when a touched section is
     * jumped to; 0 puts the section's row flush with the top.
     */
    private int mIndexSelectionMarginTop = 0;

    public IndexableListView(Context context)
    {
        super(context);
        init(context);
    }

    public IndexableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. mContext must be assigned before the scroller is built,
     * because the IndexScroller constructor reads IndexableListView.this.mContext for the bar
     * color.
     */
    private void init(Context context)
    {
        mContext = context;
        // The scroller adopts the current adapter here if one is already set; otherwise the
        // indexer arrives later through the setAdapter override.
        mScroller = new IndexScroller(context, this);
        setOnScrollListener(this);
    }

    /**
     * Idle schedules the bar's fade after the 600 ms delay; any other state cancels a pending fade
     * and shows the bar at touched brightness.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (mScroller != null)
        {
            mScroller.onListViewScrollStateChanged(scrollState);
        }
    }

    /**
     * Only the first visible position is used; it drives which section label is highlighted.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (mScroller != null)
        {
            mScroller.onListViewScroll(firstVisibleItem);
        }
    }
    
    public void setSelectionMarginTop(int pixels) {
    	mIndexSelectionMarginTop = pixels;
    }

    /**
     * super.draw runs first so the bar and preview are painted on top of the list rows.
     */
    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        if (mScroller != null)
        {
            mScroller.draw(canvas);
        }
    }

    /**
     * The scroller sees every event first; when it returns true the list never gets that event, so
     * dragging on the bar does not scroll the list. ACTION_UP and ACTION_CANCEL always reach the
     * list, because the scroller returns false for them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        final boolean intercepted;
        if (mScroller != null && mScroller.onTouchEvent(ev))
        {
            // intercepted by index-scroller
            intercepted = true;
        }
        else
        {
            // un-intercepted by index-scroller
            intercepted = super.dispatchTouchEvent(ev);
        }
        return intercepted;
    }

    /**
     * Call after the adapter's sections change: re-reads the labels, recomputes geometry with the
     * last stored parent size, and repaints the bar area.
     */
    public void updateSections()
    {
        Logger.d(tag, "updateSections");
        if (mScroller != null)
        {
            // Labels must be refreshed before setValues, since the bar height and window size are
            // derived from the section count.
            mScroller.updateSections();
            mScroller.setValues();
            mScroller.invalidateIndexbarRect();
        }
    }

    /**
     * A ratio of 0 keeps the bar at its laid-out place and 1 moves it right by its own width plus
     * the right margin, fully out; for example, with a 60-pixel bar and a 20-pixel margin, ratio
     * 0.5 shifts both edges by 40 pixels. Geometry must already be computed, since the scroller
     * dereferences its rectangles directly.
     */
    public void scrollIndexerToRight(float ratio)
    {
        if (mScroller != null)
        {
            mScroller.scrollToRight(ratio);
        }
    }

    /**
     * Stores the size and recomputes all bar and preview geometry at once.
     */
    public void setParentViewSize(int parentWidth, int parentHeight)
    {
        mScroller.setParentSize(parentWidth, parentHeight);
    }

    /**
     * Unlike setParentViewSize this only stores the dimensions; they take effect at the next
     * setValues, for example through updateSections.
     */
    public void setContentViewSize(int contentWidth, int contentHeight)
    {
        mScroller.mParentWidth = contentWidth;
        mScroller.mParentHeight = contentHeight;
    }

    /**
     * The scroller only switches to adapters that implement BrinenexSectionIndexer; any other
     * adapter leaves the previous labels in place.
     */
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
        if (mScroller != null)
        {
            mScroller.setAdapter(adapter);
        }
    }

    /**
     * Positions are taken as adapter positions without headers; for example, with 2 header views,
     * setSelection(0) selects list row 2. The index bar calls setSelectionFromTop directly and
     * adds the header count itself, so it does not go through this override.
     */
    @Override
    public void setSelection(int position)
    {            
        super.setSelection(position + getHeaderViewsCount());
    }

    /**
     * Holds every piece of index-bar state and does the work for the outer view: geometry in
     * setValues, painting in draw, touch handling in onTouchEvent and handleTouchPoint, and timed
     * fades and window scrolling through its Handler. All of it runs on the main thread.
     */
    private class IndexScroller
    {
        // paints
        private Paint                mIndexbarPaint;
        private Paint                mIndexbarTextPaint;
        private Paint                mPreviewbarPaint;
        private Paint                mPreviewTextPaint;

        // params for font-height
        private float                mTextHeight;

        // params for rectangles
        private RectF                mIndexbarRect;
        private RectF                mInitialIndexbarRect;
        private RectF                mPreviewbarRect;
        private int                  mIndexbarWidth;
        private int                  mPreviewbarWidth;
        private int                  mPreviewbarHeight;
        private int                  mIndexbarRightMargin;
        private float                mIndexbarTextStartYOffset;
        private float                mIndexbarVerticalPadding;
        private float                mPreviewbarRoundCornerRadius4Dp;
        /**
         * Height of one label slot, three times the text height, set in setValues; one extra slot
         * of padding sits above and below the labels.
         */
        private float                mItemHeight;

        // params for colors
        private int                  mSelectedTextColor;
        private int                  mUnselectedTextColor;
        /**
         * Alpha values range 0 to 255: the bar background is faint until touched or scrolled, and
         * the preview box is semi-opaque while shown.
         */
        private final int            mIndexbarUntouchedAlpha            = 26;
        private final int            mIndexbarTouchedAlpha              = 51;
        private final int            mPreviewbarTouchedAlpha            = 102;
        private int                  mIndexbarCurrentAlpha              = mIndexbarUntouchedAlpha;
        private final int            mIndexbarTextUntouchedAlpha        = 102;
        private final int            mIndexbarTextTouchedAlpha          = 255;
        private int                  mIndexbarTextCurrentAlpha          = mIndexbarTextUntouchedAlpha;

        /**
         * The preview starts fully transparent and only becomes visible once a touch lands on the
         * bar.
         */
        private int                  mPreviewbarCurrentAlpha            = 0;
        private int                  mPreviewTextCurrentAlpha           = 0;

        // params for scroll-logic
        private boolean              mIsIndexing                        = false;
        /**
         * Absolute index of the section chosen by the finger; handler messages reset it to -1,
         * which also hides the preview because draw requires an index of 0 or more.
         */
        private int                  mCurrentSelectedSectionIndex       = 0;
        /**
         * Last section jumped to; comparing against it stops a drag within one label from
         * re-scrolling the list on every move event.
         */
        private int                  mLastSelectedSectionIndex          = -1;
        /**
         * Section containing the first visible list row, computed in onListViewScroll and drawn
         * highlighted.
         */
        private int                  mCurrentHighlightedSectionIndex    = -1;
        /**
         * Last adapter position handled in onListViewScroll, so the section lookup is skipped
         * while the top row stays the same.
         */
        private int                  mListViewOldFirstVisiblePosition   = -1;
        /**
         * Index of the first label inside the visible window; the bar shows labels from here up to
         * mMaxDrawnItemCount of them.
         */
        private int                  mFirstDrawnSectionIndex            = 0;
        /**
         * Replaced in setValues by the number of slots that fit the parent height, capped at 15.
         */
        private int                  mMaxDrawnItemCount                 = 15;
        private final int            mIndexbarScrollInterval            = 150;         // ms
        /**
         * True while the finger is above or below the labels and the window auto-scrolls; the
         * preview is hidden meanwhile.
         */
        private boolean              mIsIndexbarScrolling               = false;

        // touch-down time, used to delay hiding the preview after a short tap
        private long                 mTouchDownTime                     = 0;
        /**
         * A touch released faster than this keeps the preview visible for the fade delay, so a
         * quick tap still shows the chosen section.
         */
        private final long           mTouchDurationThreshold            = 200;         // ms

        // params for msg-logic
        private final int            mIndexbarMsgScrollUp               = 101;
        private final int            mIndexbarMsgScrollDown             = 102;
        private final int            mIndexbarMsgSetAlphaUntouched      = 103;
        private final int            mIndexbarMsgSetPreviewAlphaUntouched = 104;
        /**
         * Delay in milliseconds before the bar or the preview returns to untouched alpha.
         */
        private final int            mIndexbarSetUntouchedAlphaDelay    = 600;
        private Handler              mIndexbarMsgHandler;


        // others
        private BrinenexSectionIndexer mIndexer                    = null;
        /**
         * Labels converted to strings in updateSections; null when the indexer reports none, which
         * disables drawing and touch handling.
         */
        private String[]             mSections                          = null;

        /**
         * Parent dimensions in pixels, the basis for centering the bar vertically and the preview
         * in both directions.
         */
        private int                  mParentWidth;
        private int                  mParentHeight;
        private ListView             mListView                          = null;
        /**
         * Baseline y of the preview text, computed once in setValues.
         */
        private float                mPreviewTextYPos;

        private IndexScroller(Context context, ListView lv)
        {
            // Bound to the main looper so delayed messages run on the UI thread, the same thread
            // that handles touches and drawing.
            mIndexbarMsgHandler = new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // make currentSectionIndex invalidated so it can scroll
                    // correctly to needed
                    // listview-position (it is like its first visit to
                    // letter-label!)
                    mCurrentSelectedSectionIndex = -1;
                    // Both indices are reset ahead of every message, so the next touched section
                    // never equals the last one and always triggers a jump.
                    mLastSelectedSectionIndex = -2;

                    if (msg == null)
                    {
                        return;
                    }
                    switch (msg.what)
                    {
                    case mIndexbarMsgScrollUp:
                        Logger.d(tag, "mScrollIndexbarMsgUp: mFirstDrawnSectionIndex = " + mFirstDrawnSectionIndex);
                        // Moves the window one label toward later sections every 150 ms until the
                        // last full window; for example, with 26 labels and 15 shown it stops at a
                        // first index of 11. Re-posting itself keeps the loop going until
                        // handleTouchPoint or a finger lift removes all messages.
                        if (mFirstDrawnSectionIndex < mSections.length - mMaxDrawnItemCount)
                        {
                            mFirstDrawnSectionIndex++;
                            mIndexbarMsgHandler.sendEmptyMessageDelayed(mIndexbarMsgScrollUp, mIndexbarScrollInterval);
                        }

                        invalidateIndexbarRect();
                        break;

                    case mIndexbarMsgScrollDown:
                        Logger.d(tag, "mScrollIndexbarMsgDown: mFirstDrawnSectionIndex = " + mFirstDrawnSectionIndex);
                        // Moves the window one label toward the start every 150 ms, stopping at
                        // index 0.
                        if (mFirstDrawnSectionIndex > 0)
                        {
                            mFirstDrawnSectionIndex--;
                            mIndexbarMsgHandler.sendEmptyMessageDelayed(mIndexbarMsgScrollDown, mIndexbarScrollInterval);
                        }

                        invalidateIndexbarRect();
                        break;

                    // Delayed fade requests scheduled after scrolling stops or the finger lifts.
                    case mIndexbarMsgSetAlphaUntouched:
                        setIndexbarAlphaValues(false);
                        break;

                    case mIndexbarMsgSetPreviewAlphaUntouched:
                        setPreviewbarAlphaValues(false);
                        break;
                    }
                }

            };

            // In the layout editor resources are skipped; mSections stays null, so draw returns
            // early and touches are never claimed.
            if (isInEditMode())
            {
                mListView = lv;
                return;
            }

            // Corner radius of the preview box, from 6 dp converted to pixels.
            mPreviewbarRoundCornerRadius4Dp = ViewUtils.getPixels(6);
            mSelectedTextColor = context.getResources().getColor(R.color.common_green);
            mUnselectedTextColor = context.getResources().getColor(R.color.common_dark_gray);
            mCurrentSelectedSectionIndex = 0;
            mListView = lv;
            // Adopts an adapter that was already set on the list, if it implements the indexer
            // interface.
            setAdapter(mListView.getAdapter());

            mIndexbarPaint = new Paint();
            mIndexbarPaint.setAntiAlias(true);
            mIndexbarPaint.setColor(IndexableListView.this.mContext.getResources().getColor(R.color.common_dark_gray));
            mIndexbarPaint.setAlpha(mIndexbarUntouchedAlpha);

            mIndexbarTextPaint = new Paint();
            mIndexbarTextPaint.setColor(mUnselectedTextColor);
            mIndexbarTextPaint.setAntiAlias(true);
            // Label text is 10 sp and bold; its font metrics later set the slot height in
            // setValues.
            mIndexbarTextPaint.setTextSize(ViewUtils.getPixelsFromSP(10));
            mIndexbarTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mIndexbarTextPaint.setLinearText(true);
            mIndexbarTextPaint.setAlpha(mIndexbarTextUntouchedAlpha);

            // The bar is 24 dp wide and sits 8 dp from the parent's right edge.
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

            // Preview box size of 120 by 56 dp, centered in the parent by setValues.
            mPreviewbarWidth = ViewUtils.getPixels(120);
            mPreviewbarHeight = ViewUtils.getPixels(56);
        }

        /**
         * Idle starts a 600 ms countdown to the faint look; a new scroll state cancels it and
         * brightens the bar immediately.
         */
        private void onListViewScrollStateChanged(int scrollState)
        {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
            {
                mIndexbarMsgHandler.sendEmptyMessageDelayed(mIndexbarMsgSetAlphaUntouched, mIndexbarSetUntouchedAlphaDelay);
            }
            else
            {
                mIndexbarMsgHandler.removeMessages(mIndexbarMsgSetAlphaUntouched);
                setIndexbarAlphaValues(true);
            }

            mScroller.invalidateIndexbarRect();
        }

        private void onListViewScroll(int firstVisibleItem)
        {
            // Removes the header count to get an adapter position; a negative value means a header
            // is at the top, so the first section is highlighted.
            int listPosition = firstVisibleItem - mListView.getHeaderViewsCount();
            
            if (listPosition < 0) {
            	mCurrentHighlightedSectionIndex = 0;
                invalidateIndexbarRect();
                return;
            }
            
            // The list has not moved but its highlighted section sits above the window, as after
            // the window auto-scrolled past it; the window snaps back so that label starts it.
            if (listPosition == mListViewOldFirstVisiblePosition &&
                    mCurrentHighlightedSectionIndex < mFirstDrawnSectionIndex){
                // update the indexbar
                mFirstDrawnSectionIndex = mCurrentHighlightedSectionIndex;
                invalidateIndexbarRect();
                return;
            }

            // The section lookup only runs when the top row changed and an indexer is present.
            if (listPosition != mListViewOldFirstVisiblePosition && mIndexer != null) {
                mListViewOldFirstVisiblePosition = listPosition;
                mCurrentHighlightedSectionIndex = mIndexer.getSectionIndexByListViewPosition(listPosition);
                
            	// While the finger is on the bar the window is left alone, so labels do not shift
            	// under the finger.
            	if (!mIsIndexing) {
            		// Keeps the highlighted label inside the window: with the window at 0 to 14
            		// (15 slots) and section 17 highlighted, offset 17 exceeds 14 and the first
            		// index becomes 3; with the first index at 5 and section 1 highlighted, offset
            		// -4 makes it 1.
            		int offset = mCurrentHighlightedSectionIndex - mFirstDrawnSectionIndex;
            		if (offset < 0) {
            			// shift up
            			mFirstDrawnSectionIndex += offset;
                        // limit from surpassing the lower bound
                        mFirstDrawnSectionIndex = Math.max(mFirstDrawnSectionIndex, 0);
            		} else if (offset > (mMaxDrawnItemCount - 1)) {
            			// shift down
            			mFirstDrawnSectionIndex += (offset - (mMaxDrawnItemCount - 1));
                        // limit from surpassing the upper bound
                        mFirstDrawnSectionIndex = Math.min(mFirstDrawnSectionIndex, mSections.length - mMaxDrawnItemCount);
            		}
            	}
            }
        }

        private void draw(Canvas canvas)
        {
            // A bar with fewer than two sections is not drawn at all.
            if (mSections == null || mSections.length <= 1) {
            	return;
            }
            
            // Applies the current fade alpha to both bar paints before anything is painted.
            setIndexerCurrentAlpha();
            
            // DRAW INDEX BAR
            if (mIndexbarRect != null)
            {
                // draw indexbar-background
                canvas.drawRoundRect(mIndexbarRect, mIndexbarRect.width() / 2, mIndexbarRect.width() / 2, mIndexbarPaint);
                // Both bounds are needed because the window can extend past the label array when
                // there are fewer sections than slots.
                for (int i = mFirstDrawnSectionIndex; //start
                        i < mSections.length //upper-bound-part1
                        && i < mMaxDrawnItemCount + mFirstDrawnSectionIndex; //upper-bound-part2 
                        i++)
                {
                    String tmpSection = mSections[i];
                    // Centers each label horizontally within the bar's width, then offsets it by
                    // the bar's left edge.
                    float sectionTextDrawPointX = (mIndexbarRect.width() - mIndexbarTextPaint.measureText(tmpSection)) / 2;
                    sectionTextDrawPointX = mIndexbarRect.left + sectionTextDrawPointX;

                    // Baseline is the bar top, plus one padding slot, plus one slot per earlier
                    // drawn label, plus half a slot and half the text height; for example, with
                    // slot 30, text 10 and padding 30, the third drawn label sits at top + 30 + 60
                    // + 15 + 5 = top + 110.
                    float sectionTextDrawPointY = mIndexbarRect.top
                            + mIndexbarTextStartYOffset + mIndexbarVerticalPadding // start
                            + (i - mFirstDrawnSectionIndex) * mItemHeight // intermediate
                            + mItemHeight / 2 + mTextHeight / 2; // end

                    // set the color and draw the section
                    // if this section was "highlighted", it needs to set
                    // brighter because it is selected by finger/user
                    if ((i == mCurrentHighlightedSectionIndex) || (i == mCurrentSelectedSectionIndex && mIsIndexing))
                    {
                        // The highlighted label is either the section of the top row or, during a
                        // touch, the section under the finger.
                        mIndexbarTextPaint.setColor(mSelectedTextColor);
                        // Paint.setColor also sets alpha from the color value, so the current fade
                        // alpha must be applied again right after.
                        setIndexerCurrentAlpha();
                    }

                    canvas.drawText(tmpSection, sectionTextDrawPointX, sectionTextDrawPointY, mIndexbarTextPaint);

                    if ((i == mCurrentHighlightedSectionIndex) || (i == mCurrentSelectedSectionIndex && mIsIndexing))
                    {
                        // Restores the normal color and alpha so the following labels are drawn
                        // unselected.
                        mIndexbarTextPaint.setColor(mUnselectedTextColor);
                        setIndexerCurrentAlpha();
                    }
                }
            }

            // DRAW PREVIEW BAR
            mPreviewbarPaint.setAlpha(mPreviewbarCurrentAlpha);
            // Alpha is applied every frame; at 0 the preview is still drawn but invisible.
            mPreviewTextPaint.setAlpha(mPreviewTextCurrentAlpha);

            // only show the preview while the indexbar is not scrolling and a
            // valid section is selected
            if (!mIsIndexbarScrolling && mPreviewbarRect != null &&
                    mCurrentSelectedSectionIndex >= 0 && mCurrentSelectedSectionIndex < mSections.length)
            {
                canvas.drawRoundRect(mPreviewbarRect, mPreviewbarRoundCornerRadius4Dp, mPreviewbarRoundCornerRadius4Dp, mPreviewbarPaint);

                // The preview text is built from the index, not the label: index 0 shows "DAY 1".
                String currentSection = "DAY " + (mCurrentSelectedSectionIndex+1);
                // Centers the preview text horizontally inside the preview box.
                float previewTextDrawPointX = (mPreviewbarRect.width() - mPreviewTextPaint.measureText(currentSection)) / 2;
                canvas.drawText(currentSection, mPreviewbarRect.left + previewTextDrawPointX, mPreviewTextYPos, mPreviewTextPaint);

            }
        }

        /**
         * Pushes the stored alpha values onto the bar paints; needed after any setColor call on
         * them.
         */
        private void setIndexerCurrentAlpha()
        {
            mIndexbarTextPaint.setAlpha(mIndexbarTextCurrentAlpha);
            mIndexbarPaint.setAlpha(mIndexbarCurrentAlpha);
        }

        /**
         * Switches the bar between touched and untouched alpha and repaints only the bar region.
         */
        private void setIndexbarAlphaValues(boolean selected)
        {
            if (selected)
            {
                mIndexbarTextCurrentAlpha = mIndexbarTextTouchedAlpha;
                mIndexbarCurrentAlpha = mIndexbarTouchedAlpha;
            }
            else
            {
                mIndexbarTextCurrentAlpha = mIndexbarTextUntouchedAlpha;
                mIndexbarCurrentAlpha = mIndexbarUntouchedAlpha;
            }

            invalidateIndexbarRect();
        }

        /**
         * Shows the preview at touched alpha or hides it with alpha 0, repainting only the preview
         * region.
         */
        private void setPreviewbarAlphaValues(boolean selected)
        {
            if (selected)
            {
                mPreviewbarCurrentAlpha = mPreviewbarTouchedAlpha;
                mPreviewTextCurrentAlpha = mIndexbarTextTouchedAlpha;
            }
            else
            {
                mPreviewbarCurrentAlpha = 0;
                mPreviewTextCurrentAlpha = 0;
            }

            invalidatePreviewbarRect();
        }

        /**
         * Returns true only for a down inside the bar and for moves while indexing; up and cancel
         * end indexing but return false so the list still receives them.
         */
        private boolean onTouchEvent(MotionEvent ev)
        {
            switch (ev.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                if (contains(ev.getX(), ev.getY()))
                {
                    // Remembered to tell a quick tap from a hold when the finger lifts.
                    mTouchDownTime = SystemClock.uptimeMillis();
                    mIsIndexing = true;
                    // Pending fades are dropped so the bar and preview do not fade while the
                    // finger is down.
                    mIndexbarMsgHandler.removeMessages(mIndexbarMsgSetAlphaUntouched);
                    mIndexbarMsgHandler.removeMessages(mIndexbarMsgSetPreviewAlphaUntouched);
                    setIndexbarAlphaValues(true);
                    setPreviewbarAlphaValues(true);
                    handleTouchPoint(ev);
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing)
                {
                    handleTouchPoint(ev);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsIndexing)
                {
                    mIsIndexing = false;
                    mIsIndexbarScrolling = false;
                    // Stops the auto-scroll loop and any other pending message before scheduling
                    // the bar's fade.
                    mIndexbarMsgHandler.removeCallbacksAndMessages(null);
                    mIndexbarMsgHandler.sendEmptyMessageDelayed(mIndexbarMsgSetAlphaUntouched, mIndexbarSetUntouchedAlphaDelay);

                    // For example, a 120 ms tap leaves the preview on for 600 ms more, while a 500
                    // ms hold hides it at once.
                    if (SystemClock.uptimeMillis() - mTouchDownTime < mTouchDurationThreshold)
                    {
                        mIndexbarMsgHandler.sendEmptyMessageDelayed(mIndexbarMsgSetPreviewAlphaUntouched, mIndexbarSetUntouchedAlphaDelay);
                    }
                    else
                    {
                        setPreviewbarAlphaValues(false);
                    }
                }
                break;
            }
            return false;
        }

        private void handleTouchPoint(MotionEvent ev)
        {
            // Returns a slot index within the visible window, or -1 above, -2 below, -3 with no
            // sections.
            int sectionIndexByPoint = getItemIndexByPoint(ev.getY());


            // touch-point is on a section of the indexbar
            if (sectionIndexByPoint >= 0)
            {
                // A finger back on the labels ends any auto-scroll and drops its pending messages.
                mIsIndexbarScrolling = false;
                mIndexbarMsgHandler.removeCallbacksAndMessages(null);
                // Converts the window slot to an absolute section: with a first drawn index of 3,
                // slot 2 is section 5.
                mCurrentSelectedSectionIndex = mFirstDrawnSectionIndex + sectionIndexByPoint;

                // if need scrolling for this translated section
                if (mCurrentSelectedSectionIndex != mLastSelectedSectionIndex)
                {                	
                    mLastSelectedSectionIndex = mCurrentSelectedSectionIndex;
                    // The indexer is non-null here, since mSections is only filled through it and
                    // getItemIndexByPoint returns -3 without labels.
                    final int pos = mIndexer.getListViewPositionBySectionIndex(mCurrentSelectedSectionIndex);
                    
                    // A synthetic cancel sent straight to the list's own dispatch, bypassing the
                    // scroller, makes the list drop any press or fling state from this gesture
                    // before the jump.
                    IndexableListView.super.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), 
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                    // The jump is posted so it runs after the cancel has been processed; the
                    // header count is added because indexer positions exclude headers.
                    mListView.post(new Runnable() {                    	
    					@Override
    					public void run() {					
    						mListView.setSelectionFromTop(pos
                                    + getHeaderViewsCount(), mIndexSelectionMarginTop);
    					}
    				});
                }
                else if (ev.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Touching the same section again only repaints, so the bright touched colors
                    // show without a new jump.
                    invalidateIndexbarRect();
                    invalidatePreviewbarRect();
                }
            }
            else if (sectionIndexByPoint == -1)
            {
                // touch-point is above "indexbar"
                if (!mIsIndexbarScrolling)
                {
                    mIsIndexbarScrolling = true;
                    mIndexbarMsgHandler.removeCallbacksAndMessages(null);
                    mIndexbarMsgHandler.sendEmptyMessage(mIndexbarMsgScrollDown);
                    invalidatePreviewbarRect();
                }
            }
            else if (sectionIndexByPoint == -2)
            {
                // touch-point is below "indexbar"
                if (!mIsIndexbarScrolling)
                {
                    mIsIndexbarScrolling = true;
                    mIndexbarMsgHandler.removeCallbacksAndMessages(null);
                    mIndexbarMsgHandler.sendEmptyMessage(mIndexbarMsgScrollUp);
                    invalidatePreviewbarRect();
                }
            }
            else if (sectionIndexByPoint == -3)
            {
                // no sections available
                Logger.e(tag, "handleTouchPoint | unknown section value: " + sectionIndexByPoint);
            }
        }

        private int getItemIndexByPoint(float y)
        {
            // With no labels, -3 tells handleTouchPoint to do nothing but log.
            if (mSections == null || mSections.length == 0)
            {
                return -3;
            }
            // The top padding slot counts as above the labels and the bottom one as below, which
            // starts auto-scrolling.
            if (y < (mIndexbarRect.top + mIndexbarVerticalPadding))
            {
                return -1;
            }
            if (y > (mIndexbarRect.bottom - mIndexbarVerticalPadding))
            {
                return -2;
            }
            
            // For example, with the bar top at 100, padding 30 and slot height 30, y = 175 gives
            // (175 - 130) / 30 = 1, the second drawn slot.
            return (int) ((y - mIndexbarRect.top - mIndexbarVerticalPadding) / mItemHeight);
        }

        /**
         * Invalidates only the bar's bounds, truncated to whole pixels, rather than the whole
         * list.
         */
        private void invalidateIndexbarRect()
        {

            if (mIndexbarRect != null)
            {
                mListView.invalidate(new Rect((int) (mIndexbarRect.left), (int) (mIndexbarRect.top), (int) (mIndexbarRect.right),
                        (int) (mIndexbarRect.bottom)));
            }
        }

        private void invalidatePreviewbarRect()
        {
            if (mPreviewbarRect != null)
            {
                mListView.invalidate(new Rect((int) mPreviewbarRect.left, (int) mPreviewbarRect.top, (int) mPreviewbarRect.right,
                        (int) mPreviewbarRect.bottom));
            }
        }

        private void setParentSize(int w, int h)
        {
            Logger.d(tag, "setParentSize: width = " + w + ", height = " + h);
            mParentWidth = w;
            mParentHeight = h;
            setValues();
        }

        /**
         * Does nothing until labels exist; otherwise rebuilds both rectangles from the label font
         * and parent size.
         */
        private void setValues()
        {
            Logger.d(tag, "setValues in | mParentWidth = " + mParentWidth + ", mParentHeight = " + mParentHeight);
            
            if (mSections != null && mSections.length > 0)
            {
                // params that will be alterable by this function:
                // mIndexbarRect.(left/top/right/bottom)
                // mPreviewbarRect

                // get the font-height and set middle-point for text-drawing
                Paint.FontMetrics fm = mIndexbarTextPaint.getFontMetrics();
                // Ascent is negative, so leading minus ascent gives a positive text height.
                mTextHeight = fm.leading - fm.ascent;
                mItemHeight = mTextHeight * 3;
                mIndexbarVerticalPadding = mItemHeight;
                // For example, a 900-pixel parent with 30-pixel slots gives (900 - 60) / 30 = 28
                // slots, minus 2 gives 26, capped at 15 below.
                mMaxDrawnItemCount = (int) ((mParentHeight - mItemHeight * 2) / mItemHeight);
                
                mMaxDrawnItemCount = mMaxDrawnItemCount - 2;
                
                Logger.d(tag,
                        "setValues: mMaxDrawnItemCount = " + mMaxDrawnItemCount + ", mItemHeight = " + mItemHeight);

                mMaxDrawnItemCount = Math.min(mMaxDrawnItemCount, 15);

                // The bar fits all labels plus two padding slots, but no more than the window
                // allows: 5 labels with 30-pixel slots give 210 pixels, while 40 labels are capped
                // at 17 slots, 510 pixels.
                float indexbarDrawingHeight = mItemHeight * (mSections.length + 2);
                float indexbarShowingHeight = mItemHeight * (mMaxDrawnItemCount + 2);

                if (indexbarDrawingHeight > indexbarShowingHeight)
                {
                    indexbarDrawingHeight = indexbarShowingHeight;
                }

                // indexbar-rect
                float indexbarTop = (mParentHeight - indexbarDrawingHeight) / 2;
                float indexbarLeft = mParentWidth - mIndexbarRightMargin - mIndexbarWidth;
                float indexbarRight = mParentWidth - mIndexbarRightMargin;
                float indexbarBottom = mParentHeight - indexbarTop;

                mIndexbarRect = new RectF(indexbarLeft, indexbarTop, indexbarRight, indexbarBottom);
                // A separate copy of the laid-out position, the base for scrollToRight and the
                // fully-hidden test in contains.
                mInitialIndexbarRect = new RectF(indexbarLeft, indexbarTop, indexbarRight, indexbarBottom);
                
                // preview-rect
                float previewbarLeft = (mParentWidth - mPreviewbarWidth) / 2;
                float previewbarTop = (mParentHeight - mPreviewbarHeight) / 2;
                mPreviewbarRect = new RectF(previewbarLeft, previewbarTop, previewbarLeft + mPreviewbarWidth, previewbarTop
                        + mPreviewbarHeight);

                // drawing-point for preview-text
                Paint.FontMetrics fmPreview = mPreviewTextPaint.getFontMetrics();
                // Places the baseline half a text height below the box center, then raises it by
                // an eighth of that height.
                mPreviewTextYPos = mPreviewbarRect.top + mPreviewbarRect.height() / 2 + (fmPreview.leading - fmPreview.ascent) / 2
                        - (fmPreview.leading - fmPreview.ascent) / 8;

                // invalidate these rectangles
                invalidateIndexbarRect();
                invalidatePreviewbarRect();
            }
        }

        private void scrollToRight(float ratio)
        {
            // Both edges shift by the same amount, so the bar keeps its width while sliding right.
            mIndexbarRect.left = mInitialIndexbarRect.left + (mInitialIndexbarRect.width() + mIndexbarRightMargin) * ratio;
            mIndexbarRect.right = mInitialIndexbarRect.right + ratio * (mInitialIndexbarRect.width() + mIndexbarRightMargin);
            invalidateIndexbarRect();
        }

        private void setAdapter(Adapter adapter)
        {
            // Only adapters that implement BrinenexSectionIndexer are used. Any other adapter
            // leaves the previous indexer and sections in place.
            if (adapter instanceof BrinenexSectionIndexer)
            {
                mIndexer = (BrinenexSectionIndexer) adapter;
                updateSections();
            }
        }

        /**
         * Replaces the labels; a null or empty result leaves mSections null, which disables
         * drawing and touch handling.
         */
        private void updateSections()
        {
            Object[] objSections = mIndexer.getSections();
            mSections = null;
            if (objSections != null && objSections.length > 0)
            {
                mSections = new String[objSections.length];
                int i = 0;
                for (Object object : objSections)
                {
                    // String.valueOf turns each section object into its label, and a null element
                    // into "null".
                    mSections[i++] = String.valueOf(object);
                }
            }
        }

        private boolean contains(float x, float y)
        {
            // No geometry yet, so no touch is claimed.
            if (mIndexbarRect == null || mInitialIndexbarRect == null)
            {
                return false;
            }
            // the indexbar is fully scrolled out to the right
            if (mIndexbarRect.left == mInitialIndexbarRect.left + mIndexbarRect.width() + mIndexbarRightMargin)
            {
                return false;
            }

            // Determine if the x-y coordinate is in the index letters area
            return mIndexbarRect != null && (x >= mIndexbarRect.left - mIndexbarRightMargin && y >= mIndexbarRect.top && y <= mIndexbarRect.top
                    + mIndexbarRect.height());
        }
    }
}
