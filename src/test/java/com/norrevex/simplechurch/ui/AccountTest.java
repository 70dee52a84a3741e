/*
 * Runs the app through AppRun step scripts, from the sign-in screen through home, sync and
 * sign-out, and checks the screen text each script returns. Server effects are read from
 * StandInServer's in-memory records by reflection, and local effects from the application_db file
 * opened with plain SQLiteDatabase. Server records are also edited mid-test to change what the
 * next screen gets. Sync bookkeeping is checked by calling SyncService's private counting steps
 * and counting SYNC_FINISHED broadcasts.
 */
package com.norrevex.simplechurch.ui;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrevex.giving.service.GivingSession;
import com.norrevex.simplechurch.AppRun;
import com.norrevex.simplechurch.AppTest;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.service.SyncService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.server.StandInServer;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in screen jobs (forgot password, new account, about), home, background sync and sign-out. */
public class AccountTest extends AppTest {

    @Test
    public void forgotPasswordSendsTheRequestThatTheServerRecords() throws Exception {
        AppRun app = AppRun.launch();
        // No dialog input is typed, yet the server records admin, so the dialog carries the
        // username typed into txtUsername.
        String screen = app.steps("type txtDomain demo", "type txtUsername admin", "click btnForgotPassword",
                "dialog positive");
        assertThat(screen, containsString("Request sent!"));
        assertThat(server("passwordResets"), containsString("\"username\":\"admin\""));

        screen = app.steps("dialog positive", "click btnForgotPassword", "dialog input nobody", "dialog positive");
        assertThat(screen, containsString("No account matches that username"));
        // Input of a single space is expected to count as no username at all.
        screen = app.steps("dialog positive", "click btnForgotPassword", "dialog input  ", "dialog positive");
        assertThat(screen, containsString("toast: No username or email address provided"));
    }

    @Test
    public void createAccountMakesTheUserOnTheServerAndSignsIn() throws Exception {
        AppRun app = AppRun.launch();
        // After "up" the home list must show, so leaving the form is what creates the account
        // here.
        String screen = app.steps("type txtDomain demo", "click btnCreateNewUser", "click btnSignIn",
                "type details[1] newbie", "type details[2] secret1", "type details[3] secret1",
                "type details[5] Nora", "type details[6] Newman", "up");
        assertThat(screen, containsString("sectionsList"));
        assertThat(screen, containsString("] Calendar"));
        assertThat(server("users"), containsString("\"username\":\"newbie\""));
        assertThat(app.steps("click btnProfile"), containsString("Nora Newman"));
    }

    @Test
    public void newAccountChecksTheUsernameAndThePasswords() throws Exception {
        AppRun app = AppRun.launch();
        assertThat(app.steps("click btnCreateNewUser", "click btnSignIn"), containsString("toast: Please enter a domain"));
        assertThat(app.steps("type txtDomain wrong", "click btnSignIn"), containsString("the domain provided could not be found"));
        // Switches off self registration in the server's records so the next attempt is refused;
        // it is switched back on before the rest of the test.
        Object registration = call(call(serverRoot(), "getAsJsonObject", "church"), "getAsJsonObject", "selfRegistration");
        call(registration, "addProperty", "enabled", false);
        String screen = app.steps("dialog positive", "type txtDomain demo", "click btnSignIn");
        assertThat(screen, containsString("Account creation is not allowed for this church."));
        call(registration, "addProperty", "enabled", true);
        // Typing a username that already exists is enough for the toast, before anything is
        // submitted.
        screen = app.steps("dialog positive", "click btnSignIn", "type details[1] admin", "type details[2] secret1");
        assertThat(screen, containsString("toast: Username already exists"));
        screen = app.steps("type details[1] newbie", "type details[3] secret2", "type details[5] Nora",
                "type details[6] Newman", "up");
        // Mismatched passwords keep the edit screen open, and the server gains no newbie user.
        assertThat(screen, containsString("IndividualEditActivity"));
        assertThat(screen, containsString("toast: The passwords do not match."));
        assertThat(server("users"), not(containsString("newbie")));
    }

    @Test
    public void aboutShowsTheLibrariesUnderTheBrandName() throws Exception {
        String screen = AppRun.launch().steps("click btnDebugInfo");
        assertThat(screen, containsString("LibsActivity \"App Details\""));
        assertThat(screen, containsString("[0] Simple Church | Version: 1.8.9"));
        assertThat(screen, containsString("AboutLibraries"));
    }

    @Test
    public void homeShowsWhatAGroupLeaderMayDo() throws Exception {
        String home = signIn("leader", "leader123").screen();
        assertThat(home, containsString("[1] Groups"));
        assertThat(home, containsString("btnAttendance"));
        assertThat(home, containsString("btnContact"));
        assertThat(home, containsString("btnGive"));
    }

    @Test
    public void homeOfAPlainMemberHasTheDirectoryAndNoGiving() throws Exception {
        String home = signIn("member", "member123").screen();
        assertThat(home, containsString("[0] Directory"));
        assertThat(home, containsString("[1] Calendar"));
        assertThat(home, containsString("btnCheckIn"));
        assertThat(home, not(containsString("Groups")));
        assertThat(home, not(containsString("btnAttendance")));
        assertThat(home, not(containsString("btnGive")));
    }

    @Test
    public void withNothingAllowedTheProfileOpens() throws Exception {
        AppRun app = AppRun.launch();
        Object church = call(serverRoot(), "getAsJsonObject", "church");
        call(call(church, "getAsJsonObject", "directory"), "addProperty", "enabled", false);
        // Switches off the calendar for the third user record; with the directory off and no
        // stations, sign-in is expected to go straight to the profile.
        call(call(call(call(serverRoot(), "getAsJsonArray", "users"), "get", 2), "getAsJsonObject", "permissions"),
                "addProperty", "calendarEnabled", false);
        Object stations = call(serverRoot(), "getAsJsonArray", "stations");
        while ((int) call(stations, "size") > 0) {
            call(stations, "remove", 0);
        }
        String screen = app.steps("type txtDomain demo", "type txtUsername member", "type txtPassword member123", "click btnSignIn");
        assertThat(screen, containsString("== ProfileActivity"));
        assertThat(screen, containsString("Rachel"));
    }

    @Test
    public void syncFillsTheDatabaseAndThenFetchesOnlyWhatChanged() throws Exception {
        AppRun app = signIn("admin", "admin123");
        assertEquals(12, count("person"));
        assertEquals(5, count("`Group`"));
        assertTrue(count("Leader") >= 5);
        assertTrue(count("group_person_join") > 0);
        assertTrue(Settings.load(context()).childCheckinSelfEnabled);
        GivingSession giving = GivingSession.load(context());
        assertNotNull(giving.account);
        assertNotNull(giving.organization);
        assertTrue(giving.funds.size() > 0);

        // A separate login as leader gives a server session of its own, separate from the app's.
        String session = new JSONObject(post("user/login", null, "username", "leader", "password", "leader123"))
                .getJSONObject("data").getString("session_id");
        // A change made on the server to person 6, which the app's next sync should bring in.
        post("people/6", session, "fname", "Lin");
        // A change made only on the device to person 10; the list is expected to still show it, so
        // the sync does not rewrite that unchanged person.
        write("UPDATE person SET fname = ? WHERE uid = ?", "Jim", 10);
        String people = app.steps("click btnProfile", "back", "row sectionsList 0");
        assertThat(people, containsString("Nguyen, Lin"));
        assertThat(people, containsString("Okafor, Jim"));
    }

    @Test
    public void aSyncFinishesOnceWhicheverThreadCompletesItsLastJob() throws Exception {
        // Clears broadcasts sent earlier so only this test's are counted.
        shadowOf((Application) context()).clearBroadcastIntents();
        signIn("admin", "admin123");
        assertEquals(1, finishedBroadcasts());

        // the last two jobs are both counted before either reports its progress
        shadowOf((Application) context()).clearBroadcastIntents();
        SyncService service = Robolectric.buildService(SyncService.class).get();
        // In this order both updateProgress calls come after every job is done, and the test
        // expects one SYNC_FINISHED broadcast, not two.
        for (String step : new String[]{"startedJob", "startedJob", "completedJob", "completedJob"}) {
            syncMethod(step).invoke(service, "job");
        }
        syncMethod("updateProgress").invoke(service, "first done");
        syncMethod("updateProgress").invoke(service, "second done");
        assertEquals(1, finishedBroadcasts());
    }

    @Test
    public void signOutEndsTheSessionAndClearsTheApp() throws Exception {
        AppRun app = signIn("admin", "admin123");
        String screen = app.steps("click btnProfile", "click btnShowOptions", "click action_sign_out", "dialog positive");
        assertThat(screen, containsString("== MainActivity"));
        assertThat(screen, containsString("btnSignIn"));
        // The server's session map prints as empty once the sign-out call has gone through.
        assertEquals("{}", server("sessions"));
        Settings settings = Settings.load(context());
        assertNull(settings.sessionID);
        assertEquals(0, settings.lastSuccessfulSync);
        assertEquals(0, count("person"));
        assertEquals(0, count("`Group`"));
    }

    @Test
    public void reopenedAppGoesHomeSignedInUntilTheServerForgetsTheSession() throws Exception {
        AppRun app = signIn("admin", "admin123");
        String screen = app.steps("reopen");
        assertThat(screen, containsString("sectionsList"));
        assertThat(screen, not(containsString("btnSignIn")));
        // "expire" makes the server drop the session; on reopening, the app is expected to clear
        // its own session and return to sign-in.
        screen = app.steps("expire", "reopen");
        assertThat(screen, containsString("btnSignIn"));
        assertThat(screen, not(containsString("sectionsList")));
        assertNull(Settings.load(context()).sessionID);
    }

    // ---------------------------------------------------------------- helpers

    private static long finishedBroadcasts() {
        // Counts only SYNC_FINISHED among the broadcasts recorded since the last clear.
        return shadowOf((Application) context()).getBroadcastIntents().stream()
                .filter(intent -> SyncService.SYNC_FINISHED.equals(intent.getAction())).count();
    }

    /** One of SyncService's counting steps, each taking the job's name or a message. */
    private static Method syncMethod(String name) throws Exception {
        // Looked up with a single String parameter, so each step used must take exactly one
        // String; setAccessible lets the test call it despite its access.
        Method m = SyncService.class.getDeclaredMethod(name, String.class);
        m.setAccessible(true);
        return m;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static long count(String table) {
        // Opened read-only for each count and closed by try-with-resources; table is inserted as
        // given, which is why callers quote `Group`, since GROUP is an SQL keyword.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("application_db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            // COUNT(*) always returns exactly one row, so moveToFirst has a row to land on.
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static void write(String sql, Object... args) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("application_db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(sql, args);
        }
    }

    /** A call to the church's API as another client makes it. */
    private static String post(String path, String session, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // form holds name and value in turn; an odd length would fail at form[i + 1].
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // The X-SessionId header is added only when a session is given, as user/login runs before
        // one exists.
        Request.Builder request = new Request.Builder().url("https://demo.localhost/api/" + path).post(body.build());
        if (session != null) {
            request.header("X-SessionId", session);
        }
        // try-with-resources closes the response once its body has been read as text.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** The stand-in's records (its Gson objects live outside the sandbox, so they are reached by reflection). */
    private static Object serverRoot() throws Exception {
        // data is a static field of StandInServer, and root an instance field of the object it
        // holds.
        return field(field(null, StandInServer.class, "data"), null, "root");
    }

    /** A collection of the stand-in's records, or its sessions, as JSON text. */
    private static String server(String name) throws Exception {
        if (name.equals("sessions")) {
            // The sessions held by the same data object, printed through its toString, so none
            // reads "{}".
            return field(field(null, StandInServer.class, "data"), null, "sessions").toString();
        }
        return call(serverRoot(), "get", name).toString();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // With a type given, the field is found there and read statically when owner is null;
        // without one it is looked up on the owner's own class, where getDeclaredField does not
        // see inherited fields.
        Field f = (type != null ? type : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // Public methods, inherited ones included; only the name and the argument count are
        // matched, so boxed arguments such as false or 2 pick among overloads by trial.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    // invoke throws IllegalArgumentException for arguments this overload cannot
                    // take, which moves the loop on; exceptions thrown by the method itself arrive
                    // as InvocationTargetException and are not caught.
                    return m.invoke(target, args);
                } catch (IllegalArgumentException wrongOverload) {
                    // try the next
                }
            }
        }
        // No overload with this name and count accepted the arguments.
        throw new NoSuchMethodException(name);
    }
}
