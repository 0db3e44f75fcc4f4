/*
 * Reads the list of service levels a designer can offer, each with its price, icon and
 * description.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.List;

/**
 * 服务品质 (设计师等级) 列表.
 */
public class ServiceLevelBean extends BaseProtocolBean {

    public List<ServiceLevelItemBean> data;

    public static class ServiceLevelItemBean extends BaseDataBean {
        public String designer_type;
        public String designer_title;
        /**
         * Kept as the server's text, not as a number.
         */
        public String service_price;
        public String icon;
        public String content;
    }
}
