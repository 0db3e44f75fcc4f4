/*
 * Reads the place found for a city name, together with the country it belongs to.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

/**
 * 按城市名查到的地点 (tripapi/onePlace).
 */
public class SearchCityBean extends BaseProtocolBean {

    /**
     * A single place, not a list.
     */
    public SearchCityItemBean data;

    public static class SearchCityItemBean extends BaseDataBean {
        public String place_id;
        public String place_name;
        public String country_id;
        public String country_name;
    }
}
