/*
 * Stand-in for android.net.http.AndroidHttpClient, which the platform dropped (API 23; android-all
 * 35 lacks it): hands on to Apache HttpClient 4.5 (served), with the given User-Agent.
 */
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient {
    private AndroidHttpClient() {
    }

    public static HttpClient newInstance(String userAgent) {
        return HttpClientBuilder.create().setUserAgent(userAgent).build();
    }
}
