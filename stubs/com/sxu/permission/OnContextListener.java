/*
 * Stand-in for com.sxu.permission's OnContextListener (an unpublished library): how an object that
 * is neither a Context nor a Fragment gives PermissionAspect the context to check permissions in.
 */
package com.sxu.permission;

import android.content.Context;

public interface OnContextListener {
    Context getContext();
}
