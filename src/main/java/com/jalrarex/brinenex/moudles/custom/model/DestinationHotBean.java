/*
 * Reads the recommended-destinations reply: a list of groups, each with a title, a description and
 * its places.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.List;

/**
 * 推荐目的地 (custom/recommendplace): 每组一个标题和它的地点.
 */
public class DestinationHotBean extends BaseProtocolBean {

    public List<DestinationHotInfoBean> data;

    public static class DestinationHotInfoBean extends BaseDataBean {
        public String title;
        public String desc;
        /**
         * These places use the same item type as the destination picker, so a tapped place can be
         * handed on as it is.
         */
        public List<DestinationBean.DestinationItemBean> area;
    }
}
