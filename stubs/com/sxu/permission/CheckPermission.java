/*
 * Stand-in for com.sxu.permission's @CheckPermission (an unpublished library): marks a method that
 * may run only with the given permissions. The app's pre-woven AspectJ code hands each such call
 * to PermissionAspect.checkPermission.
 */
package com.sxu.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CheckPermission {
    String[] permissions();

    /** Shown when the permissions are asked for. */
    String permissionDesc() default "";

    /** Shown when they can only be granted in the system settings (the user chose not to be asked again). */
    String settingDesc() default "";
}
