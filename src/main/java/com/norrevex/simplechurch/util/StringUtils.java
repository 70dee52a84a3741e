/*
 * Null-aware string checks: the emptiness tests treat null like "", and containsIgnoreCase
 * lowercases both sides in the default locale before it searches.
 */
package com.norrevex.simplechurch.util;

import java.util.Locale;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean notNullOrEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    /**
     * A null haystack or needle never matches.
     */
    public static boolean containsIgnoreCase(String haystack, String needle) {
        if (haystack == null || needle == null) return false;
        // Example: "Grace Church" contains "CHURCH", since both sides become lowercase.
        return haystack.toLowerCase(Locale.getDefault()).contains(needle.toLowerCase(Locale.getDefault()));
    }
}
