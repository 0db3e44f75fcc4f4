package com.jalrarex.brinenex.model.VO.plan;

/**
 * A city of a recommended plan and the days spent there.
 */
public class PlanCityVO {

    public String city;
    public int days;

    public PlanCityVO() {
    }
}
