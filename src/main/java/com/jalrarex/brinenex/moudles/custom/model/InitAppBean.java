/*
 * Maps one app-wide response. Its data is an InitAppItemBean that collects many flags, texts and
 * URLs as Strings, alongside nested beans for version info, sharing, start ads, activities, an
 * order example and a component link. Every nested class is a flat holder with no methods. Reading
 * a value means a null check, plus a String conversion for flags and counts.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.ArrayList;
import java.util.List;

public class InitAppBean extends BaseProtocolBean {

    public InitAppItemBean data;

    public static class InitAppItemBean extends BaseDataBean {

        /**
         * Holds ServiceLevelBean.ServiceLevelItemBean entries, the same type as
         * DestinationBean.serviceLevelList, so an entry from here can be assigned there directly.
         */
        public ArrayList<ServiceLevelBean.ServiceLevelItemBean> designertype;

        public AppVersionBean appversion;

        public List<String> carousel_img;

        public ShareInfoBean znm_share;

        public ArrayList<StartADBean> startad;
        /**
         * new_user_welfare_val : 优惠文案描述
         * new_user_welfare_alert : 优惠文案Alert
         * new_user_welfare_888yuan : 1 [0==不展示|1==展示]
         */

        public String designer_flag;
        public String cfb_using_tips;
        public String seven_card_img;
        public String seven_day_mini_program;
        public String inner_seven_card_img;
        public String seven_card_activity;

        /**
         * The only boolean among these flags. Others such as must_login, has_outstanding and
         * receive_warning are Strings and are compared as text.
         */
        public boolean is_get_seven_day_card;

        public String user_privacy_protocol;
        public String must_login;

        public String cfb_tip_off_hotline;
        public String cfb_complaint_hotline;
        public String receive_warning;
        public String top_block;
        public String booking_intro;
        public String has_outstanding;
        public String booking_protocol;
        public String custom_clause;//定制说明

        public CatInfoBean cloud_cat;//云锚组件

        /**
         * The explicit 0 equals the int default, so a response without this key still leaves 0.
         */
        public int loginstatus = 0;

        public String znm_about;
        /**
         * The 0 or 1 show flag described in the block comment above designer_flag. It is a String,
         * so compare it with "1" using equals, not as a number.
         */
        public String new_user_welfare_888yuan;

        public String disclaimer;

        public String appraise_img;//点评饭图

        public String user_access_protocol;

        public String trip_fund_xcx;

        public String lv_buy_url;

        public String lv_default_icon;

        public OrderExampleBean order_example;

        public String new_user_welfare_val;

        public String new_user_welfare_alert;

        public String new_user_welfare_pic;

        public String consult_order_price;

        public ArrayList<ActivityBean> activity;
    }

    public static class ActivityBean extends BaseDataBean {
        public String id;
        public String desc;
        public String title;
        public String url;
        public String img;
    }

    /**
     * verCode and version are both Strings, so ordering two versions needs parsing first.
     * must_update is a String flag as well.
     */
    public static class AppVersionBean extends BaseDataBean {
        public String verCode;
        public String version;
        public String downUrl;
        public String must_update;
        public String desc;
        public String title;

        public String miao_title;
        public String miao_time;
        public String miao_icon;
        public String news_title;
        public String news_time;
        public String news_icon;
        public String notice_title;
        public String notice_time;
        public String notice_icon;
        public String has_daliy;
        public String activity_time;
        public String activity_title;
        public String mine_bg;
        public String apply_url;
        public String income_into_url;

        public HomeBackgroundBean bg_img;

        public String package_introduce_url;
        public String package_service_url;
        public String default_appraise_text;
        public String service_protocol_url;
        public String route_service_url;
        public String apply_waiting_url;
        public String apply_fail_url;
        public String appid;
        public String share_icon;
        public String rights_url;
    }

    public static class HomeBackgroundBean extends BaseDataBean {
        public String title;
        public String author;
        public String city;
        public String url;
    }

    public static class ShareInfoBean extends BaseDataBean {
        public String desc;
        public String url;
        public String icon;
        public String title;
    }

    public static class StartADBean extends BaseDataBean {
        public String ad_url;
        public String title;
        public String img_big;
        public String img_small;
    }

    public static class CatInfoBean extends BaseDataBean {

        public String link;
    }

    /**
     * In the sample, route_id and route_hash hold the same text. They are separate fields, though,
     * and nothing here keeps them equal. booking_num and booked_num are Strings too.
     */
    public static class OrderExampleBean extends BaseDataBean {
        /**
         * route_id : 104
         * route_hash : 104
         * route_title : 上海出发-时光之旅
         * route_icon : /data//d58ac237cfa9649d1a1c1752d1992ba7/1516415177_Fbsq59Pht3
         * booking_num : 1203
         * booked_num : 1263
         */


        public String route_id;
        public String route_hash;
        public String route_title;
        public String route_icon;
        public String booking_num;
        public String booked_num;

    }
}
