/*
 * Maps an activity response whose data carries the activity's id, type, key, name, target user and
 * status text. The nested data object holds a note and a levels table. The result is two levels of
 * nesting named data, so reaching the note takes bean.data.data.note.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.List;

public class DiscountInfoBean extends BaseProtocolBean {

    /**
     * data : {"data":{"note":"只有黑金与黑金以下等级会员，才可享受提现优惠","levels":[["普通","平铜","赤金","黑金"],["8","8.9","9.5","9.8"]]},"activity_id":"cfb_2021.2.2","activity_type":"white_list_1","target_user":"10001","activity_key":"wechat","activity_name":"微信提现优惠活动"}
     */

    public DataBeanX data;

    public static class DataBeanX extends BaseDataBean{
        /**
         * data : {"note":"只有黑金与黑金以下等级会员，才可享受提现优惠","levels":[["普通","平铜","赤金","黑金"],["8","8.9","9.5","9.8"]]}
         * activity_id : cfb_2021.2.2
         * activity_type : white_list_1
         * target_user : 10001
         * activity_key : wechat
         * activity_name : 微信提现优惠活动
         * status: normal 开启异常  error 关闭正常显示
         */

        public DataBean data;
        public String activity_id;
        public String activity_type;
        public String target_user;
        public String activity_key;
        public String activity_name;
        public String status;
        public static class DataBean extends BaseDataBean{
            /**
             * note : 只有黑金与黑金以下等级会员，才可享受提现优惠
             * levels : [["普通","平铜","赤金","黑金"],["8","8.9","9.5","9.8"]]
             */

            public String note;
            /**
             * Each inner list is one row. In the sample, row 0 holds four names and row 1 holds
             * four numbers written as strings, matched by position, so levels.get(0).get(2) pairs
             * with levels.get(1).get(2). Nothing here checks that the rows have equal length or
             * that both rows exist.
             */
            public List<List<String>> levels;
        }
    }
}
