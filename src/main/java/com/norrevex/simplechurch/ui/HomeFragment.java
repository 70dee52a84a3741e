/*
 * Builds the home screen from the current user's permissions and tracks a background sync with a
 * loading animation. setup copies permission flags from Settings with loadPermissions, then shows
 * only the allowed action buttons and section tiles, or opens the user's profile when nothing is
 * allowed. Taps on buttons or tiles go through onClick or onSectionTapped, which log an analytics
 * event and launch the matching activity. Each onResume registers a SyncListener and, while
 * needsSync is set, starts SyncService. The sync broadcasts move a Lottie animation that holds at
 * its midpoint until maxNumberOfSteps successful steps are counted, then fades out; onPause
 * unregisters the receiver and resets that count.
 */
package com.norrevex.simplechurch.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norrevex.giving.ui.GiveActivity;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.AppSection;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.service.SyncService;
import com.norrevex.simplechurch.util.DisplayUtils;
import com.norrevex.simplechurch.util.Logging;
import com.norrevex.simplechurch.widget.AppSectionTapListener;
import com.norrevex.simplechurch.widget.AppSectionsAdapter;
import com.norrevex.simplechurch.widget.CircleTransform;
import com.norrevex.simplechurch.widget.LoadingCircle;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import javax.inject.Inject;

/**
 * Serves as the click listener for the action and profile buttons and as the tap listener handed
 * to AppSectionsAdapter, so both kinds of input reach the private *ButtonTapped helpers.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, AppSectionTapListener {

    /**
     * Filled by the injection call in the constructor, so both services are set before any
     * lifecycle callback runs.
     */
    @Inject
    DataService dataService;

    @Inject
    Settings settings;

    /**
     * Permission flags copied from Settings by loadPermissions. setup, setupActionButtons,
     * setupRecyclerView and the pre-draw sizing code read them, and they keep their values until
     * loadPermissions runs again.
     */
    private boolean canAddEditAttendance;
    private boolean canCheckIn;
    private boolean canGive;
    private boolean canSendMassMessage;
    private boolean canViewCalendar;
    private boolean canViewGroups;
    private boolean canViewMembers;

    private boolean hasAccessToInteractionsScreens;

    /**
     * Derived flags: actions covers attendance, check-in, mass message and giving, and menu items
     * covers calendar, groups, interactions and members.
     */
    private boolean hasAvailableActions;
    private boolean hasViewableMenuItems;

    /**
     * Category passed to every Analytics.logAction call made from this screen.
     */
    public String ACTION_CATEGORY = "home_view";

    public AppSectionsAdapter mAdapter;
    /**
     * Kept in a field because Picasso holds Target objects only weakly; a local would let the
     * profile-picture callback be collected before the image arrives.
     */
    private Target target;

    /**
     * Number of successful sync steps seen since the last onPause.
     * setLoadingIndicatorProgress(true) raises it, and onPause sets it back to 0.
     */
    private int stepCompleted;

    /**
     * In this listener the successful sync start, user meta, people, groups and finish events each
     * add one step, giving five, and only then may the animation run past its midpoint.
     */
    final int maxNumberOfSteps = 5;

    //show/hide loading indicator
    private boolean synced;
    /**
     * Set when a sync step fails and cleared when a new sync starts; while it is true the update
     * listener keeps the animation paused.
     */
    private boolean syncErrored;


    /**
     * Starts true and is set back to true on every onPause, so each resume starts a sync. setup
     * hides the loading container when it is false.
     */
    public Boolean needsSync = true;
    private LoadingCircle loadingContainer;

    private LottieAnimationView loadingIndicator;
    private ValueAnimator.AnimatorUpdateListener loadingUpdateListener;
    /**
     * Set on pause so the next resume reloads the profile picture; it starts false because setup
     * already loads it once.
     */
    public boolean needToRefreshImage = false;

    //**********************************************************************************************
    // Initializers
    //**********************************************************************************************
    public HomeFragment() {
        // Injects through the application-wide component so that settings is ready when setup
        // reads permissions.
        SimpleChurchApplication.mComponent.inject(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * setup runs here rather than in onCreateView because it needs getView() to be non-null.
     */
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setup();
    }

    //**********************************************************************************************
    // Event Handling
    //**********************************************************************************************
    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so one receiver is live only
        // while the fragment is in the foreground.
        setupBroadcastReceiver();

        if (needsSync) {
            SyncService.start(getActivity());
            Analytics.logView(getActivity(), "Home");
        }

        //refresh the profile picture when coming back to this screen
        if (needToRefreshImage) {
            needToRefreshImage = false;
            setupProfileButton();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        needsSync = true;
        if (syncListenerReceiver != null) {
            getActivity().unregisterReceiver(syncListenerReceiver);
        }
        // Clears the step count so the next sync starts again from zero and is held at the
        // midpoint.
        stepCompleted = 0;
        // Stops any fade-out still running on the loading container.
        loadingContainer.animate().cancel();
        needToRefreshImage = true;
    }

    public void onClick(View view) {
        // The ids are the buttons wired by enableClickListeners; any other view falls through to
        // the placeholder message.
        switch (view.getId()) {
            case R.id.btnAttendance:
                attendanceButtonTapped();
                return;
            case R.id.btnCheckIn:
                checkInButtonTapped();
                return;
            case R.id.btnContact:
                contactButtonTapped();
                return;
            case R.id.btnGive:
                giveButtonTapped();
                return;
            case R.id.btnProfile:
                profileButtonTapped();
                return;
            default:
                tbdButtonTapped();
        }
    }

    public void onSectionTapped(AppSection section) {
        // The section types come from the AppSection objects built in setupRecyclerView.
        switch (section.sectionType) {
            case Individuals:
                individualsButtonTapped();
                return;
            case Groups:
                groupsButtonTapped();
                return;
            case Interactions:
                interactionsButtonTapped();
                return;
            case Calendar:
                calendarButtonTapped();
                return;
            default:
                tbdButtonTapped();
        }
    }

    /**
     * The cast requires the hosting activity to be a MainActivity.
     */
    private void tbdButtonTapped(){
        ((MainActivity)getActivity()).showMessage("Coming soon!", Toast.LENGTH_SHORT);
    }

    private void attendanceButtonTapped(){
        Analytics.logAction(getActivity(), ACTION_CATEGORY, Analytics.BUTTON_TAP, "Attendance");
        AttendanceActivity.launch(getActivity());
    }

    private void calendarButtonTapped(){
        Analytics.logAction(getActivity(), ACTION_CATEGORY, Analytics.BUTTON_TAP, "Calendar");
        CalendarActivity.launch(getActivity());
    }

    private void checkInButtonTapped(){
        Analytics.logAction(getActivity(), ACTION_CATEGORY, Analytics.BUTTON_TAP, "Check-In");
        CheckInActivity.launch(getActivity());
    }

    private void contactButtonTapped(){
        Analytics.logAction(getActivity(), ACTION_CATEGORY, Analytics.BUTTON_TAP, "Contact");
        MassContactActivity.launch(getActivity());
    }

    private void giveButtonTapped(){
        Analytics.logAction(getActivity(), ACTION_CATEGORY, Analytics.BUTTON_TAP, "Give");
        GiveActivity.launch(getActivity());
    }

    private void groupsButtonTapped(){
        Analytics.logAction(getActivity(), ACTION_CATEGORY, Analytics.BUTTON_TAP, "Groups");
        GroupsActivity.launch(getActivity());
    }

    private void individualsButtonTapped(){
        Analytics.logAction(getActivity(), ACTION_CATEGORY, Analytics.BUTTON_TAP, "Individuals");
        IndividualsActivity.launch(getActivity());
    }

    private void interactionsButtonTapped(){
        Analytics.logAction(getActivity(), ACTION_CATEGORY, Analytics.BUTTON_TAP, "Interactions");
        InteractionsActivity.launch(getActivity());
    }

    private void profileButtonTapped(){
        FragmentActivity parent = getActivity();
        Analytics.logAction(parent, ACTION_CATEGORY, Analytics.BUTTON_TAP, "User Details");
        // The stored user UID is boxed to a Long for the profile screen.
        ProfileActivity.launch(parent, Long.valueOf(settings.getCurrentUserUID()));
    }

    //**********************************************************************************************
    // Private Methods
    //**********************************************************************************************

    private void setup(){
        // Must run first: the branch below and both navigation builders read the flags it sets.
        loadPermissions();

        if (hasViewableMenuItems || hasAvailableActions) {
            setupProfileButton();
            loadNavigation();
        } else {
            // With no allowed action or section the home screen would be empty, so the current
            // user's profile opens instead.
            ProfileActivity.launch(getActivity(), Long.valueOf(settings.getCurrentUserUID()), false);
        }

        View v = getView();
        if (v == null) {
            return;
        }
        // Looked up in both branches, because onPause and the sync callbacks use loadingContainer.
        loadingContainer = v.findViewById(R.id.loadingContainer);

        if (!needsSync) {
            loadingContainer.setVisibility(LinearLayout.GONE);
        }
    }

    private void setupLoadingIndicator() {
        if (getView() == null) {
            return;
        }

        // Detaches the listener from the previous indicator so repeated sync starts do not stack
        // listeners.
        if (loadingIndicator != null && loadingUpdateListener != null) {
            loadingIndicator.removeUpdateListener(loadingUpdateListener);
        }
        loadingIndicator = loadingContainer.loadingIndicator;
        // Each sync restarts the animation from the container's own starting point.
        loadingIndicator.setProgress(loadingContainer.startingPoint);
        loadingUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                try {
                    float currentFrame = 0;
                    // The value stays 0 when the animator or its value is missing, so the checks
                    // below still run.
                    if (animation != null && animation.getAnimatedValue() != null) {
                        currentFrame = (float) animation.getAnimatedValue();
                    }

                    //at 50% mark
                    if (currentFrame > 0.5f) {
                        // Holds the animation at halfway until all five steps have succeeded;
                        // setLoadingIndicatorProgress resumes it once the count is reached.
                        if (stepCompleted != maxNumberOfSteps) { //lock animation
                            loadingIndicator.pauseAnimation();
                        }
                    }

                    if (syncErrored) {
                        loadingIndicator.pauseAnimation();
                    }

                } catch (Exception e) {
                    // Errors are logged and reported to Crashlytics so a failing frame callback
                    // does not crash the screen.
                    Log.e("AnimationUpdate", e.getLocalizedMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };
        loadingIndicator.addAnimatorUpdateListener(loadingUpdateListener);

        loadingIndicator.playAnimation();

    }

    private void loadNavigation() {
        final View view = getView();
        if (view == null) {
            return;
        }

        // Both builders read the permission flags, so loadPermissions must have run before this.
        setupActionButtons();
        setupRecyclerView();

        final ImageView imgLogo = (ImageView)getActivity().findViewById(R.id.logo);
        final Button btn = (Button)getActivity().findViewById(R.id.btnProfile);

        // The measured height is only known after layout, so the sizing waits for the first
        // pre-draw pass and removes the listener so it runs just once.
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Implementation to get the view height
                        view.getViewTreeObserver().removeOnPreDrawListener(this);

                        int deviceHeight = view.getMeasuredHeight();
                        // Tiles are 66 dp tall when there are several and 74 dp when there is one.
                        // For three tiles plus actions: 198 + 68 + 144 + 6 = 416 dp, which is 1248
                        // px at density 3. A 1600 px view then gets a margin of (1600 - 1248) / 2
                        // = 176 px.
                        int tileHeight = mAdapter.getItemCount() > 1 ? 66 : 74;
                        float fullContentHeight = DisplayUtils.convertToDevicePixels(tileHeight * mAdapter.getItemCount(), getActivity());

                        if (hasAvailableActions) {
                            fullContentHeight += DisplayUtils.convertToDevicePixels(68, getActivity());
                        }

                        fullContentHeight += DisplayUtils.convertToDevicePixels(72, getActivity()) * 2;
                        fullContentHeight += DisplayUtils.convertToDevicePixels(6, getActivity());

                        // When the content does not fit, the layout margins are left unchanged.
                        if (fullContentHeight < deviceHeight) {
                            float margin = (deviceHeight - fullContentHeight) / 2;
                            RelativeLayout.LayoutParams logoParam = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
                            logoParam.topMargin = (int)margin;
                            imgLogo.setLayoutParams(logoParam);

                            RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                            btnParams.bottomMargin = (int)margin;
                            btn.setLayoutParams(btnParams);
                        }
                        // Returning true lets the current frame draw with the new margins.
                        return true;
                    }
                });
    }

    private void setupProfileButton() {
        final Activity parent = getActivity();
        if (parent == null) {
            return;
        }

        // Looked up on the activity's views rather than the fragment's.
        final Button btn = (Button) parent.findViewById((R.id.btnProfile));
        if (btn == null) {
            return;
        }
        // Wires the profile button here too, because setupActionButtons does not run when the
        // profile is opened directly.
        enableClickListeners(btn);

        final long currentUserUID = settings.getCurrentUserUID();
        final Uri pictureUri = settings.getProfilePictureUri(currentUserUID);
        final Resources resources = parent.getResources();
        final int padding = (int) DisplayUtils.convertToDevicePixels(4, parent);
        target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // The bitmap is wrapped with the activity's resources so it scales to the screen
                // density.
                BitmapDrawable image = new BitmapDrawable(resources, bitmap);
                btn.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
                btn.setCompoundDrawablePadding(padding);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        RequestCreator rc = Picasso.get().load(pictureUri);
        // skip caches so a changed profile picture is always loaded
        rc.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
        // The image is resized to 72 x 72 px and center-cropped before CircleTransform, which
        // receives the URI string, white and 1.
        rc.placeholder(R.drawable.ic_avatar).resize(72, 72).centerCrop().transform(new CircleTransform(pictureUri.toString(), Color.WHITE, 1)).into(target);

    }

    private void setupActionButtons() {
        // Settings are reloaded before the buttons are shown; the permission flags themselves
        // change only in loadPermissions.
        settings.reload(getActivity().getBaseContext());
        LinearLayout wrapper = getActivity().findViewById(R.id.actionsContainer);

        // With no allowed actions the whole row is hidden, and the buttons are neither looked up
        // nor wired.
        if (!hasAvailableActions) {
            wrapper.setVisibility(LinearLayout.GONE);
        } else {
            Button btnAttendance = getActivity().findViewById(R.id.btnAttendance);
            Button btnCheckIn = getActivity().findViewById(R.id.btnCheckIn);
            Button btnContact = getActivity().findViewById(R.id.btnContact);
            Button btnGive = getActivity().findViewById(R.id.btnGive);
            Button btnProfile = getActivity().findViewById(R.id.btnProfile);
            // The profile button is wired again here; setting the same listener twice has no extra
            // effect.
            enableClickListeners(btnAttendance, btnCheckIn, btnContact, btnGive, btnProfile);

            btnAttendance.setVisibility(canAddEditAttendance ? LinearLayout.VISIBLE : LinearLayout.GONE);
            btnCheckIn.setVisibility(canCheckIn ? LinearLayout.VISIBLE : LinearLayout.GONE);
            btnContact.setVisibility(canSendMassMessage ? LinearLayout.VISIBLE : LinearLayout.GONE);
            btnGive.setVisibility(canGive ? LinearLayout.VISIBLE : LinearLayout.GONE);
            // The wrapper is shown again in case an earlier pass hid it.
            wrapper.setVisibility(LinearLayout.VISIBLE);
        }
    }

    private void loadPermissions(){
        canAddEditAttendance = settings.canAddEditAttendance();
        // Check-in, calendar and directory come from Settings fields, the other flags from method
        // calls.
        canCheckIn = settings.childCheckinSelfEnabled;
        canGive = settings.givingIsSetup();
        canSendMassMessage = settings.canSendMassMessage();
        canViewCalendar = settings.calendarEnabled;
        // Members are visible through the member permission or through the directory setting, but
        // groups need the member permission.
        canViewMembers = settings.canViewMembers() || settings.directoryEnabled;
        canViewGroups = settings.canViewMembers();
        hasAccessToInteractionsScreens = settings.hasAccessToInteractionsScreens();

        hasAvailableActions = canAddEditAttendance || canCheckIn || canSendMassMessage || canGive;
        hasViewableMenuItems = canViewCalendar || canViewGroups || hasAccessToInteractionsScreens || canViewMembers;
    }

    private void setupRecyclerView() {

        Activity parent = getActivity();
        if (parent == null) {
            return;
        }

        RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.sectionsList);
        if (recyclerView == null) {
            return;
        }

        // Tile order follows the addSection calls: Individuals, Groups, Interactions, Calendar.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(parent);
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter replaces any earlier one each time navigation is rebuilt.
        mAdapter = new AppSectionsAdapter(this);

        if (canViewMembers) {
            AppSection individuals = new AppSection();
            // Without the member permission the section is directory-only, so it gets a fixed
            // title instead of the organization's term.
            individuals.title  = canViewGroups ? settings.getTermForMembers() : "Directory";
            individuals.iconName = "ic_individuals";
            individuals.sectionType = AppSection.SectionType.Individuals;
            mAdapter.addSection(individuals);
        }

        if (canViewGroups) {
            AppSection groups = new AppSection();
            groups.title  = settings.getTermForGroups();
            groups.iconName = "ic_groups";
            groups.sectionType = AppSection.SectionType.Groups;
            mAdapter.addSection(groups);
        }

        if (hasAccessToInteractionsScreens) {
            AppSection interactions = new AppSection();
            interactions.title  = settings.getTermFor("Interactions", "Interactions");
            interactions.iconName = "ic_interactions";
            interactions.sectionType = AppSection.SectionType.Interactions;
            mAdapter.addSection(interactions);
        }

        if (canViewCalendar) {
            AppSection calendar = new AppSection();
            calendar.title = settings.getTermFor("Calendar", "Calendar");
            calendar.iconName = "ic_calendar";
            calendar.sectionType = AppSection.SectionType.Calendar;
            mAdapter.addSection(calendar);
        }

        recyclerView.setAdapter(mAdapter);
        // Asks for a new layout so the new adapter's tiles are measured.
        recyclerView.requestLayout();
    }

    private void enableClickListeners(final Button... buttons) {
        for (Button btn : buttons) {
            btn.setOnClickListener(this);
        }
    }

    private void hideGivingButton(){
        MainActivity parent = (MainActivity)getActivity();
        Button giveButton = parent.findViewById(R.id.btnGive);
        // Nothing is hidden when the button is not in the activity's layout.
        if (giveButton == null){
            return;
        }

        giveButton.setVisibility(LinearLayout.GONE);
    }

    private void hideLoadingIndicator() {
        //reset title shortly after the fade-out starts
        loadingContainer.txtLoading.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingContainer.txtLoading.setText("");
            }
        }, 250);

        int duration = 3000;
        // A fully completed sync fades in 2 s; a sync that ended short of five steps or with
        // errors fades more slowly, in 3 s.
        if (stepCompleted == maxNumberOfSteps) {
            duration = 2000;
        }

        // Only alpha is animated, so the container stays VISIBLE at alpha 0 until
        // showLoadingIndicator restores it to 1.
        loadingContainer.animate()
                .alpha(0f)
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    private void showLoadingIndicator() {
        // Resets alpha in case an earlier fade left the container transparent.
        loadingContainer.setAlpha(1.0f);
        loadingContainer.setVisibility(LinearLayout.VISIBLE);

        // Rebuilds the animation listener for this sync before the text is set.
        setupLoadingIndicator();

        loadingContainer.txtLoading.setText(getString(R.string.syncing));
    }

    /**
     * A success adds a step and, once the fifth arrives with no error, resumes an animation that
     * the listener paused at the midpoint. A failure marks the sync as errored and pauses the
     * animation.
     */
    private void setLoadingIndicatorProgress(final boolean success) {

        if (success) {
            stepCompleted++;

            // isAnimating is false here when the update listener has paused the animation at
            // halfway.
            if (loadingIndicator != null && !loadingIndicator.isAnimating() && stepCompleted >= maxNumberOfSteps && !syncErrored) {
                //resume if sync was successful
                loadingIndicator.resumeAnimation();
            }

        } else {
            // The error flag stays set until the next SYNC_STARTED broadcast clears it.
            syncErrored = true;

            if (loadingIndicator != null) {
                //pause animation
                loadingIndicator.pauseAnimation();
            }
        }
    }

    /**
     * An inner class so the handlers can change the fragment's flags, step count and views
     * directly.
     */
    class SyncListener extends BroadcastReceiver {

        /**
         * Stays null when the host is not a MainActivity; the handlers that show messages call it
         * directly.
         */
        MainActivity parent = null;
        /**
         * A session invalidation only sets this flag, and cleanup logs out once the sync finishes.
         */
        Boolean  logoutRequired = false;

        public SyncListener(){
            if (getActivity() instanceof  MainActivity){
                parent = (MainActivity)getActivity();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (SyncService.SYNC_STARTED.equals(action)) {
                // A new sync clears the old error and counts as the first step before the
                // indicator is shown.
                syncErrored = false;
                setLoadingIndicatorProgress(true);
                showLoadingIndicator();

            } else if (SyncService.SYNC_MESSAGE.equals(action)) {
                messageReceived(intent);

            } else if (SyncService.SYNC_NOTIFICATION_CHECKIN.equals(action)) {
                handleCheckInNotification(intent);

            } else if (SyncService.SYNC_NOTIFICATION_GIVING_INFO.equals(action)) {
                handleGivingInfoNotification(intent);

            } else if (SyncService.SYNC_NOTIFICATION_PEOPLE.equals(action)) {
                handlePeopleNotification(intent);

            } else if (SyncService.SYNC_NOTIFICATION_GROUPS.equals(action)) {
                handleGroupsNotification(intent);

            } else if (SyncService.SYNC_NOTIFICATION_USER_META.equals(action)) {
                handleUserMetaNotification(intent);

            } else if (SyncService.SYNC_SESSION_INVALIDATION.equals(action)) {
                handleSessionInvalidation();

            } else if (SyncService.SYNC_FINISHED.equals(action)) {
                // cleanup runs before the last step is counted, so a pending logout happens before
                // the fade starts.
                cleanup();

                setLoadingIndicatorProgress(true);
                hideLoadingIndicator();
            }
        }

        public void cleanup() {
            if (logoutRequired) {
                MainActivity.logout(getActivity(), settings);
            }

            // Marks that a full sync has finished.
            synced = true;

        }

        public void handleGivingInfoNotification(Intent intent) {
            Bundle extras = intent.getExtras();
            // A broadcast without extras is ignored and changes nothing.
            if (extras == null) {
               return;
            }

            // A missing "success" key counts as a failure.
            Boolean success = extras.getBoolean("success", false);

            if (!success) {
                hideGivingButton();
                parent.showMessage("Giving currently unavailable - unable to update giving account info.", Toast.LENGTH_LONG);
            }
        }

        public void handleSessionInvalidation() {
            logoutRequired = true;
        }

        public void handleCheckInNotification(Intent intent) {
            // Check-in changes only affect the action buttons, so the section list is not rebuilt
            // and no step is counted.
            settings.reload(getActivity().getBaseContext());
            loadPermissions();
            setupActionButtons();
        }

        public void handleUserMetaNotification(Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            Boolean success = extras.getBoolean("success", false);
            Boolean changed = extras.getBoolean("changed", false);
            final RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.sectionsList);

            // Rebuilds navigation when permissions really changed, or when the list never got an
            // adapter, as when setup opened the profile instead.
            if ((success && changed) || recyclerView.getAdapter() == null) {
                loadPermissions();
                loadNavigation();

            } else if (!success) {
                parent.showMessage("Unable to update account permissions - some features might not be available.", Toast.LENGTH_LONG);
                // A failed permission update marks the sync as errored, so the animation stays
                // paused.
                syncErrored = true;
            }

            // Counts a step on success or records the failure.
            setLoadingIndicatorProgress(success);
        }

        public void handlePeopleNotification(Intent intent){
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            Boolean success = extras.getBoolean("success", false);
            if (!success){
                parent.showMessage("Unable to sync all People", Toast.LENGTH_LONG);
            }

            // A failed people sync counts as a failure, which pauses the animation and shows a
            // message.
            setLoadingIndicatorProgress(success);
        }

        public void handleGroupsNotification(Intent intent){
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            Boolean success = extras.getBoolean("success", false);
            if (!success){
                parent.showMessage("Unable to sync all Groups", Toast.LENGTH_LONG);
            }

            // Handled the same way as people: a step on success, a pause and a message on failure.
            setLoadingIndicatorProgress(success);
        }

        public void messageReceived(Intent intent) {
            String msg = intent.getStringExtra("msg");
            // Progress messages are only logged.
            Logging.d(msg);
        }
    }

    private SyncListener syncListenerReceiver;
    private void setupBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The filter covers each action SyncService reports, so every branch in onReceive can
        // fire.
        for (String action : SyncService.availableActions()) {
            intentFilter.addAction(action);
        }

        syncListenerReceiver = new SyncListener();
        // From Android 13 an export flag is required; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(syncListenerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(syncListenerReceiver, intentFilter);
        }
    }


}
