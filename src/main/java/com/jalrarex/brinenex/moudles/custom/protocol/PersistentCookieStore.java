/*
 * Keeps HTTP cookies in memory and mirrors each one into shared preferences as hex text, so a new
 * process reloads them. Each cookie is keyed by "domain|name", which makes a repeat of the same
 * name on the same domain replace the earlier one. `add` and `remove` write through to storage
 * straight away. `getCookies` and `get` drop expired cookies as they read. Every public method is
 * synchronized on the single instance, so the in-memory map and storage change together.
 */
package com.jalrarex.brinenex.moudles.custom.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.common.utils.SerializableHttpCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's cookie store (BaseApplication makes it the default CookieHandler's store, so OkHttp
 * and HttpURLConnection use it; the web view copies its cookies in and out). Cookies are kept by
 * domain and name and saved in shared preferences, so they outlive the process. Expired cookies
 * are dropped when read.
 */
public class PersistentCookieStore implements CookieStore {

    /**
     * Name of the preferences file that holds one entry per cookie, under the same "domain|name"
     * key.
     */
    private static final String PREFS = "CookiePrefsFile";

    /**
     * The lazily built single instance that the getter shares.
     */
    private static PersistentCookieStore sInstance;

    /** "domain|name" to cookie, in the order they were added. */
    private final Map<String, HttpCookie> cookies = new LinkedHashMap<String, HttpCookie>();

    /**
     * Null when no context was available; the store then works in memory only and saves nothing.
     */
    private final SharedPreferences prefs;

    /**
     * Built on first use from the application context, and shared from then on.
     */
    public static synchronized PersistentCookieStore getInstance() {
        if (sInstance == null) {
            sInstance = new PersistentCookieStore(BrinenexApplication.getContext());
        }
        return sInstance;
    }

    private PersistentCookieStore(Context context) {
        // Guards against a null context, which leaves `prefs` null.
        prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // An entry that fails to decode is skipped, so a bad saved value cannot stop
                // loading.
                HttpCookie cookie = decode(String.valueOf(entry.getValue()));
                if (cookie != null) {
                    cookies.put(entry.getKey(), cookie);
                }
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // A cookie without a domain takes the request's host. Otherwise its key would begin
        // "null|" and it would never match a host in `get`.
        if (cookie.getDomain() == null && uri != null) {
            cookie.setDomain(uri.getHost());
        }
        // For example, domain "a.com" and name "sid" give the key "a.com|sid".
        String key = cookie.getDomain() + "|" + cookie.getName();
        // The old entry is removed first, so a replacement moves to the end of the insertion
        // order.
        cookies.remove(key);
        // An already-expired cookie deletes any stored copy and is not kept. This is how a server
        // removes a cookie.
        if (cookie.hasExpired()) {
            if (prefs != null) {
                prefs.edit().remove(key).apply();
            }
            return;
        }
        // The cookie stays in memory even when `encode` fails; then it is lost only at restart.
        cookies.put(key, cookie);
        // An encoding failure gives null, and nothing is written.
        String encoded = encode(cookie);
        if (prefs != null && encoded != null) {
            prefs.edit().putString(key, encoded).apply();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> list = new ArrayList<HttpCookie>();
        // A URI without a host matches no cookie, so the result is an empty list.
        String host = uri.getHost();
        for (HttpCookie cookie : getCookies()) {
            if (host != null && (host.equalsIgnoreCase(cookie.getDomain()) || HttpCookie.domainMatches(cookie.getDomain(), host))) {
                list.add(cookie);
            }
        }
        return list;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> list = new ArrayList<HttpCookie>();
        // Loops over a copy, because `remove` changes `cookies` during the loop.
        for (HttpCookie cookie : new ArrayList<HttpCookie>(cookies.values())) {
            if (cookie.hasExpired()) {
                remove(null, cookie);
            } else {
                list.add(cookie);
            }
        }
        return list;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<URI>();
        for (HttpCookie cookie : cookies.values()) {
            // Builds one http URI per distinct domain. Expired cookies are not filtered here.
            URI uri = URI.create("http://" + cookie.getDomain());
            if (!uris.contains(uri)) {
                uris.add(uri);
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // Uses the same "domain|name" key as `add`, so it finds the entry whatever the URI is.
        String key = cookie.getDomain() + "|" + cookie.getName();
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
        return cookies.remove(key) != null;
    }

    @Override
    public synchronized boolean removeAll() {
        // True only if there was something to clear.
        boolean had = !cookies.isEmpty();
        cookies.clear();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
        return had;
    }

    /** The cookie serialized through SerializableHttpCookie, as hex. */
    private static String encode(HttpCookie cookie) {
        // Any serialization failure gives null, and `add` then skips saving.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableHttpCookie(cookie));
            out.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes.toByteArray()) {
                // Two lowercase hex digits per byte, so the text is always twice the byte count.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static HttpCookie decode(String hex) {
        try {
            // Every two hex characters become one byte. Text that cannot be parsed or read back
            // throws, and the method returns null.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // Reads back the wrapper written by `encode` and returns the cookie it holds.
            return ((SerializableHttpCookie) in.readObject()).getCookie();
        } catch (Exception e) {
            return null;
        }
    }
}
