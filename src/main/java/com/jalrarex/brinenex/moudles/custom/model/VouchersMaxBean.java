/*
 * Reads the best voucher combination for an order: the largest amount that can be deducted, and
 * the vouchers that make it up.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.List;

/**
 * 订单可用的最优代金券 (userapi/voucherBestUseWay).
 */
public class VouchersMaxBean extends BaseProtocolBean {

    public VouchersMaxItemBean data;

    public static class VouchersMaxItemBean extends BaseDataBean {
        /**
         * 最多可抵扣的金额.
         */
        public String voucher_value;
        /**
         * The vouchers making up `voucher_value`.
         */
        public List<VoucherBean> list;
    }

    /**
     * Money and expiry are kept as the server's text.
     */
    public static class VoucherBean extends BaseDataBean {
        public String id;
        public String money;
        public String expire_time;
    }
}
