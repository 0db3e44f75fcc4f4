package com.jalrarex.brinenex.connection.http;

/**
 * Lets one handler class serve several requests. The stored tag is handed back with each callback,
 * so the caller can tell which request answered.
 */
public abstract class TaggedHttpResponseHandler<Response, Tag> implements HttpResponseHandler<Response> {

    private Tag tag;

    public TaggedHttpResponseHandler(Tag tag) {
        this.tag = tag;
    }

    /**
     * The tag is read only when a callback fires, so a new tag applies to callbacks that run after
     * this call.
     */
    public void setTag(Tag tag) {
        this.tag = tag;
    }

    /**
     * Fired when a request returns successfully; forwards to the tagged variant
     *
     * @param statusCode the status code of the response
     * @param response   the response of the request
     */
    @Override
    public void onSuccess(final int statusCode, final Response response) {
        onSuccess(tag, statusCode, response);
    }

    public abstract void onSuccess(final Tag tag, final int statusCode, final Response response);

    /**
     * Fired when a request fails; forwards to the tagged variant
     *
     * @param statusCode the status code of the response
     * @param throwable  the cause of the failure
     */
    @Override
    public void onFailure(final int statusCode, final Throwable throwable) {
        onFailure(tag, statusCode, throwable);
    }

    public abstract void onFailure(final Tag tag, final int statusCode, final Throwable throwable);

}
