/*
 * Reads the reply to saving an order and exposes its `code` and `msg` through getters.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

/**
 * 保存订单 (tripapi/saveorder) 的返回.
 */
public class SaveOrderBean extends BaseProtocolBean {

    /**
     * Shares the new-order shape used by `CustomRequirementBean`.
     */
    public CustomRequirementBean.DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
