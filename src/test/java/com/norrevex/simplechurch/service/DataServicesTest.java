/*
 * Drives DataService and GivingDataService through one signed-in session in the order sign-in and
 * sync use them. The sequence is login, store the session, sync user meta, check the directory id,
 * run two syncs, then load giving details, recurring gifts and history. Each call reports through
 * an Answer, whose recorded events are compared as text after app.settle(). Repository checks run
 * on a separate thread.
 */
package com.norrevex.simplechurch.service;

import android.content.Context;

import com.norrevex.giving.models.Gift;
import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.service.GivingSession;
import com.norrevex.simplechurch.AppRun;
import com.norrevex.simplechurch.AppTest;
import com.norrevex.simplechurch.model.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DataService and GivingDataService called as the sign-in screen and SyncService call them, against the server stand-in. */
public class DataServicesTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signInMetaSyncThenGivingSummary() throws Exception {
        AppRun app = AppRun.launch();
        // login is given only the password, so the domain and username are saved to Settings
        // before the DataService is built.
        Settings settings = Settings.load(context);
        settings.subdomain = "demo";
        settings.username = "admin";
        settings.save(context);
        DataService data = new DataService(context);

        Answer signIn = new Answer();
        data.login("admin123", signIn);
        app.settle();
        assertEquals("[success]", signIn.toString());
        // Stores the session from login so the calls that follow run signed in.
        Settings.load(context).updateSession((UserSession) signIn.value, context);

        Answer meta = new Answer();
        data.syncMeta(meta);
        app.settle();
        // onSyncComplete reports through onSuccess(Object), so a changed meta reads "[success
        // true]".
        assertEquals("[success true]", meta.toString());
        assertTrue(Settings.load(context).isAdmin);
        assertEquals(5001, Settings.load(context).getGivingChurchId());

        Answer directory = new Answer();
        data.checkDirectoryId(directory);
        app.settle();
        assertEquals("[success 1]", directory.toString());

        // A first sync, then one that brings only what changed since (a membership removed through the app)
        // and takes a group this device lacks as new: its people and memberships are fetched whole.
        for (int pass = 0; pass < 2; pass++) {
            // Person 5 is in 3 groups after the first sync; the removal from group 2 during pass 0
            // leaves 2 after the second sync.
            final int expectedGroups = 3 - pass;
            Answer sync = new Answer();
            data.TryMux(sync);
            app.settle();
            assertEquals("[success]", sync.toString());
            assertTrue(Settings.load(context).lastSuccessfulSync > 0);
            // Room refuses blocking queries on the main thread, so repository reads run on a
            // worker.
            onWorker(() -> {
                assertEquals(12, data.personRepository.loadAllPersonUids().size());
                List<Long> gids = new ArrayList<>(data.groupRepository.loadAllGroupGids());
                Collections.sort(gids);
                // Gid 3, deleted locally during pass 0, is expected back after the second sync.
                assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), gids);
                assertEquals(0, data.groupRepository.numberOfUnsynced());
                assertEquals(expectedGroups, data.groupPersonJoinRepository.getGroupsForPerson(5).size());
                assertEquals("Worship Team", data.groupRepository.loadGroupById(2).getName());
                return null;
            });
            if (pass == 0) {
                Answer removed = new Answer();
                // Removes person 5 from group 2 through the app; the next sync must reflect this.
                data.removeGroupMember(2, 5, removed);
                app.settle();
                assertEquals("[success]", removed.toString());
                onWorker(() -> {
                    // Deletes group 3 only on the device, so the next sync finds a group the
                    // device lacks.
                    data.groupRepository.deleteGroups(new ArrayList<>(Collections.singletonList(data.groupRepository.loadGroupById(3))));
                    return null;
                });
            }
        }

        GivingDataService giving = new GivingDataService(context);
        Answer details = new Answer();
        // The giving church id that syncMeta stored, 5001 as checked above.
        giving.syncGivingDetails(Settings.load(context).getGivingChurchId(), details);
        app.settle();
        assertEquals("[success]", details.toString());
        // The details are read back from what syncGivingDetails saved, not from its callback.
        GivingSession session = GivingSession.load(context);
        assertEquals(9001, session.account.pid);
        assertTrue(session.multiplePaymentMethodTypesAllowed());
        assertEquals("[General Fund, Missions, Building Fund]", session.funds.toString());
        assertEquals(2, session.paymentMethods.size());

        Answer recurring = new Answer();
        giving.getRecurringGiftsForCurrentSession(recurring);
        Answer history = new Answer();
        giving.getGivingHistory(history);
        Answer crmHistory = new Answer();
        data.getGivingHistory(crmHistory);
        // All three calls are started before a single settle, and each Answer is read afterwards.
        app.settle();
        Gift monthly = (Gift) ((List<?>) recurring.value).get(0);
        assertEquals("Monthly starting 01/04/2026", monthly.getDescription());
        List<?> gifts = (List<?>) history.value;
        assertEquals(2, gifts.size());
        assertEquals("2026-12-04 09:00:00", ((Gift) gifts.get(0)).datestamp);
        assertTrue(crmHistory.toString().startsWith("[success ["));
    }

    private static void onWorker(Callable<Void> work) throws Exception {
        // A new single-thread executor for each call; it waits up to 30 seconds, and a failed
        // assertion comes back as an ExecutionException.
        Executors.newSingleThreadExecutor().submit(work).get(30, TimeUnit.SECONDS);
    }

    /** What a call answered: "success" with its value, or the failure. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class Answer implements DataService.LoginHandler, DataService.UserMetaSyncHandler,
            DataService.SimpleResponseHandler, DataService.ResponseHandler, DataService.ResponseListHandler,
            com.norrevex.giving.service.handler.SimpleResponseHandler,
            com.norrevex.giving.service.handler.ResponseListHandler {
        // Synchronized because the callbacks may run on threads other than the test's.
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        // The last success value; it stays null for calls that succeed without one.
        Object value;

        public void onSuccess() { events.add("success"); }
        public void onSuccess(Object item) { value = item; events.add("success " + item); }
        public void onSuccess(List items) { value = items; events.add("success " + items); }
        public void onSyncComplete(Boolean changed) { onSuccess(changed); }
        // The session is kept in value but not printed, so a sign-in reads "[success]".
        public void onLoginSuccess(UserSession session) { value = session; events.add("success"); }
        public void onLoginFailure() { events.add("login refused"); }
        public void onLoginFailure(Response response, String json, Exception ex) { events.add("login failed " + json + " " + ex); }
        public void onRequestFailure(Call call, Exception e) { events.add("request failed " + e); }
        public void onResponseFailure(String response, Exception e) { events.add("response failed " + response + " " + e); }

        @Override
        public String toString() {
            return events.toString();
        }
    }
}
