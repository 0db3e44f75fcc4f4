/*
 * Reads only the studio summary, used while a requirement is being submitted. It shares the
 * summary type with the studio page.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

/**
 * 提交需求时取的工作室概况 (designerStudio/homeData).
 */
public class SubmitSummaryBean extends BaseProtocolBean {

    public StudioDetailBean.SummaryBean data;
}
