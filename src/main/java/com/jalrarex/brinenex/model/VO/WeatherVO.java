/*
 * Holds a city's current weather and a list of daily forecasts, both Parcelable, and turns numeric
 * condition codes into a Chinese description or an image name through two index-aligned lookup
 * tables. parseWeekday maps an English three-letter weekday to its Chinese form. Equality and
 * hashing rest on the city alone, and a String holding the same city text also counts as equal.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.util.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气模型
 */
public class WeatherVO implements Parcelable {

    public String city;
    /**
     * Temperatures start at Integer.MIN_VALUE rather than 0 and cacheTime at -1; these defaults
     * pass through the parcel unchanged.
     */
    public int currentTemp = Integer.MIN_VALUE;
    public int currentCode;
    public long cacheTime = -1;
    public String currentCondition;
    public String currentConditionImageName;
    public List<WeatherItem> forecast;

    public static class WeatherItem implements Parcelable {
        public String weekday;  // 中文星期
        public int code;
        public int highestTemp = Integer.MIN_VALUE;
        public int lowestTemp = Integer.MIN_VALUE;
        public String condition;
        public String conditionImageName;

        public WeatherItem() {
        }

        /**
         * Read order (weekday, code, condition, image name, high, low) differs from the field
         * declarations but must match writeToParcel exactly.
         */
        private WeatherItem(Parcel parcel) {
            weekday = parcel.readString();
            code = parcel.readInt();
            condition = parcel.readString();
            conditionImageName = parcel.readString();
            highestTemp = parcel.readInt();
            lowestTemp = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(weekday);
            parcel.writeInt(code);
            parcel.writeString(condition);
            parcel.writeString(conditionImageName);
            parcel.writeInt(highestTemp);
            parcel.writeInt(lowestTemp);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<WeatherItem> CREATOR = new Creator<WeatherItem>() {
            @Override
            public WeatherItem createFromParcel(Parcel parcel) {
                return new WeatherItem(parcel);
            }

            @Override
            public WeatherItem[] newArray(int size) {
                return new WeatherItem[size];
            }
        };
    }

    private static final String[] mWeekdaysEng = new String[]{
            "Sun",
            "Mon",
            "Tue",
            "Wed",
            "Thu",
            "Fri",
            "Sat"
    };
    private static final String[] mWeekdays = new String[]{
            "周日",
            "周一",
            "周二",
            "周三",
            "周四",
            "周五",
            "周六"
    };

    /**
     * Finds the position of the English abbreviation and returns the Chinese name at the same
     * position, so "Mon" is found at 1 and yields "周一". The match is exact and case-sensitive, so
     * "mon", null or any unknown text returns null.
     */
    public static String parseWeekday(String weekdayEng) {
        for (int i = 0; i < mWeekdaysEng.length; i++) {
            if (mWeekdaysEng[i].equals(weekdayEng))
                return mWeekdays[i];
        }
        return null;
    }

    // @formatter:off
    private static final String[] desc = {
            "台风", "台风", "台风", "雷暴", "雷暴", "雨雪", "雨雪", "雨雪",
            "小雨","小雨", "大雨", "大雨", "大雨", "小雪", "小雪", "大雪", "大雪", "大雪",
            "雨雪", "阴", "阴", "阴", "阴", "大风", "大风",
            "阴", "阴", "多云", "多云", "多云转晴", "多云转晴","晴", "晴", "晴", "晴",
            "雨雪",  "晴", "雷暴", "小雨", "小雨", "小雨", "小雪", "小雪", "大雪", "多云转晴", "大雨",  "大雪",  "大雨",  "暂无数据"
    };

    /**
     * Parallel to desc: both arrays have the same length and entry i in each describes the same
     * code, so the two tables must be edited together.
     */
    private static final String[] mImageNames = {
            "taifeng", "taifeng", "taifeng", "leibao","leibao", "yuxue", "yuxue", "yuxue", "xiaoyu", "xiaoyu",
            "dayu", "dayu", "dayu", "xiaoxue", "xiaoxue", "daxue", "daxue", "daxue", "yuxue", "yin", "yin",
            "yin", "yin", "dafeng", "dafeng", "yin", "yin", "duoyun", "duoyun", "duoyunzhuanqing", "duoyunzhuanqing",
            "qing", "qing", "qing", "qing", "yuxue", "qing", "leibao", "xiaoyu", "xiaoyu", "xiaoyu", "xiaoxue", "xiaoxue",
            "daxue", "duoyunzhuanqing", "dayu", "daxue", "dayu", "nodata"
    };

    /**
     * 根据天气情况返回图片
     */
    public static String getConditionImageNameByCode(int code) {
        // Codes outside 0 to length minus one, such as -1 or 49, return null instead of throwing.
        return code >= 0 && code < mImageNames.length ? mImageNames[code] : null;
    }

    /**
     * 根据天气情况返回汉字描述
     */
    public static String getConditionNameByCode(int code) {
        return code >= 0 && code < desc.length ? desc[code] : null;
    }


    @Override
    public boolean equals(Object o) {
        // A null or empty city never equals anything, not even the same object; otherwise another
        // WeatherVO matches when its non-empty city has the same text, and a CharSequence matches
        // when its own equals accepts the city string.
        if (o == null || StrUtils.isEmpty(city))
            return false;
        if (o instanceof WeatherVO) {
            if (o instanceof WeatherVO && StrUtils.isEmpty(((WeatherVO) o).city))
                return false;
            return city.equals(((WeatherVO) o).city);
        } else if (o instanceof CharSequence) {
            return o.equals(city);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null city hashes to 0, agreeing with equals using only the city.
        return city == null ? 0 : city.hashCode();
    }

    public WeatherVO() {
    }

    private WeatherVO(Parcel parcel) {
        city = parcel.readString();
        currentTemp = parcel.readInt();
        currentCode = parcel.readInt();
        cacheTime = parcel.readLong();
        currentCondition = parcel.readString();
        currentConditionImageName = parcel.readString();
        // readTypedList fills an existing list, so forecast is created empty first; the read order
        // here mirrors writeToParcel.
        if (forecast == null)
            forecast = new ArrayList<WeatherItem>();
        parcel.readTypedList(forecast, WeatherItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(city);
        parcel.writeInt(currentTemp);
        parcel.writeInt(currentCode);
        parcel.writeLong(cacheTime);
        parcel.writeString(currentCondition);
        parcel.writeString(currentConditionImageName);
        parcel.writeTypedList(forecast);
    }

    public static final Creator<WeatherVO> CREATOR = new Creator<WeatherVO>() {
        @Override
        public WeatherVO createFromParcel(Parcel parcel) {
            return new WeatherVO(parcel);
        }

        @Override
        public WeatherVO[] newArray(int size) {
            return new WeatherVO[size];
        }
    };
}
