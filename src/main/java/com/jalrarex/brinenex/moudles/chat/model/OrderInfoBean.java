/*
 * Models the order lookup response; its data holds the order number and the chat session id that
 * ConversationListFragment searches by.
 */
package com.jalrarex.brinenex.moudles.chat.model;

import com.jalrarex.brinenex.moudles.custom.model.BaseDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

public class OrderInfoBean extends BaseProtocolBean {

    public DataBean data;

    public static class DataBean extends BaseDataBean {
        public String order_no;
        public String session_id;
    }
}
