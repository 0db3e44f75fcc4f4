/*
 * Holds endpoint URLs for the main API, the push service and a partner API, each built by joining
 * a base constant with a path. Entries containing %s are templates to fill with String.format, and
 * entries ending in ? or = expect the caller to append a query string or a value. Interface fields
 * are implicitly public static final, so the explicit modifiers on the later entries change
 * nothing.
 */
package com.jalrarex.brinenex.constans;

public interface HttpConstans {

    public String BASE_API = "https://api.tripplanner.example/";

    /**
     * Same host as BASE_API but without the trailing slash, so paths joined to it begin with /;
     * pairing a base with the other's path style gives a doubled or missing slash.
     */
    public String BASE_API_1 = "https://api.tripplanner.example";

    public String PUSH_BASE_API = "https://push.tripplanner.example/";

    public String INDEX_BUY = HttpConstans.BASE_API + "v2/products/market.json";

    public String INDEX_BUY_MORE_LOCATION = HttpConstans.BASE_API + "v2/products/market_dests.json";

    public String INDEX_BUY_MORE_PRODUCT = HttpConstans.BASE_API + "v2/products/market_products.json?offset=";

    public String DELETE_COMMENT = HttpConstans.BASE_API + "pois/comments/%s/comments/destroy.json";

    public String NEW_COMMENT = HttpConstans.BASE_API + "pois/comments/%s/comments/new.json";

    public String LIKE_COMMENT = HttpConstans.BASE_API + "poi_comments/like.json";
    public String UN_LIKE_COMMENT = HttpConstans.BASE_API + "poi_comments/unlike.json";

    public String POI_COMMENT_LIKS = HttpConstans.BASE_API + "pois/comments/%s/likes.json";

    public String RECOMMOND_USERS = HttpConstans.BASE_API_1 + "/v2/recommends/users.json";


    public String UPDATE_INFO = HttpConstans.BASE_API_1 + "/v1/android_update";


    public String POI_COMMENT_COMMENTS = HttpConstans.BASE_API + "pois/comments/%s/comments.json";

    public String GET_USER_PROFILE = HttpConstans.BASE_API + "users/%s/assets.json";

    public String SERCH_CITY_TOPIC = HttpConstans.BASE_API_1 + "/v2/search/city_topic?city=%s";

    public String SERCH_CITY_TOPIC_LIST = HttpConstans.BASE_API_1 + "/v2/search/topic?name=";
    public String TOPIC_LAST = HttpConstans.BASE_API + "topic/last/%s.json";

    /**
     * Push endpoints are built on PUSH_BASE_API, a separate host from the main API.
     */
    public String REGIST_PUSH_TOKEN = HttpConstans.PUSH_BASE_API + "1.0/installations";

    public String REGIST_PUSH_UPDATE_TOKEN = HttpConstans.PUSH_BASE_API + "1.0/installations/%s";

    public String PUSH_MESSAGE_ONCLICK = HttpConstans.PUSH_BASE_API + "1.0/push/%s/click";

    public String CONTACT = HttpConstans.BASE_API + "v1/contact";

    public String GET_CONTACT = HttpConstans.BASE_API + "v1/contact/%s";

    public String GET_CONTACT_BY_UID = HttpConstans.BASE_API + "v1/contact/getByUid/%s";

    public String GET_PRODUCT = HttpConstans.BASE_API + "v2/products/search.json?destinations=%s";

    public String GET_PRODUCT_BYID = HttpConstans.BASE_API + "v2/products/search_by_id?";

    public String GET_FORM = HttpConstans.BASE_API + "v2/products/form";

    public String GET_SALES = HttpConstans.BASE_API + "v2/products/prices?sale=%s";

    public String CREATE_ORDER = HttpConstans.BASE_API + "v2/orders";

    /**
     * GET_ORDERS and CREATE_ORDER are the same string, so they differ only in how they are
     * requested; GET_ORDER ends with / so a path segment can be appended.
     */
    public String GET_ORDERS = HttpConstans.BASE_API + "v2/orders";

    public String GET_ORDER = HttpConstans.BASE_API + "v2/orders/";

    public String CANCEL_ORDER = HttpConstans.BASE_API + "v2/orders/cancel?id=";

    public String GET_PAY_INFO = HttpConstans.BASE_API + "v2/orders/pay";

    public String EXCHANGE_CODE = HttpConstans.BASE_API + "v2/users/quan_code?code=";
    public String DELETE_ACCOUNT = HttpConstans.BASE_API + "users/delete_account";

    /**
     * Partner API base on its own host; unlike the main bases it already carries the v3/ prefix,
     * so the paths below join it without a leading slash.
     */
    public static final String ZNM_BASE_API = "https://api.guidepartner.example/v3/";

    public static final String ZNM_CFB_CITIES         = ZNM_BASE_API + "place/cfbCitys?";
    public static final String ZNM_CUSTOMIZED_TRIPPLACE = ZNM_BASE_API + "custom/TripPlace";
    public static final String ZNM_SELECTED_SEARCH_PLACE = ZNM_BASE_API + "custom/TripPlaceCity";
    public static final String ZNM_DESIGNER_INFO = ZNM_BASE_API + "place/cfbProduct?product_id=";
    public static final String ZNM_DESIGNER_LEVEL    = ZNM_BASE_API + "custom/tripInvite?";
    public static final String ZNM_HOT_PLACE    = ZNM_BASE_API + "custom/recommendplace";
    public static final String ZNM_DESIGNER_BASE_INFO   = ZNM_BASE_API + "designerapi/homepage?id=";
    public static final String ZNM_SAVE_ORDER   = ZNM_BASE_API + "tripapi/saveorder";
    public static final String ZNM_GET_SMS_CODE   = ZNM_BASE_API + "userapi/getVerifyCode?";
    public static final String ZNM_LOG_IN   = ZNM_BASE_API + "userapi/login";
    public static final String ZNM_PAY   = ZNM_BASE_API + "pay/customorder";
}
