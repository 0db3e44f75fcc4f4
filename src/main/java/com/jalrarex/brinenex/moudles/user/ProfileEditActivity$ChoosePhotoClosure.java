package com.jalrarex.brinenex.moudles.user;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProfileEditActivity$ChoosePhotoClosure extends AroundClosure {
    /**
     * args is the captured state: index 0 is the activity and index 1 is the join point.
     */
    public ProfileEditActivity$ChoosePhotoClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args passed to run are ignored. Only the state captured at construction is used.
        Object[] state = this.state;
        ProfileEditActivity.choosePhotoBody((ProfileEditActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
