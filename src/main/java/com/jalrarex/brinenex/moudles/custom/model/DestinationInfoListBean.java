/*
 * Reads the destination groups (a continent or a region) and the countries or provinces in each.
 * It also carries two client-side flags, one for whether a group's first country has been loaded
 * and one for whether a place is selected.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.ArrayList;

/**
 * 目的地分组 (大洲或区域), 每组含国家或省份 (area).
 */
public class DestinationInfoListBean extends BaseProtocolBean {

    public ArrayList<DestinationInfoBean> data;

    public static class DestinationInfoBean extends BaseDataBean {
        public String name;
        /**
         * Gson fills this from the reply's `area` array. Each entry is one country or province.
         */
        public ArrayList<DestItemBean> area;
        /**
         * 该页的首个国家的城市是否已请求过 (客户端状态).
         */
        public boolean loadHeadData;
    }

    /**
     * 国家或省份; city_count 为其城市数.
     */
    public static class DestItemBean extends BaseDataBean {
        public String place_id;
        public String place_name_cn;
        public String place_name_en;
        public String place_img;
        public String is_subject;
        public String all_area;
        public String country_id;
        /**
         * Kept as text, as the server sends it. The int constructor converts to this form.
         */
        public String city_count;
        public String warning_level;
        public String warning_text;
        public String warning_desc;
        public String warning_url;
        /**
         * Set only on the client for the picker's selection. It is not part of the reply.
         */
        public boolean isSelected;

        public DestItemBean() {
        }

        /**
         * Example: `city_count` 12 is stored as "12". Every field not passed in stays null.
         */
        public DestItemBean(String place_id, String place_name_cn, int city_count) {
            this.place_id = place_id;
            this.place_name_cn = place_name_cn;
            this.city_count = String.valueOf(city_count);
        }
    }
}
