/*
 * Collects a person's details in an editable list, checks them, then picks a save route from flags
 * read out of the launching intent: new account, update of an existing member, placeholder
 * visitor, or creation. The launch helpers write the "member", "usePlaceholder", "gid" and
 * "forAttendance" extras. onCreate copies them into fields, and the toolbar setup, the adapter
 * setup and saveButtonTapped all consult those fields. DataService replies arrive through handlers
 * that switch to the UI thread before touching views or finishing. Each successful path ends with
 * setResult(RESULT_OK) and finish, while cancel finishes without a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.norrevex.simplechurch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.model.UserSession;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.StringUtils;
import com.norrevex.simplechurch.widget.IndividualDetailItemDecoration;
import com.norrevex.simplechurch.widget.IndividualDetailsAdapter;

import java.util.Collections;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

import org.parceler.Parcels;

/**
 * Edits a member, or creates one: a full person (optionally into a group), an attendance visitor
 * (a placeholder is only handed back, never saved) or a new user account from the sign-in screen.
 * The result carries "uid", "fname", "lname", "hasPicture" and "name", or "userSession" for a new
 * account.
 */
public class IndividualEditActivity extends BaseActivity {

    /**
     * Set by SimpleChurchApplication.mComponent.inject in onCreate. The field is package-private
     * so the injector in this package can assign it directly.
     */
    @Inject
    DataService dataService;

    @Inject
    Settings settings;

    /**
     * Handed to the adapter in setupRecyclerView. validationMessage and the save calls later read
     * its fields straight from this object, without asking the adapter for anything.
     */
    private Member member;
    /**
     * Passed to makeEditable. Combined with forAttendance, it makes a new member come back to the
     * caller with no server call at all.
     */
    private boolean usePlaceholder;
    private boolean forAttendance;
    /**
     * Read from a "newAccount" extra, which neither launch helper sets. When true it outranks
     * forAttendance for the title and outranks every other save route.
     */
    private boolean newAccount;
    /**
     * Group id handed to createMember. It is 0 when launched through the four-argument launch or
     * through launchForAttendance, because getLongExtra then returns its default.
     */
    private long gid;
    private RecyclerView mRecyclerView;

    /**
     * Same as the five-argument launch with gid 0.
     */
    public static void launch(Activity activity, Member member, boolean usePlaceholder, int requestCode) {
        launch(activity, member, usePlaceholder, 0, requestCode);
    }

    /**
     * The member is wrapped with Parceler so it can travel in the intent. The caller receives the
     * outcome in onActivityResult under requestCode.
     */
    public static void launch(Activity activity, Member member, boolean usePlaceholder, long gid, int requestCode) {
        Intent intent = new Intent(activity, IndividualEditActivity.class);
        intent.putExtra("member", Parcels.wrap(member));
        intent.putExtra("usePlaceholder", usePlaceholder);
        intent.putExtra("gid", gid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * allowRawAttendance is stored under the "usePlaceholder" key. No gid is put, so createMember
     * receives 0 for visitors created from here.
     */
    public static void launchForAttendance(Activity activity, Member member, boolean allowRawAttendance, int requestCode) {
        Intent intent = new Intent(activity, IndividualEditActivity.class);
        intent.putExtra("member", Parcels.wrap(member));
        intent.putExtra("usePlaceholder", allowRawAttendance);
        intent.putExtra("forAttendance", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_edit);

        // Injection runs before setupRecyclerView, which needs settings to build the adapter.
        SimpleChurchApplication.mComponent.inject(this);

        Intent intent = getIntent();
        Parcelable parcel = intent.getParcelableExtra("member");
        // Unwrap is called only when the extra is present. A missing extra, or a null result from
        // unwrapping, gives a blank Member, so member is non-null from here on.
        member = parcel != null ? Parcels.unwrap(parcel) : null;
        if (member == null) {
            member = new Member();
        }
        usePlaceholder = intent.getBooleanExtra("usePlaceholder", false);
        forAttendance = intent.getBooleanExtra("forAttendance", false);
        newAccount = intent.getBooleanExtra("newAccount", false);
        gid = intent.getLongExtra("gid", 0);

        setupToolbar();
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logView(this, "Person Edit");
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Title priority is new account, then attendance visitor, then new versus existing member
        // as decided by isNew.
        if (newAccount) {
            toolbar.setTitle(R.string.individual_edit_new_account);
        } else if (forAttendance) {
            toolbar.setTitle(R.string.individual_edit_new_visitor);
        } else {
            toolbar.setTitle(member.isNew() ? R.string.individual_edit_new : R.string.individual_edit_title);
        }
        // The done icon in the navigation slot saves.
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_done, null));
        // Once the toolbar is the support action bar, taps on its navigation icon reach
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
    }

    private void setupRecyclerView() {
        mRecyclerView = findViewById(R.id.details);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        IndividualDetailsAdapter adapter = new IndividualDetailsAdapter(this, settings);
        // New-account mode uses makeNewAccount and setMemberNewCredentials instead of makeEditable
        // and setMember, so usePlaceholder has no effect on the adapter there.
        if (newAccount) {
            adapter.makeNewAccount();
            adapter.setMemberNewCredentials(member);
        } else {
            adapter.makeEditable(usePlaceholder);
            adapter.setMember(member, Collections.emptyList());
        }
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new IndividualDetailItemDecoration());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only menu entry. SHOW_AS_ACTION_ALWAYS keeps Cancel on the toolbar beside the done
        // navigation icon.
        menu.add(0, R.id.action_cancel, 0, R.string.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home here is the done icon set in setupToolbar, so it saves instead of navigating up.
        switch (item.getItemId()) {
            case android.R.id.home:
                saveButtonTapped();
                return true;
            case R.id.action_cancel:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cast relies on the LinearLayoutManager installed in setupRecyclerView. Offset 0 puts the
     * row's top edge at the top of the list.
     */
    public void scrollRecyclerViewToPosition(int position) {
        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    /**
     * Called when the username field loses focus; only a taken name is reported.
     */
    public void sendUsernameRequest(String username) {
        // A null or empty username makes no request.
        if (StringUtils.isNullOrEmpty(username)) {
            return;
        }

        // Success and connection failure stay silent. The response-failure message is posted to
        // the UI thread before the toast is shown.
        dataService.checkIfUsernameIsAvailable(username, new DataService.SimpleResponseHandler() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
            }

            @Override
            public void onResponseFailure(final String message, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(message, Toast.LENGTH_LONG);
                    }
                });
            }
        });
    }

    private void saveButtonTapped() {
        hideKeyboard();

        // Validation runs before any branch, so even a placeholder visitor must have a first and
        // last name.
        String error = validationMessage();
        if (error != null) {
            showMessage(error, Toast.LENGTH_LONG);
            return;
        }

        // Order matters. newAccount wins over everything. An existing member (isNew false) is
        // updated even when launched for attendance. Only a new member with both forAttendance and
        // usePlaceholder skips the server, and any other new member is created with gid.
        if (newAccount) {
            createAccount();
        } else if (!member.isNew()) {
            saveMember();
        } else if (forAttendance && usePlaceholder) {
            // A placeholder visitor is recorded with the attendance only, never as a person.
            finishWithMember(member);
        } else {
            createMember();
        }
    }

    private String validationMessage() {
        // Credential checks apply only to new accounts and run in order: username, then length,
        // then match; the first failure is returned. Example: password "abc12" has 5 characters,
        // so the length message comes back before the match check runs.
        if (newAccount) {
            if (StringUtils.isNullOrEmpty(member.username)) {
                return "Please enter a username.";
            }
            // A null password is caught here, so the equals call below never runs on null.
            if (member.password == null || member.password.length() < 6) {
                return getString(R.string.change_password_length);
            }
            if (!member.password.equals(member.password2)) {
                return getString(R.string.change_password_match);
            }
        }
        // Applies in every mode, after the credential checks.
        if (StringUtils.isNullOrEmpty(member.fname) || StringUtils.isNullOrEmpty(member.lname)) {
            return "Please enter a first and last name.";
        }
        return null;
    }

    /**
     * Updates an existing member. The handler delivers no object, so the result is built from the
     * local member.
     */
    private void saveMember() {
        showLoadingIndicator();
        dataService.saveMember(member, new DataService.SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        showMessage("Saved!", Toast.LENGTH_SHORT);
                        finishWithMember(member);
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                saveFailed(getString(R.string.connection_error_message));
            }

            @Override
            public void onResponseFailure(String message, Exception e) {
                saveFailed(message);
            }
        });
    }

    private void createMember() {
        showLoadingIndicator();
        // The Member delivered to onSuccess, not the local one, fills the result, so uid is
        // whatever createMember reports.
        dataService.createMember(member, gid, new DataService.ResponseHandler<Member>() {
            @Override
            public void onSuccess(final Member created) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        showMessage("Saved!", Toast.LENGTH_SHORT);
                        finishWithMember(created);
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                saveFailed(getString(R.string.connection_error_message));
            }

            @Override
            public void onResponseFailure(String message, Exception e) {
                saveFailed(message);
            }
        });
    }

    /**
     * The result carries only the session's JSON string under "userSession", none of the member
     * extras.
     */
    private void createAccount() {
        showLoadingIndicator();
        dataService.createAccount(member, new DataService.ResponseHandler<UserSession>() {
            @Override
            public void onSuccess(final UserSession session) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        Intent result = new Intent();
                        result.putExtra("userSession", session.toJSONString());
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                saveFailed(getString(R.string.connection_error_message));
            }

            @Override
            public void onResponseFailure(String message, Exception e) {
                saveFailed(message);
            }
        });
    }

    /**
     * Shared by all three save routes. It posts to the UI thread because the failure callbacks
     * call it directly from the handler.
     */
    private void saveFailed(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingIndicator();
                showAlert(getString(R.string.save_failed), message);
            }
        });
    }

    /**
     * A null uid becomes 0, as for an unsaved placeholder, and a null hasPicture becomes false.
     * name joins the two parts with a space, so fname "Ana" and lname "Reyes" give "Ana Reyes".
     */
    private void finishWithMember(Member saved) {
        Intent result = new Intent();
        result.putExtra("uid", saved.uid != null ? saved.uid.longValue() : 0L);
        result.putExtra("fname", saved.fname);
        result.putExtra("lname", saved.lname);
        result.putExtra("hasPicture", saved.hasPicture != null && saved.hasPicture);
        result.putExtra("name", String.format(Locale.US, "%s %s", saved.fname, saved.lname));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The view is looked up on each call. It is shown before every request and hidden in both the
     * success and failure UI runnables.
     */
    private void showLoadingIndicator() {
        RelativeLayout loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        RelativeLayout loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.GONE);
    }
}
