/*
 * Stores strings, serializable objects and bitmaps as one file per key under the app cache
 * directory, through a single shared instance got with get. Each put turns its value into bytes
 * and hands them to write. getAsString reads a file back through read, splits off the first line
 * as the expiry time in milliseconds and returns the rest, deleting the file once that time has
 * passed. File names come from the key's hashCode, and write and read are synchronized on the
 * shared instance.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * 简单的磁盘缓存: 每个键一个文件 (缓存目录下的 ACache/), 文本可带有效期 (秒).
 * 文本文件的首行为过期时刻 (毫秒, 0 为不过期).
 */
public class ACache {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Created on the first get and reused afterwards, so the cache folder is fixed by the Context
     * passed that first time.
     */
    private static ACache instance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // Creates the ACache folder and any missing parents once, so later writes can open files
        // in it directly; a failed mkdirs is not reported.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            // Uses the application context, so the shared instance does not keep the Activity that
            // first asked for it.
            instance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }

    public void put(String key, String value) {
        put(key, value, 0);
    }

    /**
     * saveTime 秒后过期; 0 或负数为不过期.
     */
    public void put(String key, String value, int saveTime) {
        if (value == null) {
            remove(key);
            return;
        }
        // Multiplying by 1000L keeps the product in long arithmetic; for example saveTime 60
        // stored at time T gives T + 60000, while 0 or a negative saveTime stores 0, which
        // getAsString treats as never expiring.
        long expire = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        // The expiry number, a newline, then the value; only the first newline is used as the
        // separator, so the value may itself contain newlines.
        write(key, (expire + "\n" + value).getBytes(UTF8));
    }

    /**
     * 没有或已过期时返回 null (过期的同时删除).
     */
    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        String content = new String(data, UTF8);
        int lineEnd = content.indexOf('\n');
        // A file with no newline at all is read as missing rather than throwing.
        if (lineEnd < 0) {
            return null;
        }
        long expire;
        try {
            expire = Long.parseLong(content.substring(0, lineEnd));
        } catch (NumberFormatException e) {
            // A first line that is not a whole number also yields null.
            return null;
        }
        // Only a positive expiry can lapse; the stale file is deleted here so the next read finds
        // nothing.
        if (expire > 0 && System.currentTimeMillis() > expire) {
            remove(key);
            return null;
        }
        return content.substring(lineEnd + 1);
    }

    /**
     * Writes only the Java-serialized bytes with no expiry line; a serialization error is printed
     * and nothing is written.
     */
    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 以 PNG 存图.
     */
    public void put(String key, Bitmap value) {
        if (value == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        value.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        write(key, bytes.toByteArray());
    }

    /**
     * 键对应的缓存文件; 不存在时返回 null.
     */
    public File file(String key) {
        File file = getFile(key);
        // Lets callers read the bytes themselves, such as those from the Serializable or Bitmap
        // put, which have no reader in this class.
        return file.exists() ? file : null;
    }

    public boolean remove(String key) {
        return getFile(key).delete();
    }

    private File getFile(String key) {
        // The name is the decimal hashCode of the key, so the same key always maps to the same
        // file, and a negative hash gives a name starting with a minus sign.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * Synchronized with read on the shared instance, so a read through this class cannot run while
     * a write is in progress; FileOutputStream replaces any earlier content of the file.
     */
    private synchronized void write(String key, byte[] data) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(getFile(key));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Copies the whole file into memory in 4096-byte chunks; any IOException is reported as a
     * missing entry.
     */
    private synchronized byte[] read(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Accepts null so the finally blocks can call it even when the stream never opened; close
     * errors are dropped.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
