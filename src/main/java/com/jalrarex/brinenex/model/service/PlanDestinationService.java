/*
 * Reads the destinations stored for a plan id and returns them as entities, as one joined string,
 * or as lists of names.
 */
package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlanDestinationService {
    DBHelper<PlanDestination> mDbHelper = new DBHelper<PlanDestination>();

    public List<PlanDestination> getPlanDestinationList(int planId) {
        return mDbHelper.queryForAll(PlanDestination.class, "plan_id", planId);
    }

    /**
     * Joins names with '、' and then drops the trailing separator: names A and B give "A、B、" and
     * then "A、B". No destinations give an empty string. Deleting one char is enough because the
     * separator is a single char.
     */
    public String getPlanDestinationStr(int planId) {
        List<PlanDestination> planDestinations = mDbHelper.queryForAll(PlanDestination.class, "plan_id", planId);
        StringBuilder destinations = new StringBuilder();
        if (planDestinations != null) {
            for (PlanDestination planDestination : planDestinations) {
                destinations.append(planDestination.name).append("、");
            }
        }
        if (destinations.length() > 0) {
            destinations.deleteCharAt(destinations.length() - 1);
        }
        return destinations.toString();
    }

    public List<String> getPlanDestinationListStr(int planId) {
        List<PlanDestination> planDestinations = mDbHelper.queryForAll(PlanDestination.class, "plan_id", planId);
        List<String> destinations = new ArrayList<String>();
        for (PlanDestination planDestination : planDestinations) {
            destinations.add(planDestination.name);
        }
        return destinations;
    }

    /**
     * 根据plan_id来获取所有目的地列表
     */
    public List<String> getPlanDestinations(int plan_id) {
        // Null names are skipped, and when Utils.emptyCollection reports the query result empty,
        // an empty list is returned.
        List<String> destinations = new ArrayList<String>();
        List<PlanDestination> planDestinations = mDbHelper.queryForAll(PlanDestination.class, "plan_id", plan_id);
        if (!Utils.emptyCollection(planDestinations)) {
            for (PlanDestination planDestination : planDestinations) {
                if (planDestination.name != null) {
                    destinations.add(planDestination.name);
                }
            }
        }

        return destinations;
    }
}
