/*
 * Shows one image page per URL, and a single page with a default drawable when the list is empty.
 * Each page is a Fresco drawee. With shading on, the drawee sits in a vertical layout above a
 * shorter strip that shows a blurred copy of the same image, loaded through a separate request
 * with a blur postprocessor. setData replaces the URL list and corner flags that instantiateItem
 * reads as pages are created, and it does not notify the pager itself. A nested image view can
 * crop, blur and cache a bitmap per id in the adapter's shared cache, then show a mirrored copy.
 */
package com.jalrarex.brinenex.moudles.common.adapter.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.util.Blur;
import com.jalrarex.brinenex.util.BlurWeatherProcessor;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Own list of URLs: setData clears and refills it, so later edits to the caller's list do not
     * reach the pager.
     */
    private final List<String> imagesUrls = new ArrayList<>(8);
    /**
     * Blurred bitmaps keyed by the id given to each ShadeImageView, shared by those views through
     * their adapter reference.
     */
    private final SparseArray<Bitmap>  mShadeBitmapCache;
    private Context mContext;
    private int defaultImageId = R.drawable.location_default_more;

    private boolean mShowTopImageRoundCorner;
    private boolean mShowBottomImageRoundCorner;
    private View.OnClickListener mItemClickListener;
    /**
     * Pixel values ViewUtils.getPixels returns for 200 and 60, computed once and used as the
     * heights of the main image and the shade strip.
     */
    private int dp200;
    private int dp60;
    private boolean mShowPageShade;

    public ViewPagerAdapter(Context context, View.OnClickListener onClickListener, boolean shade) {
        this(context,onClickListener, shade, R.drawable.location_default_more);
    }

    public ViewPagerAdapter(Context context, View.OnClickListener onClickListener, boolean shade,int defaultImageId) {
        mContext = context;
        mItemClickListener = onClickListener;
        mShowPageShade = shade;
        dp200 = ViewUtils.getPixels(200);
        dp60  = ViewUtils.getPixels(60);
        mShadeBitmapCache = new SparseArray<>();
        this.defaultImageId = defaultImageId;
    }

    /**
     * The corner flags and URLs only affect pages instantiated afterwards; a null list leaves the
     * adapter empty, which yields the default-image page.
     */
    public void setData(List<String> imagesUrls, boolean showTopImageRoundCorner, boolean showBottomImageRoundCorner) {
        mShowTopImageRoundCorner = showTopImageRoundCorner;
        mShowBottomImageRoundCorner = showBottomImageRoundCorner;
        this.imagesUrls.clear();
        if (imagesUrls != null) {
            this.imagesUrls.addAll(imagesUrls);
        }
    }

    public void setDefault(int defaultImageId) {
        this.defaultImageId = defaultImageId;
    }

    @Override
    public int getCount() {
        // An empty list still yields one page, so instantiateItem can show the default image
        // instead of an empty pager.
        if (imagesUrls == null || imagesUrls.size() == 0) {
            return 1;
        }
        return imagesUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns each page's root view as its key object, so the object is the
        // view to remove.
        View layout = (View) object;
        container.removeView(layout);
        // The bitmap is dropped only when the view under the shade id is a ShadeImageView.
        View shadeView = layout.findViewById(R.id.viewpager_shade_image);
        if(null == shadeView || !(shadeView instanceof ShadeImageView)) {
            return;
        }
        ((ShadeImageView)shadeView).setImageBitmap(null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The shade view is always created and given a blur request, but it joins the page only
        // when shading is on.
        SimpleDraweeView shadeImageView = new SimpleDraweeView(mContext);
        BaseSimpleDraweeView imageView = new BaseSimpleDraweeView(mContext);
        imageView.setHierarchy(ImageUtil.createDraweeHierarchyOfCommonProperties(mContext.getResources(), mShowTopImageRoundCorner, mShowBottomImageRoundCorner));
        imageView.setOnClickListener(mItemClickListener);
        View layout;
        // With shading, the page is a vertical stack: the image at dp200 height, then the blurred
        // strip at dp60 height, which carries the id that destroyItem looks up.
        if(mShowPageShade) {
            LinearLayout allLayout = new LinearLayout(mContext);
            layout = allLayout;
            allLayout.setOrientation(LinearLayout.VERTICAL);
            allLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            shadeImageView.setId(R.id.viewpager_shade_image);
            allLayout.addView(imageView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dp200));
            allLayout.addView(shadeImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dp60));
        } else {
            layout = imageView;
        }
        // position indexes the URL list directly; with an empty list getCount is 1, and position 0
        // takes the default-image branch.
        if (imagesUrls != null && imagesUrls.size() > 0) {
            ImageUtil.displayImage(imagesUrls.get(position), imageView);
            blurWeather(imagesUrls.get(position), shadeImageView);
        } else {
            ImageUtil.displayImage(defaultImageId, imageView);
            blurWeather(defaultImageId, shadeImageView);
        }

        container.addView(layout);
        return layout;
    }

    /**
     * Requests the URL after ImageUtil.filterUrl with a BlurWeatherProcessor postprocessor;
     * passing the view's current controller as the old one lets Fresco reuse it.
     */
    private void blurWeather(String url, SimpleDraweeView shadeImageView) {
        if(Fresco.newDraweeControllerBuilder() != null) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ImageUtil.filterUrl(url, true)))
                    .setPostprocessor(new BlurWeatherProcessor(mContext, 25, 25))
                    .build();
            PipelineDraweeController builtController =
                    (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(shadeImageView.getController())
                            .build();
            shadeImageView.setController(builtController);
        }
    }

    private void blurWeather(int defaultImageId, SimpleDraweeView shadeImageView) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("res://com.jalrarex.brinenex/" + defaultImageId))
                .setPostprocessor(new BlurWeatherProcessor(mContext, 25, 25))
                .build();
        PipelineDraweeController builtController =
                (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(shadeImageView.getController())
                        .build();
        shadeImageView.setController(builtController);
    }

    /**
     * Image view that takes its bitmap from the adapter's cache; it holds the adapter weakly, so
     * each callback returns without work once the adapter has been collected.
     */
    private static class ShadeImageView extends ImageView implements ImageUtil.Callback, Runnable{
        private final int mId;
        private final WeakReference<ViewPagerAdapter> mRef;

        public ShadeImageView(Context context, ViewPagerAdapter adapter,int id) {
            super(context);
            mRef = new WeakReference<>(adapter);
            mId = id;
        }

        @Override
        public void onSuccess(Object data, Bitmap bitmap) {
            ViewPagerAdapter adapter = mRef.get();
            if(null == adapter) {
                return;
            }
            // A bitmap already cached for this id is reused: only the display step is posted, and
            // the crop and blur are skipped.
            if(adapter.mShadeBitmapCache.indexOfKey(mId) >= 0){
                this.post(this);
                return;
            }
            // recycle is true only when the crop returned a new bitmap, and the flag goes to the
            // blur call with it; any Throwable during crop or blur is swallowed, leaving the cache
            // and the view unchanged.
            boolean recycle = false;
            try {
                Bitmap newBitmap = Utils.cropBitmap(bitmap, false, 200, 60, 180);
                recycle = newBitmap != bitmap;
                newBitmap = Blur.getInstance().blurWithRenderScript(newBitmap, 25f, recycle);
                adapter.mShadeBitmapCache.put(mId, newBitmap);
                // Posting this view as a Runnable queues run() on the UI thread, where the bitmap
                // is set.
                this.post(this);
            } catch (Throwable e) {
            }
        }

        @Override
        public void onFail(Object data) {

        }

        @Override
        public void run() {
            ViewPagerAdapter adapter = mRef.get();
            if(null == adapter) {
                return;
            }
            // A scale of -1 on x mirrors horizontally; each run sets a new mirrored copy and
            // leaves the cached bitmap intact, and a missing entry clears the image.
            Matrix matrix = new Matrix();
            matrix.postScale(-1.0f, 1.0f);
            Bitmap bitmap = adapter.mShadeBitmapCache.get(mId);
            setImageBitmap(null == bitmap ? null :Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true));
        }
    }
}
