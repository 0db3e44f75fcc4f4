package com.jalrarex.brinenex.model.VO;

import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A plan as the server sends it: the plan, its destinations and its items.
 */
public class ServerPlanVO {

    public Plan mPlan;
    public List<PlanDestination> mDestinations = new ArrayList<PlanDestination>();
    public List<IPlanDetailItem> mPlanDetailItems = new ArrayList<IPlanDetailItem>();
    public int subscribed;

    public ServerPlanVO() {
    }
}
