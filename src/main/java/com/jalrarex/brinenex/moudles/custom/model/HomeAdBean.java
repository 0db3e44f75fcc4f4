/*
 * Reads the list of pop-up advertisements shown on the home page.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.List;

/**
 * 首页弹窗广告.
 */
public class HomeAdBean extends BaseProtocolBean {

    public List<HomeAdItemBean> data;

    public static class HomeAdItemBean extends BaseDataBean {
        public String id;
        public String title;
        public String img;
        /**
         * Target of the advertisement when tapped, as sent by the server.
         */
        public String url;
    }
}
