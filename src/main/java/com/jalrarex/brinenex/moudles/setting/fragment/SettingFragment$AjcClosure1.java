package com.jalrarex.brinenex.moudles.setting.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SettingFragment$AjcClosure1 extends AroundClosure {
  public SettingFragment$AjcClosure1(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // state was filled by choosePhoto: index 0 is the fragment, index 1 the join point.
    Object[] state = this.state;
    SettingFragment.choosePhoto_aroundBody0((SettingFragment) state[0],  (JoinPoint)state[1]);    return null;
  }
}
