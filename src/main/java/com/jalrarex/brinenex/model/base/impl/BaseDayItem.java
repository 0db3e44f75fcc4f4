/*
 * A plan detail item whose type and description mark the day header row; everything else is
 * inherited from BasePlanDetailItem.
 */
package com.jalrarex.brinenex.model.base.impl;

import com.jalrarex.brinenex.model.enumType.PlanDetailItemType;

public class BaseDayItem extends BasePlanDetailItem {

    @Override
    public int getItemType() {
        return PlanDetailItemType.DAYITEM.value();
    }

    @Override
    public String getItemDesc() {
        return "dayItem";
    }

}
