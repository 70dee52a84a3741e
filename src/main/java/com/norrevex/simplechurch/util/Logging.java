package com.norrevex.simplechurch.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norrevex.simplechurch.service.Settings;

/**
 * Writes to logcat. log and logException also go to Crashlytics, so they show up with crash
 * reports; d is logcat only.
 */
public class Logging {
    private static final String TAG = "SimpleChurch";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        log(Log.INFO, TAG, message);
    }

    /**
     * A priority below Log.VERBOSE (callers pass 0) is logged as Log.DEBUG.
     */
    public static void log(int priority, String tag, String message) {
        Log.println(priority < Log.VERBOSE ? Log.DEBUG : priority, tag, String.valueOf(message));
        FirebaseCrashlytics crashlytics = crashlytics();
        if (crashlytics != null) {
            crashlytics.log(tag + ": " + message);
        }
    }

    /**
     * Tags later crash reports with the signed-in user and church.
     */
    public static void log(Settings settings) {
        String uid = String.valueOf(settings.getCurrentUserUID());
        Log.i(TAG, "Signed in: uid " + uid + " at " + settings.getFullDomain());
        FirebaseCrashlytics crashlytics = crashlytics();
        if (crashlytics != null) {
            crashlytics.setUserId(uid);
            crashlytics.setCustomKey("domain", settings.getFullDomain());
        }
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
        FirebaseCrashlytics crashlytics = crashlytics();
        if (crashlytics != null) {
            crashlytics.recordException(e);
        }
    }

    // Null when Firebase is not initialised (getInstance throws then).
    private static FirebaseCrashlytics crashlytics() {
        try {
            return FirebaseCrashlytics.getInstance();
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
