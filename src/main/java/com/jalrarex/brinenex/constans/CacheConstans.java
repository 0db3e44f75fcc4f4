/*
 * Keys for cached city data and its save time, with a 30-minute lifetime in milliseconds.
 */
package com.jalrarex.brinenex.constans;

public interface CacheConstans {

    public static final String CACHE_CITY = "cache_city";

    public static final long CACHE_CITY_TIME_LENGTH = 1000 * 60 * 30;

    public static final String CACHE_CITY_TIME = "cache_city_time";

}
