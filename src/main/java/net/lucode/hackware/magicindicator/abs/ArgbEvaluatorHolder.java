/*
 * Linearly blends two packed ARGB colors channel by channel by a fraction, normally from 0 to 1.
 */
package net.lucode.hackware.magicindicator.abs;

public class ArgbEvaluatorHolder {
    /**
     * Each channel is start plus fraction times the difference, truncated toward zero. For
     * example, fraction 0.5 from red 0 to 255 gives 0 + (int)127.5 = 127.
     */
    public static int eval(float fraction, int argbStrat, int argbEnd) {

        // retrieve the start values
        int startA = (argbStrat >> 24) & 0xff;
        int startR = (argbStrat >> 16) & 0xff;
        int startG = (argbStrat >> 8) & 0xff;
        int stratB = argbStrat & 0xff;

        // retrieve the end values
        int endA = (argbEnd >> 24) & 0xff;
        int endR = (argbEnd >> 16) & 0xff;
        int endG = (argbEnd >> 8) & 0xff;
        int endB = argbEnd & 0xff;

        // compute the interpolated color
        return (startA + (int) (fraction * (endA - startA))) << 24
                | (startR + (int) (fraction * (endR - startR))) << 16
                | (startG + (int) (fraction * (endG - startG))) << 8
                | (stratB + (int) (fraction * (endB - stratB)));
    }
}
