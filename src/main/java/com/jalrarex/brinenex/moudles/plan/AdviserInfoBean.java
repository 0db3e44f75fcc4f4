/*
 * Response model whose data part extends BaseDataBean and holds an adviser user id and a has-order
 * value, both kept as strings.
 */
package com.jalrarex.brinenex.moudles.plan;

import com.jalrarex.brinenex.moudles.custom.model.BaseDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

public class AdviserInfoBean extends BaseProtocolBean {
    public DataBean data;
    public static class DataBean extends BaseDataBean {

        public String adviser_user_id;
        public String has_order;
    }

}
