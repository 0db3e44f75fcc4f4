package com.jalrarex.common.utils;

import java.text.DecimalFormat;

/**
 * Price text: whole amounts without decimals, others with up to two.
 */
public class FormatterUtils {

    /**
     * "200" and 200.0 give "¥200"; 99.5 gives "¥99.5".
     */
    public static String formatPrice(String price) {
        return "¥" + getFormatPrice(price);
    }

    public static String formatPrice(double price) {
        return "¥" + new DecimalFormat("0.##").format(price);
    }

    /**
     * The amount alone: "850.0" gives "850".
     */
    public static String getFormatPrice(String price) {
        return new DecimalFormat("0.##").format(getPrice(price));
    }

    /**
     * The amount as a number, 0 when unreadable.
     */
    public static float getPrice(String price) {
        return ConvertUtils.stringToFloat(price);
    }
}
