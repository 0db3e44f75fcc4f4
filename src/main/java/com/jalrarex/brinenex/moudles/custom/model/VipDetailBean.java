/*
 * Maps a level-detail response. Its data holds the user id and level id, an LvInfoBean with the
 * level's name, price, range and intro rows, and a list of CFreecaCodeBean entries. Every scalar
 * is a String, so money, counts and times need conversion before use.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.ArrayList;
import java.util.List;

public class VipDetailBean extends BaseProtocolBean {

    public VipDetailItemBean data;


    public static class VipDetailItemBean extends BaseDataBean {
        /**
         * lv_info : {"id":"0","icon":"","name":"普通","desc":"等级简介","target_user":10001,"all_credits":1000,"valid_days":10,"intro":[{"title":"标题","desc":"标题描述"},{"title":"标题","desc":"标题描述"}],"freeCA":2.5}
         * c_freeca_code : [{"id":"1","freeca_id":"1","money":"2.5","status":"0","keep":"2","create_time":1597045546,"update_time":1597045546,"user_id":"1","type":"1","expire_time":1597045546}]
         * user_id : 10001
         * lv_id : 0
         * lv_adviser :
         */

        public LvInfoBean lv_info;
        public String user_id;
        public String lv_id;
        public String lv_adviser;
        public String default_icon;
        public List<CFreecaCodeBean> c_freeca_code;
    }

    /**
     * The sample lists keys such as desc, target_user, all_credits, valid_days and freeCA that
     * have no field here. Meanwhile discount, price, keep, lv_start and lv_end are fields that the
     * sample does not show.
     */
    public static class LvInfoBean extends BaseDataBean {
        /**
         * id : 0
         * icon :
         * name : 普通
         * desc : 等级简介
         * target_user : 10001
         * all_credits : 1000
         * valid_days : 10
         * intro : [{"title":"标题","desc":"标题描述"},{"title":"标题","desc":"标题描述"}]
         * freeCA : 2.5
         */

        public String id;
        public String icon;
        public String name;
        public String discount;
        public String price;
        public String keep;//抵用券
        public String lv_start;
        public String lv_end;
        /**
         * Each RightBean holds one title and desc pair from the intro array, matching the sample's
         * shape.
         */
        public ArrayList<RightBean> intro;
    }

    public static class RightBean extends BaseDataBean {
        public String title;
        public String desc;
    }

    public static class CFreecaCodeBean extends BaseDataBean {
        /**
         * id : 1
         * freeca_id : 1
         * money : 2.5
         * status : 0
         * keep : 2
         * create_time : 1597045546
         * update_time : 1597045546
         * user_id : 1
         * type : 1
         * expire_time : 1597045546
         */

        public String id;
        public String freeca_id;
        public String money;
        public String status;
        public String keep;
        /**
         * The sample gives the time values as numbers, but here they are Strings.
         */
        public String create_time;
        public String update_time;
        public String user_id;
        public String type;
        public String expire_time;
        public String code;
        public String icon;

    }
}
