/*
 * Loads, sizes, rotates and stores images, mostly through the Fresco image pipeline and
 * BitmapFactory. String-based display paths first resolve the caller's text to a loadable URI with
 * filterUrl, and resource ids become URIs with the "res" scheme. The request is then attached to
 * the view's controller. A separate decoded fetch whose result arrives on the global thread pool
 * runs when a Callback is given, and always for photo views. The file helpers decode with a
 * power-of-two inSampleSize, apply EXIF rotation and write JPEGs into two lazily cached private
 * directories, one for uploads and one in ForUser for the user's own images. Default drawables and
 * directory paths live in static fields shared by all callers, and destroy drops the drawables.
 */
package com.jalrarex.brinenex.util.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.photoview.DraweePhotoView;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ThreadUtil;
import com.jalrarex.brinenex.util.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImageUtil {

    private static final String tag = "ImageUtil";
    private static String imageUploadDirectory;
    private static Drawable mDefaultDrawable;
    private static Drawable mDefaultAvatarDrawable;
    /**
     * Strong references to the wrapper callbacks made by fetchBitmap while their fetch is running.
     * InnerBaseBitmapDataSubscriber keeps only weak references, so without this set a wrapper
     * could be collected before the pipeline answers and the caller would never hear back. Each
     * wrapper removes itself on success or failure, and the set is synchronized because those
     * removals happen on pool threads.
     */
    private static final Set<Callback> sPendingCallbacks = Collections.synchronizedSet(new HashSet<Callback>());

    /**
     * Creates the placeholder drawable on the first call and returns the same cached instance
     * afterwards, so every hierarchy built here shares one object. resources is only read on that
     * first call or after destroy has cleared the cache.
     */
    public static Drawable getDefaultImageDrawable(final Resources resources) {
        if (null == mDefaultDrawable) {
            mDefaultDrawable = resources.getDrawable(R.drawable.image_default);
        }
        return mDefaultDrawable;
    }

    /**
     * Same lazy caching as getDefaultImageDrawable, for the avatar placeholder; the one instance
     * is shared by every avatar hierarchy until destroy clears it.
     */
    public static Drawable getDefaultAvatarDrawable(final Resources resources) {
        if (null == mDefaultAvatarDrawable) {
            mDefaultAvatarDrawable = resources.getDrawable(R.drawable.user_avatar_default);
        }
        return mDefaultAvatarDrawable;
    }

    /**
     * After this the next getter call loads each drawable again from whatever Resources it is
     * given.
     */
    public static void destroy() {
        mDefaultAvatarDrawable = null;
        mDefaultDrawable = null;
    }

    /**
     * Builds a center-cropped hierarchy with a 300 ms fade and the default image as both
     * placeholder and failure image. The flags pick which corners are rounded: with top only, the
     * two top corners get the pixel value ViewUtils.getPixels returns for 4.0f and the bottom
     * corners stay square. With neither flag no rounding params are set at all.
     */
    public static GenericDraweeHierarchy createDraweeHierarchyOfCommonProperties(final Resources resources,
                                                                                 final boolean top,
                                                                                 final boolean bottom) {
        final int duration = 300;
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources)
                .setFadeDuration(duration)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setPlaceholderImage(getDefaultImageDrawable(resources), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(getDefaultImageDrawable(resources), ScalingUtils.ScaleType.CENTER_CROP);
        if (top || bottom) {
            final float corner = 4.0f;
            int topRadius = 0;
            if (top) {
                topRadius = ViewUtils.getPixels(corner);
            }
            int bottomRadius = 0;
            if (bottom) {
                bottomRadius = ViewUtils.getPixels(corner);
            }
            // fromCornersRadii takes top-left, top-right, bottom-right, bottom-left, so this
            // argument order pairs the two top corners and the two bottom corners.
            builder.setRoundingParams(RoundingParams.fromCornersRadii(topRadius, topRadius, bottomRadius,
                    bottomRadius));
        }
        return builder.build();
    }

    /**
     * Avatar hierarchy: a circle whose outside is painted with the overlay color resource, plus a
     * border in R.color.black_10 whose width is ViewUtils.getPixels(2.0f). With overlay rounding
     * Fresco fills the area outside the circle with that color instead of leaving it transparent.
     */
    public static GenericDraweeHierarchy createAvatarBaseSimpleDraweeViewProperties(final Resources resources,
                                                                                    final int overlayColorId) {
        final float pixels = 2.0f;
        return new GenericDraweeHierarchyBuilder(resources)
                .setFadeDuration(100)
                .setPlaceholderImage(getDefaultAvatarDrawable(resources), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(getDefaultAvatarDrawable(resources), ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(RoundingParams.asCircle()
                        .setOverlayColor(ViewUtils.getColor(resources, overlayColorId))
                        .setBorder(ViewUtils.getColor(resources, R.color.black_10), ViewUtils.getPixels(pixels))).build();
    }

    public static void displayImage(final int imageId, final BaseSimpleDraweeView imageView) {
        displayImage(imageId, imageView, null, null);
    }

    /**
     * Wraps a drawable resource id in a URI with scheme "res" and the id as its path, which Fresco
     * loads as a local resource, then shows it through the shared doDisplay step.
     */
    public static void displayImage(final int imageId, final BaseSimpleDraweeView imageView,
                                    final Callback callback, final Object tag) {
        Uri imageUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(imageId))
                .build();
        doDisplay(imageUri, imageView, callback, tag);
    }

    public static void displayImage(final String imageUrl, final BaseSimpleDraweeView imageView) {
        displayImage(imageUrl, imageView, null, null);
    }

    /**
     * A null or empty URL shows the bundled default avatar resource instead of starting a remote
     * load.
     */
    public static void displayAvatar(final String imageUrl, final BaseSimpleDraweeView imageView) {
        if (!StrUtils.isEmpty(imageUrl)) {
            displayImage(imageUrl, imageView);
        } else {
            displayImage(R.drawable.user_avatar_default, imageView);
        }
    }

    /**
     * Returns quietly for a null view; otherwise resolves the string with filterUrl in full-size
     * mode, which gives host images the 600 suffix.
     */
    public static void displayImage(final String originUrl, final BaseSimpleDraweeView imageView,
                                    final Callback callback, final Object tag) {
        if (imageView == null) {
            return;
        }
        String url = filterUrl(originUrl, false);
        doDisplay(Uri.parse(url), imageView, callback, tag);
    }

    /**
     * Turns any image reference into a URI string Fresco can load. Absolute paths become file
     * URIs, URLs on the two image-host prefixes get a size suffix, and strings with one of the
     * other listed schemes pass through unchanged. Anything else is a bare file name: it is looked
     * up first in the user image directory and, if no such file exists there, requested from
     * HttpClient.HOST_IMG_URL with a suffix. Null is treated as an empty string, and isThumbnail
     * picks the 375 suffix instead of 600.
     */
    public static String filterUrl(final String originUrl, final boolean isThumbnail) {
        String imagePath = null;
        String url = originUrl;
        Log.i("out", "originUrl==" + url);
        if (url == null) {
            url = "";
        }
        if (url.startsWith("/")) {
            url = "file://" + url.replace("%", "%25");
        } else if (url.startsWith("http://img.photos.example/") || url.startsWith("https://img.photos.example/")) {
            url = addSuffix(url, isThumbnail);
        } else if (!url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith("file://")
                && !url.startsWith("asset://")
                && !url.startsWith("content://")
                && !url.startsWith("res://")) {
            // The local copy wins over the network: a file saved earlier by ForUser under the same
            // name is shown from disk.
            imagePath = ForUser.getUserImageDirectory() + url;
            File file = new File(imagePath);
            if (file.exists() && !file.isDirectory()) {
                url = "file://" + imagePath;
            } else {
                url = addSuffix(HttpClient.HOST_IMG_URL + url, isThumbnail);
            }
        }
        return url;
    }

    /**
     * Replaces any existing size suffix with the one for the requested mode. Everything from the
     * first '!' on is dropped, then "!375" or "!600" is appended, so "a.jpg!100" becomes
     * "a.jpg!375" for a thumbnail and "a.jpg" becomes "a.jpg!600" otherwise. Empty or null input
     * is returned as is.
     */
    private static String addSuffix(final String path, final boolean isThumbnail) {
        String lpath = path;
        if (TextUtils.isEmpty(lpath)) {
            return lpath;
        }
        int index = lpath.indexOf('!');
        StringBuilder builder;
        if (index != -1) {
            builder = new StringBuilder(lpath.substring(0, index));
        } else {
            builder = new StringBuilder(lpath);
        }
        if (isThumbnail) {
            final int thumbnailSize = 375;
            builder.append("!").append(String.valueOf(thumbnailSize));
        } else {
            final int size = 600;
            builder.append("!").append(String.valueOf(size));
        }
        return builder.toString();
    }

    /**
     * Like the four-argument displayImage, but asks the pipeline through ResizeOptions to
     * downsample the decode to about specifyWidth by specifyHeight. A zero or negative size in
     * either dimension falls back to the plain path with no resizing.
     */
    public static void displayImage(final String originUrl, final BaseSimpleDraweeView imageView,
                                    final int specifyWidth, final int specifyHeight,
                                    final Callback callback, final Object tag) {
        if (specifyWidth <= 0 || specifyHeight <= 0) {
            displayImage(originUrl, imageView, callback, tag);
            return;
        }
        String url = filterUrl(originUrl, false);
        Uri imageUri = Uri.parse(url);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setAutoRotateEnabled(true)
                .setResizeOptions(new ResizeOptions(specifyWidth, specifyHeight))
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(imageView.getController())
                .setImageRequest(imageRequest)
                .setCallerContext(null);
        controllerBuilder.setControllerListener(new DebugBaseControllerListener(imageUri.toString()));
        imageView.setController(controllerBuilder.build());
        // The callback gets its bitmap from a second fetch of the same URI built without the
        // resize options or auto-rotation, so its size and orientation can differ from what the
        // view shows. It is delivered on a global pool thread, not the calling thread.
        if (callback != null) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                    .fetchDecodedImage(request, null);
            dataSource.subscribe(new InnerBaseBitmapDataSubscriber(callback, tag, imageUri.toString()),
                    ThreadUtil.getGlobalThreadPoolExecutor());
        }
    }

    /**
     * Shared display step. setOldController lets Fresco reuse the view's current controller rather
     * than start from scratch, the request enables EXIF auto-rotation, and a
     * DebugBaseControllerListener logs load failures for this URI.
     */
    public static void doDisplay(final Uri imageUri, final BaseSimpleDraweeView imageView,
                                 final Callback callback, final Object tag) {
        Log.i("out", "uri=====" + imageUri.toString());
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setAutoRotateEnabled(true)
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(imageView.getController())
                .setImageRequest(imageRequest)
                .setCallerContext(null);
        controllerBuilder.setControllerListener(new DebugBaseControllerListener(imageUri.toString()));
        imageView.setController(controllerBuilder.build());
        // The subscriber holds both callback and tag weakly, so the caller must keep them
        // reachable until the answer arrives or nothing is delivered; fetchBitmap does this itself
        // through sPendingCallbacks.
        if (callback != null) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                    .fetchDecodedImage(request, null);
            dataSource.subscribe(new InnerBaseBitmapDataSubscriber(callback, tag, imageUri.toString()),
                    ThreadUtil.getGlobalThreadPoolExecutor());
        }
    }

    /**
     * Fetches the thumbnail-size version of the URL and stores it in the user image directory
     * under uuidImageName, which travels as the tag. Failures are dropped silently. clear is false
     * because the bitmap belongs to the pipeline and is written inside the callback, while it is
     * still valid.
     */
    public static void saveAsUserImage(final String url, final String uuidImageName) {
        fetchBitmap(url, new Callback() {
            @Override
            public void onSuccess(Object tag, Bitmap bitmap) {
                if (null != tag) {
                    // A null tag means there is no target name, so nothing is saved.
                    ForUser.saveUserImage(bitmap, tag.toString(), false);
                }
            }

            @Override
            public void onFail(Object tag) {
            }
        }, uuidImageName);
    }

    /**
     * Fetches a decoded thumbnail-size bitmap (the 375 suffix via filterUrl) and reports it
     * through callback on a global pool thread, always with the tag passed here. The bitmap comes
     * from BaseBitmapDataSubscriber, which only keeps it valid during the callback, so a receiver
     * that needs it later has to copy it.
     */
    public static void fetchBitmap(final String originUrl, final Callback callback,
                                   final Object tag) {
        String url = filterUrl(originUrl, true);
        Uri imageUri = Uri.parse(url);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        // The subscriber holds its callback and tag weakly, so both are held here until the answer.
        Callback held = new Callback() {
            @Override
            public void onSuccess(Object t, Bitmap bitmap) {
                // Removing the wrapper first lets it be collected once the answer is delivered.
                // The subscriber's own tag argument t is ignored in favour of the captured tag,
                // which stays strongly reachable through this closure.
                sPendingCallbacks.remove(this);
                callback.onSuccess(tag, bitmap);
            }

            @Override
            public void onFail(Object t) {
                sPendingCallbacks.remove(this);
                callback.onFail(tag);
            }
        };
        // Added before subscribing so the wrapper is held from the moment the pipeline can answer.
        sPendingCallbacks.add(held);
        dataSource.subscribe(new InnerBaseBitmapDataSubscriber(held, tag, url), ThreadUtil.getGlobalThreadPoolExecutor());
    }

    public static void displayPhotoView(final String originUrl, final DraweePhotoView photoDraweeView) {
        displayPhotoView(originUrl, photoDraweeView, false);
    }

    /**
     * Shows the thumbnail-size URL in a zoomable photo view. It also fetches the decoded image
     * separately, only to read its width and height, which
     * DisplayPhotoViewBaseBitmapDataSubscriber passes to update together with meetViewBounds. The
     * unfiltered originUrl is handed over only for log messages.
     */
    public static void displayPhotoView(final String originUrl, final DraweePhotoView photoDraweeView,
                                        final boolean meetViewBounds) {
        String url = filterUrl(originUrl, true);
        Uri imageUri = Uri.parse(url);
        photoDraweeView.setImageURI(imageUri);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(request, null);
        dataSource.subscribe(new DisplayPhotoViewBaseBitmapDataSubscriber(photoDraweeView, meetViewBounds, originUrl),
                ThreadUtil.getGlobalThreadPoolExecutor());
    }

    /**
     * Resource-id variant: same kind of res URI as displayImage(int, ...), always with
     * meetViewBounds false, and the id as text for logging.
     */
    public static void displayPhotoView(final int imageId, final DraweePhotoView photoDraweeView) {
        Uri imageUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(imageId))
                .build();
        photoDraweeView.setImageURI(imageUri);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(request, null);
        dataSource.subscribe(new DisplayPhotoViewBaseBitmapDataSubscriber(photoDraweeView, false, "" + imageId),
                ThreadUtil.getGlobalThreadPoolExecutor());
    }

    /**
     * Decodes only the header (inJustDecodeBounds), so no pixel memory is used. If the file cannot
     * be decoded both sizes stay at -1 and the result is false.
     */
    private static boolean isBiggerThanSpecifiedDimens(final String filePath,
                                                       final int maxWidth, final int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        Logger.d("TAG", "width:" + width + "\theight:" + height);
        return width > maxWidth || height > maxHeight;
    }

    /**
     * Puts a copy of the image at path into the upload directory under uuidImageName. An image
     * within 1600 by 1600 is copied byte for byte by FileUtil.copyFile. A larger one is decoded
     * downsampled with createBitmapOfDimens and written as JPEG at quality 50. Returns false for
     * an empty argument, an undecodable large file or a write error.
     */
    public static boolean copyAsUploadedImage(final String path, final String uuidImageName) {
        Logger.d(tag, "copyAsUserImage");
        if (StrUtils.isEmpty(path) || StrUtils.isEmpty(uuidImageName)) {
            return false;
        }
        final int maxWidth = 1600;
        final int maxHeight = 1600;
        if (!isBiggerThanSpecifiedDimens(path, maxWidth, maxHeight)) {
            return FileUtil.copyFile(path, getImageUploadDirectory() + uuidImageName);
        } else {
            FileOutputStream fos = null;
            Bitmap bitmap = null;
            try {
                bitmap = createBitmapOfDimens(path, maxWidth, maxHeight);
                if (bitmap == null) {
                    return false;
                }
                // FileOutputStream truncates an existing file, so a previous upload with the same
                // name is replaced, unlike ForUser.saveUserImage, which keeps an existing file.
                fos = new FileOutputStream(getImageUploadDirectory() + uuidImageName);
                final int quality = 50;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
                return true;
            } catch (IOException e) {
                Logger.w(tag, "copyAsUserImage | IOException: " + e.getMessage());
                return false;
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
                if (null != bitmap) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Writes bitmap as a quality-100 JPEG at the full path fileName and returns that path. A null,
     * recycled or unnamed bitmap, or an IO error, gives null. With clear set the bitmap is
     * recycled only after a successful write, so the caller must not use it afterwards; on failure
     * it is left untouched.
     */
    public static String saveBitmapToFile(final Bitmap bitmap, final String fileName, final boolean clear) {
        Logger.d(tag, "saveBitmapToFile");
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (StrUtils.isEmpty(fileName)) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            final int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            if (clear) {
                bitmap.recycle();
            }
            return fileName;
        } catch (IOException e) {
            Logger.e(tag, "saveBitmapToFile | IOException: " + e.getMessage());
            return null;
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Decodes a file downsampled by a power-of-two inSampleSize so that one side fits its limit,
     * choosing the scale from a header-only first pass. When one limit is zero or negative, only
     * the dimension with the positive limit is checked. Returns null for an empty path, a missing
     * file or two non-positive limits.
     */
    public static Bitmap createBitmapOfDimens(final String filePath,
                                              final int maxWidth, final int maxHeight) {
        if (StrUtils.isEmpty(filePath)) {
            return null;
        }
        if (maxWidth <= 0 && maxHeight <= 0) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        int target;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        // with both limits set, the longer side is checked against its limit
        boolean isWidth = (maxWidth * maxHeight) <= 0 ? maxWidth > 0 : (height <= width);
        target = isWidth ? width : height;
        final int limit = isWidth ? maxWidth : maxHeight;
        // Finds the smallest power of two that brings target within limit. A 4000 by 3000 image
        // with limits 1600 by 1600 checks width 4000: scale 1 gives 4000, 2 gives 2000, 4 gives
        // 1000, so it decodes at about 1000 by 750. An image already within the limit keeps scale
        // 1 and decodes at full size.
        int scale = 1;
        if (target > limit) {
            while ((target / scale) > limit) {
                scale = scale * 2;
            }
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Decodes a file scaled toward the requested width with a power-of-two inSampleSize, keeping
     * the aspect ratio. Whenever any downsampling happens the decoded width stays above the
     * requested one, and a narrower image is decoded at its own size, not enlarged. Returns null
     * for an empty path, a missing file or a width of zero or less.
     */
    public static Bitmap createBitmapOfWidth(final String filePath, final int width) {
        if (StrUtils.isEmpty(filePath)) {
            return null;
        }
        if (width <= 0) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        int scale;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        final int height = options.outHeight;
        final int realWidth = options.outWidth;
        // readHeight is the height the image would have at exactly the requested width: for 4000
        // by 3000 and width 280 it is 280 / 4000 * 3000 = 210.
        int readHeight = (int) (width / (float) realWidth * height);
        scale = 1;
        // The loop tests half the real size, so it only doubles scale while one more halving would
        // still leave both sides above target. For 4000 by 3000 to width 280 the halves are 2000
        // and 1500. Scale 2 gives 1000 and 750, and scale 4 gives 500 and 375. At scale 8 the
        // halved height 187 is no longer above 210, so scale 8 decodes about 500 by 375.
        if (height > readHeight || realWidth > width) {
            int readVer = height / 2;
            int realHor = realWidth / 2;
            while (readVer / scale > readHeight && realHor / scale > width) {
                scale = scale * 2;
            }
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Shrinks an in-memory bitmap so its pixel data is about size kilobytes. Memory grows with
     * area, so both sides are scaled by the square root of the ratio. A 1000 by 1000 ARGB_8888
     * bitmap holds 4000 * 1000 / 1024 = 3906 KB, so size 977 gives a factor of about 0.5 and a 500
     * by 500 result of about 976 KB. A bitmap already within size is returned as is, and null or
     * empty input gives null.
     */
    public static Bitmap createBitmapOfSize(final Bitmap bitmap, int size, boolean recycleOld) {
        if ((null == bitmap) || (bitmap.getWidth() <= 0) || (bitmap.getHeight() <= 0)) {
            return null;
        }
        int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
        if (bitmapSize <= size) return bitmap;

        float scale = (float) Math.sqrt((double) size / bitmapSize);
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
                (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
        // createScaledBitmap can hand back the same instance, so the old one is recycled only when
        // a new bitmap was actually made and the caller asked for it.
        if (recycleOld && (newBitmap != bitmap) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Thumbnail at thumbnailWidth pixels wide, without EXIF rotation.
     */
    public static Bitmap getImageThumbnailOfDefaultWidth(final String filePath) {
        return createBitmapOfWidth(filePath, thumbnailWidth);
    }

    /**
     * Same thumbnail, then rotated per the file's EXIF orientation; the decoded bitmap may be
     * recycled and replaced by a rotated copy.
     */
    public static Bitmap getImageThumbnailOfDefaultWidthWithFixedOrientation(final String filePath) {
        Bitmap bitmap = createBitmapOfWidth(filePath, thumbnailWidth);
        if (null == bitmap) {
            return null;
        } else {
            return imageOrientationValidator(bitmap, filePath);
        }
    }

    /**
     * @param filePath Path of file
     * @param width    must be greater than zero
     */
    public static Bitmap getImageThumbnailWithFixedOrientation(final String filePath, final int width) {
        if (width <= 0) {
            return null;
        }
        // Rotation works on the downsampled bitmap, so its cost is paid at thumbnail size, not
        // full size.
        Bitmap bitmap = createBitmapOfWidth(filePath, width);
        if (null == bitmap) {
            return null;
        }
        return imageOrientationValidator(bitmap, filePath);
    }

    /**
     * Default thumbnail width in pixels, used by both getImageThumbnailOfDefaultWidth variants
     * and, through them, by ForUser.getUserImageThumbnail.
     */
    public static final int thumbnailWidth = 280;

    /**
     * Reads the EXIF orientation of the file at filePath and rotates rawBitmap by 90, 180 or 270
     * degrees to match. Any other value, mirrored orientations included, and a file whose EXIF
     * cannot be read leave the bitmap as it is. When a rotation happens rawBitmap may be recycled,
     * so callers must continue with the returned bitmap only.
     */
    public static Bitmap imageOrientationValidator(Bitmap rawBitmap, String filePath) {
        Bitmap processedBitmap;
        int ori;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return rawBitmap;
        }
        switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                processedBitmap = rotateImage(rawBitmap, 270);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                processedBitmap = rotateImage(rawBitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                processedBitmap = rotateImage(rawBitmap, 90);
                break;

            case ExifInterface.ORIENTATION_NORMAL:
            default:
                processedBitmap = rawBitmap;
                break;
        }

        return processedBitmap;
    }

    /**
     * Rotates through a Matrix into a new filtered bitmap and recycles the source once a distinct
     * copy exists. If memory runs out the unrotated source is returned instead, so a failed
     * allocation still leaves the caller with a usable image.
     */
    private static Bitmap rotateImage(Bitmap rawBitmap, float angle) {
        Bitmap rotatedBitmap = null;
        if (null == rawBitmap) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            rotatedBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(),
                    rawBitmap.getHeight(), matrix, true);
            if(rotatedBitmap != rawBitmap && !rawBitmap.isRecycled()) {
                rawBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            // keep the unrotated bitmap
            rotatedBitmap = rawBitmap;
        }
        return rotatedBitmap;
    }

    /**
     * copyAsUploadedImage and deleteUploadedImage append a bare file name straight onto the path
     * returned here.
     */
    public static String getImageUploadDirectory() {
        if (null == imageUploadDirectory) {
            // The directory is private app storage, and getDir creates it if needed. The
            // cached value ends with a separator, so file names are appended directly.
            imageUploadDirectory = BrinenexApplication.getContext()
                    .getDir("UploadedImgs", Context.MODE_PRIVATE).getAbsolutePath()
                    + File.separator;
        }
        return imageUploadDirectory;
    }

    /**
     * The result of delete is ignored, so a missing file and a failed delete look the same to the
     * caller.
     */
    public static void deleteUploadedImage(final String uuidImageName) {
        (new File(getImageUploadDirectory() + uuidImageName)).delete();
    }

    /**
     * Helpers for the user's own images, kept in a separate private "UserImage" directory.
     * filterUrl checks this directory before going to the network for a bare file name, so a file
     * saved here is what later displays of that name show.
     */
    public static class ForUser {

        /**
         * Lazily cached directory path ending in a separator, like imageUploadDirectory.
         */
        private static String userImageDirectory;

        public static String getUserImageDirectory() {
            if (null == userImageDirectory) {
                userImageDirectory = BrinenexApplication.getContext()
                        .getDir("UserImage", Context.MODE_PRIVATE).getAbsolutePath()
                        + File.separator;
            }
            return userImageDirectory;
        }

        /**
         * Never overwrites: if a file with this name already exists its path is returned, and the
         * bitmap is neither written nor recycled, even with clear set. Otherwise it delegates to
         * saveBitmapToFile, which returns null on failure.
         */
        public static String saveUserImage(final Bitmap bitmap, final String fileName,
                                           final boolean clear) {
            if (new File(getUserImageDirectory() + fileName).exists()) {
                return getUserImageDirectory() + fileName;
            }
            return saveBitmapToFile(bitmap, getUserImageDirectory() + fileName, clear);
        }

        /**
         * Writes on a global pool thread and returns at once, without reporting the outcome.
         * Unlike saveUserImage it does not check for an existing file, so one with the same name
         * is replaced. With clear set the bitmap may be recycled at any time after this call.
         */
        public static void saveUserImageAsynchronously(final Bitmap bitmap,
                                                       final String uuidImageName,
                                                       final boolean clear) {
            ThreadUtil.getGlobalThreadPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    saveBitmapToFile(bitmap, getUserImageDirectory() + uuidImageName, clear);
                }
            });
        }

        /**
         * Runs copyAsUserImage on a global pool thread and reports through copyCallback on that
         * same thread, so a callback that touches views has to switch threads itself. A null
         * copyCallback just runs the copy.
         */
        public static void copyAsUserImageAsynchronously(final String file, final String imageUuid,
                                                         final boolean deleteAfterCopied,
                                                         final FileUtil.FileCopyCallback copyCallback) {
            ThreadUtil.getGlobalThreadPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    boolean success = copyAsUserImage(file, imageUuid, deleteAfterCopied);
                    if (null != copyCallback) {
                        if (success) {
                            copyCallback.copied(file, imageUuid);
                        } else {
                            copyCallback.fail(file, imageUuid);
                        }
                    }
                }
            });
        }

        /**
         * Stores the image at path in the user directory. A file within 1600 by 1600 and at most
         * 200 KB is either copied byte for byte or, when the original is to be deleted, decoded,
         * rotated and saved again. Anything larger is downsampled, compressed until it fits 200 KB
         * and rotated before writing. Returns false for empty arguments or a failed write.
         */
        public static boolean copyAsUserImage(final String path, final String uuidImageName,
                                              final boolean deleteOriginalFile) {
            Logger.d(tag, "copyAsUserImage: " + path + ", " + uuidImageName
                    + ", " + deleteOriginalFile);
            if (StrUtils.isEmpty(path) || StrUtils.isEmpty(uuidImageName)) {
                return false;
            }
            boolean biggerThanSpecifiedDimens = isBiggerThanSpecifiedDimens(path, 1600, 1600);
            if (!biggerThanSpecifiedDimens && FileUtil.getFileSizeInKb(path) <= 200L) {
                // A plain copy keeps the original bytes, EXIF orientation tag included, so on this
                // branch rotation is only applied when the source is about to be deleted.
                if (deleteOriginalFile) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // The file is read for orientation before it is deleted below.
                    // Reordering these would make ExifInterface fail, and the bitmap would be
                    // stored unrotated.
                    bitmap = imageOrientationValidator(bitmap, path);
                    // saveUserImage recycles the bitmap after writing because clear is true. The
                    // source is deleted only when the save reported a path, so a failed save
                    // leaves the original in place.
                    boolean saved = saveUserImage(bitmap, uuidImageName, true) != null;
                    if (saved) {
                        new File(path).delete();
                    }
                    return saved;
                }
                return FileUtil.copyFile(path, getUserImageDirectory() + uuidImageName);
            } else {
                FileOutputStream fos = null;
                Bitmap bitmap = null;
                try {
                    // Downsampled so the checked side is at most 1600 pixels before the size loop
                    // runs on it.
                    bitmap = createBitmapOfUserImageSize(path);
                    // The loop below measures sizes in memory only; nothing reaches the disk until
                    // the final quality is known.
                    int quality = 100;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    if (null == bitmap || bitmap.isRecycled()) {
                        return false;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                    while (baos.toByteArray().length / 1024 > 200) {//循环判断如果压缩后图片是否大于200kb,大于继续压缩
                        quality -= 10;//每次都减少10
                        baos.reset();//重置baos即清空baos
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
                    }
                    try {
                        baos.close();
                    } catch (IOException e) {
                        // ignored
                    }
                    // After the loop, quality is the last setting that was measured. If 100 gives
                    // 350 KB and 90 gives 180 KB, the file is written at 90.
                    fos = new FileOutputStream(getUserImageDirectory() + uuidImageName);
                    // Rotation happens after the size is measured, and a 90 or 270 degree turn
                    // only swaps the sides. The variable is reassigned because rotateImage
                    // recycles the bitmap it replaces, so the finally block must recycle the new
                    // one.
                    bitmap = imageOrientationValidator(bitmap, path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    fos.flush();
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // ignored
                    }
                    // Cleared after the explicit close so the finally block does not close the
                    // stream a second time.
                    fos = null;
                    // The original is deleted only after the new file has been written and closed.
                    if (deleteOriginalFile) {
                        new File(path).delete();
                    }
                    return true;
                } catch (IOException e) {
                    Logger.w(tag, "copyAsUserImage | IOException: " + e.getMessage());
                    return false;
                } finally {
                    // Runs on every exit. The bitmap here is always one decoded or rotated in this
                    // method, so recycling it never touches a caller's bitmap.
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            // ignored
                        }
                    }
                    if (null != bitmap) {
                        Logger.d("TAG", "widthFile:" + bitmap.getWidth() +
                                        "\theightFile:" + bitmap.getHeight()
                        );
                        bitmap.recycle();
                    }
                }
            }
        }

        /**
         * Deletes by name inside the user directory; as with deleteUploadedImage, the outcome is
         * not reported.
         */
        public static void deleteUserImage(String uuidImageName) {
            (new File(getUserImageDirectory() + uuidImageName)).delete();
        }

        /**
         * The 1600 by 1600 bound for user images: a 3200 by 2400 photo is checked on its width,
         * stops at scale 2 and decodes at 1600 by 1200.
         */
        public static Bitmap createBitmapOfUserImageSize(final String filePath) {
            return createBitmapOfDimens(filePath, 1600, 1600);

        }

        /**
         * thumbnailWidth-wide thumbnail of a stored user image, not corrected for EXIF
         * orientation.
         */
        public static Bitmap getUserImageThumbnail(final String fileName) {
            return getImageThumbnailOfDefaultWidth(getUserImageDirectory() + fileName);
        }

        public static Bitmap createUserImageBitmap(final String fileName) {
            return createBitmapOfUserImageSize(getUserImageDirectory() + fileName);
        }

        /**
         * Treats any name longer than ten characters as a usable cover name, and null or shorter
         * as not; nothing else about the string is checked.
         */
        public static boolean availableCoverName(final String coverName) {
            return coverName != null && coverName.length() > 10;
        }

        /**
         * Maps an id onto one of eight cover drawables by its remainder: 0 gives cover1, 7 gives
         * cover8, 9 gives cover2. Java keeps the sign of the dividend, so a negative id such as -3
         * has remainder -3, matches no case and also gets cover1.
         */
        public static int getCoverId(int id) {
            switch (id % 8) {
                case 0:
                    return R.drawable.cover1;
                case 1:
                    return R.drawable.cover2;
                case 2:
                    return R.drawable.cover3;
                case 3:
                    return R.drawable.cover4;
                case 4:
                    return R.drawable.cover5;
                case 5:
                    return R.drawable.cover6;
                case 6:
                    return R.drawable.cover7;
                case 7:
                    return R.drawable.cover8;
            }
            return R.drawable.cover1;
        }
    }

    /**
     * Result of an image fetch. Implementations are called on a global pool thread and get the
     * bitmap only while the pipeline keeps it valid. The tag comes back as supplied, or null where
     * the request path held it only weakly and it was collected.
     */
    public interface Callback {
        void onSuccess(Object tag, Bitmap bitmap);

        void onFail(Object tag);
    }

    /**
     * Bridges a pipeline result to a Callback. Callback and tag are held through weak references,
     * so the subscriber never keeps them alive; whoever creates it must keep the callback
     * reachable, or the answer is dropped without notice.
     */
    private static class InnerBaseBitmapDataSubscriber extends BaseBitmapDataSubscriber {

        private final WeakReference<Callback> mCallbackWeakReference;
        private final WeakReference<Object> mTaskTagRef;
        private String mUrl;

        private InnerBaseBitmapDataSubscriber(Callback callback, Object tag, String url) {
            mCallbackWeakReference = new WeakReference<>(callback);
            mTaskTagRef = new WeakReference<>(tag);
            this.mUrl = url;
        }

        @Override
        protected void onNewResultImpl(Bitmap bitmap) {
            Callback callback = mCallbackWeakReference.get();
            // Cleared at once so the callback is reached at most once and the references do not
            // outlive the delivery.
            mCallbackWeakReference.clear();
            if (callback != null) {
                Object tag = mTaskTagRef.get();
                mTaskTagRef.clear();
                callback.onSuccess(tag, bitmap);
            }
        }

        @Override
        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            // Same one-shot delivery for failures; a failure after a success finds the reference
            // already cleared and reports nothing.
            Callback callback = mCallbackWeakReference.get();
            mCallbackWeakReference.clear();
            if (callback != null) {
                Object tag = mTaskTagRef.get();
                mTaskTagRef.clear();
                callback.onFail(tag);
            }
        }
    }

    /**
     * Reads the decoded size of a photo and passes it to the view. The view is weakly held, so a
     * photo view that has been discarded by the time the image decodes is simply skipped.
     */
    private static class DisplayPhotoViewBaseBitmapDataSubscriber extends BaseBitmapDataSubscriber {

        private final WeakReference<DraweePhotoView> mPhotoDraweeViewRef;
        private final boolean mMeetViewBounds;
        private final String mUrl;

        public DisplayPhotoViewBaseBitmapDataSubscriber(
                DraweePhotoView photoDraweeView, final boolean meetViewBounds, final String url) {
            mPhotoDraweeViewRef = new WeakReference<>(photoDraweeView);
            mMeetViewBounds = meetViewBounds;
            mUrl = url;
        }

        /**
         * Only the bitmap's width and height are passed on, never the bitmap itself, so nothing
         * depends on it after the callback. The log line reports its memory in megabytes, row
         * bytes times height over 1024 * 1024.
         */
        @Override
        protected void onNewResultImpl(final Bitmap bitmap) {
            if (null == bitmap) {
                return;
            }
            Logger.e("" + mUrl, "" + bitmap.getRowBytes() * bitmap.getHeight() / (1024f * 1024f));
            DraweePhotoView photoDraweeView = mPhotoDraweeViewRef.get();
            mPhotoDraweeViewRef.clear();
            if (null != photoDraweeView) {
                photoDraweeView.update(bitmap.getWidth(), bitmap.getHeight(), mMeetViewBounds);
            }
        }

        @Override
        protected void onFailureImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
            Logger.e("InnerBaseBitmapDataSubscriber", "onFailureImpl: " + mUrl);
            final DraweePhotoView photoDraweeView = mPhotoDraweeViewRef.get();
            mPhotoDraweeViewRef.clear();
            if (null != photoDraweeView) {
                photoDraweeView.post(new Runnable() {
                    @Override
                    public void run() {
                        // fall back to the default image
                        Uri imageUri = new Uri.Builder()
                                .scheme("res")
                                .path(String.valueOf(R.drawable.image_default))
                                .build();
                        photoDraweeView.setImageURI(imageUri);
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
                        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                                .fetchDecodedImage(request, null);
                        dataSource.subscribe(
                                new DisplayPhotoViewBaseBitmapDataSubscriber(photoDraweeView, false, "" + imageUri) {
                                    @Override
                                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                        //this time do nothing
                                    }
                                }
                                , ThreadUtil.getGlobalThreadPoolExecutor());
                    }
                });
            }
        }
    }

    /**
     * Logs controller failures with the URI it was created for; every other controller event keeps
     * the empty default from BaseControllerListener.
     */
    private static class DebugBaseControllerListener extends BaseControllerListener<ImageInfo> {

        private String url;

        public DebugBaseControllerListener(String url) {
            this.url = url;
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            Logger.e("BaseControllerListenerWrapper", "" + url + ", onFailure: " + throwable);
        }
    }

    /**
     * Returns a softened copy of bmp using a 3 by 3 weighted average. Its weights sum to 16, the
     * same as delta, so the division gives the weighted mean: a patch of all red 100 yields 1600 /
     * 16 = 100. The outermost rows and columns are not processed and keep their original colors
     * through the clone. The result is RGB_565 with alpha forced to 255, so any transparency in
     * bmp is lost.
     */
    public static Bitmap blurImageAmeliorate(Bitmap bmp) {
        long start = System.currentTimeMillis();
        // 高斯矩阵
        int[] gauss = new int[]{1, 2, 1, 2, 4, 2, 1, 2, 1};

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        int pixR = 0;
        int pixG = 0;
        int pixB = 0;

        int pixColor = 0;

        int newR = 0;
        int newG = 0;
        int newB = 0;

        int delta = 16; // 值越小图片会越亮，越大则越暗

        int idx = 0;
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        // Reads always come from pixels and writes go to blurred, so each output pixel is averaged
        // from original neighbours, not from pixels already blurred in this pass.
        int[] blurred = pixels.clone();

        for (int i = 1, length = height - 1; i < length; i++) {
            for (int k = 1, len = width - 1; k < len; k++) {
                idx = 0;
                for (int m = -1; m <= 1; m++) {
                    for (int n = -1; n <= 1; n++) {
                        // The loops stop one pixel short of every edge, so an m or n of -1 or 1
                        // never steps outside the array. An image narrower or shorter than 3
                        // pixels skips the loops and comes back as an unblurred copy.
                        pixColor = pixels[(i + m) * width + k + n];
                        pixR = Color.red(pixColor);
                        pixG = Color.green(pixColor);
                        pixB = Color.blue(pixColor);

                        newR = newR + pixR * gauss[idx];
                        newG = newG + pixG * gauss[idx];
                        newB = newB + pixB * gauss[idx];
                        idx++;
                    }
                }

                newR /= delta;
                newG /= delta;
                newB /= delta;

                newR = Math.min(255, Math.max(0, newR));
                newG = Math.min(255, Math.max(0, newG));
                newB = Math.min(255, Math.max(0, newB));

                blurred[i * width + k] = Color.argb(255, newR, newG, newB);

                // The sums are reset for each pixel because the accumulators are declared outside
                // the loops.
                newR = 0;
                newG = 0;
                newB = 0;
            }
        }

        bitmap.setPixels(blurred, 0, width, 0, 0, width, height);
        long end = System.currentTimeMillis();
        Logger.d("may", "used time=" + (end - start));
        return bitmap;
    }
}
