/*
 * A plan detail item whose type and description mark a transport row; everything else is inherited
 * from BasePlanDetailItem.
 */
package com.jalrarex.brinenex.model.base.impl;

import com.jalrarex.brinenex.model.enumType.PlanDetailItemType;

public class BaseTransport extends BasePlanDetailItem {

    @Override
    public int getItemType() {
        return PlanDetailItemType.TRANSPORT.value();
    }

    @Override
    public String getItemDesc() {
        return "transport";
    }

}
