/*
 * Stand-in for the R class of the Wildfire IM push library (no registry serves it): the two ids
 * the app's layouts use under this name are the app's own (values/ids.xml).
 */
package cn.wildfirechat.push;

public final class R {
    public static final class id {
        public static final int content_layout = com.jalrarex.brinenex.R.id.content_layout;
        public static final int progress_bar = com.jalrarex.brinenex.R.id.progress_bar;
    }
}
