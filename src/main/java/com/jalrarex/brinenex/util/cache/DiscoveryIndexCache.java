/*
 * Prefetches the discovery index and hands the result to one consumer, whichever of the two
 * arrives first. loadDiscoveryIndexData starts the request. If a callback is already waiting, the
 * response goes straight to it; otherwise the response is parked until getDiscoveryIndexData
 * collects it. Once delivered, both the result and its callback are dropped, so each response
 * reaches at most one caller. All state is static and shared by every caller.
 */
package com.jalrarex.brinenex.util.cache;

import android.content.Context;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryIndexVOV2;

public class DiscoveryIndexCache {

    private static DiscoveryIndexVOV2 mCachedDiscoveryIndexVO;
    /**
     * Set only when a caller asks before any load has started, and cleared once that caller has
     * been notified.
     */
    private static IDiscoveryIndexDataCallback cachedCallback;
    private static boolean mHasStartedLoading;

    public static void loadDiscoveryIndexData(Context context) {
        // Set before the request goes out so that later getDiscoveryIndexData calls know a load
        // exists; nothing in this class resets it.
        mHasStartedLoading = true;
        FindConnectionManager.discoveryIndexV2(context, 0, new HttpResponseHandler<DiscoveryIndexVOV2>() {

            @Override
            public void onFailure(int status, Throwable error) {
                if (cachedCallback != null) {
                    cachedCallback.onFailure(status, error);
                    cachedCallback = null;
                }
            }

            @Override
            public void onSuccess(int status, DiscoveryIndexVOV2 discoveryIndexV2) {
                if (cachedCallback != null) {
                    cachedCallback.onSuccess(status, discoveryIndexV2);
                    mCachedDiscoveryIndexVO = null;
                    cachedCallback = null;
                } else {
                    mCachedDiscoveryIndexVO = discoveryIndexV2;
                }
            }
        });
    }

    public static void getDiscoveryIndexData(IDiscoveryIndexDataCallback callback) {
        if (callback != null) {
            if (mCachedDiscoveryIndexVO != null) {
                callback.onSuccess(0, mCachedDiscoveryIndexVO);
                mCachedDiscoveryIndexVO = null;
                cachedCallback = null;
            } else if (!mHasStartedLoading) {
                cachedCallback = callback;
                loadDiscoveryIndexData(BrinenexApplication.getContext());
            } else {
                callback.onFailure(0, null);
            }
        }
    }

    public interface IDiscoveryIndexDataCallback {
        void onSuccess(int httpStatus, DiscoveryIndexVOV2 indexVOV2);

        void onFailure(int httpStatus, Throwable error);
    }

    public static void clearAll() {
        mCachedDiscoveryIndexVO = null;
        cachedCallback = null;
    }
}
