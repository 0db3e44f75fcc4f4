package com.jalrarex.brinenex.common.library;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the UpYun cloud storage REST API, as far as the image upload uses it: a file is
 * PUT to API_DOMAIN/bucket/path, signed with the operator's password.
 */
public class UpYun {

    /**
     * Where the storage API is served; a setting may point it elsewhere, e.g. at a local server.
     */
    public static String API_DOMAIN = "https://v0.api.upyun.com";

    /**
     * Upload headers that ask the storage to process an image.
     */
    public enum PARAMS {
        KEY_X_GMKERL_EXIF_SWITCH("x-gmkerl-exif-switch"),
        KEY_X_GMKERL_ROTATE("x-gmkerl-rotate"),
        VALUE_ROTATE_AUTO("auto");

        private final String value;

        PARAMS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final String bucketName;
    private final String userName;
    private final String password;
    private volatile HttpURLConnection connection;
    private volatile boolean canceled;

    public UpYun(String bucketName, String userName, String password) {
        this.bucketName = bucketName;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Uploads file to path in the bucket, with params as extra headers; true when the server took
     * it. With auto the storage creates missing parent directories.
     */
    public boolean writeFile(String filePath, File file, boolean auto, Map<String, String> params) throws IOException {
        if (canceled) {
            return false;
        }
        String uri = "/" + bucketName + (filePath.startsWith("/") ? filePath : "/" + filePath);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        HttpURLConnection conn = (HttpURLConnection) new URL(API_DOMAIN + uri).openConnection();
        connection = conn;
        try {
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setFixedLengthStreamingMode(file.length());
            conn.setRequestProperty("Date", date);
            conn.setRequestProperty("Authorization", "UPYUN " + userName + ":" + sign("PUT&" + uri + "&" + date));
            if (auto) {
                conn.setRequestProperty("mkdir", "true");
            }
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while (!canceled && (len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            return !canceled && conn.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            if (canceled) {
                return false;
            }
            throw e;
        } finally {
            conn.disconnect();
            connection = null;
        }
    }

    /**
     * Stops an upload in progress; writeFile then returns false.
     */
    public void cancel() {
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Base64 of the HMAC-SHA1 of the text, keyed with the MD5 hex of the password.
     */
    private String sign(String text) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                key.append(String.format("%02x", b & 0xff));
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.toString().getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
