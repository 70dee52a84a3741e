/*
 * Looks up three keys in the application's manifest meta-data through one shared helper,
 * getString. Hostname and brand default to null and the subdomain to an empty string. The default
 * applies when the key is missing or the package info cannot be read.
 */
package com.norrevex.simplechurch.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the values configured as meta-data of the application element in the manifest.
 */
public class MetaData {
    private static final String HOSTNAME = "com.norrevex.simplechurch.HOSTNAME";
    private static final String SUBDOMAIN = "com.norrevex.simplechurch.SUBDOMAIN";
    private static final String BRAND = "com.norrevex.simplechurch.BRAND";

    public static String getHostname(Context context) {
        return getString(context, HOSTNAME, null);
    }

    /**
     * An absent or empty value gives "".
     */
    public static String getSubdomain(Context context) {
        return getString(context, SUBDOMAIN, "");
    }

    public static String getBrand(Context context) {
        return getString(context, BRAND, null);
    }

    private static String getString(Context context, String key, String defaultValue) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
            // A missing bundle and a key missing from the bundle both give the default.
            if (metaData == null || metaData.get(key) == null) {
                return defaultValue;
            }
            // String.valueOf also accepts values the manifest stores as numbers or booleans, so a
            // value of 5 comes back as "5".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
