package com.jalrarex.brinenex.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.jalrarex.brinenex.app.BrinenexApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen measures and the capture, saving and gallery steps of image sharing.
 * <p>
 * The image steps report to a Handler: on success a message with the caller's code as what and
 * the file path as obj; on failure a message with what {@link #MSG_FAILED} and no obj.
 */
public class ViewUtils {

    public static final int MSG_FAILED = 2;

    private static DisplayMetrics sMetrics;

    public static void init() {
        Context context = BrinenexApplication.getContext();
        sMetrics = context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    private static DisplayMetrics metrics() {
        if (sMetrics == null) {
            init();
        }
        return sMetrics;
    }

    /**
     * dp to pixels.
     */
    public static int getPixels(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    /**
     * sp to pixels.
     */
    public static float getPixelsFromSP(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getColor(Resources resources, int colorRes) {
        return resources.getColor(colorRes);
    }

    /**
     * Width in pixels of the text drawn at the given text size.
     */
    public static float getStrPx(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text == null ? "" : text);
    }

    /**
     * Draws the whole content of the view (all of a ScrollView's child) on white.
     */
    public static Bitmap getBitmap1(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (view instanceof ScrollView && ((ViewGroup) view).getChildCount() > 0) {
            height = ((ViewGroup) view).getChildAt(0).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Captures the view and saves it as a shareable file; the path comes back under what.
     */
    public static void getBitmapByView1(View view, Handler handler, int what) {
        writeInBackground(getBitmap1(view), Integer.MAX_VALUE, shareDir(view.getContext()), handler, what);
    }

    /**
     * Captures the view and saves it into the public pictures directory; the path comes back under
     * what.
     */
    public static void getBitmapByView(View view, Handler handler, int what) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                BrinenexApplication.APP_NAME);
        writeInBackground(getBitmap1(view), Integer.MAX_VALUE, dir, handler, what);
    }

    /**
     * Saves the bitmap as a JPEG of at most maxKb kilobytes (quality lowered until it fits); the
     * path comes back under what.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, int maxKb, Handler handler, int what) {
        writeInBackground(bitmap, maxKb, shareDir(context), handler, what);
    }

    /**
     * Adds the image file to the gallery; the path comes back under what.
     */
    public static void insertToMediea(final Context context, final String path, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), path, new File(path).getName(), null);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                    handler.obtainMessage(what, path).sendToTarget();
                } catch (Exception e) {
                    Logger.e("ViewUtils", "insertToMediea: " + e);
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            }
        }).start();
    }

    /**
     * Asks the media scanner to pick the file up; then sends what with no obj.
     */
    public static void updateMediea(Context context, String path, Handler handler, int what) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        handler.sendEmptyMessage(what);
    }

    private static File shareDir(Context context) {
        File dir = context.getExternalCacheDir();
        return new File(dir != null ? dir : context.getCacheDir(), "share");
    }

    private static void writeInBackground(final Bitmap bitmap, final int maxKb, final File dir, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int quality = 100;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    while (out.size() / 1024 > maxKb && quality > 10) {
                        quality -= 10;
                        out.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    }
                    dir.mkdirs();
                    File file = new File(dir, System.currentTimeMillis() + ".jpg");
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        out.writeTo(fos);
                    } finally {
                        fos.close();
                    }
                    handler.obtainMessage(what, file.getAbsolutePath()).sendToTarget();
                } catch (Exception e) {
                    Logger.e("ViewUtils", "save bitmap: " + e);
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            }
        }).start();
    }
}
