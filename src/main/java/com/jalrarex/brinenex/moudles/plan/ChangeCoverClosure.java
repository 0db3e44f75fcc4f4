package com.jalrarex.brinenex.moudles.plan;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlanDetailActivity$AjcClosure1 extends AroundClosure {
    public PlanDetailActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Unpacks the saved state: state[0] is the PlanDetailActivity and state[1] the JoinPoint.
        Object[] state = this.state;
        PlanDetailActivity.requestChangeCover_aroundBody0((PlanDetailActivity) state[0], (JoinPoint) state[1]);
        // The wrapped call returns nothing, so null is returned.
        return null;
    }
}
