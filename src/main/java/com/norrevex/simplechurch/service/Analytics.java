/*
 * Sends usage events to Firebase Analytics through the app-wide instance held by
 * SimpleChurchApplication. Tap-style actions become one shared event carrying category, action and
 * label, and feature availability flattens Settings flags into readable status strings. Screen
 * views set Firebase's current screen and also go to the app's own Logging. Each method fetches
 * the analytics instance on every call and skips Firebase if it is null. An IllegalStateException
 * is written to the debug log instead of being passed to the caller.
 */
package com.norrevex.simplechurch.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.util.Logging;

public class Analytics
{
    public static String BUTTON_TAP = "button_tap";
    public static String ROW_TAP = "row_tap";

    private static final String TAG = Analytics.class.getName();

    public static void logAction(Activity activity, String category, String action, String label)
    {
        // A null activity has no application to reach the analytics instance from, so the event is
        // dropped without any error.
        if(activity == null)
        {
            return;
        }

        logAction(activity.getApplication(), category, action, label);
    }

    public static void logAction(Application app,
                                 String category, String action, String label)
    {
        try
        {
            // The application must be a SimpleChurchApplication for this cast; a null analytics
            // instance means the event is silently skipped.
            FirebaseAnalytics firebaseAnalytics = ((SimpleChurchApplication) app).getDefaultAnalytics();
            if(firebaseAnalytics != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("CATEGORY", category);
                bundle.putString("ACTION", action);
                bundle.putString("LABEL", label);
                // Every action shares this one Firebase event name, so events differ only by their
                // bundle parameters; for example logAction(app, "Home", BUTTON_TAP, "Give") logs
                // "ACTION" with CATEGORY=Home, ACTION=button_tap and LABEL=Give.
                String key = "ACTION";
                firebaseAnalytics.logEvent(key, bundle);
            }
        }
        catch (IllegalStateException e)
        {
            Log.d(TAG, e.toString());
        }
    }

    public static void logFeatureAvailability(Application app, Settings settings)
    {
        try
        {
            // Each flag is turned into a fixed string so reports group by "Enabled"/"Disabled" and
            // "Admin"/"Non-Admin" instead of raw booleans.
            String userType = settings.isAdmin ? "Admin" : "Non-Admin";
            String givingStatus = settings.givingIsSetup() ? "Enabled" : "Disabled";
            String attendanceStatus = settings.canAddEditAttendance() ? "Enabled" : "Disabled";
            String checkinStatus = settings.childCheckinSelfEnabled ? "Enabled" : "Disabled";
            String messagingStatus = settings.canSendMassMessage() ? "Enabled" : "Disabled";
            String calStatus = settings.calendarEnabled ? "Enabled" : "Disabled";
            // Members counts as enabled when the user may view members or the directory is on,
            // while groups depend on canViewMembers alone; a user with the directory on but no
            // member access reports MEMBERS_STATUS Enabled and GROUP_STATUS Disabled.
            String membersStatus = (settings.canViewMembers() || settings.directoryEnabled) ? "Enabled" : "Disabled";
            String groupStatus = settings.canViewMembers() ? "Enabled" : "Disabled";
            String interactionsStatus = settings.hasAccessToInteractionsScreens() ? "Enabled" : "Disabled";

            Bundle bundle = new Bundle();
            bundle.putString("USER_TYPE", userType);
            bundle.putString("GIVING_STATUS", givingStatus);
            bundle.putString("ATTENDANCE_STATUS", attendanceStatus);
            bundle.putString("CHECKIN_STATUS", checkinStatus);
            bundle.putString("MESSAGING_STATUS", messagingStatus);
            bundle.putString("CAL_STATUS", calStatus);
            bundle.putString("MEMBERS_STATUS", membersStatus);
            bundle.putString("GROUP_STATUS", groupStatus);
            bundle.putString("INTERACTIONS_STATUS", interactionsStatus);

            FirebaseAnalytics firebaseAnalytics = ((SimpleChurchApplication) app).getDefaultAnalytics();
            if(firebaseAnalytics != null)
            {
                firebaseAnalytics.logEvent("Feature_Availability", bundle);
            }
        }
        catch (IllegalStateException e)
        {
            Log.d(TAG, e.toString());
        }
    }

    public static void logView(Activity activity, String viewName)
    {
        // The firebase analytics call.
        try
        {
            // Only this Firebase step sits in the try, so the Logging call after it still runs
            // when Firebase throws an IllegalStateException.
            FirebaseAnalytics firebaseAnalytics = ((SimpleChurchApplication) activity.getApplication()).getDefaultAnalytics();
            if(firebaseAnalytics != null)
            {
                // The screen class is the activity's simple class name, so two screens in one
                // activity differ only by viewName.
                firebaseAnalytics.setCurrentScreen(activity, viewName, activity.getClass().getSimpleName());
            }
        }
        catch (IllegalStateException e)
        {
            Log.d(TAG, e.toString());
        }

        // The Logger call.
        Logging.log(0, "view", viewName);
    }
}
