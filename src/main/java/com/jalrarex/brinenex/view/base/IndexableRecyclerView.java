/*
 * RecyclerView that paints a rounded vertical strip of section titles near its right edge, on top
 * of its content, plus a centered "DAY n" popup for the touched section. Titles come from a
 * SectionedAdapter given to setAdapter. The inner SectionIndicator does all drawing, hit-testing
 * and layout, and the outer view forwards draw, touch, adapter, size and offset calls to it.
 * Touches inside the strip are taken before the list sees them and become a posted scroll to the
 * adapter position returned for that section, while scroll callbacks move the highlight and the
 * window of shown titles. Nothing is drawn or hit until setParentSize or init() has computed the
 * strip bounds with sections loaded; fading and edge scrolling run through messages on a
 * main-looper Handler.
 */
package com.jalrarex.brinenex.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.section.SectionedAdapter;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.view.recyclerview.BaseRecyclerView;

public class IndexableRecyclerView extends BaseRecyclerView {

    final String tag = IndexableRecyclerView.class.getSimpleName();
    SectionIndicator sectionIndicator = null;
    private Context context;
    private int selectionMarginTop = 0;
    /**
     * Already set when init(Context) registers it, because field initializers run after the super
     * constructor and before the rest of the constructor body.
     */
    RecyclerView.OnScrollListener scrollListener = new SectionScrollListener(this);

    public IndexableRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public IndexableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        sectionIndicator = new SectionIndicator(context, this);
        setOnScrollListener(scrollListener);
    }

    public void setSelectionMarginTop(int y) {
        selectionMarginTop = y;
    }

    @Override
    public void draw(Canvas canvas) {
        // The strip is painted after the children, so it sits over them.
        super.draw(canvas);

        if (sectionIndicator != null) {
            sectionIndicator.drawSections(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The indicator sees every event first; an event it consumes never reaches RecyclerView's
        // own dispatch.
        if (sectionIndicator != null) {
            boolean handled = sectionIndicator.handleTouch(ev);
            if (handled) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Refresh to call after the adapter's sections change: reloads titles, recomputes bounds from
     * the stored parent size, and repaints the strip. A SectionedAdapter must already be set,
     * because loadSections reads it.
     */
    public void init() {
        Logger.debug(tag, "updateSections");
        if (sectionIndicator != null) {
            sectionIndicator.loadSections();
            sectionIndicator.recalculateLayout();
            sectionIndicator.invalidateOverlay();
        }
    }

    /**
     * 0 keeps the strip in place and 1 slides it fully past the right edge; the bounds must
     * already be computed.
     */
    public void setOverlayOffset(float nextOffset) {

        if (sectionIndicator != null) {
            sectionIndicator.updateOffset(nextOffset);
        }

    }

    /**
     * The strip cannot appear until this view's size is given, since all bounds derive from it.
     */
    public void setParentSize(int width, int height) {
        sectionIndicator.setParentSize(width, height);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);

        if (sectionIndicator != null) {
            sectionIndicator.bindAdapter(adapter);
        }
    }

    /**
     * Position counts data items only; the header count is added to get the adapter position.
     */
    public void setSelection(int position) {
        super.a(getHeaderViewsCount() + position);
    }

    private class SectionIndicator {

        /**
         * Alpha levels out of 255: idle strip 26 with text 102, active strip 51 with text 255.
         */
        private final int idleBgAlpha = 26;
        private final int activeBgAlpha = (int) (255 * 0.20f);
        private final int idleTextAlpha = (int) (255 * 0.4f);
        private final int fullAlpha = 255;
        private final int minDistance = 150;
        /**
         * A press shorter than this many ms counts as a tap in handleTouch.
         */
        private final long clickTimeout = 200L;
        private final int MSG_SCROLL_BOTTOM = 101;
        private final int MSG_SCROLL_TOP = 102;
        private final int MSG_HIDE_OVERLAY = 103;
        private final int MSG_SHOW_POPUP = 104;
        /**
         * Delay in ms before MSG_HIDE_OVERLAY or MSG_SHOW_POPUP is delivered after scrolling stops
         * or the finger lifts.
         */
        private final int hideDelay = 600;
        BaseRecyclerView recyclerView = null;
        String[] sectionTitles = null;
        /**
         * currentSection is the touched section, lastSection the last one a scroll was posted for
         * (-1 forces the first), firstVisibleIndex the first title drawn, and maxDrawnItems the
         * window size, capped at 15.
         */
        int currentSection = 0;
        int lastSection = -1;
        int firstVisibleIndex = 0;
        int maxDrawnItems = 15;

        /**
         * Uses the main looper, so delayed messages are handled on the UI thread that draws.
         */
        Handler handler = new OverlayHandler(this, Looper.getMainLooper());
        private SectionedAdapter indexAdapter = null;
        private Paint bgPaint;
        private Paint textPaint;
        private int overlayWidth;
        private int edgeMargin;
        private int bgAlpha = idleBgAlpha;
        private int textAlpha = idleTextAlpha;
        private int baseTextAlpha = idleTextAlpha;
        private int popupBgAlpha = 0;
        private int popupTextAlpha = 0;
        /**
         * scrollSection is the section found from the list's scroll position; lastScrollPosition
         * is the data position it was computed from.
         */
        private int scrollSection = -1;
        private int lastScrollPosition = -1;
        private int parentWidth;
        private int parentHeight;
        private float itemHeight;
        private RectF bgRect;
        /**
         * Unshifted strip bounds; updateOffset measures from them and hitTest compares against
         * them.
         */
        private RectF backupRect;
        private float cornerRadius;
        private int highlightColor;
        private int normalColor;
        private long downTime = 0L;
        private boolean touching = false;
        /**
         * Set while the finger is above or below the titles; it suppresses the popup and repeated
         * edge messages.
         */
        private boolean edgeTouched = false;
        private float topPadding;
        private float itemPadding;
        private RectF popupRect;
        private Paint popupBgPaint;
        private Paint popupTextPaint;
        private int popupWidth;
        private int popupHeight;
        private float textHeight;
        private float popupTextY;

        /**
         * In the layout editor only the list is stored; sectionTitles and bgRect stay null, so
         * drawSections and hitTest exit early.
         */
        private SectionIndicator(Context context, BaseRecyclerView rv) {
            if (isInEditMode()) {
                recyclerView = rv;
                return;
            }
            this.cornerRadius = DensityUtil.dpToPx(6.0F);
            this.highlightColor = context.getResources().getColor(R.color.common_green);
            this.normalColor = context.getResources().getColor(R.color.common_dark_gray);
            this.currentSection = 0;

            recyclerView = rv;

            // If no adapter is set yet, null fails the instanceof check in bindAdapter, and the
            // sections load later through setAdapter.
            bindAdapter(recyclerView.getAdapter());

            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(IndexableRecyclerView.this.context.getResources().getColor(R.color.common_dark_gray));
            bgPaint.setAlpha(idleBgAlpha);

            textPaint = new Paint();
            textPaint.setColor(normalColor);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(DensityUtil.dpToPx(10));
            textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPaint.setLinearText(true);
            textPaint.setAlpha(textAlpha);

            overlayWidth = DensityUtil.dpToPx(24.0F);
            edgeMargin = DensityUtil.dpToPx(8.0F);

            popupBgPaint = new Paint();
            popupBgPaint.setColor(Color.BLACK);
            popupBgPaint.setAntiAlias(true);
            popupBgPaint.setAlpha(baseTextAlpha);

            popupTextPaint = new Paint();
            popupTextPaint.setColor(Color.WHITE);
            popupTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            popupTextPaint.setAntiAlias(true);
            popupTextPaint.setTextSize(DensityUtil.dpToPx(24));
            popupTextPaint.setAlpha(fullAlpha);

            popupWidth = DensityUtil.dpToPx(120.0F);
            popupHeight = DensityUtil.dpToPx(56.0F);
        }

        /**
         * While scrolling, any pending hide is dropped and the strip goes active; on reaching
         * idle, MSG_HIDE_OVERLAY is queued after 600 ms.
         */
        private void onScrollState(int newState) {

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                handler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, hideDelay);
            } else {
                handler.removeMessages(MSG_HIDE_OVERLAY);
                setOverlayActive(true);
            }
            sectionIndicator.invalidateOverlay();
        }

        final void onScrolled(RecyclerView view, int dx, int dy) {

            int position = 0;
            if (view.getLayoutManager() instanceof LinearLayoutManager) {
                position = ((LinearLayoutManager) view.getLayoutManager()).j();
            } else if (view.getLayoutManager() instanceof GridLayoutManager) {
                position = ((GridLayoutManager) view.getLayoutManager()).j();
            }

            // Header rows shift adapter positions; subtracting them gives the data position passed
            // to getSectionForPosition.
            int fixHeaderPos = position - recyclerView.getHeaderViewsCount();

            // A negative value means a header is at the top, so the first section is marked.
            if (fixHeaderPos < 0) {
                this.scrollSection = 0;
                invalidateOverlay();
            } else if (fixHeaderPos == lastScrollPosition && this.scrollSection < this.firstVisibleIndex) {
                this.firstVisibleIndex = this.scrollSection;
                invalidateOverlay();
            } else if (fixHeaderPos != lastScrollPosition && indexAdapter != null) {
                lastScrollPosition = fixHeaderPos;
                this.scrollSection = indexAdapter.getSectionForPosition(fixHeaderPos);
                // While the strip is being touched the window stays fixed, so the rows
                // getSectionIndex maps stay under the finger. Otherwise the window slides just
                // enough to keep scrollSection in it. With 15 slots, start 0 and scrollSection 20,
                // the offset 20 exceeds 14, so the start becomes 6 (clamped to length minus 15).
                // With scrollSection 3 and start 6, the offset is -3 and the start becomes 3.
                if (!touching) {
                    int sectionOffset = scrollSection - firstVisibleIndex;

                    if (sectionOffset < 0) {
                        firstVisibleIndex += sectionOffset;
                        firstVisibleIndex = Math.max(firstVisibleIndex, 0);
                    } else if (sectionOffset > maxDrawnItems - 1) {
                        firstVisibleIndex += sectionOffset - (maxDrawnItems - 1);
                        firstVisibleIndex = Math.min(firstVisibleIndex, sectionTitles.length - maxDrawnItems);
                    }
                }
            }
        }

        private void drawSections(Canvas c) {
            // With one section or none, neither the strip nor the popup is drawn.
            if (sectionTitles == null || sectionTitles.length <= 1) {
                return;
            }

            // Paint.setColor replaces the alpha with the color's own, so the computed alphas are
            // applied here and again after each color swap below.
            applyAlphas();

            if (bgRect != null) {
                c.drawRoundRect(bgRect, bgRect.width() / 2f, bgRect.width() / 2f, bgPaint);
                // Draws at most maxDrawnItems titles starting at firstVisibleIndex, stopping early
                // at the end of the array.
                for (int i = firstVisibleIndex; i < sectionTitles.length && i < (maxDrawnItems + firstVisibleIndex); i++) {
                    final String section = sectionTitles[i];

                    final int row = i - firstVisibleIndex;

                    final float x = bgRect.left + (bgRect.width() - textPaint.measureText(section)) / 2;
                    // Row 0 starts one itemPadding below the strip top; the baseline sits half a
                    // row plus half the text height further down, roughly centering the glyphs in
                    // the row.
                    final float y = bgRect.top + topPadding + itemPadding + row * itemHeight + (itemHeight / 2) + (textHeight / 2);

                    // check if this item is selected
                    if (i == scrollSection || (i == currentSection && touching)) {
                        textPaint.setColor(highlightColor);
                        applyAlphas(); // must reapply alpha
                    }
                    c.drawText(section, x, y, textPaint);

                    // The normal color is restored after the highlighted draw, so later titles are
                    // not tinted.
                    if (i == scrollSection || (i == currentSection && touching)) {
                        textPaint.setColor(normalColor);
                        applyAlphas(); // must reapply alpha
                    }
                }
            }

            // When hidden, the popup is still drawn, at alpha 0; its visibility is carried
            // entirely by these alphas.
            popupBgPaint.setAlpha(popupBgAlpha);
            popupTextPaint.setAlpha(popupTextAlpha);

            // Hidden while the finger is past an edge; the label is 1-based, so section 0 shows
            // "DAY 1".
            if (!edgeTouched && popupRect != null && currentSection >= 0 && currentSection < sectionTitles.length) {
                c.drawRoundRect(popupRect, cornerRadius, cornerRadius, popupBgPaint);
                String dayText = "DAY " + (currentSection + 1);
                c.drawText(dayText, popupRect.left + (popupRect.width() - popupTextPaint.measureText(dayText)) / 2, popupTextY, popupTextPaint);
            }
        }

        private void applyAlphas() {
            textPaint.setAlpha(textAlpha);
            bgPaint.setAlpha(bgAlpha);
        }

        /**
         * Only the stored alphas change here, followed by a repaint; drawSections applies them.
         */
        private void setOverlayActive(boolean active) {
            if (active) {
                textAlpha = fullAlpha;
                bgAlpha = activeBgAlpha;
            } else {
                textAlpha = idleTextAlpha;
                bgAlpha = idleBgAlpha;
            }
            invalidateOverlay();
        }

        /**
         * Shown: background 102 and text 255; hidden: both 0.
         */
        private void setPopupVisible(boolean show) {
            if (show) {
                popupBgAlpha = baseTextAlpha;
                popupTextAlpha = fullAlpha;
            } else {
                popupBgAlpha = 0;
                popupTextAlpha = 0;
            }
            invalidatePopup();
        }

        /**
         * Returns true only for a DOWN inside the hit area and for MOVEs while that touch lasts;
         * those events are consumed.
         */
        private boolean handleTouch(MotionEvent ev) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (hitTest(ev.getX(), ev.getY())) {
                        downTime = SystemClock.uptimeMillis();
                        touching = true;
                        handler.removeMessages(MSG_HIDE_OVERLAY);
                        handler.removeMessages(MSG_SHOW_POPUP);
                        setOverlayActive(true);
                        setPopupVisible(true);
                        handleTouchPoint(ev);
                        return true;
                    }
                    break;
                // UP or CANCEL without an active touch falls through to the MOVE check, which also
                // fails, so false is returned. With an active touch it breaks and also returns
                // false, so the list still receives the release.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touching) {
                        touching = false;
                        edgeTouched = false;
                        // All pending messages are dropped before the hide is queued, so an edge
                        // scroll or an earlier popup message cannot outlive the gesture.
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, hideDelay);
                        long upTime = SystemClock.uptimeMillis();
                        // A touch shorter than 200 ms, such as a 120 ms tap, queues MSG_SHOW_POPUP
                        // after 600 ms; a longer drag hides the popup at once.
                        if (upTime - downTime < clickTimeout) {
                            handler.sendEmptyMessageDelayed(MSG_SHOW_POPUP, hideDelay);
                        } else {
                            setPopupVisible(false);
                        }
                        break;
                    }
                case MotionEvent.ACTION_MOVE:
                    if (touching) {
                        handleTouchPoint(ev);
                        return true;
                    }
            }
            return false;
        }

        private void handleTouchPoint(MotionEvent ev) {
            // Row index within the drawn window, or a negative code from getSectionIndex.
            int sectionVal = getSectionIndex(ev.getY());

            if (sectionVal >= 0) {
                edgeTouched = false;
                handler.removeCallbacksAndMessages(null);
                // Converts the window row to an absolute section: row 1 with firstVisibleIndex 6
                // is section 7.
                currentSection = sectionVal + firstVisibleIndex;
                // A scroll is posted only when the section changes, so moving within one row does
                // nothing more; a DOWN on the same row just repaints the strip and popup.
                if (currentSection != lastSection) {
                    lastSection = currentSection;

                    int which = indexAdapter.getPositionForSection(currentSection);

                    //clear touch event by send cancel event
                    IndexableRecyclerView.super.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                    // The CANCEL above is sent through the superclass dispatch, bypassing this
                    // view's override and handleTouch, so only the list's own gesture ends before
                    // the scroll is posted.
                    recyclerView.post(new ScrollToSectionTask(this, which));
                } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // redraw for text selection
                    invalidateOverlay();
                    invalidatePopup();
                }
            } else if (sectionVal == -1) {
                if (!edgeTouched) {
                    edgeTouched = true;
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(MSG_SCROLL_TOP);
                    invalidatePopup();
                }
            } else if (sectionVal == -2) {
                if (!edgeTouched) {
                    edgeTouched = true;
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
                    invalidatePopup();
                }
            } else if (sectionVal == -3) {
                // -3 arises only when there are no titles.
                Logger.error(tag, "handleTouchPoint | unknown section value: " + sectionVal);
            }
        }

        // -1: above the items, -2: below the items, -3: no sections
        private int getSectionIndex(float y) {
            // Callers reach this only after hitTest has passed, so bgRect is set. Example with
            // bgRect.top 100 and itemHeight 30 (itemPadding equals it): y 120 gives -1, and y 175
            // gives (175-100-30)/30 = 1.5, truncated to row 1.
            if (sectionTitles == null || sectionTitles.length == 0) {
                return -3;
            }
            if (y < bgRect.top + itemPadding) {
                return -1;
            }

            if (y > bgRect.bottom - itemPadding) {
                return -2;
            }

            float yInsideBounds = y - bgRect.top - itemPadding;

            return (int) (yInsideBounds / itemHeight);
        }

        /**
         * Repaints only the strip's area, and does nothing before the bounds exist.
         */
        final void invalidateOverlay() {
            if (bgRect != null) {
                recyclerView.invalidate(new Rect((int) bgRect.left, (int) bgRect.top, (int) bgRect.right, (int) bgRect.bottom));
            }
        }

        private void invalidatePopup() {
            if (popupRect != null) {
                recyclerView.invalidate(new Rect((int) popupRect.left, (int) popupRect.top, (int) popupRect.right, (int) popupRect.bottom));
            }
        }

        /**
         * Stores the size, then recomputes the bounds; if no sections are loaded yet, the size is
         * kept for a later init().
         */
        private void setParentSize(int width, int height) {
            Logger.debug(tag, "setParentSize: width = " + width + ", height = " + height);
            this.parentWidth = width;
            this.parentHeight = height;
            recalculateLayout();
        }

        private void recalculateLayout() {
            Logger.debug(tag, "setValues in | mParentWidth = " + parentWidth + ", mParentHeight = " + parentHeight);
            if (sectionTitles != null && sectionTitles.length > 0) {
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // ascent is negative, so this yields a positive text height.
                textHeight = fontMetrics.leading - fontMetrics.ascent;
                // Each row is three text heights tall, and one empty row pads the top and the
                // bottom.
                itemHeight = textHeight * 3;
                itemPadding = itemHeight;

                // Rows that fit after the two padding rows, minus two more, capped at 15:
                // parentHeight 1000 and itemHeight 36 give floor(928/36) - 2 = 23, then 15.
                maxDrawnItems = (int) ((parentHeight - itemHeight * 2) / itemHeight) - 2;
                Logger.debug(tag, "setValues: mMaxDrawnItemCount = " + maxDrawnItems + ", mItemHeight = " + itemHeight);
                maxDrawnItems = Math.min(maxDrawnItems, 15);

                // The strip height covers all titles plus the padding rows, limited to the window.
                // For example, 30 titles at 36 px would need 1152 px but get (15+2)*36 = 612,
                // centered from 194 to 806 in a 1000 px parent.
                float bgHeight = (sectionTitles.length + 2) * itemHeight;
                float maxHeight = (maxDrawnItems + 2) * itemHeight;

                if (bgHeight > maxHeight) {
                    bgHeight = maxHeight;
                }

                float top = (parentHeight - bgHeight) / 2;
                // The right edge sits edgeMargin in from the parent's right side.
                float left = parentWidth - edgeMargin - overlayWidth;
                float right = parentWidth - edgeMargin;
                float bottom = parentHeight - top;

                bgRect = new RectF(left, top, right, bottom);
                // Unshifted copy kept for updateOffset and hitTest.
                backupRect = new RectF(left, top, right, bottom);

                // The popup is centered in the parent.
                left = (parentWidth - popupWidth) / 2;
                top = (parentHeight - popupHeight) / 2;
                right = left + popupWidth;
                bottom = top + popupHeight;

                popupRect = new RectF(left, top, right, bottom);
                Paint.FontMetrics popupFm = popupTextPaint.getFontMetrics();
                // Baseline at the vertical center plus half the text height, raised by an eighth
                // of that height.
                popupTextY = popupRect.top + popupRect.height() / 2 + (popupFm.leading - popupFm.ascent) / 2 - (popupFm.leading - popupFm.ascent) / 8;

                invalidateOverlay();
                invalidatePopup();
            }
        }

        /**
         * Shifts the strip horizontally from the saved position: offset 1 moves it right by its
         * width plus edgeMargin, so its left edge lands at parentWidth, and 0 restores it. The
         * bounds must already be computed.
         */
        private void updateOffset(float offset) {

            bgRect.left = backupRect.left + (backupRect.width() + edgeMargin) * offset;
            bgRect.right = backupRect.right + (backupRect.width() + edgeMargin) * offset;

            invalidateOverlay();
        }

        /**
         * Any other adapter leaves indexAdapter and the loaded titles unchanged.
         */
        private void bindAdapter(RecyclerView.Adapter adapter) {

            if (adapter instanceof SectionedAdapter) {
                indexAdapter = (SectionedAdapter) adapter;
                loadSections();
            }
        }

        /**
         * Titles are reset to null first, so a null or empty result hides the strip;
         * String.valueOf turns a null entry into the text "null".
         */
        private void loadSections() {
            String[] sections = indexAdapter.getSections();
            sectionTitles = null;
            if (sections != null && sections.length > 0) {
                sectionTitles = new String[sections.length];
                int i = 0;
                for (String section : sections) {
                    sectionTitles[i++] = String.valueOf(section);
                }
            }
        }

        /**
         * False before the bounds exist and when the strip sits exactly at offset 1. The hit area
         * spans the strip's height and reaches edgeMargin to its left, and it accepts any x to the
         * right of that.
         */
        private boolean hitTest(float x, float y) {
            return bgRect != null && backupRect != null && bgRect.left != backupRect.left + bgRect.width() + edgeMargin
                    && bgRect != null && x >= bgRect.left - edgeMargin && y >= bgRect.top && y <= bgRect.top + bgRect.height();
        }
    }
}
