/*
 * Makes a ListView whose header stretches taller when the user pulls down while it is fully shown,
 * then eases back to its rest height on release. onTouchEvent keeps the tracked pointer, last Y
 * and scale in fields across events and resizes the header container's layout params on moves. On
 * up or cancel it clears those fields with reset and starts ScalingRunnalable, which reposts
 * itself on the list until the eased scale reaches 1. setHeaderView must come before any touch,
 * because down and move read the container. The list is its own scroll listener and forwards each
 * callback to the one given through setOnScrollListener.
 */
package com.jalrarex.brinenex.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrarex.brinenex.R;

public class PullToZoomListView
        extends
        ListView
        implements AbsListView.OnScrollListener {
    
    
    private static final String TAG = "PullToZoomListView";
    
    private static final int INVALID_VALUE = -1;
    
    
    /**
     * used for monitor user pull the listview
     */
    int mActivePointerId = INVALID_VALUE;
    /**
     * Child with id pull_zoom_image, found in setHeaderView; while it is null, onScroll skips its
     * image reset.
     */
    private ImageView mHeaderImage;
    /**
     * default header height, may be overridden by the xml attribute.
     */
    private int mHeaderHeight = 304;
    /**
     * header container ,it will scrolls away as listview scroll down
     */
    private View mHeaderContainer;
    
    /**
     * outer OnScrollListener
     */
    private OnScrollListener mOnScrollListener;
    
    private int mScreenHeight;
    
    float mLastMotionY = INVALID_VALUE;
    
    /**
     * Header height over mHeaderHeight after the last move; taken from the header's bottom on each
     * press, so a press during the return animation starts from the current stretch.
     */
    float mLastScale = INVALID_VALUE;
    /**
     * Cap for mLastScale: screen height over header height, e.g. 1920 / 304 ≈ 6.32.
     */
    float mMaxScale = INVALID_VALUE;
    
    public PullToZoomListView( Context context ) {
        super( context );
        init( context );
    }
    
    private void endScraling() {
        mScalingRunnalable.startAnimation( 40 );
    }
    
    private void init( Context context ) {
        // The context must be an Activity, or the cast below throws ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ( ( Activity ) context ).getWindowManager().getDefaultDisplay().getMetrics( metrics );
        mScreenHeight = metrics.heightPixels;
        mScalingRunnalable = new ScalingRunnalable();
        super.setOnScrollListener( this );
        
    }
    
    /**
     * call this method to set header container
     *
     * @param v header container
     */
    public void setHeaderView( View v ) {
        this.mHeaderContainer = v;
        mHeaderImage = ( ImageView ) mHeaderContainer.findViewById( R.id.pull_zoom_image );
        addHeaderView( mHeaderContainer );
    }
    
    private void onSecondaryPointerUp( MotionEvent ev ) {
        // The shifted action gives the index of the pointer the event is about; tracking moves to
        // pointer 0 only if that pointer is the tracked one and is not index 0.
        int pointerIndex = ev.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if ( ev.getPointerId( pointerIndex ) == mActivePointerId && pointerIndex != 0 ) {
            mLastMotionY = ev.getY( 0 );
            mActivePointerId = ev.getPointerId( 0 );
        }
    }
    
    private void reset() {
        mActivePointerId = INVALID_VALUE;
        mLastMotionY = INVALID_VALUE;
        mMaxScale = INVALID_VALUE;
        mLastScale = INVALID_VALUE;
    }
    
    public ImageView getHeaderView() {
        return mHeaderImage;
    }
    
    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev ) {
        return super.onInterceptTouchEvent( ev );
    }
    
    @Override
    protected void onLayout( boolean changed , int l , int t , int r , int b ) {
        super.onLayout( changed , l , t , r , b );
    }
    
    @Override
    public void onScroll( AbsListView view , int firstVisibleItem , int visibleItemCount , int totalItemCount ) {
        if ( ( mHeaderContainer != null ) && ( mHeaderImage != null ) ) {
            // f is how far the header's bottom lies above its rest line: 0 or less at rest or
            // stretched, mHeaderHeight or more once fully scrolled off. With height 304 and bottom
            // 100, f is 204 and the image offset is left as is.
            float f = mHeaderHeight - mHeaderContainer.getBottom();
            if ( f <= 0.0F || f >= mHeaderHeight ) {
                if ( mHeaderImage.getScrollY() != 0 ) {
                    mHeaderImage.scrollTo( 0 , 0 );
                }
            }
        }
        if ( mOnScrollListener != null ) {
            mOnScrollListener.onScroll( view , firstVisibleItem , visibleItemCount , totalItemCount );
        }
    }
    
    @Override
    public void onScrollStateChanged( AbsListView view , int scrollState ) {
        if ( mOnScrollListener != null ) {
            mOnScrollListener.onScrollStateChanged( view , scrollState );
        }
    }
    
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        int action = event.getAction();
        switch ( action & MotionEvent.ACTION_MASK ) {
        
            case MotionEvent.ACTION_UP:
                reset();
                endScraling();
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    // -1 means the tracked pointer is not in this event, as after reset; the move
                    // then goes to ListView unchanged.
                    int pointerIndex = event.findPointerIndex( mActivePointerId );
                    if ( pointerIndex != -1 ) {
                        if ( mLastMotionY == INVALID_VALUE ) {
                            mLastMotionY = event.getY( pointerIndex );
                        }
                        
                        // Zoom only while the header's bottom is at or past its rest height,
                        // meaning it is fully shown or already stretched.
                        if ( mHeaderContainer.getBottom() >= mHeaderHeight ) {
                            ViewGroup.LayoutParams layoutParams = mHeaderContainer.getLayoutParams();
                            // The target ratio is (drag since last event + bottom) /
                            // mHeaderHeight, and only half its gap from mLastScale is applied,
                            // which damps the pull. Height 304, bottom 304, mLastScale 1, 40 px
                            // drag: (344 / 304 - 1) / 2 + 1 ≈ 1.066, about 324 px.
                            float scale =
                                    ( ( event.getY( pointerIndex ) - mLastMotionY + mHeaderContainer.getBottom() )
                                            / mHeaderHeight - mLastScale ) / 2 + mLastScale;
                            // At rest and dragging up: pin the rest height and let ListView scroll
                            // the list.
                            if ( mLastScale <= 1.0f && scale < mLastScale ) {
                                layoutParams.height = mHeaderHeight;
                                mHeaderContainer.setLayoutParams( layoutParams );
                                return super.onTouchEvent( event );
                            }
                            mLastScale = Math.min( Math.max( scale , 1.0F ) , mMaxScale );
                            layoutParams.height = ( int ) ( mHeaderHeight * mLastScale );
                            // A height reaching the screen height is not applied, but mLastScale
                            // keeps the clamped value.
                            if ( layoutParams.height < mScreenHeight ) {
                                mHeaderContainer.setLayoutParams( layoutParams );
                            }
                            mLastMotionY = event.getY( pointerIndex );
                            // Consuming the move stops ListView from scrolling while the header
                            // stretches.
                            return true;
                        } else {
                            // Header partly scrolled away: Y is still tracked, so a later zoom
                            // starts from here instead of jumping by the whole drag.
                            mLastMotionY = event.getY( pointerIndex );
                            
                        }// end if-else
                    }// end if pointerIndex!=-1
                } catch ( IllegalArgumentException e ) {
                    // invalid pointer index, ignored
                }
                
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_OUTSIDE: {
                if ( !mScalingRunnalable.mIsFinished ) {
                    mScalingRunnalable.abortAnimation();
                }
                mLastMotionY = event.getY();
                mActivePointerId = event.getPointerId( 0 );
                mMaxScale = ( ( float ) mScreenHeight / mHeaderHeight );
                mLastScale = ( ( float ) mHeaderContainer.getBottom() / mHeaderHeight );
                break;
            }
            // Cancel ends like up: reset clears the fields and the header animates back.
            case MotionEvent.ACTION_CANCEL: {
                int index;
                index = event.getActionIndex();
                mLastMotionY = event.getY( index );
                mActivePointerId = event.getPointerId( index );
                reset();
                endScraling();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                try {
                    onSecondaryPointerUp( event );
                    // Re-reading Y from the tracked pointer keeps the next move's delta from
                    // jumping when pointers change.
                    mLastMotionY = event.getY( event.findPointerIndex( mActivePointerId ) );
                } catch ( IllegalArgumentException e ) {
                    // invalid pointer index, ignored
                }
                break;
            }
        }
        return super.onTouchEvent( event );
    }
    
    /**
     * this listview can set header height by call this method, mHeaderHeight will be set too。
     *
     * @param w width
     * @param h height
     */
    public void setHeaderViewSize( int w , int h ) {
        // Requires setHeaderView first; the container is used without a null check.
        ViewGroup.LayoutParams layoutParams = mHeaderContainer.getLayoutParams();
        if ( layoutParams == null ) {
            layoutParams = new AbsListView.LayoutParams( w , h );
        }
        layoutParams.width = w;
        layoutParams.height = h;
        mHeaderContainer.setLayoutParams( layoutParams );
        // The new h becomes the rest height for the zoom math, onScroll and the return animation.
        mHeaderHeight = h;
    }
    
    @Override
    public void setOnScrollListener( OnScrollListener l ) {
        this.mOnScrollListener = l;
    }
    
    
    /**
     * Quintic ease-out: with f = input - 1, f^5 + 1 is 0 at input 0 and 1 at input 1. At 0.5 it
     * gives 1 - 0.03125 = 0.96875, so most of the return happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation( float input ) {
            float f = input - 1.0F;
            return f * ( f * f * f * f ) + 1.0F;
        }
    };
    
    private ScalingRunnalable mScalingRunnalable;
    
    
    class ScalingRunnalable
            implements
            Runnable {
        
        long mDuration;
        
        boolean mIsFinished = true;
        
        float mScale;
        
        long mStartTime;
        
        public void abortAnimation() {
            mIsFinished = true;
        }
        
        public boolean isFinished() {
            return mIsFinished;
        }
        
        public void run() {
            // Nothing to animate when aborted, or when the header was not stretched at release,
            // e.g. partly scrolled off so that its bottom is under mHeaderHeight.
            if ( mIsFinished || mScale <= 1.0 ) {
                return;
            }
            // Progress passes 1 as time runs on; beyond 1 the interpolator exceeds 1, so scale
            // drops to 1 or below and the chain ends.
            float progress = ( ( float ) SystemClock.currentThreadTimeMillis() - mStartTime ) / mDuration;
            float scale = mScale - ( mScale - 1.0f ) * sInterpolator.getInterpolation( progress );
            ViewGroup.LayoutParams layoutParams = mHeaderContainer.getLayoutParams();
            if ( scale > 1.0f ) {
                layoutParams.height = mHeaderHeight;
                layoutParams.height = ( ( int ) ( scale * mHeaderHeight ) );
                mHeaderContainer.setLayoutParams( layoutParams );
                post( this );
                return;
            }
            mIsFinished = true;
        }
        
        public void startAnimation( long duration ) {
            mStartTime = SystemClock.currentThreadTimeMillis();
            mDuration = duration;
            // The starting ratio is the header's current bottom over its rest height; a release at
            // rest gives 1, so run returns at once.
            mScale = ( ( float ) mHeaderContainer.getBottom() / mHeaderHeight );
            mIsFinished = false;
            post( this );
        }
    }
    
    public PullToZoomListView( Context context , AttributeSet attrs ) {
        super( context , attrs );
        TypedArray a = context.obtainStyledAttributes( attrs , R.styleable.PullToZoomListView );
        // Header height in pixels from attribute index 0, keeping 304 when unset; recycle returns
        // the TypedArray for reuse.
        mHeaderHeight = a.getDimensionPixelOffset( 0 , mHeaderHeight );
        a.recycle();
        init( context );
    }
    
    public PullToZoomListView( Context context , AttributeSet attrs , int defStyle ) {
        super( context , attrs , defStyle );
        TypedArray a = context.obtainStyledAttributes( attrs , R.styleable.SwipeScrollView );
        mHeaderHeight = a.getDimensionPixelOffset( 0 , mHeaderHeight );
        a.recycle();
        init( context );
    }
}
