/*
 * Maps an activity-targeting response with the same fields as NewUserBean.NewUserItemBean. It is a
 * separate class, so changing one does not change the other.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.google.gson.annotations.SerializedName;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

public class TargetUserInfo extends BaseProtocolBean {

    public TargetUserInfoBean data;


    public static class TargetUserInfoBean extends BaseDataBean {
        /**
         * create_time :
         * update_time :
         * id :
         * user_id : 1
         * is_target_user : 是否为目标用户
         * is_active : 活动是否开启
         * activity_id : recruit_coupon
         * status : 1
         * data : {}
         */

        public Object create_time;
        public Object update_time;
        public Object id;
        public int user_id;
        public boolean is_target_user;
        public boolean is_active;
        public String activity_id;
        public int status;

        /**
         * Gson reads the JSON key "data" into dataX as an untyped Object.
         */
        @SerializedName("data")
        public Object dataX;
    }

}
