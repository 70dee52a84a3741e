/*
 * Drives the whole app in one JVM the way a device would, from text steps. launch() starts the
 * server and builds an AppRun, whose start() grants permissions, installs providers, other-app
 * handlers and audio behaviour, then opens the launcher activity. step() parses one command and
 * acts on the shown views, then calls settle(), which loops the main looper, services(),
 * activities() and webViews() until four quiet passes and a second of app clock have gone by. The
 * activity stack, start intents, service controllers and event list are shared by all of these,
 * and screen() prints and clears the events.
 */
package com.norrevex.simplechurch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.norrevex.simplechurch.provider.ApplicationModule;
import com.norrevex.simplechurch.provider.DaggerApplicationComponent;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app, under Robolectric: it starts the server stand-in (unless one
 * already listens), launches the manifest's launcher activity in the Application that Robolectric
 * made from the manifest, runs steps and prints the screen after each. It does what a device does
 * for the app: runs the main looper until the app's calls have finished, makes each activity the
 * app starts the top one and hands finish() results back, creates and starts the services the app
 * starts or binds, and prints intents meant for other apps.
 *
 * Run: mvn -B -q test -Dtest=AppRun -Dsteps=FILE (a step a line, see step()). Job tests use launch().
 */
public class AppRun extends AppTest {

    /** Loads the server stand-in outside Robolectric's sandbox, so one server serves every test. */
    public static class Runner extends RobolectricTestRunner {
        /**
         * Installs a printing default handler only when none exists yet, so a handler set by an
         * earlier Runner or by the JVM is kept.
         */
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            // A device process has a default handler for uncaught exceptions; Crashlytics hands
            // them on to it, and without one it ends the JVM.
            if (Thread.getDefaultUncaughtExceptionHandler() == null) {
                Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                    System.err.println("Uncaught exception in thread " + thread.getName() + ":");
                    e.printStackTrace();
                });
            }
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Each Robolectric sandbox otherwise loads its own copy of a package's classes with
            // its own statics; handing stubs.server to the parent loader makes StandInServer's
            // static state one object for every test method.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubs.server")
                    .build();
        }
    }

    /**
     * Wall-clock cap on one settle() call; past it settle() fails with an AssertionError instead
     * of looping on an app that never goes quiet.
     */
    private static final long SETTLE_LIMIT_MS = 60_000;

    /**
     * The Application Robolectric built from the manifest; every package, resource and
     * system-service lookup here goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Activities the app has open, bottom first; the last element is what top() returns and what
     * sits above the activity that gets a finish result.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The intent each stacked activity was started with, so finishActivity can hand the result
     * down with the request intent; entries leave when their activity is removed.
     */
    private final Map<Activity, Intent> startIntents = new HashMap<>();
    /**
     * Controllers for the app's manifest services by class name; prepareService replaces an entry
     * each time a service is stopped, so the next start or bind gets a new instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Lines printed with a leading '!' by the next screen(), which then clears the list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * How many bound connections serviceBinds has already looked at, so each bind is handled once.
     */
    private int boundConnections;
    /**
     * The last intent no app activity resolved, kept with the activity that sent it until a pick
     * step answers it; a later such intent replaces it.
     */
    private Intent pendingOutside;
    private Activity pendingOutsideStarter;
    /**
     * Toast text screen() last saw, so a toast is printed once and not again on each later screen.
     */
    private CharSequence lastToast;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("steps");
        AppRun run = launch();
        System.out.println(run.screen());
        // Without -Dsteps the run only launches the app and prints its first screen.
        if (file == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            // Blank lines and lines starting with # are skipped; each other line is trimmed,
            // echoed with '> ', run, and followed by the screen it leaves.
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            run.step(line.trim());
            System.out.println(run.screen());
        }
    }

    /** Starts the server stand-in if none listens, then the app at its launcher activity. */
    public static AppRun launch() throws IOException {
        startServer();
        AppRun run = new AppRun();
        run.start();
        return run;
    }

    /** Each run starts from the seed data when the server is this JVM's own. */
    static void startServer() throws IOException {
        if (StandInServer.start()) {
            StandInServer.reset();
        }
    }

    private void start() {
        // Permissions and providers come before launchApp so the first activity's onCreate already
        // sees granted permissions and resolvable authorities, and the other-app filters exist
        // before the app can send its first outside intent.
        shadowApp.grantPermissions(requestedPermissions());
        installProviders();
        installOtherApps();
        installAudio();
        launchApp();
    }

    /** A new process of the app, started from the launcher. */
    private void launchApp() {
        // A new process has no component yet: the static one of an earlier test holds its context.
        SimpleChurchApplication.mComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule((SimpleChurchApplication) app))
                .build();
        // Nor FileProvider's cached roots: an earlier test's are in that test's own folders.
        try {
            // sCache is a static field, so it is read with get(null); if the field cannot be
            // found, the launch fails with IllegalStateException.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Each manifest service of the app's own package gets a controller and a bind answer
        // before the launcher activity is built, since that activity may bind during its setup.
        for (ServiceInfo info : manifestServices()) {
            prepareService(info.name);
        }
        // getLaunchIntentForPackage finds the activity with the MAIN/LAUNCHER filter;
        // startActivity builds it through setup(), and settle() then runs what it posted.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startActivity(launcher);
        settle();
    }

    // ---------------------------------------------------------------- steps

    /** Runs one step, then waits until the app is idle again. */
    public AppRun step(String line) throws Exception {
        // Splits into at most three parts, the command, its first argument, and the rest of the
        // line untouched: 'type name Jane Doe' types 'Jane Doe' into the view with id name.
        String[] w = line.split("\\s+", 3);
        String arg = w.length > 1 ? w[1] : "";
        String rest = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "type":
                View target = view(arg);
                // A type target that is not itself a text view is searched for its first EditText,
                // so a container's id works; with no EditText inside, field is null and the next
                // line throws.
                TextView field = target instanceof TextView ? (TextView) target : find(target, EditText.class);
                // Focus first, as a tap would, so focus listeners run before the text changes.
                field.requestFocus();
                field.setText(rest);
                break;
            case "click":
                // a radio button or check box changes its state without a click listener
                check(view(arg).performClick() || view(arg) instanceof CompoundButton, "nothing happens on a click of " + arg);
                break;
            case "longclick":
                check(view(arg).performLongClick(), "nothing happens on a long click of " + arg);
                break;
            case "row":
            case "longrow":
                // rest must be an integer adapter position; longrow takes the same path with a
                // long press instead of a click.
                row(view(arg), Integer.parseInt(rest.trim()), w[0].equals("longrow"));
                break;
            case "menu":
                menu(id(arg));
                break;
            case "up":
                // a device clicks the toolbar's navigation button, whatever onOptionsItemSelected returns
                View nav = navigationButton(top().getWindow().getDecorView());
                // Falls back to clicking android.R.id.home through the shadow when no shown
                // toolbar has a navigation icon.
                check(nav != null ? nav.performClick() : shadowOf(top()).clickMenuItem(android.R.id.home), "no up button");
                break;
            case "back":
                // Back goes to an open dialog first, so it closes the dialog rather than the
                // screen beneath.
                Dialog open = dialog();
                if (open != null) {
                    open.onBackPressed();
                } else {
                    // a device's back key calls the activity's onBackPressed, overrides included
                    top().onBackPressed();
                }
                break;
            case "dialog":
                dialog(arg, rest);
                break;
            case "pick":
                // pick and shot take the whole rest of the line after their four-letter command as
                // the path, so a path with spaces still works.
                pick(new File(line.substring(4).trim()));
                break;
            case "location":
                // Latitude then longitude, e.g. 'location 10.5 -20.25'.
                location(Double.parseDouble(arg), Double.parseDouble(rest.trim()));
                break;
            case "tab":
                // a tap on the tab's own view
                TabLayout.Tab tab = ((TabLayout) view(arg)).getTabAt(Integer.parseInt(rest.trim()));
                check(tab != null, "no tab " + rest + " in " + arg);
                tab.view.performClick();
                break;
            case "day":
                // The date must be in ISO form YYYY-MM-DD, as LocalDate.parse requires.
                day((CalendarPickerView) view(arg), LocalDate.parse(rest.trim()));
                break;
            case "reopen":
                reopen();
                break;
            case "expire":
                check(StandInServer.forgetSessions(), "the server stand-in is not this run's own");
                break;
            case "wait":
            // wait and screen do nothing themselves; the settle() below and the caller's screen
            // print are their whole effect.
            case "screen":
                break;
            case "shot":
                shot(new File(line.substring(4).trim()));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        // Every step, no-op ones included, ends only when settle() finds the app idle, so the
        // screen printed next shows the step's full effect.
        settle();
        return this;
    }

    /** Runs each step in turn and returns the screen after the last. */
    public String steps(String... lines) throws Exception {
        // Each step settles before the next runs, so a later step sees views the earlier one
        // opened.
        for (String line : lines) {
            step(line);
        }
        return screen();
    }

    private void row(View list, int position, boolean longPress) {
        if (list instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) list;
            // Scroll first and settle so the row is laid out; findViewHolderForAdapterPosition
            // returns null for a row with no laid-out holder.
            recyclerView.scrollToPosition(position);
            settle();
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            check(holder != null, "no row " + position);
            boolean handled = longPress ? holder.itemView.performLongClick() : holder.itemView.performClick();
            check(handled, "nothing happens on row " + position);
        } else if (list instanceof Spinner) {
            ((Spinner) list).setSelection(position);
        } else {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            // getChildAt takes the index among laid-out children, so the first visible position is
            // subtracted: with rows 3 to 9 on screen, position 5 is child 2.
            View child = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            long itemId = adapterView.getAdapter().getItemId(position);
            if (longPress) {
                // The long-click listener is called directly rather than through a view, so the
                // list must have one set or this throws.
                adapterView.getOnItemLongClickListener().onItemLongClick(adapterView, child, position, itemId);
            } else {
                adapterView.performItemClick(child, position, itemId);
            }
        }
    }

    private void menu(int itemId) {
        // The toolbar's own menu is tried first, because items inflated into a Toolbar are not in
        // the activity options menu that the shadow clicks.
        Toolbar toolbar = find(top().getWindow().getDecorView(), Toolbar.class);
        Menu menu = toolbar == null ? null : toolbar.getMenu();
        if (menu != null && menu.findItem(itemId) != null) {
            // An item the activity handles may still answer false (as a device, the run goes on).
            menu.performIdentifierAction(itemId, 0);
        } else {
            check(shadowOf(top()).clickMenuItem(itemId), "no menu item " + name(itemId));
        }
    }

    private void dialog(String what, String text) {
        // Buttons of MaterialDialog and of both AlertDialog kinds are clicked directly; any other
        // word, or any other dialog class, falls through to the field, item and date handling
        // below.
        Dialog d = dialog();
        check(d != null, "no dialog is open");
        if (d instanceof MaterialDialog) {
            MaterialDialog md = (MaterialDialog) d;
            switch (what) {
                case "positive": md.getActionButton(DialogAction.POSITIVE).performClick(); return;
                case "negative": md.getActionButton(DialogAction.NEGATIVE).performClick(); return;
                case "neutral": md.getActionButton(DialogAction.NEUTRAL).performClick(); return;
                default:
            }
        } else if (d instanceof AlertDialog || d instanceof androidx.appcompat.app.AlertDialog) {
            // 0 stands for no button word; the BUTTON_ constants are negative, so 0 cannot clash
            // with one.
            int button = what.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                    : what.equals("negative") ? DialogInterface.BUTTON_NEGATIVE
                    : what.equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : 0;
            if (button != 0) {
                View b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(button)
                        : ((androidx.appcompat.app.AlertDialog) d).getButton(button);
                b.performClick();
                return;
            }
        }
        View root = d.getWindow().getDecorView();
        if (what.startsWith("input#")) { // input#N: the dialog's N-th text field (from 0)
            List<View> fields = new ArrayList<>();
            allOf(root, EditText.class, fields);
            // substring(6) drops 'input#', so 'input#1' picks the second EditText in tree order,
            // shown or not.
            int n = Integer.parseInt(what.substring(6));
            check(n < fields.size(), "the dialog has no input " + n);
            ((EditText) fields.get(n)).setText(text);
            return;
        }
        switch (what) {
            case "item":
                clickText(root, text);
                break;
            case "input":
                EditText input = find(root, EditText.class);
                check(input != null, "the dialog has no input");
                input.setText(text);
                break;
            case "date":
                // The month is written 1-based and passed 0-based as DatePickerDialog.updateDate
                // expects: month 3 in the text is passed as 2.
                String[] ymd = text.split("-");
                ((DatePickerDialog) d).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                break;
            default:
                throw new IllegalArgumentException("dialog positive|negative|neutral|item TEXT|input[#N] TEXT|date YYYY-MM-DD");
        }
    }

    /** Clicks the row or button that shows exactly this text. */
    private void clickText(View root, String text) {
        TextView label = findText(root, text);
        check(label != null, "no \"" + text + "\" in the dialog");
        // Walks up from the matching label to the first ancestor that can act: a direct child of
        // an AdapterView is clicked as an item, else the nearest clickable view; reaching the root
        // without either fails.
        View v = label;
        while (v != null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // v is the list's direct child, the row itself, which is what getPositionForView
                // needs.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getAdapter().getItemId(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("\"" + text + "\" can't be clicked");
    }

    /** Answers the last intent for another app (e.g. the image chooser) with this file. */
    private void pick(File file) {
        check(pendingOutside != null, "no other app was asked for anything");
        Intent data = new Intent().setData(Uri.fromFile(file.getAbsoluteFile()));
        // The result goes to the activity that sent the outside intent, even if another is on top
        // now, with the file as a file: Uri and RESULT_OK.
        shadowOf(pendingOutsideStarter).receiveResult(pendingOutside, Activity.RESULT_OK, data);
        // Cleared so a second pick without a new outside intent fails the check above.
        pendingOutside = null;
    }

    /** Taps that day in a times-square calendar, once its month is scrolled into view. */
    private void day(CalendarPickerView calendar, LocalDate date) throws ReflectiveOperationException {
        // scrollToDate returns false for a date outside the calendar's range; settle() then lays
        // out that month's cells.
        check(calendar.scrollToDate(java.sql.Date.valueOf(date)), "no " + date + " in the calendar");
        settle();
        List<View> cells = new ArrayList<>();
        allOf(calendar, CalendarCellView.class, cells);
        for (View cell : cells) {
            // Each cell's tag is its day descriptor, and getDate is called on it through
            // reflection on whatever class the tag holds.
            Object descriptor = cell.getTag();
            if (descriptor == null) { // a cell that holds no day
                continue;
            }
            java.lang.reflect.Method getDate = descriptor.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            java.util.Date day = (java.util.Date) getDate.invoke(descriptor);
            // Cells of neighbouring months repeat dates at a month's edges, so only a cell of the
            // current month matches; the Date is turned into a local date in the JVM's default
            // zone to compare with the step's date.
            if (((CalendarCellView) cell).isCurrentMonth() && day.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate().equals(date)) {
                check(cell.performClick(), "nothing happens on a tap of " + date);
                return;
            }
        }
        throw new AssertionError(date + " is not shown in the calendar");
    }

    /**
     * The user closes the app and starts it again from the launcher: the screens and services end,
     * a new process starts with what the app stored on the device.
     */
    private void reopen() {
        // Dismissed so dialog() finds no open dialog on the screens of the new launch.
        if (dialog() != null) {
            dialog().dismiss();
        }
        // Every activity is destroyed top down; unlike finishActivity, no finish results are
        // handed down.
        closeActivitiesAbove(0);
        // Iterates a copy because stopService removes from created; stopService prepares new
        // service instances, which launchApp then prepares once more.
        for (ServiceController<? extends Service> controller : new ArrayList<>(created)) {
            stopService(controller);
        }
        // The same Application is reused, so what the app stored survives; only its component,
        // FileProvider cache, services and activities are new.
        launchApp();
    }

    private void location(double lat, double lon) {
        // Getting there takes time: a phone gives the next fix only after the interval the app asked for.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets the same fix, so the app hears it whichever provider it listens to.
        for (String provider : manager.getAllProviders()) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            // 5 m accuracy and current clock times make the fix look fresh to an app that filters
            // on age or accuracy.
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
    }

    private void shot(File file) throws IOException {
        // Draws the dialog's window if one is open, else the top activity's, at its laid-out size;
        // a window of zero width or height makes createBitmap throw.
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file path is reported as an event on the next screen.
        events.add("screenshot " + file);
    }

    // ---------------------------------------------------------------- what a device does

    /**
     * Runs the main looper, services and activity changes until the app has nothing left to do,
     * letting at least a second pass on the app's clock for its short delays.
     */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Two clocks: the wall clock bounds how long settle may take, and the app's uptime clock,
        // advanced by hand below, decides the one-second minimum.
        long deadline = System.currentTimeMillis() + SETTLE_LIMIT_MS;
        long clockStart = SystemClock.uptimeMillis();
        int quiet = 0;
        // Ends only after four passes in a row with no work and no busy background thread, and at
        // least 1000 ms of app clock; at 50 ms a pass, the clock rule alone needs 20 passes.
        while (quiet < 4 || SystemClock.uptimeMillis() - clockStart < 1000) {
            check(System.currentTimeMillis() < deadline, "the app didn't settle in " + SETTLE_LIMIT_MS + " ms");
            boolean worked = false;
            while (!looper.isIdle()) {
                looper.runOneTask();
                worked = true;
                // Binds are checked after each task, so a service that a task bound is created
                // before a later task, which may deliver the connection callback.
                serviceBinds();
            }
            worked |= services();
            worked |= activities();
            if (webViews()) { // the page's own short delays get their second too
                worked = true;
                // A page load restarts the one-second window, so timers the client sets when the
                // page finishes still come due.
                clockStart = SystemClock.uptimeMillis();
            }
            // A busy background thread counts as work, so a network call still running keeps the
            // quiet count at zero.
            if (worked || backgroundBusy()) {
                quiet = 0;
            } else {
                quiet++;
            }
            // Lets delayed messages come due, and background threads post.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            // The real 10 ms sleep gives background threads wall time to finish and post their
            // results to the looper.
            sleep(10);
        }
    }

    /**
     * URL each WebView last handed to its client, so a load is replayed once; weak keys let
     * WebViews of destroyed screens go.
     */
    private final Map<WebView, String> loadedUrls = new java.util.WeakHashMap<>();
    /**
     * Cleaned text of each WebView's page, for describe() to print.
     */
    private final Map<WebView, String> pages = new java.util.WeakHashMap<>();

    /**
     * A WebView's part in a new load: the request goes to the app's WebViewClient, as WebView hands it
     * from API 21, the page it returns is read, and the client hears that the page finished. No
     * JavaScript runs: javascript: loads are only listed.
     */
    private boolean webViews() {
        if (stack.isEmpty()) {
            return false;
        }
        List<View> views = new ArrayList<>();
        // Only WebViews under the top activity are checked; one in a dialog or a lower activity is
        // not replayed.
        allOf(top().getWindow().getDecorView(), WebView.class, views);
        boolean worked = false;
        for (View v : views) {
            WebView web = (WebView) v;
            String url = shadowOf(web).getLastLoadedUrl();
            // put returns the previous URL, so a URL equal to the one already handled is skipped
            // while the new one is still recorded; a reload of the same URL is not replayed again.
            if (url == null || url.equals(loadedUrls.put(web, url)) || url.startsWith("javascript:")) {
                continue;
            }
            Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
            // A main-frame GET request carrying the headers the app passed to loadUrl, or an empty
            // map when there were none.
            WebResourceRequest request = new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return headers == null ? new HashMap<>() : headers; }
            };
            WebViewClient client = shadowOf(web).getWebViewClient();
            // onPageStarted, then shouldInterceptRequest, then onPageFinished: the order the
            // client sees for a load it answers itself.
            client.onPageStarted(web, url, null);
            WebResourceResponse response = client.shouldInterceptRequest(web, request);
            String page = "(no page)";
            // With no response or no body, the page text stays '(no page)'; the client still hears
            // the finish.
            if (response != null && response.getData() != null) {
                try (java.io.InputStream in = response.getData()) {
                    // Removes head, script and style elements with their contents, turns every
                    // other tag into a line break, decodes three entities and folds blanks around
                    // breaks: '<p>a &amp; b</p><p>c</p>' gives 'a & b' and 'c' on two lines.
                    page = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                            .replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", "").replaceAll("<[^>]*>", "\n")
                            .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
                            .replaceAll("\\s*\n\\s*", "\n").trim();
                } catch (IOException e) {
                    page = "(the page could not be read: " + e + ")";
                }
            }
            pages.put(web, page);
            client.onPageFinished(web, url);
            worked = true;
        }
        return worked;
    }

    /** The app's own bind creates its service first, as BIND_AUTO_CREATE does, before the connection is told. */
    private void serviceBinds() {
        List<ServiceConnection> connections = shadowApp.getBoundServiceConnections();
        // Only connections added since the last call are looked at, starting from
        // boundConnections.
        for (int i = boundConnections; i < connections.size(); i++) {
            // A connection whose class is in the app's own package causes every prepared service
            // not yet created to be created, not only the one it binds; connections of other
            // classes are left alone.
            if (connections.get(i).getClass().getName().startsWith("com.norrevex.")) {
                for (ServiceController<? extends Service> controller : services.values()) {
                    if (!created(controller)) {
                        controller.create();
                        created.add(controller);
                    }
                }
            }
        }
        boundConnections = connections.size();
    }

    /**
     * Controllers whose service has been created and not yet destroyed; membership is what
     * created() tests.
     */
    private final List<ServiceController<? extends Service>> created = new ArrayList<>();

    private boolean created(ServiceController<? extends Service> controller) {
        return created.contains(controller);
    }

    private boolean services() {
        boolean worked = false;
        Intent intent;
        // Drains the started-service queue; an intent for a service with no controller here is
        // dropped.
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
            if (controller == null) {
                continue;
            }
            if (!created(controller)) {
                controller.create();
                created.add(controller);
            }
            // Every start is delivered with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
            worked = true;
        }
        // Stop requests are applied only to services that have been created.
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
            if (controller != null && created(controller)) {
                stopService(controller);
                worked = true;
            }
        }
        // A copy is iterated because stopService puts a new controller into services; a service
        // that stopped itself is destroyed here as well.
        for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
            if (created(controller) && shadowOf(controller.get()).isStoppedBySelf()) {
                stopService(controller);
                worked = true;
            }
        }
        return worked;
    }

    private void stopService(ServiceController<? extends Service> controller) {
        controller.destroy();
        created.remove(controller);
        // A new controller replaces the destroyed one, so the next start or bind gets a new
        // instance.
        prepareService(controller.get().getClass().getName());
    }

    /** A service instance whose binder answers the next bind; it is created when something binds or starts it. */
    @SuppressWarnings("unchecked")
    private void prepareService(String className) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(className);
            Intent intent = new Intent(app, cls);
            // buildService only constructs the service; onCreate waits for serviceBinds or
            // services().
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent);
            services.put(className, controller);
            // The binder registered as the answer to bindService for this component comes from
            // calling onBind on the new instance right away.
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                    controller.get().onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean activities() {
        boolean worked = false;
        // Scans top down for finishing activities, so removing by index does not shift the ones
        // still to check.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                finishActivity(i);
                worked = true;
            }
        }
        Intent intent;
        // Then starts each activity the app asked for, in order; one requested during another's
        // setup is queued and taken by this same loop.
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            startActivity(intent);
            worked = true;
        }
        return worked;
    }

    private void finishActivity(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity finished = controller.get();
        // After the removal, index equal to size means the finished activity was the top one.
        boolean wasTop = index == stack.size();
        // Destroyed before the one below is restarted, so the lower activity receives the result
        // after the upper one's onDestroy.
        controller.pause().stop().destroy();
        Intent requestIntent = startIntents.remove(finished);
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            // Restart, then the result, then resume: onActivityResult arrives before onResume, as
            // on a device.
            below.restart();
            try {
                // receiveResult looks up the request code the lower activity used for this intent;
                // when there is none it throws, which the catch below takes as no result.
                shadowOf(below.get()).receiveResult(requestIntent, shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started with startActivity: no result to hand back
            }
            below.resume();
        } else if (stack.isEmpty()) {
            events.add("the app has no activity left");
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        ActivityInfo info = resolve(intent);
        // An intent that no activity of the app's package resolves is recorded as an event and, if
        // an activity sent it, kept for a later pick step.
        if (info == null) {
            events.add("intent for another app: " + describe(intent));
            if (!stack.isEmpty()) {
                pendingOutside = intent;
                pendingOutsideStarter = top();
            }
            return;
        }
        // CLEAR_TASK empties the stack. For CLEAR_TOP, closeActivitiesAbove(i) keeps i activities,
        // so the matched instance is destroyed too: stack A B C D with a CLEAR_TOP intent for B
        // keeps only A, then a new B is built.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            closeActivitiesAbove(0);
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(info.name)) {
                    closeActivitiesAbove(i);
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            // The activity being covered is paused and stopped before the new one is set up.
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            // setup() takes the new activity through create, start, resume and making it visible
            // before it joins the stack.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            startIntents.put(controller.get(), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the activities from the top down until the stack holds this many. */
    private void closeActivitiesAbove(int size) {
        // With size 0 this empties the stack; unlike finishActivity, no finish results are handed
        // down.
        while (stack.size() > size) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
            startIntents.remove(controller.get());
            controller.pause().stop().destroy();
        }
    }

    private ActivityInfo resolve(Intent intent) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null || resolved.activityInfo == null) {
            return null;
        }
        // Only activities of the app's own package count; a match from the handler that
        // installOtherApps adds gives null and is treated as an intent for another app.
        return app.getPackageName().equals(resolved.activityInfo.packageName) ? resolved.activityInfo : null;
    }

    /**
     * Thread name prefixes of background work; apart from OkHttp call threads, a thread with one
     * of these names counts as busy only while runnable or blocked, so a pool thread waiting for
     * work does not.
     */
    private static final String[] BUSY_THREADS = {"OkHttp http", "AsyncTask #", "arch_disk_io_", "pool-", "Thread-"};

    /** True while a network call runs, or a background task of the app's is running. */
    private static boolean backgroundBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            String name = t.getName();
            // An OkHttp call thread counts as busy in any state.
            if (name.startsWith("OkHttp http")) {
                return true;
            }
            for (String prefix : BUSY_THREADS) {
                if (name.startsWith(prefix) && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- the screen

    public Activity top() {
        // Fails with an AssertionError when the app has no activity, e.g. after the last one
        // finished.
        check(!stack.isEmpty(), "no activity is shown");
        return stack.get(stack.size() - 1).get();
    }

    /** The open dialog, if any. */
    public Dialog dialog() {
        // ShadowDialog keeps the latest dialog after it closes, so isShowing decides whether one
        // is open; an older dialog still showing under a newer closed one is not returned.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The top activity and its title, each shown view with an id, lists, an open dialog, the last toast, and events. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        // Events come first and are cleared, so each is printed once.
        for (String event : events) {
            out.append("! ").append(event).append('\n');
        }
        events.clear();
        if (stack.isEmpty()) {
            return out.append("(no activity)\n").toString();
        }
        Activity activity = top();
        CharSequence title = activity.getTitle();
        // A support action bar's title is preferred over the activity title when there is an
        // action bar.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        out.append("== ").append(activity.getClass().getSimpleName()).append(" \"").append(title).append("\"\n");
        describe(activity.getWindow().getDecorView(), out, "  ");
        Dialog d = dialog();
        if (d != null) {
            out.append("  [dialog ").append(d.getClass().getSimpleName()).append("]\n");
            describe(d.getWindow().getDecorView(), out, "    ");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // A toast is printed only when its text differs from the last one seen, so the same text
        // shown twice in a row is printed once.
        if (toast != null && !toast.equals(lastToast)) {
            out.append("  toast: ").append(toast).append('\n');
        }
        lastToast = toast;
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        // A hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        // Only views whose id has a resource name get a line; unnamed views are walked through
        // without indenting their children.
        String name = view.getId() != View.NO_ID ? name(view.getId()) : null;
        if (name != null) {
            out.append(indent).append(name).append(" (").append(view.getClass().getSimpleName()).append(")");
            state(view, out);
            out.append('\n');
        }
        // Up to eight lines of a WebView's cleaned page text follow its line.
        if (pages.containsKey(view)) { // the page's first lines of text
            String[] lines = pages.get(view).split("\n");
            for (int i = 0; i < Math.min(lines.length, 8); i++) {
                out.append(indent).append("  | ").append(lines[i]).append('\n');
            }
        }
        // A list prints its adapter's row count, which may exceed the rows laid out, then one line
        // per laid-out child with its adapter position and texts; its children get no further
        // description, so ids inside rows are not listed.
        if (view instanceof RecyclerView || view instanceof ListView) {
            ViewGroup list = (ViewGroup) view;
            int count = view instanceof RecyclerView
                    ? (((RecyclerView) view).getAdapter() == null ? 0 : ((RecyclerView) view).getAdapter().getItemCount())
                    : ((ListView) view).getCount();
            out.append(indent).append("  ").append(count).append(" rows\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                int position = view instanceof RecyclerView ? ((RecyclerView) view).getChildAdapterPosition(row)
                        : ((ListView) view).getPositionForView(row);
                List<String> texts = new ArrayList<>();
                texts(row, texts);
                out.append(indent).append("  [").append(position).append("] ").append(String.join(" | ", texts)).append('\n');
            }
            return;
        }
        // A Spinner's children are not walked; its selection is printed by state().
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, name != null ? indent + "  " : indent);
            }
        }
    }

    private static void state(View view, StringBuilder out) {
        if (view instanceof CompoundButton) {
            out.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
        }
        // CompoundButton is also a TextView, so a check box prints its mark and then its label.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            out.append(": \"").append(tv.getText()).append('"');
            // The hint is printed only for an empty EditText.
            if (tv instanceof EditText && tv.getText().length() == 0 && tv.getHint() != null) {
                out.append(" hint \"").append(tv.getHint()).append('"');
            }
            if (tv.getError() != null) {
                out.append(" error \"").append(tv.getError()).append('"');
            }
        } else if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            out.append(": ").append(item == null ? "(empty)" : "\"" + item + "\"")
                    .append(" of ").append(((Spinner) view).getCount());
        } else if (view instanceof WebView) {
            out.append(": ").append(shadowOf((WebView) view).getLastLoadedUrl())
                    .append(" headers ").append(shadowOf((WebView) view).getLastAdditionalHttpHeaders());
        } else if (view instanceof TabLayout && ((TabLayout) view).getSelectedTabPosition() >= 0) {
            TabLayout tabs = (TabLayout) view;
            out.append(": tab ").append(tabs.getSelectedTabPosition()).append(" \"")
                    .append(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()).append("\" of ").append(tabs.getTabCount());
        } else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            out.append(": ").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() == null) {
            out.append(": (no image)");
        }
        if (!view.isEnabled()) {
            out.append(" [disabled]");
        }
    }

    private static void texts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof CompoundButton) {
            texts.add(((CompoundButton) view).isChecked() ? "[x]" : "[ ]");
        }
        // A non-empty TextView adds its text and other groups are walked, so a row prints its
        // texts in tree order, e.g. 'Title | 3 | [x]'.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    // ---------------------------------------------------------------- lookups

    /** The shown view with this id name: in an open dialog first, then in the top activity. */
    public View view(String idName) {
        // Three forms: LIST[N] for a RecyclerView row, ID#N for the N-th shown view with an id,
        // else a plain id name.
        if (idName.matches("\\w+\\[\\d+\\]")) {
            // LISTID[N]: row N of that list, e.g. to type into a row's field
            RecyclerView list = (RecyclerView) view(idName.substring(0, idName.indexOf('[')));
            // 'people[4]' finds the RecyclerView with id people and returns row 4's item view
            // after scrolling it into place.
            int position = Integer.parseInt(idName.substring(idName.indexOf('[') + 1, idName.length() - 1));
            list.scrollToPosition(position);
            settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            check(holder != null, "no row " + idName);
            return holder.itemView;
        }
        if (idName.contains("#")) { // ID#N: the N-th shown view with that id (from 0), e.g. a field in a list's row
            List<View> all = new ArrayList<>();
            // ID#N searches only the top activity, not an open dialog, and counts shown views in
            // tree order.
            withId(top().getWindow().getDecorView(), id(idName.substring(0, idName.indexOf('#'))), all);
            int n = Integer.parseInt(idName.substring(idName.indexOf('#') + 1));
            check(n < all.size(), "no view " + idName + " on " + top().getClass().getSimpleName());
            return all.get(n);
        }
        int id = id(idName);
        Dialog d = dialog();
        // A plain id looks in an open dialog first, then in the top activity, so a dialog's view
        // wins over one with the same id beneath.
        View v = d != null ? d.getWindow().getDecorView().findViewById(id) : null;
        if (v == null) {
            v = top().getWindow().getDecorView().findViewById(id);
        }
        check(v != null, "no view " + idName + " on " + top().getClass().getSimpleName());
        return v;
    }

    private int id(String idName) {
        // The app's own ids are tried first, then the framework's, so a name such as 'list' or
        // 'home' resolves to an android id when the app has none; getIdentifier returns 0 for no
        // match.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        check(id != 0, "no id named " + idName);
        return id;
    }

    private String name(int id) {
        try {
            // Null for an id with no resource entry, e.g. one made by View.generateViewId.
            return app.getResources().getResourceEntryName(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static View navigationButton(View view) {
        if (view instanceof Toolbar && view.isShown() && ((Toolbar) view).getNavigationIcon() != null) {
            for (int i = 0; i < ((Toolbar) view).getChildCount(); i++) {
                View child = ((Toolbar) view).getChildAt(i);
                // The navigation button is recognized by holding the very Drawable object the
                // toolbar returns as its navigation icon.
                if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == ((Toolbar) view).getNavigationIcon()) {
                    return child;
                }
            }
        }
        // Depth-first, so the first toolbar in tree order with a shown navigation icon wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = navigationButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects every match depth-first in tree order, shown or not; input#N numbering depends on
     * that order.
     */
    private static void allOf(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                allOf(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static void withId(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                withId(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * First match depth-first, the view itself included; hidden views count.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match of the whole text; only shown text views count.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every permission the manifest requests is granted up front, so the app's permission checks
     * pass without a prompt.
     */
    private String[] requestedPermissions() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions == null ? new String[0] : info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As a process start does, creates the content providers that the manifest declares. */
    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                // An authority that already resolves is left in place; the client is acquired only
                // to test that and closed at once.
                ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
                if (client != null) {
                    client.close();
                    continue;
                }
                // setupContentProvider creates the provider class named in the manifest and
                // registers it for the authority.
                Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The apps a phone has for the intents the app sends elsewhere: dialer, messages, mail, maps, camera, files, contacts. */
    private void installOtherApps() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // One outside activity answers all the filters below, so the app's own checks for a
        // handler find one while resolve() still treats the intent as one for another app.
        ComponentName other = new ComponentName("com.example.otherapps", "com.example.otherapps.Handler");
        pm.addActivityIfNotPresent(other);
        String[][] filters = {
                {Intent.ACTION_DIAL, "scheme", "tel"}, {Intent.ACTION_CALL, "scheme", "tel"},
                {Intent.ACTION_SENDTO, "scheme", "sms"}, {Intent.ACTION_SENDTO, "scheme", "smsto"},
                {Intent.ACTION_SENDTO, "scheme", "mailto"}, {Intent.ACTION_SEND, "type", "*/*"},
                {Intent.ACTION_VIEW, "scheme", "http"}, {Intent.ACTION_VIEW, "scheme", "https"},
                {Intent.ACTION_VIEW, "scheme", "geo"}, {Intent.ACTION_CHOOSER, null, null},
                {MediaStore.ACTION_IMAGE_CAPTURE, null, null}, {Intent.ACTION_GET_CONTENT, "type", "image/*"},
                {Intent.ACTION_PICK, "type", "image/*"}, {Intent.ACTION_INSERT, "type", "vnd.android.cursor.dir/*"},
        };
        for (String[] f : filters) {
            IntentFilter filter = new IntentFilter(f[0]);
            // CATEGORY_DEFAULT is added because implicit intents sent with startActivity only
            // match filters that declare it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Each row is action, kind, value: a scheme row matches data URIs with that scheme, a
            // type row matches that MIME type, and a row with null kind matches the bare action.
            if ("scheme".equals(f[1])) {
                filter.addDataScheme(f[2]);
            } else if ("type".equals(f[1])) {
                try {
                    filter.addDataType(f[2]);
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    throw new IllegalStateException(e);
                }
            }
            pm.addIntentFilterForActivity(other, filter);
        }
    }

    /** A phone's disk has room, its microphone gives samples in real time, and its player plays a WAV file for its length. */
    private void installAudio() {
        // Total and free block counts are the largest int; available blocks follow the host disk's
        // usable space in 4096-byte blocks, so 40 GiB free gives 10485760 blocks.
        ShadowStatFs.registerStats("/", Integer.MAX_VALUE, Integer.MAX_VALUE, (int) Math.min(Integer.MAX_VALUE, new File("/").getUsableSpace() / 4096));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // frame counts samples written so far across reads, so the tone goes on without a jump
            // between reads.
            private long frame;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate(), channels = record.getChannelCount();
                // Each step writes one 16-bit sample low byte first at amplitude 8000;
                // frame/channels gives all channels of one frame the same value, and an odd last
                // byte is left unwritten.
                for (int i = 0; i + 1 < size; i += 2, frame++) { // 16-bit samples of a 440 Hz tone
                    short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frame / channels) / rate));
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                // Sleeps as long as the bytes last in real time: 3200 bytes at 16000 Hz mono is
                // 3200 * 1000 / (2 * 16000 * 1) = 100 ms.
                sleep(size * 1000L / (2L * rate * channels));
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (RandomAccessFile file = new RandomAccessFile(dataSourcePath(source), "r")) {
                // Reads the 44-byte canonical WAV header; a shorter file throws EOFException and
                // gets null.
                byte[] h = new byte[44];
                file.readFully(h);
                ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
                // In the canonical header offset 28 is the byte rate and 40 the data size, so
                // duration ms = data size * 1000 / byte rate: 176400 bytes at 88200 bytes per
                // second gives 2000 ms.
                boolean wav = new String(h, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                        && new String(h, 8, 4, StandardCharsets.US_ASCII).equals("WAVE") && b.getInt(28) > 0;
                return wav ? new ShadowMediaPlayer.MediaInfo((int) (b.getInt(40) * 1000L / b.getInt(28)), 0) : null;
            } catch (IOException | ReflectiveOperationException e) {
                return null;
            }
        });
    }

    private static String dataSourcePath(DataSource source) throws ReflectiveOperationException {
        // DataSource keeps its path in a private field; if reflection cannot read it, the media
        // info provider above returns null.
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(source);
    }

    private ServiceInfo[] manifestServices() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            List<ServiceInfo> found = new ArrayList<>();
            for (ServiceInfo s : info.services == null ? new ServiceInfo[0] : info.services) {
                // Only services of the app's own package are prepared; other services the manifest
                // lists get no controller.
                if (s.name.startsWith("com.norrevex.")) {
                    found.add(s);
                }
            }
            return found.toArray(new ServiceInfo[0]);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            s.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            s.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                s.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                        : value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
            }
        }
        return s.toString();
    }

    /**
     * An AssertionError, so a failed step fails the JUnit test with this message.
     */
    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so a caller can still see it; the sleep just ends
            // early.
            Thread.currentThread().interrupt();
        }
    }
}
