/*
 * Stand-in for LeanCloud's AVQuery (no registry serves the old SDK): finds objects of one class in
 * the in-memory store of AVObject by equal field values. Results come on the main looper.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, Object> equal = new LinkedHashMap<String, Object>();

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equal.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() {
        List<T> found = new ArrayList<T>();
        for (AVObject o : AVObject.storedObjects(className)) {
            boolean match = true;
            for (Map.Entry<String, Object> e : equal.entrySet()) {
                if (!same(e.getValue(), o.get(e.getKey()))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                found.add((T) o);
            }
        }
        return found;
    }

    /**
     * Unlike the SDK, which queries in the background, this searches the store right away on the
     * calling thread and only posts the callback to the main looper; the error passed is always
     * null.
     */
    public void findInBackground(final FindCallback<T> callback) {
        final List<T> found = find();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(found, null);
            }
        });
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
