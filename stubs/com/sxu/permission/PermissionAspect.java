/*
 * Stand-in for com.sxu.permission's PermissionAspect (an unpublished library), called by the app's
 * pre-woven AspectJ code and its closures. The method behind the join point runs when every
 * permission of its @CheckPermission is granted. Otherwise it does not run and the permissions are
 * asked for: from the Activity at hand (the join point's this, its Fragment's Activity, an
 * OnContextListener's context, or a Context argument, whichever is an Activity first), with
 * permissionDesc shown; once the user
 * has chosen not to be asked again, settingDesc is shown instead. Without an Activity only the
 * text is shown.
 */
package com.sxu.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionAspect {
    public static final int REQUEST_CODE = 0x5e7;

    private static final PermissionAspect INSTANCE = new PermissionAspect();
    /** Permissions asked for once already in this process. */
    private final Set<String> asked = new HashSet<String>();

    public static PermissionAspect aspectOf() {
        return INSTANCE;
    }

    public void checkPermission(ProceedingJoinPoint joinPoint) {
        CheckPermission check = annotationOf(joinPoint);
        Context context = contextOf(joinPoint);
        if (check == null || check.permissions().length == 0) {
            proceed(joinPoint);
            return;
        }
        if (context == null) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String p : check.permissions()) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            proceed(joinPoint);
            return;
        }
        Activity activity = activityOf(context);
        if (activity == null) {
            show(context, check.permissionDesc());
            return;
        }
        boolean blocked = true;
        synchronized (asked) {
            for (String p : missing) {
                if (!asked.contains(p) || ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    blocked = false;
                }
            }
            asked.addAll(missing);
        }
        if (blocked) {
            show(activity, check.settingDesc());
            return;
        }
        show(activity, check.permissionDesc());
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    private static void proceed(ProceedingJoinPoint joinPoint) {
        try {
            joinPoint.proceed();
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private static CheckPermission annotationOf(ProceedingJoinPoint joinPoint) {
        if (!(joinPoint.getSignature() instanceof MethodSignature)) {
            return null;
        }
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        return method == null ? null : method.getAnnotation(CheckPermission.class);
    }

    /** The first candidate that is (or wraps) an Activity, else the first context found. */
    private static Context contextOf(ProceedingJoinPoint joinPoint) {
        List<Context> candidates = new ArrayList<Context>();
        Object self = joinPoint.getThis();
        if (self instanceof Context) {
            candidates.add((Context) self);
        } else if (self instanceof androidx.fragment.app.Fragment) {
            candidates.add(((androidx.fragment.app.Fragment) self).getActivity());
        } else if (self instanceof android.app.Fragment) {
            candidates.add(((android.app.Fragment) self).getActivity());
        } else if (self instanceof OnContextListener) {
            candidates.add(((OnContextListener) self).getContext());
        }
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof Context) {
                candidates.add((Context) arg);
            }
        }
        Context first = null;
        for (Context c : candidates) {
            if (activityOf(c) != null) {
                return c;
            }
            if (first == null) {
                first = c;
            }
        }
        return first;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void show(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
