/*
 * Wraps one DestinationItemBean, whose warning fields carry the place's warning.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

public class WarningInfoBean extends BaseProtocolBean {
    public DestinationBean.DestinationItemBean data;
}
