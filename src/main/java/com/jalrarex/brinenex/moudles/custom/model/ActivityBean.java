/*
 * Response model for one activity: its keys, type, dates, status and counts, all held as strings,
 * plus a nested data object.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

public class ActivityBean extends BaseProtocolBean {

    public DataBean data;

    public static class DataBean extends BaseDataBean {

        public String activity_key;
        public String activity_type;
        public String activity_class;
        public String activity_name;
        public String stats;
        public String activity_id;
        public String start_time;
        public String end_time;
        public String status;
        public String create_time;
        public String visit_times;
        public String desc;
        public String target_user;
        public String update_time;
        public DataItemBean data;
    }

    /**
     * Plain holder for image addresses, the activity page address and rule text, all as strings.
     */
    public static class DataItemBean {
        public String alert_img;
        public String activity_url;
        /**
         * 首页图片地址
         */
        public String home_img;
        /**
         * 有攻略的首页图片地址
         */
        public String home_img_has_rule;
        public String flag_img;
        public String rule;
    }
}
