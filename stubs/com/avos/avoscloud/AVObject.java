/*
 * Stand-in for LeanCloud's AVObject (no registry serves the old SDK). The cloud store is replaced
 * by one kept in memory for this process: save stores a copy of the fields under the class name
 * (a new object gets an objectId), AVQuery reads them back. Nothing is sent anywhere.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVObject {
    /** class name -> objectId -> stored fields */
    static final Map<String, LinkedHashMap<String, Map<String, Object>>> STORE =
            new HashMap<String, LinkedHashMap<String, Map<String, Object>>>();

    private final String className;
    private final Map<String, Object> fields = new HashMap<String, Object>();
    /** Counter changes not yet saved; applied to the stored value at save time. */
    private final Map<String, Number> increments = new HashMap<String, Number>();
    private String objectId;

    public AVObject(String className) {
        this.className = className;
    }

    AVObject(String className, String objectId, Map<String, Object> stored) {
        this(className);
        this.objectId = objectId;
        fields.putAll(stored);
    }

    public String getObjectId() {
        return objectId;
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public void put(String key, Object value) {
        fields.put(key, value);
        increments.remove(key);
    }

    public void increment(String key, Number amount) {
        Number before = increments.get(key);
        increments.put(key, before == null ? amount : Long.valueOf(before.longValue() + amount.longValue()));
        Number shown = fields.get(key) instanceof Number ? (Number) fields.get(key) : Integer.valueOf(0);
        fields.put(key, shown.longValue() + amount.longValue());
    }

    public void save() throws AVException {
        synchronized (STORE) {
            LinkedHashMap<String, Map<String, Object>> table = STORE.get(className);
            if (table == null) {
                table = new LinkedHashMap<String, Map<String, Object>>();
                STORE.put(className, table);
            }
            Map<String, Object> stored = objectId == null ? null : table.get(objectId);
            if (stored == null) {
                if (objectId == null) {
                    objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                }
                stored = new HashMap<String, Object>();
                table.put(objectId, stored);
            }
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                if (!increments.containsKey(e.getKey())) {
                    stored.put(e.getKey(), e.getValue());
                }
            }
            // Increments add to what is stored now, so two objects counting at once both count.
            for (Map.Entry<String, Number> e : increments.entrySet()) {
                Object was = stored.get(e.getKey());
                long base = was instanceof Number ? ((Number) was).longValue() : 0;
                stored.put(e.getKey(), base + e.getValue().longValue());
                fields.put(e.getKey(), stored.get(e.getKey()));
            }
            increments.clear();
        }
    }

    /** Saves now (the store is always reachable here). */
    public void saveEventually() {
        saveEventually(null);
    }

    /** Saves now and tells the callback on the main looper. */
    public void saveEventually(final SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (AVException e) {
            error = e;
        }
        if (callback != null) {
            final AVException result = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.done(result);
                }
            });
        }
    }

    /** Copies of the stored objects of a class, oldest first. */
    static List<AVObject> storedObjects(String className) {
        List<AVObject> out = new ArrayList<AVObject>();
        synchronized (STORE) {
            LinkedHashMap<String, Map<String, Object>> table = STORE.get(className);
            if (table != null) {
                for (Map.Entry<String, Map<String, Object>> e : table.entrySet()) {
                    out.add(new AVObject(className, e.getKey(), e.getValue()));
                }
            }
        }
        return out;
    }
}
