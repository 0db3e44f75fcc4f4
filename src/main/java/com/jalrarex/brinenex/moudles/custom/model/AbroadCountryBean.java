/*
 * Response model whose data is a list of groups, each with an id, a name and an area list of
 * places. Each place carries an id, Chinese and English names and a continent name.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.ArrayList;

public class AbroadCountryBean extends BaseProtocolBean {

    public ArrayList<AbroadCountryItemBean> data;

    public static class AbroadCountryItemBean extends BaseDataBean {
        public String id;
        public String name;
        public ArrayList<CountryItemBean> area;
    }

    public static class CountryItemBean extends BaseDataBean {
        public String place_id;
        public String place_name_cn;
        public String continent_name;
        public String place_name_en;

        public CountryItemBean() {
        }

        /**
         * place_name_en stays null for beans built this way.
         */
        public CountryItemBean(String place_id, String place_name_cn, String continent_name) {
            this.place_id = place_id;
            this.place_name_cn = place_name_cn;
            this.continent_name = continent_name;
        }
    }
}
