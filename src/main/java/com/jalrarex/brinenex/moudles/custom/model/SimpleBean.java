package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

/**
 * 只有 code 和 msg 的返回 (如获取验证码).
 */
public class SimpleBean extends BaseProtocolBean {

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
