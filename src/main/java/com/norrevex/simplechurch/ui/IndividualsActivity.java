/*
 * Shows a scrollable list of people, either for browsing or, when started for a result, for
 * picking someone, with an optional switch between an individuals list and a directory. onCreate
 * reads the launch extras into the interaction mode, the request code and the directory flag,
 * builds a PeopleViewModel, then wires the buttons, the list and the search field. The list is fed
 * by observing the model: checkForDirectory watches whether the directory is enabled, rebuilds the
 * toolbar or spinner, and calls reloadPeople, which swaps in a fresh observer on model.getPeople()
 * and pushes each result into the adapter. Spinner changes and search edits both raise the model's
 * requery flag around a reload, and the search bar takes the toolbar's place by cross-fading the
 * two views.
 */
package com.norrevex.simplechurch.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.db.Person;
import com.norrevex.simplechurch.model.PeopleViewModel;
import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.widget.IndividualsAdapter;
import com.norrevex.simplechurch.widget.ItemClickListener;
import com.norrevex.simplechurch.widget.PersonSectionTitleIndicator;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class IndividualsActivity extends BaseActivity implements ItemClickListener {

    /**
     * Bundle keys for the state written in onSaveInstanceState; only SELECTED_INDEX is read back,
     * in onCreate, with -1 when absent.
     */
    private static final String CURRENT_QUERY = "currentQuery";
    private static final String SELECTED_INDEX = "selectedIndex";
    private PeopleViewModel model;
    private Spinner spinnerGroups;
    /**
     * Cleared on the spinner's first onItemSelected call and never set back to true, so only that
     * first call is skipped.
     */
    private boolean spinnerFirstLoad = true;
    private IndividualsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Position of the last tapped row, or -1 when none has been tapped since a fresh start.
     */
    private int selectedIndex;
    private EditText txtSearchTerm;
    private View searchView;
    /**
     * SELECTION only when the launch intent's mode extra equals "selection", otherwise BROWSE; the
     * adapter is given the same value.
     */
    private Mode interactionMode;
    /**
     * Request code sent by launchForSelection, or -1 for a plain launch; 907 also shows the add
     * button and sends it to the visitor-type choice.
     */
    private int requestCode;
    /**
     * Taken from the launch extra, defaulting to settings.isAdmin; it decides the starting spinner
     * index and, in setupToolbar, whether the spinner or a fixed title is shown.
     */
    private boolean loadDirectory;
    private ImageButton btnAdd;
    /**
     * The LiveData currently observed and its observer, kept together so reloadPeople can detach
     * the old pair before attaching a new one; both stay null until the first reload.
     */
    private LiveData<List<Person>> peopleData;
    private Observer<List<Person>> peopleObserver;

    @Inject DataService dataService;
    @Inject Settings settings;
    @Inject PersonRepository personRepository;

    /**
     * Opens the list for browsing: with no mode extra, interactionMode becomes BROWSE and
     * requestCode falls back to -1.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, IndividualsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The request code goes both into an extra, read back in onCreate, and into
     * startActivityForResult, so this screen knows which caller flow it serves.
     */
    public static void launchForSelection(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, IndividualsActivity.class);
        intent.putExtra("mode", "selection");
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Like the shorter overload, but also fixes whether all members may be viewed and whether the
     * directory loads; without these extras onCreate falls back to settings.canViewAllMembers()
     * and settings.isAdmin.
     */
    public static void launchForSelection(Activity activity, boolean enableIndividuals, boolean enableDirectory, int requestCode) {
        Intent intent = new Intent(activity, IndividualsActivity.class);
        intent.putExtra("mode", "selection");
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("overrideCanViewAllMembers", enableIndividuals);
        intent.putExtra("loadDirectory", enableDirectory);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individuals);

        // Must run before anything below reads settings, which stays null until injection.
        SimpleChurchApplication.mComponent.inject(this);

        // Restores the tapped position after recreation; -1 on a fresh start or when nothing was
        // saved.
        selectedIndex = savedInstanceState != null ? savedInstanceState.getInt(SELECTED_INDEX, -1) : -1;

        String mode = getIntent().getStringExtra("mode");
        interactionMode = mode != null && mode.equals("selection") ? Mode.SELECTION : Mode.BROWSE;
        requestCode = getIntent().getIntExtra("requestCode", -1);

        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setBackgroundColor(getResources().getColor(R.color.primaryColor));

        model = new PeopleViewModel(getApplication());
        model.setCanViewAllMembers(getIntent().getBooleanExtra("overrideCanViewAllMembers", settings.canViewAllMembers()));
        loadDirectory = getIntent().getBooleanExtra("loadDirectory", settings.isAdmin);
        // Index 1 (directory) is chosen only when a directory load was asked for by a non-admin:
        // loadDirectory true with isAdmin false gives 1, every other combination gives 0.
        model.setCurrentSpinnerSelected(loadDirectory
                && !settings.isAdmin ? 1 : 0);

        // setupRecyclerView must come before any reload, because the observer callbacks use
        // mAdapter and mSwipeRefreshLayout, which it creates.
        setupButtons();
        setupRecyclerView();
        setupSearchField();
    }

    private void setupButtons() {
        btnAdd = findViewById(R.id.btnAddIndividual);

        // Shown when the user may add or edit members, or when started with request code 907 even
        // without that right.
        if (settings.canAddEditMembers() || requestCode == 907) {
            btnAdd.setVisibility(View.VISIBLE);
        } else {
            btnAdd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 902, from createNewVisitor's edit screen, is passed on to
        // this activity's caller before closing; other results, including 908 from
        // addNewButtonTapped, are not acted on.
        if (resultCode == Activity.RESULT_OK && requestCode == 902) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the tapped position and the model's current query before the superclass saves its
        // view state.
        savedInstanceState.putInt(SELECTED_INDEX, selectedIndex);
        savedInstanceState.putString(CURRENT_QUERY, model.getQuery());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupRecyclerView() {
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh goes through LoadPeople, which picks the individuals or directory branch
        // by the spinner index; both branches stop the refresh indicator.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadPeople();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.individualsList);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes do not force a relayout of the list view itself.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        String personPhotoPath = settings.getProfilePicturePath("thumb");
        mAdapter = new IndividualsAdapter(this, personPhotoPath);
        mAdapter.interactionMode = interactionMode;
        recyclerView.setAdapter(mAdapter);

        VerticalRecyclerViewFastScroller fastScroller = findViewById(R.id.fast_scroller);
        PersonSectionTitleIndicator sectionTitleIndicator = findViewById(R.id.fast_scroller_section_title_indicator);

        // The fast scroller both drives the RecyclerView and listens to its scroll events, so
        // dragging the handle and flinging the list stay in step.
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        fastScroller.setSectionIndicator(sectionTitleIndicator);

        // Starts the observation that triggers the first load of people, so it runs only after
        // mAdapter exists.
        checkForDirectory();
    }

    private void checkForDirectory() {
        // Runs on every change of directoryEnabled. Each run rebuilds the toolbar and calls
        // reloadPeople, which replaces the people observer.
        model.directoryEnabled().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                // The spinner is offered only to users who may view members and only while the
                // directory is enabled; otherwise setupToolbar shows a plain title.
                if (settings.canViewMembers() && enabled) {
                    setupSpinner();
                } else {
                    setupToolbar(enabled, false);
                }
                reloadPeople(true);
            }
        });
    }


    private void initialLoadPeople() {

    }

    private void setupSpinner() {
        // setupToolbar also looks up spinnerGroups, so it must run before the adapter and listener
        // are attached to it below.
        setupToolbar(true, true);

        // Position 0 is individuals and 1 the directory, the same index stored through
        // setCurrentSpinnerSelected and tested in LoadPeople.
        String[] groupItems = new String[]{
                "Individuals",
                "Directory"
        };
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, R.layout.activity_individuals_spinner_item, groupItems);
        spinnerGroups.setAdapter(adapter);
        spinnerGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first call is skipped because attaching an adapter makes the Spinner report
                // its initial selection without any user action.
                if (!spinnerFirstLoad) {

                    mSwipeRefreshLayout.setRefreshing(true);
                    // The requery flag is raised only around reloadPeople, so model.getPeople() is
                    // called while it is set and it is cleared right after; the refresh indicator
                    // started here is stopped by the new observer's first result.
                    model.setCurrentSpinnerSelected(spinnerGroups.getSelectedItemPosition());
                    model.setRequeryData(true);
                    reloadPeople(true);
                    model.setRequeryData(false);
                } else {
                    spinnerFirstLoad = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Chooses between the group spinner and a fixed title: the spinner shows when
     * canViewIndividuals is true and either no directory load was requested or the user is admin;
     * otherwise the title reads Directory and forces spinner index 1, or shows the settings' term
     * for members. For example a non-admin with loadDirectory true gets the Directory title even
     * when called from setupSpinner.
     */
    private void setupToolbar(boolean directoryEnabled, boolean canViewIndividuals) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Empties the toolbar's own title, since txtToolbarTitle or the spinner stands in its
        // place.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        TextView txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        spinnerGroups = findViewById(R.id.spinnerGroups);
        if (canViewIndividuals && (!loadDirectory || settings.isAdmin)) {
            txtToolbarTitle.setVisibility(View.GONE);
            spinnerGroups.setVisibility(View.VISIBLE);
        } else {
            if (directoryEnabled) {
                txtToolbarTitle.setText("Directory");
                model.setCurrentSpinnerSelected(1);
            } else {
                txtToolbarTitle.setText(settings.getTermForMembers());
            }
            txtToolbarTitle.setVisibility(View.VISIBLE);
            spinnerGroups.setVisibility(View.GONE);
        }

        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {

            // Shows the up arrow; its tap arrives as android.R.id.home and closes the activity in
            // onOptionsItemSelected.
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
        }
    }

    private void reloadPeople(boolean showRefreshIndicator) {
        // Each call replaces the previous observer with a new one tied to this activity's
        // lifecycle. Pass false when the swipe indicator was not started, as the search field does.
        if (peopleData != null && peopleObserver != null) {
            peopleData.removeObserver(peopleObserver);
        }
        // getPeople() is called anew on each reload, so it sees whatever query, spinner index and
        // requery flag were set just before this call.
        peopleData = model.getPeople();
        peopleObserver = new Observer<List<Person>>() {
            @Override
            public void onChanged(List<Person> people) {
                // The adapter is refreshed as a whole; notifyDataSetChanged rebinds every visible
                // row.
                mAdapter.update(people);
                mAdapter.notifyDataSetChanged();

                // Only reloads that started the swipe indicator stop it, so a search-driven reload
                // leaves a pull refresh already in progress alone.
                if (showRefreshIndicator) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        };
        // Tied to this activity's lifecycle, so results arrive only while it is at least started
        // and the observer is dropped when it is destroyed.
        peopleData.observe(this, peopleObserver);
    }

    public void LoadPeople() {
        // Any index of 0 or below takes the individuals branch, anything above it the directory
        // branch.
        if (model.getCurrentSpinnerSelected() <= 0) {
            LoadIndividuals();
        } else {
            LoadDirectory();
        }
    }

    public void LoadDirectory() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void LoadIndividuals() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_individuals, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            searchButtonTapped();
            return true;
        }
        else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the edit screen for a blank Member under request code 902, whose OK result
     * onActivityResult hands back to this activity's caller.
     */
    private void createNewVisitor(boolean allowRawAttendance) {
        IndividualEditActivity.launchForAttendance(this, new Member(), allowRawAttendance, 902);
    }

    /**
     * Users who can add or edit members pick between a placeholder visitor and a full person; only
     * the placeholder (list position 0) allows raw attendance.
     */
    private void determineVisitorType() {
        if (!settings.canAddEditMembers()) {
            // No point showing this if they can't add...just launch the visitor
            createNewVisitor(true);
            return;
        }

        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(this);
        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("Visitor (Placeholder)")
                .build());
        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("Full Person")
                .build());

        new MaterialDialog.Builder(this)
                .title("Add new ...")
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        IndividualsActivity.this.createNewVisitor(position == 0);
                        dialog.dismiss();
                    }
                 })
                .show();
    }

    /**
     * Only a selection launch with request code 907 asks for the visitor type; every other case
     * opens the new-member editor under request code 908.
     */
    public void addNewButtonTapped(View view) {
        if (interactionMode == Mode.SELECTION && requestCode == 907) {
            determineVisitorType();
            return;
        }

        IndividualEditActivity.launch(this, new Member(), false, 908);
    }

    /**
     * Reverses searchButtonTapped: the toolbar fades back in while the search bar fades out, and
     * the bar is hidden and its text cleared only when that fade ends; clearing the text fires the
     * watcher, so the list reloads with an empty query.
     */
    public void cancelSearchButtonTapped(View view) {
        final Toolbar tb = findViewById(R.id.toolbar);
        tb.setVisibility(View.VISIBLE);
        tb.animate().alpha(1f);
        final LinearLayout container = findViewById(R.id.search_container);
        ObjectAnimator anim = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                container.setVisibility(View.GONE);
                cleanupSearchView();
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    /**
     * Empties the field while the search bar stays open; the text watcher then reloads the list
     * with an empty query.
     */
    public void clearSearchButtonTapped(View view) {
        resetSearchField();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar; null is passed because cancelSearchButtonTapped
        // never reads its view.
        if (searchViewIsVisible()) {
            cancelSearchButtonTapped(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the search container and fades the toolbar out; the field gets focus only after the
     * fade, and that focus raises the keyboard through the listener set in setupSearchField.
     * INVISIBLE keeps the toolbar's space in the layout.
     */
    private void searchButtonTapped() {
        final LinearLayout layout = findViewById(R.id.search_container);
        layout.setVisibility(View.VISIBLE);
        layout.animate().alpha(1f);

        final Toolbar tb = findViewById(R.id.toolbar);
        ObjectAnimator anim = ObjectAnimator.ofFloat(tb, "alpha", 1f, 0f);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                tb.setVisibility(View.INVISIBLE);
                focusSearchField();
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only records the position, which onSaveInstanceState then stores.
        selectedIndex = position;
    }

    @Override
    public boolean onItemLongPress(View view, int position) {
        // Returning false leaves the long press unhandled.
        return false;
    }

    public enum Mode {
        BROWSE,
        SELECTION
    }

    /**
     * Clearing the text reloads through the watcher, and dropping focus hides the keyboard through
     * the focus listener; txtSearchTerm is read directly because the getSearchField check has just
     * filled it.
     */
    private void cleanupSearchView() {
        resetSearchField();
        if (getSearchField() != null) {
            txtSearchTerm.clearFocus();
        }
    }

    private void focusSearchField() {
        EditText sf = getSearchField();
        if (sf != null) {
            sf.requestFocus();
        }
    }

    /**
     * Looks the field up once and caches it; null if the layout has no such view.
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
        EditText sf = getSearchField();
        if (sf != null) {
            sf.setText("");
        }
    }

    /**
     * Counts as visible if shown or if its alpha is above zero; after cancelSearchButtonTapped the
     * fade leaves alpha at 0 and the view GONE, so it then reads false.
     */
    private boolean searchViewIsVisible() {
        View sv = getSearchView();
        return sv != null && (sv.getVisibility() == View.VISIBLE || sv.getAlpha() > 0);
    }

    private void setupSearchField() {
        EditText sf = getSearchField();
        if (sf != null) {
            sf.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The keyboard follows focus: shown when the field gains it, hidden when it
                    // loses it, as when cleanupSearchView clears focus.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (hasFocus) {
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            });
            sf.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // beforeTextChanged reports that count characters from start will be replaced
                    // by after new ones; the flag is raised only for start 2 with after 3.
                    if (start == 2 && after == 3) {
                        model.setRequeryData(true);
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Lowercases with US rules so matching does not vary with the device locale,
                    // then reloads with the requery flag raised for just that call and without
                    // touching the swipe indicator.
                    model.setQuery(editable.toString().toLowerCase(Locale.US));
                    model.setRequeryData(true);
                    reloadPeople(false);
                    model.setRequeryData(false);
                }
            });
        }
    }
}
