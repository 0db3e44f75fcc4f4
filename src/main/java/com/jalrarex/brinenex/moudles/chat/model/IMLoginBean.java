/*
 * Holds an IM login response: a message and code, plus a result carrying the token, a register
 * flag and the user id.
 */
package com.jalrarex.brinenex.moudles.chat.model;

import com.jalrarex.brinenex.moudles.custom.model.BaseDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseBean;

public class IMLoginBean extends BaseBean {

    public String message;
    public int code;
    public IMLoginItemBean result;

    public static class IMLoginItemBean extends BaseDataBean {
        public String token;
        public boolean register;
        public String userId;
    }

}
