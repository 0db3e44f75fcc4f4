/*
 * Callback that receives a request's typed result or its failure.
 */
package com.jalrarex.brinenex.connection.http;

public interface HttpResponseHandler<T> {
    void onSuccess(final int responseCode, final T rt);

    void onFailure(final int responseCode, final Throwable throwable);
}
