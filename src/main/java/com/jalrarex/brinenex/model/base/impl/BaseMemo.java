/*
 * A plan detail item whose type and description mark a memo row; everything else is inherited from
 * BasePlanDetailItem.
 */
package com.jalrarex.brinenex.model.base.impl;

import com.jalrarex.brinenex.model.enumType.PlanDetailItemType;

public class BaseMemo extends BasePlanDetailItem {

    @Override
    public int getItemType() {
        return PlanDetailItemType.MEMO.value();
    }

    @Override
    public String getItemDesc() {
        return "memo";
    }

}
