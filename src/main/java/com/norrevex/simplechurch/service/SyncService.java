/*
 * Runs one sync pass as a foreground service. On creation it posts a progress notification and
 * starts the account meta and check-in requests side by side. A successful meta sync chains a
 * directory check, which chains a combined people and groups request, and may also start a giving
 * info request. Each request adds to jobs when it starts and to completed when it ends;
 * updateProgress finishes the pass once completed catches up with jobs or endSync is set. Results
 * and messages go out as broadcasts, and the static isRunning and endSync flags are shared with
 * the static start and stop.
 */
package com.norrevex.simplechurch.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.service.handler.SimpleResponseHandler;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.CheckInStation;
import com.norrevex.simplechurch.util.Logging;
import com.norrevex.simplechurch.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

public class SyncService extends Service {
    private static final String CHANNEL_DESCRIPTION = "Syncing...";
    private static final String CHANNEL_NAME = "Sync";

    /**
     * Counters for the current pass, reset by resetSyncState; updateProgress compares them to
     * decide when the pass is over.
     */
    private int completed = 0;
    private int jobs = 0;
    /**
     * Guards the finishing steps in updateProgress so they run at most once per pass, even when
     * later callbacks call updateProgress again.
     */
    private boolean finished = false;
    private static final int SYNC_NOTIFICATION_ID = 1000;

    /**
     * Every action is the package name, ".action." and a suffix, e.g.
     * "com.norrevex.simplechurch.action.SYNC_FINISHED".
     */
    public static final String SYNC_FINISHED = String.format(Locale.US, "%s.action.%s", "com.norrevex.simplechurch", "SYNC_FINISHED");
    public static final String SYNC_MESSAGE = String.format(Locale.US, "%s.action.%s", "com.norrevex.simplechurch", "SYNC_MESSAGE");
    public static final String SYNC_NOTIFICATION_GIVING_INFO = String.format(Locale.US, "%s.action.%s", "com.norrevex.simplechurch", "SYNC_NOTIFICATION_GIVING_INFO");
    public static final String SYNC_NOTIFICATION_USER_META = String.format(Locale.US, "%s.action.%s", "com.norrevex.simplechurch", "SYNC_NOTIFICATION_USER_META");
    public static final String SYNC_SESSION_INVALIDATION = String.format(Locale.US, "%s.action.%s", "com.norrevex.simplechurch", "SYNC_SESSION_INVALIDATION");
    public static final String SYNC_STARTED = String.format(Locale.US, "%s.action.%s", "com.norrevex.simplechurch", "SYNC_STARTED");
    public static final String SYNC_NOTIFICATION_PEOPLE = String.format(Locale.US, "%s.action.%s", "com.norrevex.simplechurch", "SYNC_NOTIFICATION_PEOPLE");
    public static final String SYNC_NOTIFICATION_GROUPS = String.format(Locale.US, "%s.action.%s", "com.norrevex.simplechurch", "SYNC_NOTIFICATION_GROUPS");
    public static final String SYNC_CHUNK_PEOPLE = String.format(Locale.US, "%s.action.%s", "com.norrevex.simplechurch", "SYNC_CHUNK_PEOPLE");
    public static final String SYNC_NOTIFICATION_CHECKIN = String.format(Locale.US, "%s.action.%s", "com.norrevex.simplechurch", "SYNC_NOTIFICATION_CHECKIN");
    /**
     * The notification id as text, so the channel built by createChannel has the id "1000";
     * buildNotification posts to channel "867" instead.
     */
    private static final String CHANNEL_ID = String.valueOf(SYNC_NOTIFICATION_ID);

    /**
     * Handed out by onBind so that start can reach this instance and call startForeground on it.
     */
    private final LocalBinder binder = new LocalBinder();

    /**
     * Static, so stop can reach it without an instance; once true, the next updateProgress ends
     * the pass even while jobs are still open.
     */
    private static boolean endSync = false;
    /**
     * When true, stop only sets endSync and leaves the actual stopping to updateProgress.
     */
    private static boolean isRunning = false;

    @Inject
    DataService dataService;
    @Inject
    Settings settings;

    /**
     * Set in startSync; updateProgress checks it for null before cancelling notifications.
     */
    NotificationManager notificationManager;

    public class LocalBinder extends Binder {
        public SyncService getService() {
            return SyncService.this;
        }
    }

    /**
     * Builds a new array of all ten action strings on each call, so a receiver can register for
     * every broadcast this service sends.
     */
    public static String[] availableActions() {
        return new String[]{
                SYNC_FINISHED,
                SYNC_MESSAGE,
                SYNC_NOTIFICATION_GIVING_INFO,
                SYNC_NOTIFICATION_USER_META,
                SYNC_SESSION_INVALIDATION,
                SYNC_STARTED,
                SYNC_NOTIFICATION_PEOPLE,
                SYNC_NOTIFICATION_GROUPS,
                SYNC_CHUNK_PEOPLE,
                SYNC_NOTIFICATION_CHECKIN
        };
    }

    /**
     * Binding with BIND_AUTO_CREATE creates the service, so onCreate (and startSync) runs before
     * onServiceConnected. Once connected, the service is also started, so it keeps running after
     * the unbind below, and it is moved to the foreground.
     */
    public static void start(final Context context) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                // The cast holds because onBind returns this class's LocalBinder.
                SyncService syncService = ((SyncService.LocalBinder) binder).getService();

                // A start request as well as the binding, so the service lives on as a started
                // service once this connection is unbound.
                Intent intent = new Intent(context, SyncService.class);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    // Pre-O behavior.
                    context.startService(intent);
                }

                // The same id as the notification startSync already posted, so this replaces it. On
                // O and later a service started with startForegroundService must call
                // startForeground soon after.
                syncService.startForeground(SYNC_NOTIFICATION_ID, syncService.buildNotification());

                // Unbound
                context.unbindService(this);

                // Marks the sync as running, so a later stop defers to endSync instead of stopping
                // the service at once.
                isRunning = true;
                Logging.log("Service was started with connection");
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                Logging.log("Service disconnected");
            }
        };

        Intent sIntent = new Intent(context, SyncService.class);

        try {
            Logging.log("Trying to start Service");

            // Only an exception thrown by this call leads to the fallback below; the connection
            // callbacks arrive later.
            context.bindService(sIntent, connection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logging.logException(e);
            Logging.log("Starting service the old way");

            // In this path the system still creates the service, so onCreate runs startSync as
            // usual.
            isRunning = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(sIntent);
            } else {
                // Pre-O behavior.
                context.startService(sIntent);
            }
        }
    }

    /**
     * When no sync is marked running, the system is asked to stop the service now. Otherwise only
     * endSync is set, and the service stops the next time a job callback reaches updateProgress.
     */
    public static void stop(Context context) {
        if (!isRunning) {
            context.stopService(new Intent(context, SyncService.class));
        } else {
            endSync = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // Injection has to come before startSync, because the jobs it starts call dataService.
        SimpleChurchApplication.mComponent.inject(this);
        // The sync starts when the service is created, not once per start request.
        startSync();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Synchronized on the service, like completedJob and updateProgress, so the counters and the
     * finish check are read and changed under the same lock.
     */
    private synchronized void startedJob(String jobType) {
        Log.d("JOB_STARTED", "startedJob: " + jobType);
        jobs++;
    }

    private synchronized void completedJob(String jobType) {
        Log.d("JOB_COMPLETED", "completedJob: " +jobType);
        completed++;
    }

    /**
     * Counts the failing job as completed and sets endSync, so the updateProgress that follows
     * ends the whole pass even with other jobs still open. Callers of this method do not call
     * completedJob themselves.
     */
    private void syncEndingError(String message) {
        completed++;
        endSync = true;
        updateProgress(message);
    }

    /**
     * Traced through a pass without giving info: meta and check-in start (jobs 2); check-in ends
     * (completed 1); meta starts the directory check (jobs 3) and ends (completed 2); the
     * directory check starts mux (jobs 4) and ends (completed 3); mux ends (completed 4), and 4 >=
     * 4 finishes the pass.
     */
    private synchronized void updateProgress(String msg) {
        logMessage(msg);

        // Finishing, once a sync, broadcasts SYNC_FINISHED, removes this app's notifications and
        // stops the service.
        if (!finished && (completed >= jobs || endSync)) {
            finished = true;
            sendMessage("Stopping sync ...");
            sendBroadcast(new Intent(SYNC_FINISHED));

            if (notificationManager != null) {
                notificationManager.cancelAll();
            }

            // Drops the foreground state and its notification, then asks the system to stop this
            // service.
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Only called on O and later, where NotificationChannel exists. The importance passed to the
     * constructor is replaced by LOW before the channel is registered, so the channel is
     * registered as low.
     */
    private void createChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(CHANNEL_DESCRIPTION);
        notificationChannel.setShowBadge(false);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Order matters: the counters are reset before any job starts, and the channel is created
     * before notify, because on O and later a notification needs a registered channel.
     */
    private void startSync() {
        resetSyncState();

        sendMessage("Starting sync ...");
        sendBroadcast(new Intent(SYNC_STARTED));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        int importance;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_LOW;
            // The "867" channel is the one buildNotification posts to, so it must exist before the
            // notify below.
            NotificationChannel notificationChannel = new NotificationChannel("867", "Sync_People_Groups", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Uses the same id that start later passes to startForeground, so the foreground
        // notification replaces this one and does not add a second.
        notificationManager.notify(SYNC_NOTIFICATION_ID, buildNotification());
        // Meta and check-in do not depend on each other; both are started right away and both add
        // to jobs.
        syncUserMeta();
        syncCheckIn();
    }

    /**
     * Clearing the static endSync here means only stop requests made after this point end the
     * pass.
     */
    private void resetSyncState() {
        this.jobs = 0;
        this.completed = 0;
        this.finished = false;
        endSync = false;
    }

    /**
     * Public because start calls it on the bound instance. setProgress(0, 0, true) shows an
     * indeterminate bar.
     */
    public Notification buildNotification() {
        Bitmap bitmap = ThemeUtils.appIcon(this);

        return new NotificationCompat.Builder(this, "867")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.syncing))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(bitmap)
                .setChannelId("867")
                .setProgress(0, 0, true)
                .build();
    }

    /**
     * Success counts the job before updateProgress runs, so this can be the job that finishes the
     * pass. Either failure broadcasts false for both people and groups and ends the whole pass
     * through syncEndingError.
     */
    private void syncPeopleGroupsMux(boolean patchUpdate) {
        startedJob("syncPeopleGroupsMux");

        dataService.TryMux(new DataService.SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                completedJob("syncPeopleGroupsMux");
                sendPeopleSyncResults(true);
                sendGroupsSyncResults(true);
                updateProgress("Mux sync successfully completed");
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                sendPeopleSyncResults(false);
                sendGroupsSyncResults(false);
                logMessage(getErrorMessageSafely(e));
                syncEndingError(getString(R.string.error_syncing_people_groups));
            }

            @Override
            public void onResponseFailure(String errorMessage, Exception e) {
                sendPeopleSyncResults(false);
                sendGroupsSyncResults(false);
                logMessage(errorMessage);
                syncEndingError(getString(R.string.error_syncing_people_groups));
            }
        });
    }

    /**
     * On success the mux job is started before this job counts as completed, so jobs grows first:
     * with jobs 3 and completed 2, mux makes jobs 4 and this makes completed 3, and the pass
     * cannot finish in between. A failure ends only this chain: mux never starts, and the pass
     * ends when the other jobs are done.
     */
    private void checkDirectoryId() {
        startedJob("checkDirectoryId");

        dataService.checkDirectoryId(new DataService.ResponseHandler() {
            @Override
            public void onSuccess(Object object) {
                syncPeopleGroupsMux(false);
                completedJob("checkDirectoryId");
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                completedJob("checkDirectoryId");
                updateProgress(getString(R.string.error_with_directory_check));
            }

            @Override
            public void onResponseFailure(String errorMessage, Exception e) {
                completedJob("checkDirectoryId");
                updateProgress(getString(R.string.error_with_directory_check));
            }
        });
    }

    /**
     * A 401 response, or any other failure, ends the whole pass. Success chains the directory
     * check and, when giving is set up, the giving info request.
     */
    private void syncUserMeta() {
        startedJob("syncUserMeta");

        // Inside the anonymous handler, this refers to the handler, so the service is kept here
        // for Settings.load.
        SyncService syncContext = this;
        dataService.syncMeta(new DataService.UserMetaSyncHandler() {
            @Override
            public void onSyncComplete(Boolean changed) {
                // The directory check is started, and counted, before meta counts as completed, so
                // finishing meta cannot end the sync while chained work is pending.
                checkDirectoryId();
                completedJob("syncUserMeta");
                sendUserMetaSyncResults(true, changed);

                String message = "Account meta sync successfully completed";
                logMessage(message);

                Settings s = Settings.load(syncContext);
                if (s.givingIsSetup()) {
                    syncGivingAccountInfo();
                } else {
                    updateProgress("Account sync completed without giving info");
                }
            }

            @Override
            public void onResponseFailure(String errorMessage, Exception e) {
                // A response starting with "HTTP 401" broadcasts session invalidation before the
                // pass ends; other response failures are reported as a failed meta sync.
                if (errorMessage.startsWith("HTTP 401")) {
                    sendSessionInvalidationNotification();
                    syncEndingError(getString(R.string.invalid_session_force_logout));
                } else {
                    onSyncFailure(errorMessage);
                }
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                onSyncFailure(String.format(Locale.US, "Account meta sync failed because: %s", getErrorMessageSafely(e)));
            }

            // Shared by both failure paths: broadcasts a meta failure with changed false, logs the
            // reason, and ends the pass.
            void onSyncFailure(String errorMessage) {
                sendUserMetaSyncResults(false, false);
                logMessage(errorMessage);
                syncEndingError(getString(R.string.unable_to_update_permissions));
            }
        });
    }

    /**
     * The church id comes from saved settings. Success and failure both count the job as completed
     * and call updateProgress, so a failure here does not end the other jobs.
     */
    private void syncGivingAccountInfo() {
        startedJob("syncGivingAccountInfo");
        Settings s = Settings.load(this);
        long churchId = s.getGivingChurchId();

        GivingDataService givingDataService = new GivingDataService(this);
        givingDataService.syncGivingDetails(churchId, new SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                completedJob("syncGivingAccountInfo");
                sendGivingInfoSyncResults(true);
                updateProgress("Giving account sync successfully completed");
            }

            @Override
            public void onRequestFailure(okhttp3.Call call, Exception e) {
                onFail(getErrorMessageSafely(e));
            }

            @Override
            public void onResponseFailure(String errorMessage, Exception e) {
                onFail(errorMessage);
            }

            private void onFail(String errorMessage) {
                completedJob("syncGivingAccountInfo");
                sendGivingInfoSyncResults(false);
                updateProgress(String.format(Locale.US, "Giving info retrieval failed because: %s", errorMessage));
            }
        });
    }

    private String getErrorMessageSafely(Exception e) {
        // A null exception gives an empty message. A non-null exception with no message gives
        // null, which String.format prints as "null".
        return (e == null) ? "" : e.getMessage();
    }

    private void sendSessionInvalidationNotification() {
        sendBroadcast(new Intent(SYNC_SESSION_INVALIDATION));
    }

    /**
     * Receivers read the text from the "msg" extra.
     */
    private void sendMessage(String msg) {
        Intent intent = new Intent(SYNC_MESSAGE);
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
    }

    /**
     * The broadcast carries only the action and the bundle's extras; receivers read the results by
     * the keys the callers below put in.
     */
    private void sendSyncNotification(String action, Bundle notificationBundle) {
        Intent intent = new Intent(action);
        intent.putExtras(notificationBundle);
        sendBroadcast(intent);
    }

    private void sendGivingInfoSyncResults(Boolean success) {
        Bundle b = new Bundle();
        b.putBoolean("success", success);
        sendSyncNotification(SYNC_NOTIFICATION_GIVING_INFO, b);
    }

    private void sendUserMetaSyncResults(Boolean success, Boolean changed) {
        Bundle b = new Bundle();
        // Meta results carry both "changed" and "success"; the other result broadcasts carry only
        // "success".
        b.putBoolean("changed", changed);
        b.putBoolean("success", success);
        sendSyncNotification(SYNC_NOTIFICATION_USER_META, b);
    }

    private void sendPeopleSyncResults(Boolean success) {
        Bundle b = new Bundle();
        b.putBoolean("success", success);
        sendSyncNotification(SYNC_NOTIFICATION_PEOPLE, b);
    }

    private void sendGroupsSyncResults(Boolean success) {
        Bundle b = new Bundle();
        b.putBoolean("success", success);
        sendSyncNotification(SYNC_NOTIFICATION_GROUPS, b);
    }

    private void sendCheckinResults(Boolean success) {
        Bundle b = new Bundle();
        b.putBoolean("success", success);
        sendSyncNotification(SYNC_NOTIFICATION_CHECKIN, b);
    }

    /**
     * Every progress line is written to the log and also broadcast as SYNC_MESSAGE, so listeners
     * see the same messages.
     */
    private void logMessage(String msg) {
        Logging.log(0, "SCCRM.SyncService", msg);
        sendMessage(msg);
    }

    /**
     * Only the station count is logged; receivers get just a success flag. Both success and
     * failure count the job and call updateProgress, so a failure does not end the pass.
     */
    private void syncCheckIn(){
        startedJob("syncCheckIn");

        dataService.getCheckInStations(new DataService.ResponseListHandler<CheckInStation>() {
            @Override
            public void onSuccess(List<CheckInStation> checkInObjects) {
                completedJob("syncCheckIn");
                List<CheckInStation> l = new ArrayList<>(checkInObjects);
                Log.d("SCCRM.SyncService", String.valueOf(l.size()));
                sendCheckinResults(true);
                updateProgress("Checkin sync completed");
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                onFail(getErrorMessageSafely(e));
            }

            @Override
            public void onResponseFailure(String errorMessage, Exception e) {
                onFail(errorMessage);
            }

            private void onFail(String errorMessage) {
                completedJob("syncCheckIn");
                sendCheckinResults(false);
                updateProgress(String.format(Locale.US, "Checkin info retrieval failed because: %s", errorMessage));
            }
        });
    }

}
