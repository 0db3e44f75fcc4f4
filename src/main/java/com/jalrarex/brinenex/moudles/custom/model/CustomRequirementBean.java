/*
 * Carries the reply to submitting a custom requirement. On success, `data` holds the new order's
 * `id`, `order_id` and `order_no`, all as text.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

/**
 * 提交定制需求 (tripapi/saveorder) 的返回, data 为新订单.
 */
public class CustomRequirementBean extends BaseProtocolBean {

    public DataBean data;

    public static class DataBean extends BaseDataBean {
        public String id;
        public String order_id;
        public String order_no;
    }
}
