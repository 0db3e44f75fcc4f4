/*
 * Callback for requests whose success yields two typed results, or a failure.
 */
package com.jalrarex.brinenex.connection.http;

public interface HttpResponseHandlers<T, T1> {
    void onSuccess(final int responseCode, final T rt1, final T1 rt2);

    void onFailure(final int responseCode, final Throwable throwable);
}
