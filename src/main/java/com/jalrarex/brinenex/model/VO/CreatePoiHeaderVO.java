/*
 * Jackson bean with a total and a list of LocationVO, bound from the keys total and locationVOs,
 * which come from the getter names. Unknown keys are ignored, and the list stays null when it is
 * absent.
 */
package com.jalrarex.brinenex.model.VO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Places found near where a photo was taken, and their total.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreatePoiHeaderVO {

    private int total;
    private List<LocationVO> locationVOs;

    public CreatePoiHeaderVO() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<LocationVO> getLocationVOs() {
        return locationVOs;
    }

    public void setLocationVOs(List<LocationVO> locationVOs) {
        this.locationVOs = locationVOs;
    }
}
