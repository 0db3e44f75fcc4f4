/*
 * Models a protocol response whose result carries an IM user id and its token, held in a
 * non-static inner class.
 */
package com.jalrarex.brinenex.moudles.chat.model;

import com.jalrarex.brinenex.moudles.custom.model.BaseDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

public class IMTokenBean extends BaseProtocolBean {

    public class TokenItemBean extends BaseDataBean {
        public String userId;
        public String token;
    }

    public TokenItemBean result;


}
