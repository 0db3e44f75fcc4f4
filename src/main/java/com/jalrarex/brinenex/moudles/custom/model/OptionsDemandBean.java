/*
 * Reads the options offered for a custom requirement, namely the resources the user can ask to
 * have booked. Each option shows a name, sends a value, and holds the user's tick.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.List;

/**
 * 定制需求的可选项 (tripapi/optionsDemand): 可代订的资源.
 */
public class OptionsDemandBean extends BaseProtocolBean {

    public OptionsDemandInfoBean data;

    public static class OptionsDemandInfoBean extends BaseDataBean {

        /**
         * One entry per bookable resource, in the order the server sends them.
         */
        public List<BookingBean> booking;

        /**
         * `name` is shown to the user, `value` is what a submission sends, and `selected` is set
         * on the client.
         */
        public static class BookingBean extends BaseDataBean {
            public String name;
            /**
             * 提交给服务器的值.
             */
            public String value;
            /**
             * 用户是否勾选 (客户端状态).
             */
            public boolean selected;
        }
    }
}
