/*
 * Parses text into int, float or long through one double parser that maps null, unparsable, NaN
 * and infinite input to 0. The int and float forms cut or round that double, and the long form
 * tries an exact long parse first.
 */
package com.jalrarex.common.utils;

/**
 * Number parsing that gives 0 for null, empty or unreadable text.
 */
public class ConvertUtils {

    /**
     * "12" and "12.7" give 12.
     */
    public static int stringToInt(String value) {
        return (int) stringToDouble(value);
    }

    /**
     * Rounded to the nearest whole number: "12.5" gives 13.
     */
    public static int stringToRoundInt(String value) {
        return (int) Math.round(stringToDouble(value));
    }

    public static float stringToFloat(String value) {
        return (float) stringToDouble(value);
    }

    public static long stringToLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Parsing as a long first keeps values above 2^53 exact, which the double path would
            // round.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            // Text such as "12.7" or "1e3" lands here and becomes 12 or 1000.
            return (long) stringToDouble(value);
        }
    }

    private static double stringToDouble(String value) {
        if (value == null) {
            return 0;
        }
        try {
            double d = Double.parseDouble(value.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
