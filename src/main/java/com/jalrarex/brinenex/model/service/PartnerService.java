/*
 * Manages local partner rows that link a user to a plan by the plan's server id, with
 * subscribed_status holding the link's state. Status 2 is set on subscribe, and 4 and 6 are set by
 * the mark methods. Rows are created on subscribe and are counted or removed by plan and user.
 * buildSyncParams turns a user's subscribed links into a map from plan server id to that plan's
 * max_revision.
 */
package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Partner;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerService {
    private final DBHelper<Partner> mDbHelper = new DBHelper<Partner>();

    public Partner getByPlanServerIdAndUserId(int plan_id, int user_id) {
        return mDbHelper.query(Partner.class, "plan_id", plan_id, "user_id", user_id);
    }

    public List<Partner> getActivePartners(int user_id) {
        // The IN filter holds only status 2, so rejected (4) and plan-deleted (6) rows are left
        // out.
        Set<Integer> set = new HashSet<Integer>(2);
        set.add(2);
        return mDbHelper.queryNotNullEqAndIn(Partner.class, "user_id", user_id, "subscribed_status", set, "id", false);
    }

    public int create(Partner partner) {
        return mDbHelper.create(partner);
    }

    public int createOrUpdate(Partner partner) {
        return mDbHelper.createOrUpdate(partner);
    }

    public int update(Partner data) {
        return mDbHelper.update(data);
    }

    public int createByNewSubscribedPlan(int server_id, int user_id) {
        Partner partner = new Partner();
        partner.plan_id = server_id;
        partner.user_id = user_id;
        partner.subscribed_status = 2; // 订阅的
        return create(partner);
    }

    /**
     * 参数：
     * {"plan_id":revision}
     */
    public JSONObject buildSyncParams(int user_id) {
        JSONObject result = new JSONObject();

        List<Partner> partners = getActivePartners(user_id);
        PlanService planService = new PlanService();
        if (!Utils.emptyCollection(partners)) {
            for (Partner partner : partners) {
                // Status is checked again for each partner. Partners whose plan is not stored
                // locally are skipped, so the result can have fewer keys than partners, e.g.
                // {"12":34} for plan server id 12 at max revision 34.
                if (partner != null && partner.subscribed_status == 2) {
                    Plan plan = planService.getPlanByServerId(partner.plan_id);
                    if (plan == null) {
                        continue;
                    }
                    try {
                        result.put(plan.server_id + "", plan.max_revision);
                    } catch (JSONException ignore) {
                    }
                }
            }
        }

        return result;
    }

    public void removeByPlanAndUserId(int plan_id, int user_id) {
        // Removes every row matching both plan and user, however many there are.
        mDbHelper.removeAll(Partner.class, "plan_id", plan_id, "user_id", user_id);
    }

    public int countOfPlanServerId(int plan_id) {
        return mDbHelper.countOfField(Partner.class, "plan_id", plan_id);
    }

    /**
     * 统计该用户在指定计划中的伙伴记录数
     */
    public int countOfPlanServerIdAndUserId(int plan_id, int user_id) {
        return mDbHelper.countOfField(Partner.class, "plan_id", plan_id, "user_id", user_id);
    }

    // 4-拒绝
    public int markAsRejected(int user_id, int serverId) {
        return mDbHelper.updateOneColumnBySpecifiedConditions(Partner.class, "subscribed_status",
                4, "user_id", user_id, "plan_id", serverId);
    }

    // 6-计划已删除
    public int markAsPlanDeleted(int user_id, int serverId) {
        return mDbHelper.updateOneColumnBySpecifiedConditions(Partner.class, "subscribed_status",
                6, "user_id", user_id, "plan_id", serverId);
    }
}
