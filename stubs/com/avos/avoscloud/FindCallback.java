/*
 * Stand-in for LeanCloud's FindCallback (no registry serves the old SDK): gets a query's results;
 * e is null on success.
 */
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
