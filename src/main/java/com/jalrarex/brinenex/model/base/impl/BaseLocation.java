/*
 * A plan detail item that reports the LOCATION type value and the description "location"; its
 * stored fields come from BasePlanDetailItem.
 */
package com.jalrarex.brinenex.model.base.impl;

import com.jalrarex.brinenex.model.enumType.PlanDetailItemType;

public class BaseLocation extends BasePlanDetailItem {

    @Override
    public int getItemType() {
        return PlanDetailItemType.LOCATION.value();
    }

    public String getItemDesc() {
        return "location";
    }

}
