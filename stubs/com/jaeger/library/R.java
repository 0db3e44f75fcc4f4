/*
 * Stand-in for the R class of StatusBarUtil (com.jaeger.library; no registry serves it): the one
 * id the app reads under this name is the app's own (values/ids.xml).
 */
package com.jaeger.library;

public final class R {
    public static final class id {
        public static final int scroll = com.jalrarex.brinenex.R.id.scroll;
    }
}
