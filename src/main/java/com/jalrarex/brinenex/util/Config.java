package com.jalrarex.brinenex.util;

import com.jalrarex.brinenex.app.BrinenexApplication;

/**
 * The user agent the app's HTTP clients and web views send.
 */
public class Config {

    /**
     * The suffix that marks the app's requests: " TravelAppAndroid/" and the version.
     */
    public static String getUserAgentSuffix() {
        return " TravelAppAndroid/" + BrinenexApplication.getVersionCode();
    }

    /**
     * The system's HTTP user agent followed by the suffix.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return (agent == null ? "Mozilla/5.0 (Linux; Android)" : agent) + getUserAgentSuffix();
    }
}
