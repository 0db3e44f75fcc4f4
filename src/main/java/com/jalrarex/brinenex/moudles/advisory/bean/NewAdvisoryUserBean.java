/*
 * Response wrapper whose data holds one flag, is_new_consult_user, typed as a real boolean rather
 * than a string.
 */
package com.jalrarex.brinenex.moudles.advisory.bean;

import com.jalrarex.brinenex.moudles.custom.model.BaseDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

public class NewAdvisoryUserBean extends BaseProtocolBean {

    public DataBean data;

    public static class DataBean extends BaseDataBean {
        public boolean is_new_consult_user;
    }
}
