/*
 * Shows one group's members in a scrolling list under a collapsing header, and lets permitted
 * users add or remove members. onCreate reads the group id, name and visibility flag from the
 * launch intent, then builds the toolbar, list, search field and add button. The list first loads
 * 300 ms later and again on pull-to-refresh, by observing the repository's ordered member list.
 * Adding and removing go through DataService, and each success starts SyncService and reloads from
 * the repository. Every network callback moves to the UI thread before touching views. Opening
 * search fades the toolbar out and collapses the header, while cancel or back reverses that and
 * clears the filter.
 */
package com.norrevex.simplechurch.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.db.Group;
import com.norrevex.simplechurch.db.Person;
import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.service.SyncService;
import com.norrevex.simplechurch.util.DisplayUtils;
import com.norrevex.simplechurch.util.Logging;
import com.norrevex.simplechurch.widget.IndividualLongPressListener;
import com.norrevex.simplechurch.widget.IndividualsAdapter;
import com.norrevex.simplechurch.widget.ReactiveHeader;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import me.grantland.widget.AutofitHelper;

import okhttp3.Call;

/**
 * Also acts as a DataService list handler for Person results; those callbacks update the same
 * adapter, spinner and empty label as the repository observer in reloadGroup.
 */
public class GroupDetailActivity extends BaseActivity implements IndividualLongPressListener, DataService.ResponseListHandler<Person> {

    // request code used when picking or creating a person to add to the group
    private static final int REQUEST_ADD_TO_GROUP = 901;

    /**
     * The four injected fields are null until SimpleChurchApplication.mComponent.inject(this) runs
     * in onCreate, so nothing may read them before that call.
     */
    @Inject
    DataService dataService;

    @Inject
    Settings settings;

    @Inject
    GroupRepository groupRepository;

    @Inject
    GroupPersonJoinRepository groupPersonJoinRepository;

    /**
     * Category string passed with every Analytics.logAction call made from this screen.
     */
    public String ACTION_CATEGORY = "group_detail";
    /**
     * Group id from the "groupID" extra, 0 when the extra is absent; it keys every permission
     * check, repository query and membership call here.
     */
    private long gid;
    /**
     * Lowercased search term, or null when the search field is empty; it is only set once the text
     * is three or more characters.
     */
    private String query;
    private String thumbUrl;
    private RecyclerView mRecyclerView;
    /**
     * Filled lazily by getSearchField, so read it through that getter rather than directly.
     */
    private EditText txtSearchTerm;
    private TextView headerTitle;
    private IndividualsAdapter mAdapter;
    private String groupName;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Filled lazily by getSearchView on first use.
     */
    private View searchView;
    /**
     * When true, reloadGroup loads the members without consulting the admin or view permissions in
     * settings.
     */
    private boolean isVisibilityUsers;
    /**
     * Same object as this; it is assigned in onCreate before setupRecyclerView hands it to the
     * adapter, so that order must be kept.
     */
    private Activity mContext;
    /**
     * Created in setupRecyclerView; the search open and cancel paths call its collapseHeader and
     * expandHeader.
     */
    private HeaderScrollListener headerScrollListener;

    public GroupDetailActivity() {
    }

    /**
     * The extra keys written here must match the ones onCreate reads, or the activity falls back
     * to id 0, a null name and false.
     */
    public static void launch(Context context, long groupId, String groupName, boolean isVisibilityUsers) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("groupID", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("isVisibilityUsers", isVisibilityUsers);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        // Must run before settings is used a few lines below for the thumbnail path.
        SimpleChurchApplication.mComponent.inject(this);

        gid = getIntent().getLongExtra("groupID", 0);
        groupName = getIntent().getStringExtra("groupName");
        mContext = this;
        thumbUrl = settings.getProfilePicturePath("thumb");
        isVisibilityUsers = getIntent().getBooleanExtra("isVisibilityUsers", false);

        // gid is assigned before this point because setupToolbar starts BackgroundLoad, which
        // reads it. setupRecyclerView must also run before setupSearchField, since the text
        // watcher uses mAdapter.
        setupToolbar();
        setupRecyclerView();
        setupSearchField();
        setupEditButton();
    }

    private void setupEditButton() {
        ImageButton addIndividualButton = findViewById(R.id.btnAddIndividual);
        // Hides the add button when settings.canEditGroups(gid) is false; otherwise it keeps its
        // layout visibility.
        if (!settings.canEditGroups(gid)) {
            addIndividualButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logView(this, "Group Details");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a successful REQUEST_ADD_TO_GROUP result with a nonzero "uid" extra adds a member.
        // Cancelled results and a missing uid, which reads as 0, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADD_TO_GROUP) {
                long uid = intent.getLongExtra("uid", 0);

                if (uid != 0) {
                    addNewMember(uid);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item opens the search bar, and the toolbar's home arrow closes this screen.
        if (id == R.id.action_search) {
            searchButtonTapped();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the add request through dataService. Its callbacks may arrive off the main thread, so
     * each one posts to runOnUiThread. A connection failure logs the exception and shows an alert,
     * while a server-side failure shows the returned message as a long toast.
     */
    private void addNewMember(long uid) {
        dataService.addGroupMember(gid, uid, new DataService.SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("Added!");
                        // After a change the list is reloaded from the repository rather than
                        // edited in place, and a sync brings the change into the repository.
                        SyncService.start(GroupDetailActivity.this);
                        reloadGroup();
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        e.printStackTrace();
                        Logging.logException(e);

                        showAlert("Oops", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
                    }
                });
            }

            @Override
            public void onResponseFailure(final String message, final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(message, Toast.LENGTH_LONG);
                    }
                });
            }
        });
    }

    /**
     * Mirrors addNewMember for removal, with the same handling of the three callback outcomes,
     * then syncs and reloads.
     */
    private void removeMember(long uid) {
        dataService.removeGroupMember(gid, uid, new DataService.SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("Removed!");
                        SyncService.start(GroupDetailActivity.this);
                        reloadGroup();
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        e.printStackTrace();
                        Logging.logException(e);

                        showAlert("Oops", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
                    }
                });
            }

            @Override
            public void onResponseFailure(final String message, final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(message, Toast.LENGTH_LONG);
                    }
                });
            }
        });
    }

    private void reloadGroup() {
        // The list loads only if the launcher passed isVisibilityUsers, the user is admin, or this
        // group is viewable. Otherwise the spinner is stopped and the list keeps its current
        // rows.
        if (isVisibilityUsers || settings.isAdmin || settings.canViewGroup(gid)) {
            mSwipeRefreshLayout.setRefreshing(true);
            LiveData<List<Person>> people = groupPersonJoinRepository.getPeopleInGroupOrdered(gid);

            // Each call attaches another observer to the LiveData returned for this group.
            // Observers are bound to this activity's lifecycle, and every emission replaces the
            // adapter rows, stops the spinner and updates the empty label.
            people.observe(this, new Observer<List<Person>>() {
                @Override
                public void onChanged(@Nullable List<Person> people) {
                    people.iterator();

                    mAdapter.update(people);
                    mSwipeRefreshLayout.setRefreshing(false);
                    checkForMembers();
                }
            });
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void setupSearchField() {
        EditText editText = getSearchField();
        if (editText != null) {
            // Gaining focus asks for the soft keyboard (SHOW_IMPLICIT) and losing it hides the
            // keyboard (HIDE_IMPLICIT_ONLY). This is why focusSearchField opens the keyboard and
            // cleanupSearchView closes it.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (hasFocus) {
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } else {
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field clears the filter, and lengths 1 and 2 change nothing. For
                    // example, "joh" filters by "joh", and deleting back to "jo" keeps the "joh"
                    // filter until the field is emptied.
                    if (s.length() == 0) {
                        query = null;
                        mAdapter.clearFilter();
                    } else if (s.length() > 2) {
                        // Lowercasing with Locale.US gives the same key whatever the device
                        // locale, so a Turkish locale does not turn "I" into a dotless "ı".
                        query = s.toString().toLowerCase(Locale.US);
                        mAdapter.filter(query);
                    }
                }
            });
        }
    }

    private void setupRecyclerView() {
        query = null;
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadGroup();
            }
        });
        // Places the refresh spinner's start and end positions (540 and 590 px) below the header
        // rather than at the top of the screen.
        mSwipeRefreshLayout.setProgressViewOffset(false, 540, 590);

        mRecyclerView = findViewById(R.id.individualsList);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new IndividualsAdapter(mContext, thumbUrl);
        // Routes the adapter's long presses to onIndividualPressed.
        mAdapter.selectionListener = this;
        mRecyclerView.setAdapter(mAdapter);

        RelativeLayout header = findViewById(R.id.header);
        // 180 dp converted to device pixels is the expanded header height that
        // HeaderScrollListener works from.
        float maxHeaderHeight = DisplayUtils.convertToDevicePixels(180, getApplicationContext());
        headerScrollListener = new HeaderScrollListener(this, header, maxHeaderHeight);

        mRecyclerView.addOnScrollListener(headerScrollListener);

        // The first load is delayed 300 ms through a Handler created on the UI thread, so
        // reloadGroup runs on the main thread as the swipe layout and LiveData.observe require.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadGroup();
            }
        }, 300);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar title is blanked because the group name is shown in the header's autofit
        // text view instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        headerTitle = findViewById(R.id.txtGroupName);
        headerTitle.setText(groupName);
        AutofitHelper.create(headerTitle);

        // Loads the group record off the main thread to fill in the description; the task holds
        // the activity only weakly.
        new BackgroundLoad(this, groupRepository, settings).execute();
    }

    public void addNewButtonTapped(View view) {
        Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Add Individual");

        // With the directory enabled or search-all permission, an existing person is picked in
        // IndividualsActivity; otherwise IndividualEditActivity creates a new Member tied to gid.
        // Both paths return through onActivityResult with REQUEST_ADD_TO_GROUP.
        if (settings.directoryEnabled || settings.canSearchAllToAddToGroup(gid)) {
            IndividualsActivity.launchForSelection(this, settings.canSearchAllToAddToGroup(gid), settings.directoryEnabled, REQUEST_ADD_TO_GROUP);
        } else {
            IndividualEditActivity.launch(this, new Member(), false, gid, REQUEST_ADD_TO_GROUP);
        }
    }

    public void cancelSearchButtonTapped(View view) {
        Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Cancel Search");

        // Reverses searchButtonTapped: the toolbar reappears and fades in, and the search bar
        // fades from 1 to 0. The bar is only hidden, emptied and unfocused once that animation
        // ends, while the header expands at the same time.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.animate().alpha(1.0f);

        final LinearLayout container = (LinearLayout) getSearchView();
        ObjectAnimator anim = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.GONE);
                cleanupSearchView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
        headerScrollListener.expandHeader();
    }

    public void clearSearchButtonTapped(View view) {
        Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Clear Search");
        resetSearchField();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar and only leaves the screen when no search is
        // showing.
        if (searchViewIsVisible()) {
            cancelSearchButtonTapped(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onIndividualPressed(final Person person) {
        // Users without either membership-edit permission get no response to a long press. For the
        // rest, the dialog's button removes the person by uid.
        if (settings.canEditMembersOfAllGroups() || settings.canAddEditGroupMemberships(gid)) {
            showDialog(getString(R.string.remove_from_group_title), getString(R.string.remove_from_group_message),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            removeMember(person.getUid());
                        }
                    });
        }
    }

    private void searchButtonTapped() {
        Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Search");

        // The search bar is made visible and the toolbar fades from 1 to 0. The toolbar is only
        // set to GONE and the field focused at the animation's end, and focusing raises the
        // keyboard through the focus listener.
        final LinearLayout container = findViewById(R.id.search_container);
        container.setVisibility(View.VISIBLE);
        container.animate().alpha(1.0f);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        ObjectAnimator anim = ObjectAnimator.ofFloat(toolbar, "alpha", 1f, 0f);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toolbar.setVisibility(View.GONE);
                focusSearchField();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
        headerScrollListener.collapseHeader();
    }

    private void cleanupSearchView() {
        resetSearchField();

        // Calling getSearchField ensures txtSearchTerm has been looked up before it is unfocused.
        // Clearing the text first also clears the adapter filter through the text watcher.
        if (getSearchField() != null) {
            txtSearchTerm.clearFocus();
        }
    }

    private void focusSearchField() {
        EditText editText = getSearchField();
        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Caches the lookup; it returns null when the layout has no such view, which is why callers
     * check.
     */
    private EditText getSearchField() {
        if (txtSearchTerm == null) {
            txtSearchTerm = findViewById(R.id.txtSearchTerm);
        }

        return txtSearchTerm;
    }

    private View getSearchView() {
        if (searchView == null) {
            searchView = findViewById(R.id.search_container);
        }

        return searchView;
    }

    private void resetSearchField() {
        EditText editText = getSearchField();
        if (editText != null) {
            editText.setText("");
        }
    }

    private boolean searchViewIsVisible() {
        View v = getSearchView();
        // Only VISIBLE counts as open, so both GONE and INVISIBLE read as closed.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onSuccess(final List<Person> objects) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.update(objects);
                mSwipeRefreshLayout.setRefreshing(false);
                checkForMembers();
            }
        });
    }

    @Override
    public void onRequestFailure(Call call, Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
                checkForMembers();
            }
        });
    }

    @Override
    public void onResponseFailure(final String message, Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
                checkForMembers();
            }
        });
    }

    private void checkForMembers() {
        // The "empty" label shows exactly when the adapter holds zero people.
        TextView empty = findViewById(R.id.empty);
        empty.setVisibility(mAdapter.people.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Reacts to header height changes reported by ReactiveHeader. It fades the description and
     * scales the title, and it pads the list to the collapsed or expanded header height so the
     * first row is not hidden under the header.
     */
    public class HeaderScrollListener extends ReactiveHeader {

        final float minHeaderTitleSize;
        final float maxHeaderTitleSize;
        private final TextView headerDescription;

        HeaderScrollListener(Activity activity, View scrollTarget, float maxHeaderHeight) {
            super(activity, scrollTarget, maxHeaderHeight);

            headerDescription = activity.findViewById(R.id.txtGroupDescription);

            // Only the ratio of these sizes is used, to scale the title view, so their unit
            // cancels out.
            minHeaderTitleSize = 20;
            maxHeaderTitleSize = 28;
        }

        @Override
        public void onHeaderResized(float headerHeight) {
            adjustDescriptionVisibility(headerHeight);
            resizeTitle(headerHeight);
        }

        @Override
        public void collapseHeader() {
            super.collapseHeader();
            mRecyclerView.setPadding(0, (int) minHeaderHeight, 0, 0);
            mRecyclerView.smoothScrollToPosition(0);
        }

        @Override
        public void expandHeader() {
            super.expandHeader();
            mRecyclerView.setPadding(0, (int) maxHeaderHeight, 0, 0);
            mRecyclerView.smoothScrollToPosition(0);
        }

        void adjustDescriptionVisibility(float headerHeight) {
            if (headerDescription.getVisibility() != View.GONE) {
                // hide the description as collapsing
                float ratio = (headerHeight - minHeaderHeight) / (maxHeaderHeight - minHeaderHeight);
                headerDescription.setAlpha(ratio);
            }
        }

        void resizeTitle(float headerHeight) {
            // For example, halfway gives ratio 0.5, newSize 24 and scale 24/28 ≈ 0.857; fully
            // collapsed gives 20/28 ≈ 0.714. The title drops to one line once ratio falls below
            // 0.5.
            float ratio = (headerHeight - minHeaderHeight) / (maxHeaderHeight - minHeaderHeight);
            float newSize = minHeaderTitleSize + (maxHeaderTitleSize - minHeaderTitleSize) * ratio;
            float scaleRatio = newSize / maxHeaderTitleSize;

            headerTitle.setScaleX(scaleRatio);
            headerTitle.setScaleY(scaleRatio);

            headerTitle.setMaxLines(ratio < 0.5 ? 1 : 2);
        }
    }

    /**
     * Reads the group record on a background thread and fills or hides the description on the UI
     * thread.
     */
    private static class BackgroundLoad extends AsyncTask<Void, Void, Group> {

        private WeakReference<GroupDetailActivity> activityWeakReference;
        private GroupRepository groupRepository;
        private Settings settings;

        BackgroundLoad(GroupDetailActivity context, GroupRepository groupRepository, Settings settings) {
            this.groupRepository = groupRepository;
            this.settings = settings;

            activityWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Group doInBackground(Void... voids) {
            GroupDetailActivity activity = activityWeakReference.get();
            // Returns null when the activity has already been collected, which onPostExecute then
            // treats like a missing group.
            return activity == null ? null : groupRepository.loadGroupById(activity.gid);
        }

        @Override
        protected void onPostExecute(Group group) {
            super.onPostExecute(group);

            GroupDetailActivity activity = activityWeakReference.get();
            // Skips all view work if the activity is gone or finishing.
            if (activity != null && !activity.isFinishing()) {
                TextView description = activity.findViewById(R.id.txtGroupDescription);
                // A description present as HTML is rendered and autofitted. A missing group or
                // empty description hides the view, which then also stops
                // adjustDescriptionVisibility from fading it.
                if (group != null && !TextUtils.isEmpty(group.getDescription())) {
                    description.setText(Html.fromHtml(group.getDescription()));
                    AutofitHelper.create(description);
                } else {
                    description.setVisibility(View.GONE);
                }
            }
        }
    }
}
