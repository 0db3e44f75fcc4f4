/*
 * Reads cities grouped under their initial letter, for an index-style list. Cities can also be
 * built by hand with the three-argument constructor.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.List;

/**
 * 按首字母分组的城市 (place/getCityLetter).
 */
public class InlandCityBean extends BaseProtocolBean {

    public List<InlandCityItemBean> data;

    public static class InlandCityItemBean extends BaseDataBean {
        /**
         * 分组字母, 如 "A".
         */
        public String label;
        /**
         * The cities that fall under this group's `label`.
         */
        public List<CityItemBean> list;
    }

    public static class CityItemBean extends BaseDataBean {
        public String place_id;
        public String place_name;
        /**
         * Each city repeats its group's letter, so a flat list can still be split into sections.
         */
        public String label;

        /**
         * Used to build a city entry on the client, without a reply.
         */
        public CityItemBean(String place_id, String place_name, String label) {
            this.place_id = place_id;
            this.place_name = place_name;
            this.label = label;
        }
    }
}
