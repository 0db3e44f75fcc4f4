/*
 * Stand-in for AMap location 1.x's AMapLocation (no registry serves that SDK): a platform Location
 * with the place names of the fix and its outcome (getAMapException; code 0 = a fix).
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapException;

public class AMapLocation extends Location {
    private String province;
    private String city;
    private String district;
    private AMapException exception = new AMapException(AMapException.CODE_SUCCESS, "success");

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(AMapLocation other) {
        super(other);
        province = other.province;
        city = other.city;
        district = other.district;
        exception = other.exception;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public AMapException getAMapException() {
        return exception;
    }

    public void setAMapException(AMapException exception) {
        this.exception = exception;
    }
}
