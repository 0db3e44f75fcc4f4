/*
 * Maps int task types to handler classes and builds a fresh handler per create call. register must
 * run before create for a type to resolve. Otherwise create falls back to NoneSyncTaskHandler.
 */
package com.jalrarex.brinenex.common.logic.factory;

import android.util.SparseArray;

import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;
import com.jalrarex.brinenex.common.logic.impl.NoneSyncTaskHandler;

public class SyncTaskTypeFactory {
    private static SparseArray<Class<? extends ISyncTaskHandler>> mTypes;

    /**
     * The map is created on the first registration, and registering the same type again replaces
     * its class.
     */
    public static void register(int type, Class<? extends ISyncTaskHandler> handler) {
        if (mTypes == null) {
            mTypes = new SparseArray<>();
        }

        mTypes.put(type, handler);
    }

    public static ISyncTaskHandler create(int type) {

        if (mTypes != null) {
            Class<? extends ISyncTaskHandler> handlerClazz = mTypes.get(type);
            if (handlerClazz != null) {
                try {
                    // Needs an accessible no-arg constructor; an instantiation or access failure
                    // falls through to the fallback below.
                    return handlerClazz.newInstance();
                } catch (InstantiationException e) {
                }catch (IllegalAccessException e) {}
            }
        }
        return new NoneSyncTaskHandler();
    }
}
