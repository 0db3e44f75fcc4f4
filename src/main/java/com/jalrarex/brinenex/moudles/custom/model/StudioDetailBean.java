/*
 * Reads a studio's home data: its summary and a voucher value.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

/**
 * 工作室 (品牌) 首页信息 (designerStudio/homeData).
 */
public class StudioDetailBean extends BaseProtocolBean {

    public StudioDetailItemBean data;

    public static class StudioDetailItemBean extends BaseDataBean {
        public SummaryBean summary;
        /**
         * Kept as text, as the server sends it.
         */
        public String voucher_value;
    }

    /**
     * 工作室概况, 与首页的 HomeDataBean.SummaryBean 同形.
     */
    public static class SummaryBean extends HomeDataBean.SummaryBean {
    }
}
