/*
 * Response wrapper whose data is a single string value rather than a nested bean.
 */
package com.jalrarex.brinenex.moudles.advisory.bean;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

public class CommonConfigBean extends BaseProtocolBean {
    public String data;

}
