/*
 * Gathers the string keys the rest of the app uses to name values, as public static fields with no
 * methods. A reader and a writer reach the same entry only when both use the same string value, so
 * the value, not the field name, decides what is shared. Most fields are final compile-time
 * constants, but a few are plain static fields that any class can reassign while the app runs.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

/**
 * Holds no instance state, so the fields are used through the class name and an instance adds
 * nothing.
 */
public class SharePreferencesTag {

    /**
     * Values mix a key_ prefix with bare or camelCase strings such as mobile and noDisturbMode.
     * Matching is exact and case-sensitive, so each string must stay as written to keep finding
     * what was stored under it.
     */
    public static final String KEY_UID = "key_uid";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_NAME = "key_nickname";
    public static final String KEY_REALNAME = "key_realname";
    public static final String KEY_ICON = "key_icon";
    public static final String KEY_ICON_SMALL = "key_icon_small";
    public static final String KEY_EMAIL = "key_email";
    public static final String KEY_IS_TARGET_USER = "key_is_target_user";
    public static final String KEY_IS_VIP = "key_is_vip";
    public static final String KEY_IS_FIRST_ENTER = "key_is_first_enter";
    public static final String KEY_USER_ENTER_TIME = "key_user_enter_time";
    /**
     * Name and value both read desiner, while KEY_IS_DESIGNER holds key_is_designer, so the two
     * constants name separate entries.
     */
    public static final String APP_TYPE_IS_DESINER = "app_type_is_desiner";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_VIP_ID = "key_vip_id";
    /**
     * Each of these five keys ends in _order and differs only in the middle word, so the status,
     * tel, type, route and door push settings get one key each.
     */
    public static final String key_push_status_order = "key_push_status_order";
    public static final String key_push_tel_order = "key_push_tel_order";
    public static final String key_push_type_order = "key_push_type_order";
    public static final String key_push_route_order = "key_push_route_order";
    public static final String key_push_door_order = "key_push_door_order";
    public static final String is_LOVE_APP = "is_love_app";
    /**
     * The value is key_view_name, not key_vip_name, so only this constant or that exact literal
     * reaches the same entry.
     */
    public static final String KEY_VIP_NAME = "key_view_name";
    public static final String KEY_DEFAULT_VIP_ICON_URL = "key_default_vip_icon_url";
    public static final String KEY_VIP_END_TIME = "key_vip_end_time";
    public static final String KEY_NO_DISTURB_MODE = "noDisturbMode";
    public static final String KEY_RECEIVE_ORDER_WARNING = "receiveOrderWarning";
    public static final String KEY_ORDERS_DESIGNER_CHANGE = "key_orders_designer_change";
    public static final String KEY_OPEN_VIP_URL = "key_open_vip_url";
    public static final String KEY_VIP_DISCOUNT = "key_vip_discount";
    public static final String KEY_TRAVEL_COMPLAIN = "key_travel_complain";
    public static final String KEY_TRAVEL_FUND = "key_travel_fund";
    public static final String KEY_TRAVEL_FUND_URL = "key_travel_fund_url";
    public static final String KEY_ARTICLE_STATISTICS = "key_article_statistics";
    public static final String KEY_BOOKING_INTRO = "key_booking_intro";
    public static final String KEY_BAD_INFO_REPORT = "key_bad_info_report";
    public static final String KEY_DISCOUNT_TEXT = "key_discount_text";
    public static final String KEY_IS_APP_ORDER = "key_is_app_order";
    /**
     * Ends in an underscore, so callers can append an id to get one key per item, for example
     * hasCommentWaitSubmit_42. The bare prefix is itself a separate key.
     */
    public static final String KEY_HAS_COMMENT_WAIT_SUBMIT = "hasCommentWaitSubmit_";
    public static final String KEY_PACKAGE_FREE_CUSTOMIZE_BUBBLE_ICON = "key_package_free_customize_bubble_icon";
    public static final String KEY_HAS_ORDER = "key_has_order";
    //首页跳转判断
    public static String KEY_HOME_ACTIVIEY_FLAG = "homeActivityFlag";
    public static final String HAS_DAILY = "has_daily";
    /**
     * Another prefix that ends in an underscore: key_has_advisory_ plus a suffix gives a per-item
     * key, and two items share an entry only when their suffixes are equal.
     */
    public static final String KEY_HAS_ADVISORY_PREFIX = "key_has_advisory_";
    public static final String KEY_HAS_REPLY_WAIT_COMMIT = "key_has_reply_wait_commit";
    public static final String KEY_CURRENT_VERSION_CODE = "key_current_version_code";
    /**
     * A prefix in the same style, with the suffix appended directly, for example
     * key_reply_phone_prefix_7.
     */
    public static final String KEY_REPLY_PHONE_PREFIX = "key_reply_phone_prefix_";
    public final static String KEY_CUSTOMIZED_ORDER_ID = "key_customized_order_id";
    public final static String KEY_CUSTOMIZED_ORDER_INDEX = "key_customized_order_index";
    public final static String KEY_IS_NEW_USER = "key_is_new_user";
    public final static String KEY_RECEIVE_WARNING = "key_receive_warning";

    public static final String key_news_title = "key_news_title";
    public static final String key_news_time = "key_news_time";
    public static final String key_miao_title = "key_miao_title";
    public static final String key_miao_time = "key_miao_time";
    public static final String key_miao_icon = "key_miao_icon";
    //套餐导购
    public static final String KEY_PRICING_ROUTE_CURRENT_POSITON = "key_pricing_route_current_positon";
    //路线导购
    public static final String KEY_BOOK_ROUTE_CURRENT_POSITON = "key_book_route_current_positon";
    /**
     * Differs from KEY_BOOK_ROUTE_CURRENT_POSITON only by the all part, so the two are separate
     * keys. POSITON is spelled the same way in the value.
     */
    public static final String KEY_ALLBOOK_ROUTE_CURRENT_POSITON = "key_allbook_route_current_positon";
    //排序规则
    public static final String KEY_ALLBOOK_SORT_RULE_CURRENT_POSITON = "key_allbook_sort_rule_current_positon";

    public static final String key_notice_title = "key_notice_title";
    public static final String key_notice_time = "key_notice_time";


    public static final String KEY_SHOWN_CERTIFICATE = "key_shown_certificate";
    public static final String KEY_CONSULT_ORDER_PRICE = "key_consult_order_price";
    public static final String KEY_SHOWN_ADVISORY_GUIDE = "key_shown_advisory_guide";

    public static final String KEY_ADVISORY_CHAT_GUIDE_SHOWN = "key_advisory_chat_guide_shown";
    public static final String KEY_ADVISORY_PHONE_GUIDE_SHOWN = "key_advisory_phone_guide_shown";
    public static final String KEY_ADVISORY_DESIGNER_GUIDE_SHOWN = "key_advisory_designer_guide_shown";
    public static final String key_rights_url = "key_rights_url";
    //咨询帮助
    public static final String KEY_SHOWN_ADVISORY_HELP = "key_shown_advisory_help";

    public final static String KEY_IS_DESIGNER = "key_is_designer";
    public final static String KEY_LOGIN_CODE = "key_login_code";
    public final static String KEY_VOUCHER_COUNT = "key_voucher_count";
    public final static String KEY_FREE_CUSTOMIZE_DETAIL_URL = "key_free_customize_detail_url";
    public final static String KEY_ROUTE_WAIT_CONFIRM_DIALOG = "key_route_wait_confirm_dialog";
    /**
     * The bare camelCase designerTelNumber differs from KEY_ZNM_TEL_NUMBER, whose value is
     * key_znm_tel_number, so the two phone numbers never share a key.
     */
    public final static String KEY_DESIGNER_TEL_NUMBER="designerTelNumber";
    public final static String KEY_REQUIREMENT_CONFIRM = "key_requirement_confirm";
    public final static String KEY_BOOKING = "key_booking";
    public final static String KEY_ALL_BOOKING_PRICING = "key_all_booking_pricing";
    public final static String KEY_PRICING = "key_pricing";
    /**好评*/
    public final static String key_appraiseImg = "appraiseImg";
    public final static String KEY_NEW_USER_FREE_CUSTOMIZE = "key_new_user_free_customize";
    public final static String KEY_FREE_CUSTOMIZE_PATH = "key_free_customize_path";
    public final static String KEY_USER_SERVICE_PROTOCOL = "key_user_service_protocol";
    public final static String KEY_USER_PRIVACY_PROTOCOL = "key_user_privacy_protocol";

    public final static String KEY_CUSTOMIZE_GOODS_RECOMMEND = "key_customize_goods_recommend";
    public final static String KEY_SHOWN_PROTOCOL_DIALOG = "key_shown_protocol_dialog";
    /**
     * The trailing underscore makes this a prefix. KEY_SHOW_CONFIRM_ROUTE_TIME further down is a
     * full key of its own and does not start with it.
     */
    public final static String KEY_SHOW_CONFIRM_ROUTE_DIALOG = "key_show_confirm_route_dialog_";
    public final static String KEY_DESIGNER_INCOME = "designerIncome";
    public final static String KEY_DESIGNER_APPLY_STATUS="designerApplyStatus";

    /**
     * The value is aboutUrl, unrelated to key_viewed_about_znm on the next line, so the two keys
     * are independent despite their similar field names.
     */
    public final static String KEY_ABOUT_ZNM = "aboutUrl";
    public final static String KEY_VIEWED_ABOUT_ZNM = "key_viewed_about_znm";
    /**
     * curVer, version_code and key_current_version_code are three distinct strings, so these
     * version keys never overwrite one another.
     */
    public final static String KEY_CUR_VERSION ="curVer";

    public final static String KEY_DESIGNER_ANNOUNCEMENT="designerAnnouncement";//设计师公告
    /**
     * The value is upper case, and because matching is case-sensitive, key_all_demand_id would be
     * a different key.
     */
    public final static String KEY_All_DEMAND_ID = "KEY_All_DEMAND_ID";

    //签收协议相关
    public final static String key_custom_clause="key_custom_clause";

    public final static String KEY_SHOW_CONFIRM_ROUTE_TIME="key_show_confirm_route_time";

    //预定协议
    public final static String key_booking_protocol="key_booking_protocol";
    public final static String key_phone_text="key_phone_text";
    public final static String key_route_text="key_route_text";
    //免责声明
    public final static String key_disclaimer="key_disclaimer";
    public final static String key_facetoface_text="key_facetoface_text";
    public final static String key_service_uri="key_service_uri";
    //我的界面背景
    public final static String key_my_header_bg="key_my_header_bg";

    public static final String KEY_ATTENTION_WX_CLOSE_TIME="key_attention_wx_close_time";

    //用户注册协议
    public static final String key_user_access_protocol = "key_user_access_protocol";

    public static final String key_apply_fail_url="key_apply_fail_url";

    public static final String key_apply_waiting_url="key_apply_waiting_url";

    public static final String key_apply_url="key_apply_url";

    public static final String key_income_into_url="key_income_into_url";

    /**
     * Differs from KEY_PACKAGE_FREE_CUSTOMIZE_BUBBLE_ICON only by package_, so each bubble icon
     * has its own key.
     */
    public static final String KEY_FREE_CUSTOMIZE_BUBBLE_ICON = "key_free_customize_bubble_icon";

    public static final String KEY_NEW_USER_AWARD_TEXT_ICON="key_new_user_award_text_icon";

    public static final String KEY_NEW_USER_AWARD_VALUE="key_new_user_award_value";

    /**
     * The IM token and user id use key_im_ values, which are separate from the rongyun_ strings
     * held by the non-final RY_ fields above.
     */
    public static final String KEY_IM_TOKEN="key_im_token";

    public static final String KEY_IM_USER_ID="key_im_user_id";

    public static final String KEY_SHOW_DESIGNER_LEVEL_INTRODUCE = "key_show_designer_level_introduce";

    public static final String KEY_ZNM_TEL_NUMBER="key_znm_tel_number";
    /**** 推送消息提醒 ****/
    public static final String KEY_MESSAGE_NOTICE_REMIND = "messageNoticeRemind";
    public static final String KEY_NEW_MSG_NOTICE = "newMsgNotice";
    public static final String KEY_ORDER_PUSH_REMIND = "orderPushRemind";
    public static final String KEY_SHAER_ZNM_INFO="shareZnm";
    public static final String KEY_SAVE_ROUTE_HASH = "saveRouteHash";
    /**
     * Not final, so any class can reassign it at runtime and every later read sees the new string.
     * It is also not a compile-time constant, so it cannot serve as a switch case label.
     */
    public static String KEY_SHOULD_HAS_MSG = "shouldHasMsg";
    public static final String KEY_BOOKING_MARKER = "key_booking_marker";

    public static final String KEY_SHOW_PRICING_GUIDE_LAYER="showPricingGuideLayer";
    public static final String KEY_SHOW_CHOOSE_DATE_GUIDE_LAYER="showChooseDateGuideLayer";
    public static final String KEY_SHOW_RECEIVE_ORDER_WARNING="showReceiveOrderWarning";
    public static final String KEY_SHOW_CLOSED_ORDER_DIALOG="showClosedOrderInfo";

    public static final String KEY_SHOW_RESERVE_LIST_GUIDE_LAYER="showReserveListGuideLayer";
   public static final String KEY_SHOW_VIEW_REQUIREMENT_GUIDE_LAYER="showViewRequirementGuideLayer";

    public static final String KEY_XG_TOKEN = "key_xg_token";
    /**
     * The field name has ERGID but the value is key_jpush_regid, so this constant and that literal
     * match the same entry.
     */
    public static final String KEY_JPUSH_ERGID = "key_jpush_regid";
    public static final String KEY_MI_PUSH_REGID = "key_mi_push_regid";
    public static final String KEY_HW_PUSH_TOKEN = "key_hw_push_token";

    public static final String KEY_CUSTOMIZED_DIALOG_COUNT_TIME="key_customized_dialog_count_time";
    //显示气泡
    public static final String KEY_SHOW_SHARE_REWRAD_BUBBLE = "key_show_share_reward_bubble";
    /**
     * The value is key_vip_customer_service, with no _id suffix, and it differs from KEY_VIP_ID's
     * key_vip_id.
     */
    public static final String KEY_VIP_CUSTOMER_SERVICE_ID = "key_vip_customer_service";

    public static final String KEY_RESERVE_ORDER = "key_reserve_order";

    //礼品卡
    public static final String KEY_RECEIVED_CARD = "key_received_card";

    //首次下单规则
    public static final String KEY_FIRST_ORDER_FREE_RULE = "key_first_order_free_rule";

    //******** 消息 ********//
    //通知消息
    public static String KEY_MSG_NOTICE = "msg_notice";
    //消息提醒
    public static String KEY_MSG_INFO = "msg_info";
    //喵街消息
    public static String KEY_MSG_MIAO = "msg_miao";

    /** 消息 */
    public static final String KEY_MSG_REMIND_STATUS = "key_msg_remind_status";

    //融云token
    public static String RY_TOKEN="rongyun_token";
    //融云uid
    public static String RY_UID="rongyun_uid";
    //融云用户名
    public static String RY_NAME="rongyun_name";
    //融云用户头像路径地址
    public static String RY_ICON="rongyun_icon";
    /**
     * These three order keys lack the push_ part, so they are separate from the key_push_*_order
     * keys above.
     */
    public static final String key_door_order= "key_door_order";
    public static final String key_tel_order= "key_tel_order";
    public static final String key_route_order= "key_route_order";
    //官网配置项
    public static final String KEY_ZNM_ACTIVITY_RED = "key_znm_activity_red";
    /**
     * Each of these red keys shares the key_znm_ prefix but differs after it, so each one has its
     * own entry.
     */
    public static final String KEY_ZNM_VIP_RED = "key_znm_vip_red";
    public static final String KEY_ZNM_CUSTOM_SERVER_RED = "key_znm_custom_server_red";
    public static final String KEY_ZNM_PRIVATE_PROTOCOL = "key_znm_private_protocol";
    public static final String KEY_ZNM_RESERVE_PROTOCOL = "key_znm_reserve_protocol";
    /**
     * The field says NOTIF_RED, but the value inserts conversation_, giving
     * key_znm_conversation_notif_red.
     */
    public static final String KEY_ZNM_NOTIF_RED = "key_znm_conversation_notif_red";
}
