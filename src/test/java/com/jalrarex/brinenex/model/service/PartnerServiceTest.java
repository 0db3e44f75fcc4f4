/*
 * Tests plan partners, recorded per plan server id and user id. Only partners whose plan is stored
 * locally contribute sync parameters, mapping the server id to max_revision. Marking a partner as
 * rejected changes its status and drops its plan from that user's parameters.
 */
package com.jalrarex.brinenex.model.service;

import static org.junit.Assert.assertEquals;

import com.jalrarex.brinenex.model.Plan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartnerServiceTest {

    @Test
    public void subscribedPartnersGiveSyncParamsUntilRejected() throws Exception {
        Plan plan = new Plan();
        plan.server_id = 1024;
        plan.max_revision = 37;
        plan.uuid = "p-1";
        new PlanService().createSubscribedPlan(plan, null);

        PartnerService service = new PartnerService();
        service.createByNewSubscribedPlan(1024, 5);
        service.createByNewSubscribedPlan(2048, 5); // plan not stored here
        service.createByNewSubscribedPlan(1024, 6);
        // Both of account 5's subscriptions count as active, including the one whose plan is not
        // stored.
        assertEquals(2, service.getActivePartners(5).size());
        // Only 1024 has a stored plan, and it is mapped to that plan's max_revision, 37.
        assertEquals("{\"1024\":37}", service.buildSyncParams(5).toString());
        assertEquals(2, service.countOfPlanServerId(1024));

        // One row changes; account 5's status becomes 4 while account 6 keeps 2.
        assertEquals(1, service.markAsRejected(5, 1024));
        assertEquals(4, service.getByPlanServerIdAndUserId(1024, 5).subscribed_status);
        assertEquals("{}", service.buildSyncParams(5).toString());
        assertEquals(2, service.getByPlanServerIdAndUserId(1024, 6).subscribed_status);

        // Only account 5's row for the plan is removed; account 6's row remains.
        service.removeByPlanAndUserId(1024, 5);
        assertEquals(0, service.countOfPlanServerIdAndUserId(1024, 5));
        assertEquals(1, service.countOfPlanServerId(1024));
    }
}
