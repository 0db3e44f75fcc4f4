/*
 * Response model for a designer's base profile. data holds the designer record as mostly string
 * fields, including counts, amounts and flags. It has nested objects for the designer type, the
 * studio summary and the linked user account. Several fields are declared Object, so their runtime
 * type depends on what fills them, and readers must check it before casting.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

public class CustomDesignerBaseInfoBean  extends BaseProtocolBean {

    public DataBean data;

    /**
     * Unlike the beans built on BaseDataBean, DataBean and its nested classes extend no base bean,
     * so they do not get Serializable from it.
     */
    public static class DataBean {

        public String alias_url;
        public String can_booking;
        public String can_route_service;

        /**
         * Declared Object, like freeze_income, weixin_num, place_text, trip_content, grade and
         * user_image_back below. Code that reads them has to test the type first.
         */
        public Object support_num;
        public String user_phone;
        /**
         * Counts and amounts such as m_order_num, all_income and appraise_total are strings, so
         * they need parsing before comparison or arithmetic.
         */
        public String m_order_num;

        public String exam_status;
        public String weight;
        public Object freeze_income;
        public String all_income;
        public String new_order_alert;
        public String efficiency_avg;
        public String service_avg;
        public String designer_icon;
        public String designer_id;
        /**
         * This is an object, not a code; the type code itself is in
         * DesignerTypeBean.designer_type.
         */
        public DesignerTypeBean designer_type;
        public String work_state;
        public String refer;
        public String wap_url;
        public String alipay_num;
        public String experience;
        public String subject_total;
        public String appraise_total;
        public String show_flag;
        public String honor_text;
        public String admin_memo;
        public String realname;
        public String user_content;
        /**
         * Reuses the summary type declared in StudioDetailBean.
         */
        public StudioDetailBean.SummaryBean studio_summary;
        public String new_msg_alert;
        public Object weixin_num;
        public Object place_text;
        public String know_place_text;
        public String avg_star_num;
        public String can_call;
        public String user_work;
        public String route_avg;
        public String user_place;
        public String can_cashout;
        public String type_text;
        public String auth_type;
        public String grade_text;
        public String cashouted;
        public String can_sms;
        public String user_card;
        public String hash_code;
        public String user_sex;
        public String gone_city_total;
        public String wap_content;
        public Object trip_content;
        public String no_alert;
        public String trip_route_ids;
        public String gone_continent_total;
        public String gone_country_total;
        public String icon_small;
        public String is_join_znm;
        public String update_time;
        public String create_time;
        public Object grade;
        public Object user_image_back;
        public String earned_income;
        public String new_order_alert_custom;
        public String user_image;
        public String user_birth;
        /**
         * The linked user account, which has its own user_id and user_sex separate from the
         * designer-level fields above.
         */
        public UserInfoBean user_info;
        public String user_role;
        public String user_know_citys;
        public String grade_icon;
        public String user_id;

        /**
         * Every account field is a String except user_id_number, registration_from and
         * user_address, which are declared Object.
         */
        public static class UserInfoBean {
            public String wxf_openid;
            public String user_email;
            public String focus_total;
            public String tour_invite_total;
            public String fans_total;
            public String tour_copy_total;
            public String tour_original_total;
            public String user_sex;
            public String user_level;
            public String wx_openid;
            public String user_id;
            public String tour_custom_total;
            public String msg_push;
            public String qq_openid;
            public String faver_total;
            public String love_total;
            public String wb_openid;
            public String registrionID;
            public String user_key;
            public String user_nickname;
            public String create_time;
            public String user_age;
            public String lv_id;
            public String lv_start;
            public String lv_end;
            public String user_birthday;
            public String user_icon;
            public String lv_adviser;
            public String user_know_citys;
            public String deviceToken;
            public String mobile_authy;
            public String saas_identity;
            public String sms_fee;
            public String sms_target;
            public String rong_token;
            public String unionid;
            public String user_sign;
            public String user_realname;
            public String live_city;
            public String live_province;
            public String home_city;

            public String user_mobile;
            public String user_password;
            public String user_reg_ip;
            public String user_login_ip;
            public String user_login_total;
            public String user_credits;
            public String user_login_last;
            public String live_country;
            public String home_country;
            public String home_province;
            public String update_time;
            public String is_send_sms;
            public String send_sms_num;
            public Object user_id_number;
            public Object registration_from;
            public String user_identity;
            public String user_tickets;
            public Object user_address;

            public String email_authy;

            public String wxa_openid;
        }

        /**
         * Holds the type code, grade, order count, score and service prices as strings.
         * can_doortodoor and can_phone_service are strings too, not booleans, so they must be
         * parsed before use as flags.
         */
        public static class DesignerTypeBean {
            public String designer_type;

            public String create_time;
            public String designer_grade;
            public String order_num;
            public String designer_title;
            public String service_price;
            public String can_doortodoor;
            public String doortodoor_service_price;
            public String can_phone_service;
            public String phone_service_price;
            public String score;
        }
    }
}
