/*
 * Holds the activity and join point for the permission aspect; run() passes them to
 * JournalEditActivity.openCoverPicker and returns null.
 */
package com.jalrarex.brinenex.moudles.journal;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChangeCoverClosure extends AroundClosure {
    public ChangeCoverClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        JournalEditActivity.openCoverPicker((JournalEditActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
