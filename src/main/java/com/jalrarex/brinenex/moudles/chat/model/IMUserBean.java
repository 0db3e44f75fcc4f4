/*
 * Models a protocol response whose result carries an IM user's id and name, held in a non-static
 * inner class.
 */
package com.jalrarex.brinenex.moudles.chat.model;

import com.jalrarex.brinenex.moudles.custom.model.BaseDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

public class IMUserBean extends BaseProtocolBean {
    public class UserItemBean extends BaseDataBean {
        public String userId;
        public String name;
    }
    public UserItemBean result;
}
