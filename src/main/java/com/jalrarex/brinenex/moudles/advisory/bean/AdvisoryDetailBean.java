/*
 * Models one advisory order as plain public fields. The wrapper's data carries the order's ids,
 * price and status values, all as strings. Nested beans hold the voucher, the user, the designer,
 * the appraisal and the question the order answers. None of the types hold logic, so other code
 * reads and writes the fields directly. AdvisoryBean reuses DataBean as the element type of its
 * list.
 */
package com.jalrarex.brinenex.moudles.advisory.bean;

import com.jalrarex.brinenex.moudles.custom.model.BaseDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

public class AdvisoryDetailBean extends BaseProtocolBean {

    public DataBean data;

    /**
     * Shared by the detail response and by each entry of AdvisoryBean's list, so changing a field
     * here changes both shapes.
     */
    public static class DataBean extends BaseDataBean {
        public VoucherInfoBean voucher;
        public UserBean user;
        public OrderAppraiseBean orderAppraise;
        public OrderQuestionBean orderQuestion;
        public DesignerBean designer;
        public String order_id;
        public String order_no;
        public String user_id;
        public String designer_id;
        public String question_id;
        public String order_price;
        public String service_status;
        public String no_designer_contact;
        public String pay_status;

        public String create_time;
        public String update_time;

        public String unable_contact_user;
    }

    /**
     * Differs from UserBean only by the extra auth_type field.
     */
    public static class DesignerBean extends BaseDataBean {
        public String user_id;
        public String user_mobile;
        public String user_nickname;
        public String user_icon;
        public String auth_type;
    }

    public static class UserBean extends BaseDataBean {
        public String user_id;
        public String user_mobile;
        public String user_nickname;
        public String user_icon;
    }

    /**
     * Carries question_id and designer_id under the same names as fields on DataBean, alongside
     * the trip details and consult way.
     */
    public static class OrderQuestionBean extends BaseDataBean {
        public String question_id;
        public String user_id;
        public String travel_time;
        public String travel_days;
        public String place_names;
        public String place_ids;
        public String average_budget;
        public String consult_way_code;
        public String consult_way;
        public String question_content;
        public String designer_id;
        public String consult_time;
        public String create_time;
        public String update_time;
    }

    /**
     * Appraisal fields here are named apprise_level and apprise_content, unlike the appraise_
     * names in DesignerAdvisoryItemInfoBean's appraisal bean.
     */
    public static class OrderAppraiseBean extends BaseDataBean {
        public String appraise_id;
        public String order_id;
        public String apprise_level;
        public String apprise_content;
        public String create_time;

    }

    public static class VoucherInfoBean extends BaseDataBean {
        public String voucher_id;
        public String voucher_num;
        public String voucher_type;
        public String voucher_value;
        public String get_date;
        /**
         * The only field not typed as String in this file, so it can hold a value of any type.
         */
        public Object author_id;
        public String user_id;
        public String order_type;
        public String end_date;
        public String min_total_price;
        public String voucher_state;
        public String title;
        public String sub_title;
        public String desc;
        public String studio_id;
        public String create_time;
    }
}
