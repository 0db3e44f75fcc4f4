/*
 * Gives a StickyListHeadersListView the same pull-to-stretch header as a plain list: pulling down
 * while the header is fully shown grows it, and release eases it back. onTouchEvent carries the
 * pointer, last Y and scale in fields between events and resizes the header's layout params on
 * moves. Up and cancel clear those fields via reset and start ScalingRunnalable, which reposts
 * itself on the view until the eased scale reaches 1. The rest height defaults to four fifths of
 * ViewUtils.getScreenHeight(), and setHeaderView sizes the header to screen width by that height
 * before adding it. Scroll callbacks reach this view first and are forwarded to the listener from
 * setOnScrollListener.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.ViewUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PullToZoomStickyListView
        extends
        StickyListHeadersListView
        implements
        AbsListView.OnScrollListener {
    
    
    private static final String TAG = "PullToZoomListView";
    
    private static final int INVALID_VALUE = -1;
    
    
    /**
     * used for monitor user pull the listview
     */
    int mActivePointerId = INVALID_VALUE;
    /**
     * Zoom image inside the header; it stays null without a pull_zoom_image child, and onScroll
     * then skips its reset.
     */
    private ImageView mHeaderImage;
    /**
     * default header height, may be overridden by the xml attribute.
     */
    private int mHeaderHeight = ViewUtils.getScreenHeight() * 4 / 5;
    /**
     * header container ,it will scrolls away as listview scroll down
     */
    private View mHeaderContainer;
    
    /**
     * outer OnScrollListener
     */
    private AbsListView.OnScrollListener mOnScrollListener;
    
    /**
     * Display height from init. If it and ViewUtils both report 1920, the default rest height is
     * 1536 and mMaxScale is 1920 / 1536 = 1.25.
     */
    private int mScreenHeight;
    
    float mLastMotionY = INVALID_VALUE;
    
    /**
     * Stretch ratio after the last move; reloaded from the header's bottom on each press.
     */
    float mLastScale = INVALID_VALUE;
    float mMaxScale = INVALID_VALUE;
    
    public PullToZoomStickyListView( Context context ) {
        super( context );
        init( context );
    }
    
    private void endScraling() {
        mScalingRunnalable.startAnimation( 40 );
    }
    
    private void init( Context context ) {
        // The context has to be an Activity, or the cast below throws.
        DisplayMetrics metrics = new DisplayMetrics();
        ( ( Activity ) context ).getWindowManager().getDefaultDisplay().getMetrics( metrics );
        mScreenHeight = metrics.heightPixels;
        mScalingRunnalable = new ScalingRunnalable();
        super.setOnScrollListener( this );
        
    }
    
    /**
     * call this method to set header container
     *
     * @param v header container, is view ,if it's LayoutParams is null ,it will use FrameLayout.LayoutParams
     */
    public void setHeaderView( View v ) {
        this.mHeaderContainer = v;
        mHeaderImage = ( ImageView ) mHeaderContainer.findViewById( R.id.pull_zoom_image );
        // Sizing goes through setHeaderViewSize, which also sets mHeaderHeight, so the header's
        // rest height matches the zoom math before it joins the list.
        setHeaderViewSize( ViewUtils.getScreenWidth() , mHeaderHeight );
        addHeaderView( mHeaderContainer );
    }
    
    private void onSecondaryPointerUp( MotionEvent ev ) {
        // Index of the pointer this event concerns; the tracked pointer switches to index 0 only
        // if it is that pointer and is not already first.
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
            // A positive f below mHeaderHeight means the header is partly scrolled off, and the
            // image offset is kept; at rest, stretched or fully gone, the offset is returned to 0.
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
    
    //To mod，the stickylistview is not same as listview
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        int action = event.getAction();
        switch ( action & MotionEvent.ACTION_MASK ) {
            case MotionEvent.ACTION_UP:
                reset();
                endScraling();
                break;
            case MotionEvent.ACTION_MOVE:
                // -1 when the tracked pointer is absent, as after reset, which leaves the move to
                // the base view.
                int pointerIndex = event.findPointerIndex( mActivePointerId );
                if ( pointerIndex != -1 ) {
                    if ( mLastMotionY == INVALID_VALUE ) {
                        mLastMotionY = event.getY( pointerIndex );
                    }
                    
                    // Stretch only while the header's bottom is at or past its rest height.
                    if ( mHeaderContainer.getBottom() >= mHeaderHeight ) {
                        ViewGroup.LayoutParams layoutParams = mHeaderContainer.getLayoutParams();
                        // Half the gap between (drag + bottom) / mHeaderHeight and mLastScale is
                        // added, which damps the pull. Rest height 1536, bottom 1536, mLastScale
                        // 1, 80 px drag: (1616 / 1536 - 1) / 2 + 1 ≈ 1.026, about 1576 px.
                        float scale =
                                ( ( event.getY( pointerIndex ) - mLastMotionY + mHeaderContainer.getBottom() )
                                        / mHeaderHeight - mLastScale ) / 2 + mLastScale;
                        // Dragging up at rest pins the rest height and hands the event to the base
                        // view.
                        if ( mLastScale <= 1.0f && scale < mLastScale ) {
                            layoutParams.height = mHeaderHeight;
                            mHeaderContainer.setLayoutParams( layoutParams );
                            return super.onTouchEvent( event );
                        }
                        // The floor of 1 keeps the header from shrinking below rest during a pull.
                        mLastScale = Math.min( Math.max( scale , 1.0F ) , mMaxScale );
                        layoutParams.height = ( int ) ( mHeaderHeight * mLastScale );
                        // Heights reaching the screen height are skipped, while mLastScale keeps
                        // the clamped value.
                        if ( layoutParams.height < mScreenHeight ) {
                            mHeaderContainer.setLayoutParams( layoutParams );
                        }
                        mLastMotionY = event.getY( pointerIndex );
                        return true;
                    } else {
                        // Header not fully shown: tracking Y alone keeps a later stretch from
                        // counting the whole drag.
                        mLastMotionY = event.getY( pointerIndex );
                        
                    }// end if-else
                }// end if pointerIndex!=-1
                
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_OUTSIDE: {
                // Stops a running return so that the new press controls the height.
                if ( !mScalingRunnalable.mIsFinished ) {
                    mScalingRunnalable.abortAnimation();
                }
                mLastMotionY = event.getY();
                mActivePointerId = event.getPointerId( 0 );
                // Recomputed on each press because setHeaderViewSize may change mHeaderHeight.
                mMaxScale = ( ( float ) mScreenHeight / mHeaderHeight );
                mLastScale = ( ( float ) mHeaderContainer.getBottom() / mHeaderHeight );
                break;
            }
            // Treated like up: the fields are cleared and the header animates back.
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
                onSecondaryPointerUp( event );
                // Y is re-based on the tracked pointer so the next move measures from here.
                mLastMotionY = event.getY( event.findPointerIndex( mActivePointerId ) );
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
        // Before setHeaderView this does nothing, and mHeaderHeight keeps its value.
        if ( mHeaderContainer != null ) {
            ViewGroup.LayoutParams layoutParams = mHeaderContainer.getLayoutParams();
            if ( layoutParams == null ) {
                layoutParams = new FrameLayout.LayoutParams( w , h );
            }
            layoutParams.width = w;
            layoutParams.height = h;
            mHeaderContainer.setLayoutParams( layoutParams );
            mHeaderHeight = h;
        }
    }
    
    @Override
    public void setOnScrollListener( AbsListView.OnScrollListener l ) {
        this.mOnScrollListener = l;
    }
    
    
    /**
     * Quintic ease-out, f^5 + 1 for f = input - 1: 0 at the start, 1 at the end, 0.96875 halfway.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation( float input ) {
            float f = input - 1.0F;
            return f * ( f * f * f * f ) + 1.0F;
        }
    };
    
    private ScalingRunnalable mScalingRunnalable;
    
    
    /**
     * One per view; eases the header back from its release ratio, reposting itself each frame.
     */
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
            // Exits when aborted, or when release found no stretch, as with a header partly
            // scrolled off.
            if ( mIsFinished || mScale <= 1.0 ) {
                return;
            }
            // Elapsed thread time over the 40 ms duration; past 1 the eased value exceeds 1, scale
            // falls to 1 or below and the chain stops.
            float progress = ( ( float ) SystemClock.currentThreadTimeMillis() - mStartTime ) / mDuration;
            // From mScale 1.2 at progress 0.5: 1.2 - 0.2 × 0.96875 ≈ 1.006.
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
            // Release ratio from the header's bottom; at rest it is 1, and run returns at once.
            mScale = ( ( float ) mHeaderContainer.getBottom() / mHeaderHeight );
            mIsFinished = false;
            post( this );
        }
    }
    
    public PullToZoomStickyListView( Context context , AttributeSet attrs ) {
        super( context , attrs );
        TypedArray a = context.obtainStyledAttributes( attrs , R.styleable.PullToZoomListView );
        // Attribute index 0 can override the screen-based default height, in pixels.
        mHeaderHeight = a.getDimensionPixelOffset( 0 , mHeaderHeight );
        a.recycle();
        init( context );
    }
    
    public PullToZoomStickyListView( Context context , AttributeSet attrs , int defStyle ) {
        super( context , attrs , defStyle );
        TypedArray a = context.obtainStyledAttributes( attrs , R.styleable.SwipeScrollView );
        mHeaderHeight = a.getDimensionPixelOffset( 0 , mHeaderHeight );
        a.recycle();
        init( context );
    }
}
