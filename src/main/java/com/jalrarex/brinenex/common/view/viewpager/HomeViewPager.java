/*
 * A ViewPager that, while interception is on, refuses some horizontal drags depending on the child
 * index set through setCurrChildItem, so those moves reach its children instead.
 */
package com.jalrarex.brinenex.common.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HomeViewPager extends ViewPager {

    private boolean mIsInterceptTouchEvent = true;



    private int currChildItem = 0;

    public HomeViewPager(Context context) {
        super(context);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int mDownX;

    public void setCurrChildItem(int currChildItem){
        this.currChildItem = currChildItem;
    }

    public void setIsInterceptTouchEvent(boolean mIsInterceptTouchEvent){
        this.mIsInterceptTouchEvent = mIsInterceptTouchEvent;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With interception off, it behaves like a plain ViewPager.
        if (!mIsInterceptTouchEvent) {
            return super.onInterceptTouchEvent(ev);
        }
        int x = (int) ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only records the x position; super still receives the down event so it can begin
                // tracking the gesture.
                mDownX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int dis = x - mDownX;
                // For child item 0 or 1, a leftward drag is left to the child; for example, down
                // at x=300 and move to 250 gives dis=-50.
                if (currChildItem >=0 && currChildItem < 2 && dis < 0 ) {
                    return false;
                }
                // For child item 1 or 2, a rightward drag is left to the child, so on item 1 drags
                // in both directions go to it.
                if (currChildItem <=2 && currChildItem > 0 && dis > 0) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
