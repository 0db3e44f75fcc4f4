package com.jalrarex.brinenex.moudles.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * Bitmaps of local image files, keyed by path and kept in a memory cache of one eighth of the
 * heap. A path not yet cached is decoded from its file.
 */
public class ImageCache {

    private static ImageCache imageCache;

    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }

    /**
     * Returns null when the path is null, the file is missing or it cannot be decoded.
     */
    public Bitmap get(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = cache.get(path);
        if (bitmap == null && new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
