/*
 * Converts dp values to pixels using the display density, and reads the screen width in pixels.
 */
package net.lucode.hackware.magicindicator.abs;

import android.content.Context;
import android.util.DisplayMetrics;

public final class UIUtil {

    public static int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }


    /**
     * dp转换成px
     */
    public static int dpToPx(int dp, Context ctx) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Uses the same rounding as dip2px, for an int input.
        return (int) (dp * scale + 0.5);
    }


}
