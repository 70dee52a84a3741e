/*
 * Shows a list of groups in one of four modes read from the launching intent, and in check-in mode
 * returns the choice to the caller. BROWSE and SELECTION observe LiveData from a GroupsViewModel,
 * requeried as the search text changes and limited by optional permitted ids. CHECKIN and
 * INDIVIDUAL fetch MemberGroups through DataService, whose callbacks post back to the UI thread,
 * and convert them to Group rows. The adapter holds the rows and the selection; long presses come
 * back to onGroupPressed and may lead to removal, while the Done button packs the selection, uid
 * and note into the result.
 */
package com.norrevex.simplechurch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.data.MemberGroup;
import com.norrevex.simplechurch.db.Group;
import com.norrevex.simplechurch.model.GroupsViewModel;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.Logging;
import com.norrevex.simplechurch.widget.GroupLongPressListener;
import com.norrevex.simplechurch.widget.GroupsAdapter;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

/**
 * Lists groups: all viewable groups (BROWSE), a pick of one group (SELECTION), the groups a child
 * can be checked into (CHECKIN) or the groups of one person (INDIVIDUAL).
 */
public class GroupsActivity extends BaseActivity implements GroupLongPressListener {

    /**
     * Package-private so GroupsActivity_MembersInjector can assign it when onCreate asks the
     * component to inject this activity.
     */
    @Inject
    DataService dataService;
    @Inject
    public Settings settings;

    /**
     * Mode and the three fields below are read from intent extras in onCreate and are not changed
     * afterwards.
     */
    private Mode mode;
    /**
     * Person id used in CHECKIN and INDIVIDUAL; 0 when the extra is absent.
     */
    private long uid;
    private boolean canEdit;
    /**
     * Null unless the screen was launched for selection; handed to the view model unchanged.
     */
    private int[] permittedGroupIds;
    /**
     * Created only in BROWSE and SELECTION, so it stays null in the other two modes and code using
     * it must stay on that path.
     */
    private GroupsViewModel model;
    /**
     * The LiveData currently observed; replaced on every search change.
     */
    private LiveData<List<Group>> groups;
    private GroupsAdapter mAdapter;
    private EditText txtNote;
    private ProgressBar progressBar;

    public enum Mode {
        BROWSE,
        SELECTION,
        CHECKIN,
        INDIVIDUAL
    }

    public static void launch(Activity activity) {
        activity.startActivity(intentFor(activity, Mode.BROWSE));
    }

    /**
     * A null canEdit is stored as false.
     */
    public static void launchForIndividual(Context context, long uid, Boolean canEdit) {
        Intent intent = intentFor(context, Mode.INDIVIDUAL);
        intent.putExtra("uid", uid);
        intent.putExtra("canEdit", canEdit != null && canEdit);
        context.startActivity(intent);
    }

    /**
     * The result carries the group's "gid" and "name".
     */
    public static void launchForSelection(Activity activity, int requestCode, int[] permittedGroupIds) {
        Intent intent = intentFor(activity, Mode.SELECTION);
        intent.putExtra("permittedGroupIds", permittedGroupIds);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result carries the chosen "groups" (wrapped MemberGroups), the child's "uid" and the
     * badge "note".
     */
    public static void launchForCheckIn(Activity activity, long uid, int requestCode) {
        Intent intent = intentFor(activity, Mode.CHECKIN);
        intent.putExtra("uid", uid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The mode travels as its enum name and is parsed back with Mode.valueOf in onCreate.
     */
    private static Intent intentFor(Context context, Mode mode) {
        Intent intent = new Intent(context, GroupsActivity.class);
        intent.putExtra("mode", mode.name());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        // Injection has to happen before any load below touches dataService or settings.
        SimpleChurchApplication.mComponent.inject(this);

        String modeName = getIntent().getStringExtra("mode");
        // A missing extra falls back to BROWSE; a name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        mode = modeName == null ? Mode.BROWSE : Mode.valueOf(modeName);
        uid = getIntent().getLongExtra("uid", 0);
        canEdit = getIntent().getBooleanExtra("canEdit", false);
        permittedGroupIds = getIntent().getIntArrayExtra("permittedGroupIds");

        // Toolbar and adapter setup both read mode, so they must run after it is parsed.
        setupToolbar();
        setupRecyclerView();

        // The progress bar is looked up before the loads below start, because they show it at
        // once.
        progressBar = findViewById(R.id.progressCircle);
        txtNote = findViewById(R.id.txtNote);
        EditText txtSearchTerm = findViewById(R.id.txtSearchTerm);

        // CHECKIN swaps the search box for the badge note and Done button; INDIVIDUAL only hides
        // search; every other mode gets the view model and live search.
        if (mode == Mode.CHECKIN) {
            txtSearchTerm.setVisibility(View.GONE);
            txtNote.setVisibility(View.VISIBLE);
            findViewById(R.id.btnDone).setVisibility(View.VISIBLE);
            loadCheckInGroups();
        } else if (mode == Mode.INDIVIDUAL) {
            txtSearchTerm.setVisibility(View.GONE);
            loadMemberGroups();
        } else {
            model = new GroupsViewModel(getApplication());
            setupSearchField(txtSearchTerm);
            reloadGroups();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logView(this, "Groups");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // BROWSE and INDIVIDUAL share the plain groups title.
        if (mode == Mode.SELECTION) {
            toolbar.setTitle(R.string.groups_select_title);
        } else if (mode == Mode.CHECKIN) {
            toolbar.setTitle(R.string.groups_check_in_title);
        } else {
            toolbar.setTitle(R.string.groups);
        }
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.groupsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GroupsAdapter(this);
        // The adapter is told the mode and reports long presses back through onGroupPressed.
        mAdapter.interactionMode = mode;
        mAdapter.setSelectionListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    private void setupSearchField(EditText txtSearchTerm) {
        txtSearchTerm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Lowercased with a fixed locale, so typing "Youth" queries "youth" whatever the
                // device language.
                model.setQuery(editable.toString().toLowerCase(Locale.US));
                // The requery flag is raised only around this reload and lowered right after, so
                // later getGroups calls see it cleared.
                model.setRequeryData(true);
                reloadGroups();
                model.setRequeryData(false);
            }
        });
    }

    /**
     * Only the LiveData of the latest query is observed.
     */
    private void reloadGroups() {
        // Dropping the old observer keeps results of an earlier query from overwriting the newer
        // list.
        if (groups != null) {
            groups.removeObservers(this);
        }
        groups = model.getGroups(permittedGroupIds);
        // Observed with this activity as lifecycle owner, so updates stop once it is destroyed.
        groups.observe(this, new Observer<List<Group>>() {
            @Override
            public void onChanged(List<Group> list) {
                mAdapter.setGroups(list);
            }
        });
    }

    /**
     * Starts two independent requests: the group list controls the spinner and errors, while the
     * note only fills the text box, so a failed note request is just logged.
     */
    private void loadCheckInGroups() {
        progressBar.setVisibility(View.VISIBLE);
        dataService.getCheckInGroups(uid, new DataService.ResponseListHandler<MemberGroup>() {
            @Override
            public void onSuccess(final List<MemberGroup> data) {
                // Views are only touched inside runOnUiThread, since the callback is not assumed
                // to run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMemberGroups(data);
                    }
                });
            }

            @Override
            public void onResponseFailure(String response, Exception ex) {
                onLoadFailed(response, ex);
            }

            @Override
            public void onRequestFailure(Call call, Exception ex) {
                onLoadFailed(null, ex);
            }
        });

        dataService.getBadgeNote(uid, new DataService.ResponseHandler<String>() {
            @Override
            public void onSuccess(final String note) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtNote.setText(note);
                    }
                });
            }

            @Override
            public void onResponseFailure(String response, Exception ex) {
                Logging.log(0, "groups", response);
            }

            @Override
            public void onRequestFailure(Call call, Exception ex) {
                Logging.logException(ex);
            }
        });
    }

    private void loadMemberGroups() {
        progressBar.setVisibility(View.VISIBLE);
        dataService.getMember(uid, new DataService.ResponseHandler<Member>() {
            @Override
            public void onSuccess(final Member member) {
                // Filtering happens in the callback before posting; the list is final so the
                // Runnable can capture it, and a null groups field yields an empty list that still
                // clears the spinner.
                final List<MemberGroup> memberGroups = new ArrayList<>();
                if (member.groups != null) {
                    // Only active memberships are shown, and not the directory's own group.
                    for (MemberGroup group : member.groups) {
                        if (group.mgActive && group.gid != settings.directoryID) {
                            memberGroups.add(group);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMemberGroups(memberGroups);
                    }
                });
            }

            @Override
            public void onResponseFailure(String response, Exception ex) {
                onLoadFailed(response, ex);
            }

            @Override
            public void onRequestFailure(Call call, Exception ex) {
                onLoadFailed(null, ex);
            }
        });
    }

    /**
     * Hides the spinner and turns each MemberGroup into a Group row; a null list replaces the
     * adapter's rows with an empty list.
     */
    private void showMemberGroups(List<MemberGroup> memberGroups) {
        progressBar.setVisibility(View.GONE);
        List<Group> list = new ArrayList<>();
        if (memberGroups != null) {
            for (MemberGroup memberGroup : memberGroups) {
                list.add(Group.fromMemberGroup(memberGroup));
            }
        }
        mAdapter.setGroups(list);
    }

    /**
     * A null response means the request itself failed.
     */
    private void onLoadFailed(final String response, final Exception ex) {
        // Posts to the UI thread itself, so callers may invoke it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // A request failure logs the exception and shows a fixed alert; a server response
                // is shown as a long toast and its exception is not logged.
                if (response == null) {
                    if (ex != null) {
                        Logging.logException(ex);
                    }
                    showAlert("Oops", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
                } else {
                    showMessage(response, Toast.LENGTH_LONG);
                }
            }
        });
    }

    public void doneButtonTapped(View view) {
        Analytics.logAction(this, "groups", Analytics.BUTTON_TAP, "Done");

        // Each selected Group is turned back into a MemberGroup and wrapped with Parceler so the
        // array fits in the intent; e.g. two checked rows give a two-element groups extra, and no
        // selection gives an empty array.
        Parcelable[] selected = new Parcelable[mAdapter.selectedGroups.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = Parcels.wrap(new MemberGroup(mAdapter.selectedGroups.get(i)));
        }

        Intent result = new Intent();
        result.putExtra("groups", selected);
        result.putExtra("uid", uid);
        // The note is returned as typed, possibly edited from the text the badge-note request
        // filled in.
        result.putExtra("note", txtNote.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * In a person's groups, a long press offers to take the person out of the group.
     */
    @Override
    public void onGroupPressed(final Group group) {
        // Ignored outside INDIVIDUAL mode or when the launcher did not grant editing.
        if (mode != Mode.INDIVIDUAL || !canEdit) {
            return;
        }
        // Besides the launcher's flag, the user needs rights over all groups' members or rights on
        // this group's gid; otherwise the press does nothing.
        if (settings.canEditMembersOfAllGroups() || settings.canAddEditGroupMemberships(group.getGid())) {
            showDialog(getString(R.string.remove_from_group_title), getString(R.string.remove_from_group_message),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            removeFromGroup(group);
                        }
                    });
        }
    }

    private void removeFromGroup(final Group group) {
        dataService.removeGroupMember(group.getGid(), uid, new DataService.SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("Removed!");
                        // A copy is edited and handed to the adapter instead of changing its list
                        // in place; List.remove drops the first element equal to group by
                        // Group.equals.
                        List<Group> list = new ArrayList<>(mAdapter.groups);
                        list.remove(group);
                        mAdapter.setGroups(list);
                    }
                });
            }

            @Override
            public void onResponseFailure(String response, Exception ex) {
                // Failures reuse onLoadFailed, which also hides the spinner even though removal
                // never showed it.
                onLoadFailed(response, ex);
            }

            @Override
            public void onRequestFailure(Call call, Exception ex) {
                onLoadFailed(null, ex);
            }
        });
    }
}
