/*
 * Further endpoint paths on the main API, all joined to BASE_API_1 and so each starting with /.
 * Extending HttpConstans lets these entries use BASE_API_1 unqualified and also exposes every
 * parent URL through this interface.
 */
package com.jalrarex.brinenex.constans;

public interface WRHHttpConstans extends HttpConstans {

    String DESTINATION = BASE_API_1 + "/v2/guides/hot";

    String ABROAD = BASE_API_1 + "/v2/guides/abroad";

    String DOMESTIC = BASE_API_1 + "/v2/guides/domestic";

    String DESTINATION_SEARCH = BASE_API_1 + "/v2/guides/search";

    String DESTINATION_ROUTES = BASE_API_1 + "/v2/guides/routes";

    String DESTINATION_DETAIL = BASE_API_1 + "/v2/guides/show";

    String DESTINATION_THEMES = BASE_API_1 + "/v2/guides/themes";

    String PC_POI = BASE_API_1 + "/v2/search/pc_poi";
    // 注册短信验证
    String REGISTER = BASE_API_1 + "/v2/users/verify_sms_code.json";
    String PRODUCTS = BASE_API_1 + "/v2/products/search_by_id";

    String SEND_CODE = BASE_API_1 + "/v2/users/request_sms_code";

    /**
     * BIND_CODE is REGISTER without the .json suffix; both point at verify_sms_code.
     */
    String BIND_CODE = BASE_API_1 + "/v2/users/verify_sms_code";

    String VOUCHER = BASE_API_1 + "/v2/users/quan.json";

    String FUND = BASE_API_1 + "/v2/users/funds.json";

    String HAS_FUND = BASE_API_1 + "/v2/users/has_new_fund.json";

    String INVITE = BASE_API_1 + "/v2/users/quan_invites";

    String PRODUCT_COUNT = BASE_API_1 + "/v2/products/count";

    String HOTEL_SUBSCRIBE = BASE_API_1 + "/v2/products/search_by_poi";

    String ADD_HOTEL =  BASE_API_1 + "/v2/search/hotel";

}
