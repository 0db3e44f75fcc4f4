/*
 * App-wide debug flag; interface fields are implicitly static final constants.
 */
package com.jalrarex.brinenex.constans;

public interface Config {

    public boolean DEBUG = true;

}
