/*
 * Reads one page of recommended routes, reusing the route entry type from the home data reply.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.List;

/**
 * 推荐行程列表 (首页甄选行程, 工作室精选案例) 的一页.
 */
public class HomeScheduleBean extends BaseProtocolBean {

    public List<HomeDataBean.RecommendedRoutesBean> data;
}
