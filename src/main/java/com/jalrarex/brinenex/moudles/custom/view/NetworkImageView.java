/*
 * Loads images into an ImageView through Glide. Drawing can be clipped to a circle or a rounded
 * rectangle, with an optional stroked border, and the height can follow the width by an aspect
 * ratio. Every String displayImage overload goes through load(). For an empty URL, load() cancels
 * any pending request and shows the placeholder or nothing; otherwise it builds a Glide request
 * with an optional placeholder, error image and fixed size. The shape, radius and border fields
 * are read by onDraw and drawBorder; their setters only invalidate, while setAspectRatio requests
 * a new layout. downloadImage is static and delivers a bitmap to a listener instead of a view.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 加载网络图片的 ImageView (Glide). 可裁成圆形 (shape 1) 或圆角矩形 (shape 2, 半径 radius), 可加描边,
 * 可按宽高比 (宽/高) 定高.
 */
public class NetworkImageView extends AppCompatImageView {

    public static final int SHAPE_NORMAL = 0;
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_ROUND = 2;

    public interface DownloadListener {
        void downloadFinish(Bitmap bitmap);

        void downloadFailure(Throwable throwable);
    }

    private int shape = SHAPE_NORMAL;
    /**
     * Corner radius in pixels, used for both x and y. It is read only when the shape is
     * SHAPE_ROUND.
     */
    private int radius;
    private int borderWidth;
    private int borderColor;
    /**
     * Width divided by height; 0 or less leaves the measured height unchanged.
     */
    private float aspectRatio;
    private final Path clipPath = new Path();
    /**
     * Reused on every draw to avoid allocating. onDraw fills it for the clip, then drawBorder
     * overwrites it with the inset border rectangle.
     */
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Cropping to fill is the default, so clipped shapes are fully covered by the image.
        setScaleType(ScaleType.CENTER_CROP);
        // Stroke style makes the border paint only an outline, never a fill over the image.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void displayImage(String url) {
        load(url, 0, 0, 0, 0);
    }

    /**
     * fit 为 true 时按控件大小裁剪 (CENTER_CROP), 否则保持当前的缩放方式.
     */
    public void displayImage(String url, boolean fit) {
        if (fit) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        load(url, 0, 0, 0, 0);
    }

    /**
     * 以 width x height 解码 (resize 为 false 时不限定尺寸).
     */
    public void displayImage(String url, int width, int height, boolean resize) {
        // When resize is false, both sizes become 0, so load() applies no override.
        load(url, 0, 0, resize ? width : 0, resize ? height : 0);
    }

    public void displayImage(String url, int placeholderRes, int errorRes) {
        load(url, placeholderRes, errorRes, 0, 0);
    }

    public void displayImage(String url, int placeholderRes, int errorRes, int width, int height) {
        load(url, placeholderRes, errorRes, width, height);
    }

    public void displayImage(String url, int placeholderRes, int width, int height, ScaleType scaleType) {
        setScaleType(scaleType);
        // The same resource serves as both the placeholder and the error image.
        load(url, placeholderRes, placeholderRes, width, height);
    }

    public void displayImage(int resId) {
        // The pending Glide request is cleared first, so a late network result cannot replace the
        // local resource.
        clear();
        setImageResource(resId);
    }

    public void displayImage(Uri uri) {
        if (uri == null) {
            clear();
            setImageDrawable(null);
            return;
        }
        Glide.with(getContext()).load(uri).into(this);
    }

    public void displayGif(Uri uri) {
        if (uri == null) {
            // Unlike displayImage(Uri), a null uri here leaves the current image as it is.
            return;
        }
        Glide.with(getContext()).asGif().load(uri).into(this);
    }

    private void load(String url, int placeholderRes, int errorRes, int width, int height) {
        // An empty URL cancels any earlier request, so a stale image cannot arrive afterwards. It
        // then shows the placeholder, or clears the image when there is none.
        if (TextUtils.isEmpty(url)) {
            clear();
            if (placeholderRes != 0) {
                setImageResource(placeholderRes);
            } else {
                setImageDrawable(null);
            }
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(getContext()).load(url);
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            request = request.error(errorRes);
        }
        // The override applies only when both sizes are positive; for example, width 200 with
        // height 0 loads at Glide's default size.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(this);
    }

    private void clear() {
        try {
            Glide.with(getContext()).clear(this);
        } catch (IllegalArgumentException ignored) {
            // the activity is already destroyed
        }
    }

    /**
     * 下载图片, 在主线程回调. useCache 为 false 时跳过内存缓存.
     */
    public static void downloadImage(Context context, String url, boolean useCache, final DownloadListener listener) {
        // The request has its own target instead of this view, so no ImageView is needed. Passing
        // useCache=false makes skipMemoryCache true.
        Glide.with(context).asBitmap().load(url).skipMemoryCache(!useCache).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (listener != null) {
                    listener.downloadFinish(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (listener != null) {
                    // Glide's own failure cause is not passed on; the listener always receives the
                    // same generic exception.
                    listener.downloadFailure(new Exception("image download failed"));
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    /**
     * 宽高比 (宽/高); 大于 0 时高度随宽度而定.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the normal measure pass, then the height is derived from it. For
        // example, width 300 with ratio 1.5 gives height 200.
        if (aspectRatio > 0 && getMeasuredWidth() > 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / aspectRatio));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Plain shape: no clipping, but a border can still be drawn.
        if (shape == SHAPE_NORMAL) {
            super.onDraw(canvas);
            drawBorder(canvas);
            return;
        }
        // The clip area excludes padding, so padded space is never painted by the image.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        if (shape == SHAPE_CIRCLE) {
            // The circle is centred and uses half the shorter side. For example, a 100x60 area
            // gives radius 30.
            float r = Math.min(bounds.width(), bounds.height()) / 2f;
            clipPath.addCircle(bounds.centerX(), bounds.centerY(), r, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        }
        // The clip is undone before the border is drawn, so the border itself is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        if (borderWidth <= 0) {
            return;
        }
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // The stroke is centred on its path, so the rectangle is inset by half the width to keep
        // it inside the view. For example, a 4px border is inset by 2px.
        float half = borderWidth / 2f;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        if (shape == SHAPE_CIRCLE) {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2f, borderPaint);
        } else if (shape == SHAPE_ROUND) {
            canvas.drawRoundRect(bounds, radius, radius, borderPaint);
        } else {
            canvas.drawRect(bounds, borderPaint);
        }
    }
}
