/*
 * Wraps the library's PhotoView so callers get a plain no-argument single-tap callback instead of
 * a view-tap listener with coordinates.
 */
package com.jalrarex.brinenex.moudles.chat.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Zoomable image view (pinch and double tap) that reports a single tap to its listener.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public interface OnSingleTapListener {
        void onSingleListener();
    }

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTapListener(final OnSingleTapListener listener) {
        // A null listener clears the view-tap listener; otherwise the tap position is dropped and
        // only the event is passed on.
        setOnViewTapListener(listener == null ? null : new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.onSingleListener();
            }
        });
    }
}
