/*
 * Lets a user pick a group and a date, load that attendance session, record who came and save it
 * back. Choosing a group through GroupsActivity or choosing a date calls loadSession, which clears
 * the session first and replaces it when the load succeeds. showSession and updateForm then switch
 * the screen between individual mode, a searchable list with visitors, and count mode, a single
 * number field. The save menu item exists only while a session is loaded. saveSession works out
 * totalPresent from the marks or from the typed count before it sends. Network callbacks return to
 * the UI thread before they touch views or the session.
 */
package com.norrevex.simplechurch.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.AttendancePeopleRecord;
import com.norrevex.simplechurch.data.AttendanceSession;
import com.norrevex.simplechurch.data.AttendanceVisitorRecord;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.DateUtils;
import com.norrevex.simplechurch.widget.AttendanceAdapter;
import com.norrevex.simplechurch.widget.AttendanceStateListener;
import com.norrevex.simplechurch.widget.DatePickerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

/**
 * Takes attendance for one group on one date: tap a person to mark them present, long-press for an
 * excused absence, add visitors, then save. Sessions without individual records take a count only.
 */
public class AttendanceActivity extends BaseActivity implements AttendanceStateListener {

    private static final int SELECT_GROUP = 1;
    // IndividualsActivity offers the visitor choice for this request code.
    private static final int ADD_VISITOR = 907;

    @Inject
    DataService data;

    @Inject
    Settings settings;

    /**
     * 0 means no group has been chosen yet; in that state loadSession only clears the form.
     */
    private long gid;
    /**
     * Starts as today and keeps the time of day at which it was set; only its date part goes to
     * the server.
     */
    private Calendar date;
    /**
     * Null until a load succeeds, and null again at the start of each new load. The save menu
     * item, visitor adds and the count logic all depend on it.
     */
    private AttendanceSession session;
    private AttendanceAdapter mAdapter;
    private Button btnGroup;
    private Button btnDate;
    private EditText txtSearchTerm;
    private EditText txtTotalPresent;
    private TextView txtHeader;
    private View btnAddVisitor;
    private RecyclerView mRecyclerView;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AttendanceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        SimpleChurchApplication.mComponent.inject(this);

        date = Calendar.getInstance();

        setupToolbar();
        setupViews();
        updateForm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logView(this, "Attendance");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled pick, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || intent == null) {
            return;
        }

        if (requestCode == SELECT_GROUP) {
            // A missing gid extra reads as 0, which loadSession treats as no group.
            gid = intent.getLongExtra("gid", 0);
            btnGroup.setText(intent.getStringExtra("name"));
            loadSession();
        } else if (requestCode == ADD_VISITOR && session != null) {
            // Runs only with a loaded session; a visitor result that arrives while no session is
            // loaded is dropped.
            AttendanceVisitorRecord visitor = new AttendanceVisitorRecord();
            visitor.uid = intent.getLongExtra("uid", 0);
            visitor.fname = intent.getStringExtra("fname");
            visitor.lname = intent.getStringExtra("lname");
            visitor.name = intent.getStringExtra("name");
            visitor.hasPicture = intent.getBooleanExtra("hasPicture", false);
            // A uid of 0 is a placeholder visitor that exists only in this attendance.
            visitor.type = visitor.uid == 0 ? "placeholder" : "person";
            session.addVisitor(visitor);
            // showSession redraws the list and the header, so the new visitor counts at once.
            showSession();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // updateForm calls invalidateOptionsMenu, so this runs again whenever the session is set
        // or cleared.
        if (session != null) {
            menu.add(0, R.id.action_save, 0, R.string.save)
                    .setIcon(R.drawable.ic_done)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_save) {
            saveSession();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.attendance_title);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void setupViews() {
        btnGroup = findViewById(R.id.btnGroup);
        btnDate = findViewById(R.id.btnDate);
        txtHeader = findViewById(R.id.txtHeader);
        txtTotalPresent = findViewById(R.id.txtTotalPresent);
        btnAddVisitor = findViewById(R.id.btnAddVisitor);

        // The adapter reports taps back through onStateUpdated, which keeps the header count
        // current.
        mAdapter = new AttendanceAdapter(this, settings);
        mAdapter.attendanceStateListener = this;
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        txtSearchTerm = findViewById(R.id.txtSearchTerm);
        txtSearchTerm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Only individual sessions have a list to filter, and showSession reapplies the
                // current text after each load.
                if (session != null && session.allowsIndividualCheckIn()) {
                    mAdapter.filter(s.toString());
                }
            }
        });
    }

    public void selectGroupButtonTapped(View view) {
        // Offers only the groups that settings permit for attendance; the choice comes back under
        // SELECT_GROUP.
        GroupsActivity.launchForSelection(this, SELECT_GROUP, settings.permittedGroupsForAttendance());
    }

    public void selectDateButtonTapped(View view) {
        DatePickerFragment.forDate(date, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                // DatePicker counts months from 0, as Calendar does, so the values go straight
                // into set. The fresh instance keeps the current time of day.
                date = Calendar.getInstance();
                date.set(year, month, dayOfMonth);
                // Reloads the session for the chosen group; with no group chosen, this only
                // refreshes the date label.
                loadSession();
            }
        }).show(getFragmentManager(), "date");
    }

    public void addVisitorButtonTapped(View view) {
        IndividualsActivity.launchForSelection(this, ADD_VISITOR);
    }

    @Override
    public void onStateUpdated() {
        updateHeader();
    }

    private void loadSession() {
        // Clearing first hides the old session's controls and its save item. Data from the
        // previous group or date therefore cannot be saved while the new session loads.
        session = null;
        updateForm();
        if (gid == 0) {
            return;
        }

        showLoadingIndicator();
        // The date goes to the server in year-month-day form.
        data.getAttendanceSession(gid, DateUtils.getDateString(date, "yyyy-MM-dd"), new DataService.ResponseHandler<AttendanceSession>() {
            @Override
            public void onSuccess(final AttendanceSession loaded) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        session = loaded;
                        showSession();
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                failed("We're sorry - there was a problem establishing a connection. Please try again in a minute.");
            }

            @Override
            public void onResponseFailure(String message, Exception e) {
                failed("Unable to load attendance for this group and date.");
            }
        });
    }

    private void saveSession() {
        if (session == null) {
            return;
        }
        hideKeyboard();

        if (session.allowsIndividualCheckIn()) {
            // In individual mode the typed count is ignored. Marked people and every visitor are
            // counted, so 3 members marked present and 2 visitors save 5.
            session.data.totalPresent = (long) countPresent();
        } else {
            try {
                // In count mode an empty or non-numeric entry stops the save with a message before
                // any request is sent.
                session.data.totalPresent = Long.parseLong(txtTotalPresent.getText().toString().trim());
            } catch (NumberFormatException e) {
                showMessage("Please enter the number present.");
                return;
            }
        }

        showLoadingIndicator();
        data.saveAttendanceSession(session, new DataService.ResponseHandler<AttendanceSession>() {
            @Override
            public void onSuccess(AttendanceSession saved) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        showMessage("Saved!", Toast.LENGTH_SHORT);
                        // The screen closes only after a successful save.
                        finish();
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                failed("We're sorry - there was a problem establishing a connection. Please try again in a minute.");
            }

            @Override
            public void onResponseFailure(String message, Exception e) {
                failed("Unable to save attendance. Please try again.");
            }
        });
    }

    /**
     * Load and save failures both end here, and the UI work is posted so the network callbacks can
     * call it.
     */
    private void failed(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingIndicator();
                showAlert("Oops", message);
            }
        });
    }

    private void showSession() {
        // The adapter indexes the people list directly, so it must not be null.
        if (session.allowsIndividualCheckIn() && session.data.people == null) {
            session.data.people = new ArrayList<>();
        }
        if (session.allowsIndividualCheckIn()) {
            mAdapter.update(session);
            // Reapplies whatever search text is already typed, so a reload keeps the filter.
            mAdapter.filter(txtSearchTerm.getText().toString());
        } else {
            // Count mode prefills the field with session.totalPeople(), which the user can
            // overwrite before saving.
            txtTotalPresent.setText(String.valueOf(session.totalPeople()));
        }
        updateForm();
    }

    private void updateForm() {
        // Runs in every state, including before any session exists, so the date label always shows
        // the current choice.
        btnDate.setText(DateUtils.getDateString(date));
        boolean individual = session != null && session.allowsIndividualCheckIn();
        mRecyclerView.setVisibility(individual ? View.VISIBLE : View.GONE);
        txtSearchTerm.setVisibility(individual ? View.VISIBLE : View.GONE);
        btnAddVisitor.setVisibility(individual ? View.VISIBLE : View.GONE);
        // The count field shows only for a loaded session without individual check-in; with no
        // session, every mode view is hidden.
        txtTotalPresent.setVisibility(session != null && !individual ? View.VISIBLE : View.GONE);
        updateHeader();
        invalidateOptionsMenu();
    }

    private void updateHeader() {
        if (session == null) {
            // Instructions appear only before a group is chosen. The header is blank while a
            // chosen group's session loads or after its load failed.
            txtHeader.setText(gid == 0 ? getString(R.string.attendance_instructions) : "");
        } else if (session.allowsIndividualCheckIn()) {
            // For example, 5 counted present against a totalPeople of 12 reads "5 of 12 present",
            // and visitors are part of the first number.
            txtHeader.setText(String.format(Locale.US, "%d of %d present", countPresent(), session.totalPeople()));
        } else {
            txtHeader.setText(R.string.attendance_total_present);
        }
    }

    private int countPresent() {
        // Visitors start the count, and a null visitor list counts as none. people is never null
        // here: this runs only for individual sessions, and showSession fills in people for them.
        int present = session.data.visitors == null ? 0 : session.data.visitors.size();
        for (AttendancePeopleRecord record : session.data.people) {
            if (record.isPresent()) {
                present++;
            }
        }
        return present;
    }

    private void showLoadingIndicator() {
        // The overlay is looked up on each call; loading and saving share it.
        RelativeLayout loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        RelativeLayout loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.GONE);
    }
}
