/*
 * Stand-in for LeanCloud's SaveCallback (no registry serves the old SDK): told when a save is done;
 * e is null on success.
 */
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
