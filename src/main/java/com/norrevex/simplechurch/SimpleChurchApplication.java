/*
 * Bootstraps the app process: installs MultiDex, then on create sets up Firebase and Crashlytics,
 * Joda time zone data and the stored session settings, and builds the shared Dagger component. It
 * also exposes the process-wide instance, a cached check for whether a test class is on the
 * classpath, and a lazily created analytics object. The static instance is set first in onCreate
 * so that later setup steps can already reach it.
 */
package com.norrevex.simplechurch;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norrevex.simplechurch.provider.ApplicationModule;
import com.norrevex.simplechurch.provider.CommonComponent;
import com.norrevex.simplechurch.provider.DaggerApplicationComponent;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.Logging;

import java.util.concurrent.atomic.AtomicBoolean;

import net.danlew.android.joda.JodaTimeAndroid;

public class SimpleChurchApplication extends Application {

    /**
     * Set in onCreate and never cleared; it is null until the system calls onCreate.
     */
    private static SimpleChurchApplication instance;
    /**
     * Holds null until the first isRunningTest call, then caches that call's answer for the life
     * of the process.
     */
    private static AtomicBoolean isRunningTest;
    public static CommonComponent mComponent;
    private FirebaseAnalytics analytics;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can be
        // loaded during the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Handle any setup that needs to happen here
        JodaTimeAndroid.init(this);
        // Runs before the component is built, so settings are loaded or synced before anything
        // obtains dependencies through mComponent.
        updateSettings();

        // A component already assigned to this public static field is kept rather than replaced.
        if (mComponent == null) {
            mComponent = DaggerApplicationComponent.builder()
                    .applicationModule(new ApplicationModule(this))
                    .build();
        }
    }

    public static SimpleChurchApplication getInstance() {
        return instance;
    }

    public static boolean isRunningTest() {
        // Locking on the class makes the first lookup and the cache write happen once even when
        // called from several threads.
        synchronized (SimpleChurchApplication.class) {
            if (isRunningTest == null) {
                boolean isTest;
                try {
                    // Only the presence of this class on the classpath decides the answer, so it
                    // is true just when that test class is packaged in.
                    Class.forName("com.norrevex.simplechurch.ui.ProfileActivityTest");
                    isTest = true;
                } catch (ClassNotFoundException e) {
                    isTest = false;
                }
                isRunningTest = new AtomicBoolean(isTest);
            }
            return isRunningTest.get();
        }
    }

    /**
     * Synchronized so concurrent callers get the same FirebaseAnalytics object, created on first
     * use.
     */
    public synchronized FirebaseAnalytics getDefaultAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        return analytics;
    }

    private void updateSettings() {
        Settings settings = Settings.syncWithManifest(this);
        String sessionPreload = getResources().getString(R.string.session_preload);

        // A non-empty session_preload resource replaces the manifest-synced settings with a
        // session loaded from that string; an empty one keeps them.
        if (!sessionPreload.equals("")) {
            settings = Settings.loadExistingSession(sessionPreload, this);
        }

        // Logging and feature-availability analytics happen only for a logged-in, valid session.
        if (settings.isLoggedIn() && settings.isValidSession()) {
            Logging.log(settings);
            Analytics.logFeatureAvailability(this, settings);
        }
    }
}
