/*
 * Models a paged list of advisory orders as a designer sees them. data holds the list and a string
 * count. Each ListBean carries the order fields plus nested user, question and appraisal beans.
 * These nested types are separate copies rather than reuses of AdvisoryDetailBean's, and there is
 * no designer or voucher entry.
 */
package com.jalrarex.brinenex.moudles.advisory.bean;

import com.jalrarex.brinenex.moudles.custom.model.BaseDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.List;

public class DesignerAdvisoryItemInfoBean extends BaseProtocolBean {

    public DataBean data;

    public static class DataBean extends BaseDataBean {
        public List<ListBean> list;
        public String count;
    }

    public static class ListBean extends BaseDataBean {
        public UserBean user;
        public OrderAppraiseBean orderAppraise;
        public OrderQuestionBean orderQuestion;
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
        /**
         * A real boolean, unlike the string-typed status fields beside it.
         */
        public boolean is_invite;

        /**
         * Filled by the constructor, so every item starts with a type, though the public field can
         * still be reassigned.
         */
        public String advisoryType;

        /**
         * The only constructor, so creating a ListBean always needs a type string; there is no
         * no-argument form.
         */
        public ListBean(String type) {
            this.advisoryType = type;
        }
    }

    public static class UserBean extends BaseDataBean {
        public String user_id;
        public String user_mobile;
        public String user_nickname;
        public String user_icon;
    }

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
     * Holds only the level and content, without the ids and creation time kept by
     * AdvisoryDetailBean's appraisal bean.
     */
    public static class OrderAppraiseBean extends BaseDataBean {
        public String appraise_level;
        public String appraise_content;
    }
}
