package com.norrevex.simplechurch.util;

import java.util.Locale;

public class NumberUtil {

    /**
     * Rounds the value through its text form with '.' as the decimal separator, whatever the
     * default locale, so the result is safe to format and parse again.
     */
    public static float convertNumberSeparator(float value) {
        return Float.parseFloat(String.format(Locale.US, "%f", value));
    }
}
