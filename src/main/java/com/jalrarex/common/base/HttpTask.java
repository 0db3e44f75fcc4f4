package com.jalrarex.common.base;

/**
 * An HTTP request run by BaseVolleyHttpClient. method names the client's static method that sends
 * it ("httpGet", "httpPost", "httpPut" or "httpDelete"); the response is read as
 * deserializationClass, or handed on raw when that is null or String.
 */
public class HttpTask<T> extends BaseTask {

    public String method;

    public Class<T> deserializationClass;

    public String url;

    private boolean isComplate;

    public HttpTask(int id, String method, Class<T> deserializationClass, TaskListener listener, String url) {
        super(id, listener);
        this.method = method;
        this.deserializationClass = deserializationClass;
        this.url = url;
    }

    public static <T> HttpTask<T> optTask(int id, String method, Class<T> deserializationClass, TaskListener listener, String url) {
        return new HttpTask<T>(id, method, deserializationClass, listener, url);
    }

    public void setIsComplate(boolean isComplate) {
        this.isComplate = isComplate;
    }

    public boolean isComplate() {
        return isComplate;
    }
}
