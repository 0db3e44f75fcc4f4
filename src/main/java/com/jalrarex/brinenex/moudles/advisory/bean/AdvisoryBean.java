/*
 * Response wrapper for a paged advisory list: data holds the entries, each an
 * AdvisoryDetailBean.DataBean, plus a count kept as a string.
 */
package com.jalrarex.brinenex.moudles.advisory.bean;

import com.jalrarex.brinenex.moudles.custom.model.BaseDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.List;

public class AdvisoryBean extends BaseProtocolBean {

    public DataBean data;

    public static class DataBean extends BaseDataBean {
        public List<AdvisoryDetailBean.DataBean> list;
        public String count;
    }
}
