package com.jalrarex.brinenex.connection.http;

public class HttpClient {

    /**
     * HOST_URL has no trailing slash but HOST_IMG_URL ends in one, so paths joined to each differ.
     */
    public static String HOST_URL = "https://api.tripplanner.example";
    public static String HOST_IMG_URL = "http://img.tripplanner.example/";

    public static final String APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT_JSON = "text/json";

    public static final String HTTP_SECRET = "YOUR_HTTP_SECRET";

    public static String OUTER_HOST_URL = "http://tripplanner.example";

    /**
     * Hosts of the few requests that name their own: the reverse geocoder, plan invitations and
     * the flight lookup.
     */
    public static String GEOCODE_HOST_URL = "http://ditu.google.cn";
    public static String INVITATION_HOST_URL = "https://travel-planner.example";
    public static String TRANSPORT_HOST_URL = "https://api.travel.example";
}
