/*
 * Describes a weather response in which data maps keys to per-entry weather records, each carrying
 * current readings and a list of forecast entries, with every value kept as a string.
 * LinkedHashMap keeps entries in the order they were inserted, so iteration follows that order.
 */
package com.jalrarex.brinenex.model.VO;

import com.jalrarex.brinenex.moudles.custom.model.BaseDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.LinkedHashMap;
import java.util.List;

public class WeatherInfoBean extends BaseProtocolBean {

    public static class WeatherItemInfoBean extends BaseDataBean {
        public String city;
        public String date;
        public String weather_code;
        public String max_temp;
        public String min_temp;
        public String current_temp;
        public String last_update;
        public String cache_time;
        public List<ForecastBean> forecast;
    }

    public static class ForecastBean extends BaseDataBean {
        public String date;
        public String code;
        public String low;
        public String high;
    }

    public LinkedHashMap<String, WeatherItemInfoBean> data;

}
