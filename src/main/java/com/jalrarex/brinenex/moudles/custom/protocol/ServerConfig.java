/*
 * Turns relative endpoint paths into full request URLs and holds the catalogue of those paths.
 * urlWithSuffix joins serverAddress(), the caller's path, and the shared device and app query
 * string from getPreUrl(), using '?' or '&' depending on whether the path already has a query.
 * Most constants are relative paths with %s placeholders to be filled with String.format before
 * the join. A few constants are absolute addresses or begin with '/'.
 */
package com.jalrarex.brinenex.moudles.custom.protocol;

import android.content.Context;
import android.util.Log;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.NetUtil;

/**
 * 服务器地址配置, 保存相对地址 <br/>
 */
public class ServerConfig {
    /**
     * Not final, so it can be reassigned at runtime, and serverAddress() reads it on every call,
     * so later URLs pick up the new value. It ends with '/', so relative paths are appended
     * without adding a separator.
     */
    public static String SERVER_ADDRESS = "https://api.tripguide.example/v3/";

    /**
     * 服务器地址
     */
    public static String serverAddress() {
        return SERVER_ADDRESS;
    }

    /**
     * For example, "tripapi/getWeather?city_name=X" already contains '?', so it gets base + path +
     * "&" + query, while "tripapi/feedback" gets "?" instead. A null url throws
     * NullPointerException at contains.
     */
    public static String urlWithSuffix(String url) {
        StringBuilder urlWithSuffix = new StringBuilder();
        if (url.contains("?")) {
            urlWithSuffix.append(serverAddress()).append(url).append("&").append(getPreUrl());
        } else {
            urlWithSuffix.append(serverAddress()).append(url).append("?").append(getPreUrl());
        }

        return urlWithSuffix.toString();
    }

    /**
     * Rebuilds the query on every call from the application context. Because appver comes first,
     * it follows the '?' or '&' that urlWithSuffix inserts, and every later parameter is joined
     * with '&'.
     */
    public static String getPreUrl() {

        // Logs the calling thread's name, since the device lookups below run on whichever thread
        // builds the URL.
        Log.i("out", "thread====" + Thread.currentThread().getName());

        Context context = BrinenexApplication.getContext();

        StringBuilder preUrl = new StringBuilder();
        preUrl.append("appver=");
        preUrl.append(AndroidPlatformUtil.getVersionName(context));
        preUrl.append("&sysver=");
        // The sysver value is itself "android=" plus the system version, so this parameter carries
        // a second '='.
        preUrl.append("android=" + AndroidPlatformUtil.getSysVersion());
        preUrl.append("&channel=");
        // The channel is a fixed literal, not read from the build or the device.
        preUrl.append("cfb");
        preUrl.append("&carrier=");
        preUrl.append(NetUtil.getCarrier(context));
        preUrl.append("&network=");
        preUrl.append(NetUtil.getNetWork(context));
        preUrl.append("&res=");
        preUrl.append(AndroidPlatformUtil.getDeviceRes(context));
        preUrl.append("&did=");
        preUrl.append(AndroidPlatformUtil.getDeviceID(context));
        preUrl.append("&mac=");
        preUrl.append(AndroidPlatformUtil.getMacAddress(context));
        preUrl.append("&token=");
        // Nothing is appended after the token key, so the query always ends with "&token=".
        preUrl.append("");

        Log.i("out", "preUrl======" + preUrl.toString());

        return preUrl.toString();
    }

    /**
     * 获取首页推荐信息
     */
    public static final String HOME_URL = "tripIndex/homeData?fix_data=1";
    /**
     * Each page-based list takes the page number through %s, for example
     * String.format(BEST_SCHEDULE_LIST, 2), before it is passed to urlWithSuffix.
     */
    public static final String BEST_SCHEDULE_LIST = "tripIndex/getRecommendedRouteList?fix_data=1&page=%s";
    public static final String HOME_RECOMMEND_LIST = "tripIndex/getRecommendedArticleList?fix_data=1&page=%s";
    public static final String HOME_COMMENT_LIST = "tripIndex/getRecommendedAppraiseList?fix_data=1&page=%s";
    public static final String EXCELLENT_DESIGNER_LIST = "tripIndex/getRecommendedDesignerList?fix_data=1&page=%s";

    /**
     * 获取工作室首页信息
     */
    public static final String STUDIO_BASE_INFO = "designerStudio/homeData?id=%s";
    /**
     * Two placeholders, filled in order: the studio id, then the page.
     */
    public static final String STUDIO_DESIGNER_LIST = "designerStudio/getDesigners?id=%s&page=%s";
    public static final String STUDIO_SCHEDULE_LIST = "designerStudio/getRecommendRoutes?id=%s";
    public static final String STUDIO_COMMENT_LIST_NEW = "designerStudio/getAppraises?id=%s&page=%s";

    /**
     * 获取定制玩页面的搜索地点信息
     */
    public static final String SEARCH_PLACE = "custom/TripPlaceCity";
    /**
     * Same path as SEARCH_PLACE but with a query. ZnmCachedHttpQuery serves cached copies for
     * paths that contain "TripPlaceCity?".
     */
    public static final String SELECTED_SEARCH_PLACE = "custom/TripPlaceCity?placeid=%s&page=%s";
    public static final String DESIGNER_SEARCH_CURRENT_CITY = "tripapi/onePlace?key=%s";
    public static final String DESIGNER_BASE_INFO = "designerapi/baseInfo?user_id=%s";
    /**
     * An absolute address, unlike the relative paths around it.
     */
    public static final String DESIGNER_DETAIL_URL = "https://shop.tripguide.example/personal/";
    /**
     * 提交订单的接口
     */
    public static final String COMMIT_ORDER = "tripapi/saveorder";

    /**
     * Matches the "custom/TripPlace?user_id" check in the single-argument
     * ZnmCachedHttpQuery.doGetQuery, so a cached copy is returned there even when online.
     */
    public static final String CUSTOMIZED_TRIPPLACE = "custom/TripPlace?user_id=%s&studio_id=%s&data_version=2";
    public static final String OPTIONS_DEMAND = "tripapi/optionsDemand";
    /**
     * 获取城市信息的
     */
    public static final String GET_HOT_CITY_INFO = "custom/hotPlace?type=%s";
    public static final String GET_WEATHER_INFO = "tripapi/getWeather?city_name=%s";
    public static final String GET_WARNING_INFO = "custom/warningInfo?place_id=%s";
    /**
     * 用户反馈
     */
    public static final String USER_FEEDBACK = "tripapi/feedback";
    /**
     * 登录注册
     */
    public static final String LOGIN_LOG = "userapi/login";
    public static final String LOGIN_REG = "userapi/register";
    /**
     * 验证码, 删除用户账号
     */
    public static final String VERIFY_CODE = "userapi/getVerifyCode?account=%s&type=%s";
    /**
     * An absolute address on another host, with the auth token filled through %s.
     */
    public static final String DELETE_ACCOUNT = "https://api.tripapp.example/users/delete_account?auth_token=%s";
    
    
    /**
     * 会员等级详情页面
     */
    public static final String VIP_DETAIL = "userLv/getbyuser";
    public static final String VOUCHER_MAX = "userapi/voucherBestUseWay";
    
    
    
    
    
    /**
     * 按省份获取城市
     */
    public static final String GET_CITY_BY_PROVINCE_NAME = "custom/tripPlaceCity?place_name=%s&page=%s&size=40";
    public static final String GET_PROVINCE = "custom/getProvince";
    /**
     * 套餐价格相关的接口
     */
    public static final String GET_PACKAGE_INFO = "/triporder/pricing?designer_id=";
    public static final String GET_ALL_PACKAGE_INFO = "/triporder/pricing";
    /**
     * Returns a fixed absolute address rather than building from serverAddress().
     */
    public static String getPackageUrl() {
        return "http://shop.tripguide.example/compare-pricing";
    }
    public static final String CUSTOM_PAY = "pay/customorder";
    
    
    public static final String ADVISORY = "consultQuestion/addQuestion";
    public static final String CREATE_ORDER = "cfbOrder/addCfbOrder";
    public static final String CREATE_ADVISORY_ORDER = "consultOrder/createQuestion";
    /**
     * A comma-separated list of three ids, not a request path.
     */
    public static final String RESERVE_ADVOSORY_IDS = "480945,520578,520704";
    public static final String ADVISORY_LIST = "consultQuestion/getQuestionList?user_id=%s";
    public static final String ADVISORY_ORDER_LIST = "consultOrder/userOrderPages?user_id=%s&page=%s";
    public static final String ADVISORY_DETAIL = "consultQuestion/getQuestionAnswer?user_id=%s&question_id=%s";
    public static final String COMMIT_ADVISORY_REPLY = "consultAnswer/addAnswer";
    public static final String RESET_NEW_REPLY_STAUTS = "consultQuestion/recordEntry?user_id=%s&question_id=%s";
    public static final String CANCEL_ADVISORY_ORDER = "consultOrder/cancelOrder";
    public static final String REPLY_PHONE = "consultQuestion/wantCallBack?answer_id=%s";
    public static final String ADVISORY_ORDER_DETAIL = "consultOrder/orderDetail?order_id=%s";
    public static final String ADVISORY_FEEDBACK = "consultOrder/noDesignerContact";
    public static final String COMMENT_ADVISORY_SERVICE = "consultOrder/appraise";
    public static final String STATISTICS = "userapi/track";
    public static final String CHECK_ADVISORY_FIRST_ORDER = "consultOrder/isNewConsultUser";
    public static final String STATISTICS_ADVISORY = "consultQuestion/addStat";

    
    public static final String GET_OFFSET_TIME_URL = "site/sysConfig?name=znm_consult_order_appointable_time_offset";
    /**
     * Holds the same string as IS_TARGET_USER, so both names request the same data.
     */
    public static final String IS_NEW_USER = "activity/getUserData?activity_key=order_first_day_free";
    public static final String IS_TARGET_USER = "activity/getUserData?activity_key=order_first_day_free";
    public static final String ACTIVITY_URL = "activity/get?activity_key=order_first_day_free";
    /**
     * The activity key is an opaque literal used only as a query value.
     */
    public static final String DISCOUNT_TEXT_URL = "activity/get?activity_key=168daaf7317497ce85b2b3c26a5fdacd";

    public static final String CHANGE_DESIGNER = "tripapi/changedesigner?id=%s&pricing_id=%s";
    public static final String CHANGE_DESIGNER_GRADE = "tripapi/changedesigner?id=%s&designer_type=%s";
    /**
     * Not final, unlike most paths here, so it can be reassigned at runtime. INLADN_CITY_LIST
     * below is the same.
     */
    public static String ABROAD_COUNTRY_LIST = "place/getCountry";
    public static String INLADN_CITY_LIST = "place/getCityLetter?id=%s";


    public static final String GET_CONVERSATION_INFO = "cfbOrder/getSessionId?order_no=%s";
    public static final String SAVE_ORDER_INFO = "cfbOrder/addSessionRecord";
    public static final String GET_ADVISER_ID = "cfbOrder/getCfbAdviser?cfb_user_id=%s&plan_id=%s";

    public static final String INIT_APP = "tripapi/startInit?ostype=android";
    public static final String ENTER_MINI_PROGRAM = "pages/interceptor_view?phone=%s";
    /**
     * Starts with '&' so it can be appended after a formatted ENTER_MINI_PROGRAM. Its '%'
     * sequences are URL escapes, so it must be joined by concatenation, not passed through
     * String.format, which would read them as format specifiers.
     */
    public static final String ENTER_MINI_PROGRAM_SUFFIX = "&url=%2Fpages%2Findex%3FpageIndex%3D2%26serviceAttentionVisible%3D1";
    /**
     * Two placeholders: the phone number, then the query that follows "advisory_pay?".
     */
    public static final String ENTER_MINI_PROGRAM_PAY = "pages/interceptor_view?phone=%s&url=advisory_pay?%s";
}
