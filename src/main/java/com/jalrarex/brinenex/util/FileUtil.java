/*
 * Handles the app's image files: naming copies, copying, picking capture paths, measuring,
 * clearing directories and saving bitmaps to the public gallery. copyFile, clearDirectory and
 * saveImageToGallery work on the calling thread. copyFile and saveImageToGallery share the close
 * helper, which swallows close errors so that a failed close does not change the result.
 * saveImageToGallery reports its outcome both as a return value and through Toast, and it notifies
 * the media scanner only after the file is written and closed.
 */
package com.jalrarex.brinenex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.jalrarex.brinenex.app.BrinenexApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * File helpers for the app's images.
 */
public class FileUtil {

    /**
     * Told on a background thread whether copying source to destination worked.
     */
    public interface FileCopyCallback {
        void copied(String source, String destination);

        void fail(String source, String destination);
    }

    /**
     * A random name that keeps the source's extension: "a/b.png" gives "<uuid>.png".
     */
    public static String generateRandomFileName(String sourcePath) {
        // A UUID without hyphens is 32 hex characters.
        String name = UUID.randomUUID().toString().replace("-", "");
        if (sourcePath != null) {
            int slash = sourcePath.lastIndexOf('/');
            int dot = sourcePath.lastIndexOf('.');
            // A query after the dot, as in "x.png?w=100", is cut off, so only ".png" is kept.
            int query = sourcePath.indexOf('?', dot + 1);
            // dot > slash rejects a dot that sits in a directory name, as in "a.b/c".
            if (dot > slash && dot >= 0) {
                String ext = query > dot ? sourcePath.substring(dot, query) : sourcePath.substring(dot);
                // Only a dot followed by 1 to 4 characters is kept as the extension. Anything
                // else, or no extension at all, falls back to ".jpg".
                if (ext.length() > 1 && ext.length() <= 5) {
                    return name + ext;
                }
            }
        }
        return name + ".jpg";
    }

    public static boolean copyFile(String source, String destination) {
        // Returns false at once for null paths or when the source is not a regular file.
        if (source == null || destination == null || !new File(source).isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destination);
            if (dest.getParentFile() != null) {
                // The result of mkdirs is not checked. If the directory is still missing, the
                // FileOutputStream below throws an IOException and the method returns false.
                dest.getParentFile().mkdirs();
            }
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            Logger.e("FileUtil", "copyFile: " + e.getMessage());
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * A new file path for a camera capture or a crop, under the app's pictures directory.
     */
    public static String getCaptureSavedFile() {
        Context context = BrinenexApplication.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is not available, so the path
        // falls back to a "capture" folder in internal storage.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "capture");
        }
        dir.mkdirs();
        return new File(dir, "capture_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * Size in whole kilobytes, 0 for a missing file.
     */
    public static long getFileSizeInKb(String path) {
        if (path == null) {
            return 0;
        }
        // File.length gives 0 for a missing file, and integer division rounds down, so a 1500-byte
        // file counts as 1 KB.
        return new File(path).length() / 1024;
    }

    /**
     * Deletes the files in the directory, keeping the directory.
     */
    public static void clearDirectory(String directory) {
        File[] files = new File(directory).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first because File.delete removes only empty
                // directories. The next line then deletes the subdirectory, so only the top
                // directory is kept.
                clearDirectory(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    /**
     * Writes the bitmap as a JPEG into the public pictures directory and tells the media scanner.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                BrinenexApplication.APP_NAME);
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Logger.e("FileUtil", "saveImageToGallery: " + e.getMessage());
            Toast.show("保存失败");
            return false;
        } finally {
            close(out);
        }
        // Runs only after finally has closed the stream, so the scanner sees the complete file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.show("已保存到相册");
        return true;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
