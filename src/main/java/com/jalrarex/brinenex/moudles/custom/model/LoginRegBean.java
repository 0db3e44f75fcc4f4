/*
 * Reads the reply to a phone-number login or registration. `data` is the signed-in user: identity,
 * contact details, avatar, membership level and designer flag.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

/**
 * 手机号登录/注册 (userapi/login) 的返回, data 为登录的用户.
 */
public class LoginRegBean extends BaseProtocolBean {

    public UserInfoBean data;

    public static class UserInfoBean extends BaseDataBean {
        public String user_id;
        public String user_mobile;
        public String user_nickname;
        public String user_realname;
        public String user_icon;
        public String icon_small;
        public String user_email;
        public String lv_id;
        public String lv_adviser;
        public String lv_end;
        /**
         * A text flag from the server, not a boolean. Callers compare it as text.
         */
        public String is_designer;
        /**
         * Membership level details, using the same type as the membership detail reply.
         */
        public VipDetailBean.LvInfoBean lv_info;
    }
}
