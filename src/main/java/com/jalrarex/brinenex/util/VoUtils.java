package com.jalrarex.brinenex.util;

import com.alibaba.fastjson.JSON;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.PoiVO;

/**
 * Turns a library POI into the Location the plans store.
 */
public class VoUtils {

    public static Location getLocationByPoi(PoiVO poi) {
        if (poi == null) {
            return null;
        }
        Location location = new Location();
        fillLocationByPoi(location, poi);
        return location;
    }

    /**
     * Copies the POI's place data onto the location; the location's own uuid, plan and day fields
     * stay. A null POI changes nothing.
     */
    public static void fillLocationByPoi(Location location, PoiVO poi) {
        if (location == null || poi == null) {
            return;
        }
        location.poi_id = poi.poi_id;
        location.name = poi.name;
        location.name_en = poi.name_en;
        location.country = poi.country;
        location.province = poi.province;
        location.city = poi.city;
        location.category = poi.category;
        location.address = poi.address;
        location.transportation = poi.transport;
        location.opening = poi.opening;
        location.fee = poi.fee;
        location.website = poi.website;
        location.baike = poi.baike;
        location.duration = poi.duration;
        location.dianping = poi.dianping;
        location.tips = poi.tips;
        location.intro = poi.intro;
        location.images = poi.images != null ? JSON.toJSONString(poi.images) : null;
        location.latitude = poi.lat;
        location.longitude = poi.lon;
    }
}
