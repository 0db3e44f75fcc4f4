/*
 * AspectJ around-closure whose run ignores its arguments and calls
 * PlanDetailActivity.openCoverPicker with the activity and join point stored in its state array.
 */
package com.jalrarex.brinenex.moudles.plan;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChangeCoverClosure extends AroundClosure {
    public ChangeCoverClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // state must hold a PlanDetailActivity at index 0 and a JoinPoint at index 1, or these
        // casts throw ClassCastException.
        PlanDetailActivity.openCoverPicker((PlanDetailActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
