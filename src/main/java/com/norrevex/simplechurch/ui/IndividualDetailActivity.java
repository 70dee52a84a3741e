/*
 * Shows one church member's profile: the screen starts from a member id (and optionally a family
 * id and an avatar image), then fetches the member through DataService and fills a header and a
 * details list. Loading runs onResume → loadPersonDetails → memberProfileLoaded → displayUserInfo;
 * group leaders arrive through an observed repository query, and every UI update is posted back to
 * the main thread. Which header (family or personal) is shown is decided only after data arrives,
 * and each header setup rebinds the toolbar and list views. Static helpers decide field visibility
 * and build an "insert contact" intent, optionally after loading a photo.
 */
package com.norrevex.simplechurch.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.provider.ContactsContract;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.data.MemberGroup;
import com.norrevex.simplechurch.data.MemberVisibility;
import com.norrevex.simplechurch.db.GroupWithLeaders;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.service.AllowedFields;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.service.SyncService;
import com.norrevex.simplechurch.service.Visibility;
import com.norrevex.simplechurch.util.DateUtils;
import com.norrevex.simplechurch.util.DisplayUtils;
import com.norrevex.simplechurch.util.Logging;
import com.norrevex.simplechurch.util.StringUtils;
import com.norrevex.simplechurch.widget.CircleTransform;
import com.norrevex.simplechurch.widget.IndividualDetailElement;
import com.norrevex.simplechurch.widget.IndividualDetailItemDecoration;
import com.norrevex.simplechurch.widget.IndividualDetailsAdapter;
import com.norrevex.simplechurch.widget.ReactiveHeader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

/**
 * Implements the add-contact listener so the details adapter, which receives this activity as its
 * context, can ask for the member to be exported to the system contacts.
 */
public class IndividualDetailActivity extends BaseActivity implements IndividualDetailElement.OnAddContactClickListener{
      @Inject
    GroupRepository groupRepository;
      @Inject
    DataService dataService;
      @Inject
    Settings settings;
    /**
     * Member id read from the "uid" extra; 0 means none was passed, and loadData then finishes the
     * screen.
     */
    private long uid;
    /**
     * Family id from the "fid" extra; 0 when absent, which makes loadPersonDetails use the plain
     * member request instead of the combined person-and-family one.
     */
    private long fid;
    /**
     * Stays null until a load succeeds; onResume uses this to decide whether to fetch again, and
     * most tap handlers return early while it is null.
     */
    private Member memberData;
    private RecyclerView mRecyclerView;
    private IndividualDetailsAdapter mAdapter;
    /**
     * The in-flight member request; cancelled and cleared in onPause and onDestroy, and read by
     * the response handlers to drop results from a cancelled call.
     */
    private Call mCall;
    /**
     * Cancelled and cleared alongside mCall in onPause and onDestroy.
     */
    private Call familyCall;
    private Toolbar toolbar;
    private ImageView avatar;
    private ImageView familyBackground;
    private ProgressBar progressBar;
    /**
     * Decoded from the "image" extra; when present it is drawn straight away and turns on the
     * shared-element reveal in setupTransitions, and when null the avatar is fetched from the
     * network instead.
     */
    private Bitmap avatarBitmap;
    private Target target;
    /**
     * Built in memberProfileLoaded from the member's active groups and the viewer's groups; null
     * until then, which makes addToContactsTapped return early for other members.
     */
    private Visibility vis;
    private TextView deceased;
    private Button btnAddress;
    /**
     * Guards setupTransitions so the window transitions and their listeners are registered once,
     * even though the list is set up several times.
     */
    private boolean transitionsSet;
    /**
     * Static strong reference to the contact-photo Target while Picasso loads it, since Picasso
     * holds targets only weakly; cleared in both outcome callbacks.
     */
    private static Target contactPhotoTarget;
    /**
     * Points at whichever header layout is currently visible after setupFamilyHeader or
     * setupNonFamilyHeader.
     */
    View header;
    FloatingActionButton fab;
    Button editButton;
       TextView name;TextView age; TextView fullName;TextView gender;
    /**
     * Convenience overload with no transition options and no image; launch then builds default
     * scene-transition options itself.
     */
    public static void launch(Activity activity, Long uid, Long fid) {
        launch(activity, uid, fid, null, null);
    }

    /**
     * Packs the ids and optional avatar bytes into the intent, e.g. fid null leaves out "fid" so
     * the screen reads 0 and loads without family data.
     */
    public static void launch(Activity activity,
                              Long uid,
                              Long fid,
                              ActivityOptionsCompat options,
                              byte[] image) {
        Intent intent = new Intent(activity, IndividualDetailActivity.class);
        intent.putExtra("uid", uid);
        if (fid != null) {
            intent.putExtra("fid", fid);
        }
        if (image != null) {
            intent.putExtra("image", image);
        }
        // Without options from the caller, a default scene transition from the calling activity is
        // used so the window transitions in setupTransitions still have something to run.
        if (options == null) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity);
        }
        // Where the options overload of startActivity is unavailable the call throws
        // NoSuchMethodError, and the screen is started plainly without transitions.
        try {
            activity.startActivity(intent, options.toBundle());
        } catch (NoSuchMethodError e) {
            activity.startActivity(intent);
        }
    }

    /**
     * Encodes at JPEG quality 100; used for the avatar passed to launch and for the contact photo
     * row, so the bytes can travel in an intent or content values.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Injection must happen before loadData because loadData reads the profile picture URI from
     * the injected settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_detail);
        SimpleChurchApplication.mComponent.inject(this);
        loadData();
        setupToolbar();
        setupRecyclerView();
    }

    /**
     * Reloads whenever no member is held yet, which covers the first start and a return after
     * onPause cancelled an unfinished request; otherwise it only hides the spinner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (memberData == null) {
            loadPersonDetails();
        } else {
            hideLoadingIndicator();
        }
        Analytics.logView(this, "Person Details");
    }

    /**
     * Clears the toolbar-backed action bar before the requests are cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(null);
        }
        setSupportActionBar(null);
        // Each call is cancelled only if still live; the finally clears the field in every case,
        // and a NetworkOnMainThreadException from cancel is printed instead of thrown.
        if (mCall != null && !mCall.isCanceled()) {
            try {
                mCall.cancel();
            } catch (NetworkOnMainThreadException e) {
                e.printStackTrace();
            } finally {
                mCall = null;
            }
        }
        if (familyCall != null && !familyCall.isCanceled()) {
            try {
                familyCall.cancel();
            } catch (NetworkOnMainThreadException e) {
                e.printStackTrace();
            } finally {
                familyCall = null;
            }
        }
    }

    /**
     * Cancels both requests when the screen leaves the foreground, so onResume issues a fresh load
     * if the member had not arrived yet.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mCall != null && !mCall.isCanceled()) {
            try {
                mCall.cancel();
            } catch(NetworkOnMainThreadException e) {
                e.printStackTrace();
            } finally {
                mCall = null;
            }
        }
        if (familyCall != null && !familyCall.isCanceled()) {
            try {
                familyCall.cancel();
            } catch(NetworkOnMainThreadException e) {
                e.printStackTrace();
            } finally {
                familyCall = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result, including from the edit screen launched with code 908, triggers a
        // full reload; only 903 also refreshes the avatar first.
        if (resultCode == Activity.RESULT_OK) {
            // 903: image screen reported a new avatar
            if (requestCode == 903) {
                personAvatarUpdated(data.getStringExtra("IMAGE"));
            }
            loadPersonDetails(); // update details
        }
    }

    /**
     * Hides the personal header, shows the family one and rebinds every view field to the family
     * layout's ids; the trailing toolbar and list setup then apply to these new views.
     */
    private void setupFamilyHeader() {
        header = findViewById(R.id.profile_header);
        header.setVisibility(View.GONE);
        header = findViewById(R.id.family_header);
        header.setVisibility(View.VISIBLE);
        editButton = findViewById(R.id.family_edit_button);
        avatar = (ImageView)findViewById(R.id.family_profile_image_circle);
        avatar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                imgAvatarTapped(view);
            }
        });
        fab = (FloatingActionButton)findViewById(R.id.camera_icon);
        familyBackground = findViewById(R.id.family_image);
        name = findViewById(R.id.family_name);
        fullName = findViewById(R.id.family_full_name);
        age = findViewById(R.id.family_age);
        gender = findViewById(R.id.family_gender);
        progressBar =  findViewById(R.id.family_progressCircle);
        mRecyclerView = findViewById(R.id.family_details);
        toolbar = findViewById(R.id.family_toolbar);
        deceased = findViewById(R.id.family_deceased);
        btnAddress = findViewById(R.id.btnAddress);
        // Must follow the rebinding, because setupToolbar and setupRecyclerView only look up
        // defaults when their fields are null.
        setupToolbar();
        setupRecyclerView();
    }

    /**
     * Mirror of setupFamilyHeader for members without a family; it binds no fab or family
     * background, so those keep whatever they held before.
     */
    private void setupNonFamilyHeader() {
        header = findViewById(R.id.family_header);
        header.setVisibility(View.GONE);
        header = findViewById(R.id.profile_header);
        header.setVisibility(View.VISIBLE);
        editButton = findViewById(R.id.edit_button);
        avatar = findViewById(R.id.profile_image_circle);
        avatar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                imgAvatarTapped(view);
            }
        });
        name = findViewById(R.id.name);
        fullName = findViewById(R.id.full_name);
        age = findViewById(R.id.age);
        gender = findViewById(R.id.gender);
        mRecyclerView = findViewById(R.id.details);
        progressBar =  findViewById(R.id.progressCircle);
        deceased = findViewById(R.id.deceased);
        btnAddress = findViewById(R.id.btnAddress);
        setupToolbar();
        setupRecyclerView();
    }

    /**
     * Tints the spinner and installs a fresh adapter on whichever list view is bound; it runs from
     * onCreate and again from each header setup, so the adapter is replaced each time.
     */
    private void setupRecyclerView() {
        if (progressBar == null) {
            progressBar = findViewById(R.id.progressCircle);
        }
        if (progressBar != null) {
            int color = getResources().getColor(R.color.secondaryColor);
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        if (mRecyclerView == null) {
            mRecyclerView = findViewById(R.id.details);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            // A new adapter here drops any earlier data, which is why displayUserInfo calls
            // setMember only after the header setup.
            mAdapter = new IndividualDetailsAdapter(this, settings);
            mRecyclerView.setAdapter(mAdapter);

            // The same list is set up again by the header setup and on each reload; it keeps one
            // decoration.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new IndividualDetailItemDecoration());
            }

            // The listener removes itself on first layout so setupTransitions runs once per setup
            // pass; repeated passes are absorbed by the transitionsSet guard.
            mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    view.removeOnLayoutChangeListener(this);
                    setupTransitions();
                }
            });
        }
    }

    /**
     * Falls back to the default toolbar id only while no header has supplied one; a blank title
     * keeps the bar empty while keeping the up arrow.
     */
    private void setupToolbar() {
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
        }
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.circle_back_button);
            toolbar.setTitle(" ");
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(" ");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Runs on the first layout of the list. With no image passed in there is no shared avatar
     * to animate from, so the list is shown at once with no reveal.
     */
    private void setupTransitions() {
        if (avatarBitmap == null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            return;
        }
        // Only the first call with an image registers the transitions.
        if (transitionsSet) {
            return;
        }
        transitionsSet = true;

        // The enter fade covers the window, and when the shared avatar finishes moving the list is
        // revealed in a circle from it; a cancelled shared transition skips the reveal.
        Fade fade = new Fade();
        getWindow().setEnterTransition(fade);
        getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
             Boolean cancelled = false;

            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                if (!cancelled) {
                    animateDetailsReveal();
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                cancelled = true;
            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });

        // Delaying the shared avatar's return by 300 ms matches the 300 ms hide animation started
        // from the return transition, so the list shrinks into the avatar before the avatar moves
        // back.
        getWindow().getSharedElementReturnTransition().setStartDelay(300);

        // The return transition runs when the screen closes through supportFinishAfterTransition;
        // its start begins animateDetailsHide unless it was cancelled earlier.
        Transition returnTransition = getWindow().getReturnTransition();
        returnTransition.setDuration(300);
        returnTransition.addListener(new Transition.TransitionListener() {
            Boolean cancelled = false;

            @Override
            public void onTransitionStart(Transition transition) {
                if (!cancelled) {
                    animateDetailsHide();
                }
            }

            @Override
            public void onTransitionEnd(Transition transition) {

            }

            @Override
            public void onTransitionCancel(Transition transition) {
                cancelled = true;
            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    /**
     * Shrinks the list in a circle toward the avatar's center, then leaves it invisible for the
     * exit.
     */
    private void animateDetailsHide() {
        if (avatar == null) {
            return;
        }

        int[] location = new int[2];
        avatar.getLocationOnScreen(location);
        // Center is taken in screen coordinates; e.g. an 80 px avatar at (100, 200) gives cx 140
        // and cy 240.
        int cx = location[0] + (avatar.getWidth() / 2);
        int cy = location[1] + (avatar.getHeight() / 2);
        // The start radius is only the list width, e.g. 1080 for a 1080×1600 list, unlike the
        // reveal which uses the larger side.
        int finalRadius = mRecyclerView.getWidth();

        Animator anim = ViewAnimationUtils.createCircularReveal(mRecyclerView, cx, cy, finalRadius, 0f);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                hideLoadingIndicator();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mRecyclerView.setVisibility(View.INVISIBLE);
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Reads the system animator duration scale with a default of 1; a scale of 0 means animations
     * are turned off.
     */
    private boolean areAnimationsEnabled() {
        float durationScale = android.provider.Settings.Global.getFloat(getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1);
        return durationScale != 0;
    }

    /**
     * Grows the list from zero radius at the avatar's center; it runs after the shared transition
     * and again from animateProfileImage on each load.
     */
    private void animateDetailsReveal() {
        if (avatar == null) {
            return;
        }
        int[] location = new int[2];
        avatar.getLocationOnScreen(location);
        int cx = location[0] + (avatar.getWidth() / 2);
        int cy = location[1] + (avatar.getHeight() / 2);
        // The larger side covers the whole list, e.g. 1600 for a 1080×1600 list.
        int finalRadius = Math.max(mRecyclerView.getWidth(), mRecyclerView.getHeight());


        // A circular reveal needs an attached view, so a detached list is simply made visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ViewCompat.isAttachedToWindow(mRecyclerView)) {
            Animator anim = ViewAnimationUtils.createCircularReveal(mRecyclerView, cx, cy, 0, finalRadius);
            mRecyclerView.setVisibility(View.VISIBLE);
            anim.setDuration(300);
            anim.start();
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the ids and optional image bytes from the launch intent and draws the first avatar
     * image.
     */
    private void loadData() {
        uid = getIntent().getLongExtra("uid", 0);
        fid = getIntent().getLongExtra("fid", 0);
        // A missing member id closes the screen, since no request can be made.
        if (uid == 0) {
            finish();
            return;
        }
        byte[] byteArray = getIntent().getByteArrayExtra("image");
        avatarBitmap = null;
        if (byteArray != null) {
            avatarBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        // One device-independent pixel of white border around the circular avatar.
        int padding = (int)DisplayUtils.convertToDevicePixels(1, this);
        int color = getResources().getColor(android.R.color.white);
        Uri profileUri = settings.getProfilePictureUri(uid, "thumb");
        CircleTransform transformation = new CircleTransform(profileUri.toString(), color, padding);
        if (avatar != null) {
            if (avatarBitmap != null) {
                avatar.setImageBitmap(transformation.transform(avatarBitmap));
            } else if (memberData == null) {
                Picasso.get()
                        .load(R.drawable.ic_avatar_large)
                        .transform(transformation)
                        .into(avatar);
            }
        }

    }

    /**
     * Draws the avatar through a circle transform and, for family members, the family background;
     * refresh forces a fresh download after the picture changed.
     */
    private void loadPersonAvatar(boolean refresh) {
        int padding = (int)DisplayUtils.convertToDevicePixels(1, this);
        int color = getResources().getColor(android.R.color.white);
        Uri pictureUri = settings.getProfilePictureUri(uid);
        // Clearing Picasso's cache entry for the URI keeps the old picture from being shown after
        // an edit.
        if (refresh) {
            Picasso.get().invalidate(pictureUri);
        }
        Log.d("PROFILE_IMAGE", pictureUri.toString());
        Picasso picasso = Picasso.get();
        CircleTransform transform = new CircleTransform(pictureUri.toString(), color, padding);
        // A loaded member with no picture gets the placeholder drawable without a request, unless
        // a refresh asks for the server copy anyway.
        if (this.memberData != null && !this.memberData.hasPicture && !refresh) {
            picasso.load(R.drawable.ic_avatar_large)
                    .transform(transform)
                    .into(avatar);
        } else {
            // Both caches are skipped so an edited picture shows at once; the image is cropped to
            // 82×82 before the circle transform.
            picasso.load(
                    pictureUri)
                    .placeholder(R.drawable.ic_avatar_large)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .resize(82, 82)
                    .centerCrop()
                    .transform(transform)
                    .into(avatar);
        }
        // Only a positive family id loads the family picture, cropped to 1280×720; otherwise the
        // background is cleared.
        if (this.memberData != null && this.memberData.fid != null && this.memberData.fid > 0) {
            if (familyBackground != null) {
                picasso.load(
                        settings.getFamilyPictureUri(this.memberData.fid))
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .centerCrop()
                    .resize(1280, 720)
                    .into(familyBackground);
            }
        } else {
            if (familyBackground != null) {
                familyBackground.setBackground(null);
            }
        }
    }

    /**
     * Both dialog buttons close the screen, since nothing useful can be shown without the member.
     */
    private void onLoadingFailed() {
        MaterialDialog.SingleButtonCallback cb = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                IndividualDetailActivity.this.finish();
            }
        };
        showDialog("Oops",
                "We're sorry - there was a problem establishing a connection. Please try again in a minute.",
                cb,
                cb);
        hideLoadingIndicator();
    }

    /**
     * Shows the spinner and starts one request; with a family id the combined person-and-family
     * call is used, otherwise a plain member fetch, and every outcome is posted to the main
     * thread.
     */
    private void loadPersonDetails() {
        showLoadingIndicator();
        if (fid > 0) {
            mCall = dataService.tryPersonFamilyMux(uid, fid, new DataService.ResponseHandler<Member>() {
                @Override
                public void onResponseFailure(String msg, Exception e) {
                    // A result from a call that is still held and cancelled is ignored, so no
                    // dialog appears after the screen was left.
                    if (mCall != null && mCall.isCanceled()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logging.d(msg);
                            onLoadingFailed();
                        }
                    });
                }

                @Override
                public void onRequestFailure(Call call, Exception e) {
                    // Request failures are dropped when either the failing call or the tracked
                    // call was cancelled.
                    if ((call != null && call.isCanceled()) || (mCall != null && mCall.isCanceled())) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logging.logException(e);
                            onLoadingFailed();
                        }
                    });
                }

                @Override
                public void onSuccess(final Member object) {
                    if (mCall != null && mCall.isCanceled()) {
                        return;
                    }


                    // The viewer's group ids are read here, before switching to the main thread,
                    // and are handed on to build the visibility rules.
                    List<Long> groupIds = groupRepository.loadAllGroupGids();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            memberProfileLoaded(object, groupIds);
                        }
                    });
                }
            });
        } else {
            mCall = dataService.getMember(uid, new DataService.ResponseHandler<Member>() {
                @Override
                public void onResponseFailure(final String msg, final Exception e) {
                    if (mCall != null && mCall.isCanceled()) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logging.d(msg);
                            onLoadingFailed();
                        }
                    });

                }

                @Override
                public void onRequestFailure(final Call call, final Exception e) {
                    if ((call != null && call.isCanceled()) || (mCall != null && mCall.isCanceled())) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            e.printStackTrace();
                            Logging.logException(e);
                            onLoadingFailed();
                        }
                    });
                }

                @Override
                public void onSuccess(final Member member) {
                    if (mCall != null && mCall.isCanceled()) {
                        return;
                    }

                    List<Long> groupsIds = groupRepository.loadAllGroupGids();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            memberProfileLoaded(member, groupsIds);
                        }
                    });
                }
            });
        }
    }

    /**
     * Stores the member, builds visibility from the member's active groups only, then loads
     * leaders for those groups before display; with no active groups it displays at once.
     */
    private void memberProfileLoaded(final Member member, List<Long> currentUserGroupIds) {
        memberData = member;

        List<MemberGroup> memberGroups = new ArrayList<>();
        for (MemberGroup group : member.groups) {
            if (group.mgActive)
                memberGroups.add(group);
        }
        vis = new Visibility(memberGroups, currentUserGroupIds, settings);

        if (!memberGroups.isEmpty()) {
            // Group ids are narrowed to int for the repository query, e.g. gid 42 becomes 42.
            int[] gids = new int[memberGroups.size()];
            for (int i = 0; i < memberGroups.size(); i++) {
                gids[i] = (int)memberGroups.get(i).gid;
            }
            // The query is observed with this activity as owner, so each change in the stored
            // groups runs displayUserInfo again with the new list.
            groupRepository.loadSpecifiedGroupsWithLeaders(gids)
                    .observe(this, new Observer<List<GroupWithLeaders>>() {
                        @Override
                        public void onChanged(List<GroupWithLeaders> groupWithLeaders) {
                            List<GroupWithLeaders> groups = new ArrayList<>();
                            for (GroupWithLeaders group : groupWithLeaders) {
                                // The directory's own group is left out of the listed groups.
                                if (group.getGroup().getGid() != settings.directoryID) {
                                    groups.add(group);
                                }
                            }
                            displayUserInfo(member, groups);
                        }
                    });
        } else {
            displayUserInfo(member, Collections.<GroupWithLeaders>emptyList());
        }
    }

    /**
     * Picks the header, rebinds views, then fills name, full name, birthday and age, gender,
     * address and avatar, and finally hides the spinner; it may run several times per load through
     * the group observer.
     */
    private void displayUserInfo( final Member member,
                                  final List<GroupWithLeaders> groupsWithLeaders) {
        // Viewing one's own profile lifts every field restriction in the visibility helpers.
        boolean isCurrentUser = settings.getCurrentUserUID() == uid;
        // A family id above 0 selects the family header; otherwise the personal one is used.
        if (this.memberData.fid!=null && member.fid > 0) {
            setupFamilyHeader();
        }else{
            setupNonFamilyHeader();
        }
        // Must come after the header setup, because that setup installs a new adapter.
        mAdapter.setMember(member, groupsWithLeaders);

        // The fab exists only after the family header ran; it is shown and enabled only when the
        // member's picture may be edited.
        if (fab != null) {
            fab.setVisibility(member.canEditPicture.booleanValue() ? View.VISIBLE : View.INVISIBLE);
            fab.setEnabled(member.canEditPicture.booleanValue());
        }
        editButton.setVisibility(memberData.canEdit.booleanValue() ? View.VISIBLE : View.INVISIBLE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editButtonTapped();
            }
        });

        // A formal full name that differs from the preferred name and is non-empty wins; otherwise
        // the member decides whether the plain full name is shown.
        name.setText( memberData.getPreferredName());
        if (!memberData.getPreferredName().equals(member.formalFullName) && member.formalFullName != null && !member.formalFullName.isEmpty()) {
            fullName.setVisibility(View.VISIBLE);
            fullName.setText(memberData.formalFullName);
        } else if (member.shouldShowFullName()) {
            fullName.setVisibility(View.VISIBLE);
            fullName.setText(memberData.getFullName());
        } else {
            fullName.setVisibility(View.GONE);
        }

        // Age and birthday
        if (member.memberVisibility == null) {
            // Later visibility checks read fields of memberVisibility, so an empty one is supplied
            // when the server sent none.
            member.memberVisibility = new MemberVisibility();
        }
        age.setText(getBirthAndAgeInfo(memberData, settings, vis, isCurrentUser));

        // male 1 gives "Male", 0 gives "Female", and any other value leaves the label blank.
        String gen = memberData.male == 1 ? "Male" : memberData.male == 0 ? "Female" : "";
        gender.setText(gen);

        if (btnAddress != null) {
            String address = member.getCurrentAddress();
            if (member.memberVisibility == null) {
                member.memberVisibility = new MemberVisibility();
            }
            // The address is shown only when non-empty and allowed by both the member's flags and
            // the directory rules; otherwise the button stays in the layout but is invisible.
            if (StringUtils.notNullOrEmpty(address)
                    && canViewAndDirFieldAllowed(memberData.memberVisibility.address, AllowedFields.ADDRESS, vis, settings, isCurrentUser))
            {
                btnAddress.setText(address);
                btnAddress.setVisibility(View.VISIBLE);
            } else {
                btnAddress.setVisibility(View.INVISIBLE);
            }
        }
        // With a passed-in image the avatar is already drawn, so the network load here is skipped.
        if (avatarBitmap == null) {
            loadPersonAvatar(false);
        }
        animateProfileImage();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(" ");
        }
        // Rebuilds the options menu now that the member is known.
        invalidateOptionsMenu();

        hideLoadingIndicator();
    }

    /**
     * Formats a birthday and age line according to what the viewer may see, e.g. a birthday
     * formatting to "03/14" with age 30, birth date and age both allowed, gives "03/14 (30 yrs)"
     * before the date-of-birth rule may replace it with the full form.
     */
    public String getBirthAndAgeInfo(Member member, Settings settings, Visibility visibility, boolean isCurrentUser) {
        String birthdayAndAge = DateUtils.getFormattedDate(member.dateBirth, "MM/dd");
        // An empty formatted birthday means no birth date, so age is set to -1 and the empty
        // string is returned unchanged.
        long age = birthdayAndAge.equals("") ? -1 : member.getAge();
        if (age > -1) {
            if(isCurrentUser){
                birthdayAndAge = IndividualDetailElement.birthdayAndBirthDate(member, age);
            }else {
                // When the birth date is not allowed but the age is, only "30 yrs" is shown; when
                // neither is, the result is empty.
                if (canViewAndDirFieldAllowed(memberData.memberVisibility.dateBirth, AllowedFields.DATE_BIRTH, visibility, settings)) {
                    if (settings.canViewDirectoryField("age")) {
                        if (visibility.showField(member.memberVisibility.age)) {
                            birthdayAndAge = String.format(Locale.US, "%s (%d yrs)", birthdayAndAge, age);
                            if (visibility.showField(member.memberVisibility.dateBirth)) {
                                birthdayAndAge = IndividualDetailElement.birthdayAndBirthDate(member, age);
                            }
                        }
                    } else {
                        // When the directory hides ages but the birth date may be shown, only
                        // month and day are returned, e.g. "March 14".
                        if (visibility.showField(member.memberVisibility.dateBirth)) {
                            birthdayAndAge = DateUtils.getFormattedDate(member.dateBirth, "MMMM d");
                        }
                    }
                } else if (visibility.showField(member.memberVisibility.age)) {
                    birthdayAndAge = String.format(Locale.US, "%d yrs", age);
                } else {
                    birthdayAndAge = "";
                }
            }
        }
        return birthdayAndAge;
    }

    /**
     * Loads the avatar and starts the reveal on every display, including reloads.
     */
    private void animateProfileImage() {
        loadPersonAvatar(false);
        animateDetailsReveal();
    }

    /**
     * Drops the passed-in bitmap so later displays fetch from the network, starts a sync, and
     * reloads the avatar bypassing caches.
     */
    private void personAvatarUpdated(String imageFilePath) {
        Log.d("IMAGE SAVED", imageFilePath);
        avatarBitmap = null;
        SyncService.start(this);
        loadPersonAvatar(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a maps search for the member's full address, keeping spaces and commas unencoded in
     * the query.
     */
    public void addressButtonTapped(View sender) {
        if ( this.memberData == null)
            return;

        String url = "http://maps.google.com/maps?q=" + Uri.encode(this.memberData.getFullAddress(false), " ,");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Builds contact rows for the member, first loading a 256×256 photo when the member has one
     * and the directory allows photos; without a loaded member, or for another member before vis
     * exists, it does nothing.
     */
    public static void addToContactsTapped(final Context context, final Settings settings, final Member memberData, final Visibility vis, final long uid ) {
        if (memberData == null || ( settings.getCurrentUserUID() != uid && vis == null)) {
            return;
        }
        final ContentValues row = new ContentValues();
        // Both outcomes continue to addNonPhotoRows, so a failed photo download still yields a
        // contact, just without the photo row.
        Target target = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                contactPhotoTarget = null;
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bitmapToByteArray(bitmap));

                addNonPhotoRows(context, settings, memberData, vis, row, uid);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                contactPhotoTarget = null;
                addNonPhotoRows(context, settings, memberData, vis, row, uid);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
        if (memberData.hasPicture && directoryFieldIsAllowed(AllowedFields.PHOTO, settings)) {
            Uri uri = settings.getProfilePictureUri(uid);
            // Held in the static field so Picasso's weak reference cannot lose the target before a
            // callback runs.
            contactPhotoTarget = target;
            Picasso.get()
                    .load(uri)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .resize(256, 256)
                    .centerCrop()
                    .into(target);
        } else {
            addNonPhotoRows(context, settings, memberData, vis, row, uid);
        }
    }

    /**
     * Opens the system insert-contact screen with the name always filled, and email, phones and
     * address each added only when the visibility rules allow it.
     */
    public static void addNonPhotoRows(Context context, Settings settings, Member memberData, Visibility vis, ContentValues row, long uid) {
        boolean isCurrentUser = settings.getCurrentUserUID() == uid;
        ArrayList<ContentValues> data = new ArrayList<>();
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, memberData.getFullName());
        // The visibility checks below read these flags, so a missing object is replaced with an
        // empty one.
        if (memberData.memberVisibility == null) {
            memberData.memberVisibility = new MemberVisibility();
        }
        if (canViewAndDirFieldAllowed(memberData.memberVisibility.mail, AllowedFields.MAIL, vis, settings,isCurrentUser)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, memberData.mail);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        }
        // The photo row, when present, is the first data row.
        if (row != null) {
            data.add(row);
        }
        if (canViewAndDirFieldAllowed(memberData.memberVisibility.phoneHome, AllowedFields.PHONE_HOME, vis, settings,isCurrentUser)) {
            row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, memberData.phoneHome);
            row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            data.add(row);
        }
        if (canViewAndDirFieldAllowed(memberData.memberVisibility.phoneCell, AllowedFields.PHONE_CELL, vis, settings,isCurrentUser)) {
            row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, memberData.phoneCell);
            row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            data.add(row);
        }
        if (isCurrentUser || vis.showField(memberData.memberVisibility.phoneWork)) {
            row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, memberData.phoneWork);
            row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            data.add(row);
        }
        if (canViewAndDirFieldAllowed(memberData.memberVisibility.address, AllowedFields.ADDRESS, vis, settings,isCurrentUser)) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, memberData.getFullAddress(false));
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        }
        // Phone rows and the photo row travel as the data list; email and address go as the insert
        // screen's own extras.
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        context.startActivity(intent);
    }

    /**
     * Same check with the viewer treated as another member.
     */
    public static boolean canViewAndDirFieldAllowed(int memberVisibilityFlags, AllowedFields directoryField, Visibility visibility, Settings settings) {
        return canViewAndDirFieldAllowed(memberVisibilityFlags,directoryField , visibility, settings, false);
    }

    /**
     * The viewer's own profile always passes; otherwise the member's flag must allow the field and
     * the viewer must either share a group or hold higher permission, or the directory must allow
     * that field for everyone.
     */
    public static boolean canViewAndDirFieldAllowed(int memberVisibilityFlags, AllowedFields directoryField, Visibility visibility, Settings settings, boolean isCurrentUser) {
        if(isCurrentUser) return true;
        return canView(memberVisibilityFlags, visibility) &&
                (visibility.hasSharedGroupOrGreaterPerm() || directoryFieldIsAllowed(directoryField, settings));
    }

    public static boolean canView(int memberVisibilityFlags, Visibility visibility) {
        return visibility.showField(memberVisibilityFlags);

    }

    /**
     * Looks up the directory setting by the field's key name.
     */
    public static boolean directoryFieldIsAllowed(AllowedFields directoryField, Settings settings) {
        return settings.canViewDirectoryField(directoryField.getKeyName());
    }

    /**
     * Opens the image screen with request code 903, which onActivityResult treats as an avatar
     * change; editing rights are passed along.
     */
    public void avatarButtonTapped(View sender) {
        if (memberData != null) {
            IndividualImageActivity.launch(this, memberData.uid, 903, this.memberData.canEditPicture);
        }
    }
    public void imgAvatarTapped(View view){
        if (memberData != null) {
            IndividualImageActivity.launch(this, memberData.uid, 903,this.memberData.canEditPicture);
        }
    }


    /**
     * Called by the details adapter; uses the current member and visibility, so it has no effect
     * until a load has finished.
     */
    @Override
    public void onAddContactClicked() {
        addToContactsTapped(this, settings, memberData, vis, uid);
    }

    /**
     * Request code 908 brings a RESULT_OK back to onActivityResult, which then reloads the
     * details.
     */
    private void editButtonTapped() {
        if ( this.memberData == null)
            return;

        IndividualEditActivity.launch(this, memberData, false, 908);
    }

    /**
     * Lists the member's groups, passing whether the member may be edited.
     */
    private void groupsButtonTapped() {
        if ( this.memberData == null)
            return;

        GroupsActivity.launchForIndividual(this, this.memberData.uid, this.memberData.canEdit);
    }

    /**
     * Falls back to the default spinner id when no header has bound one yet.
     */
    private void hideLoadingIndicator() {
        if (progressBar == null) {
            progressBar = findViewById(R.id.progressCircle);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void interactionsButtonTapped() {
        if ( this.memberData == null)
            return;

        InteractionsActivity.launchForIndividual( this, this.memberData.uid);
    }

    private void notesButtonTapped() {
        if ( this.memberData == null)
            return;

        IndividualNotesActivity.launch(this, memberData);
    }

    private void showLoadingIndicator() {
        if (progressBar == null) {
            progressBar =  findViewById(R.id.progressCircle);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirms before logging out; the callback holds the activity so logout can use it.
     */
    private void signOutButtonTapped() {
        Activity activity = this;
        showDialog("Sign Out?", "Are you sure you want to sign out?", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                MainActivity.logout(activity, settings);
            }
        });
    }

    /**
     * A resizable header that fades and scales the avatar and address with its height.
     */
    public class DetailHeader extends ReactiveHeader {
        final ImageButton btnAvatar;
        final ImageView imgAvatar;
        final Button btnAddress;

        /**
         * Views are looked up by id on the activity, so any that are not in the layout stay null
         * and are skipped on resize.
         */
        DetailHeader(Activity activity, View headerView, float maximumHeaderHeight) {
            super(activity, headerView, maximumHeaderHeight);

            btnAvatar = activity.findViewById(R.id.btnEditAvatar);
            imgAvatar = activity.findViewById(R.id.imgAvatar);
            btnAddress = activity.findViewById(R.id.btnAddress);
        }

        @Override
        public void onHeaderResized(float height) {
            // Maps height linearly between min and max, e.g. min 100, max 300 and height 200 give
            // 0.5, full height gives 1 and fully collapsed gives 0.
            float ratio = (height - minHeaderHeight) / (maxHeaderHeight - minHeaderHeight);

            if (imgAvatar != null) {
                imgAvatar.setAlpha(ratio);
                imgAvatar.setScaleX(ratio);
                imgAvatar.setScaleY(ratio);
            }
            if (btnAvatar != null) {
                btnAvatar.setScaleX(ratio);
                btnAvatar.setScaleY(ratio);

                // The address fade runs only when the edit-avatar button exists.
                btnAddress.setAlpha(ratio);
            }
        }
    }
}
