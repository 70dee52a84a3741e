/*
 * Shows the signed-in user's own profile. On every resume it fetches the member for the UID stored
 * in settings and fills a RecyclerView adapter, then builds a floating options menu whose entries
 * depend on permission flags in settings. The fetch answers through a response handler that hops
 * to the UI thread. The pending Call is kept in mCall so that onStop and onDestroy can cancel it
 * and the callbacks can skip canceled work. Menu buttons route through onClick by view id to
 * per-action handlers, and every one except sign-out toggles the menu afterwards through
 * optionsButtonTapped, which needs setupOptions to have run first.
 */
package com.norrevex.simplechurch.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.DisplayUtils;
import com.norrevex.simplechurch.util.Logging;
import com.norrevex.simplechurch.widget.IndividualDetailItemDecoration;
import com.norrevex.simplechurch.widget.IndividualDetailsAdapter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as the click listener for every menu button built in setupOptionsMenu, dispatching on the
 * button's view id.
 */
public class ProfileDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Both injected fields are filled in the constructor, so they are ready before any lifecycle
     * callback runs.
     */
    @Inject DataService dataService;
    @Inject Settings settings;

    /**
     * Request returned by dataService.getMember; set to null after it is canceled in onStop or
     * onDestroy, and checked by the callbacks before they touch the UI.
     */
    private Call mCall;
    public RecyclerView mRecyclerView;
    public IndividualDetailsAdapter mAdapter;
    /**
     * Stays null until the first successful load; the option handlers and setupOptions return
     * early while it is null.
     */
    private Member memberData;
    /**
     * UID of the signed-in user, read from settings before the first load.
     */
    private long uid;
    /**
     * Menu state, flipped by each optionsButtonTapped call that is not blocked by a running fade.
     */
    private boolean optionsOpen;
    /**
     * Category passed to every Analytics.logAction call in this fragment.
     */
    private String ACTION_CATEGORY = "person_detail";
    private ImageButton btnOptions;
    private RelativeLayout optionsOverlay;
    private LinearLayout optionsContainer;
    /**
     * Current overlay fade; kept so a tap during a fade can be ignored instead of starting a
     * competing animation.
     */
    private AnimatorSet optionsAnimator;

    public ProfileDetailsFragment() {
        // Injection runs at construction, so dataService and settings are never read before they
        // are set.
        SimpleChurchApplication.mComponent.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The uid is read here because onActivityCreated precedes onResume, which is where
        // loadPersonDetails reads uid.
        uid = settings.getCurrentUserUID();

        setupRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on every resume, not only on first creation, so the profile is reloaded each
        // time the screen returns to the foreground.
        loadPersonDetails();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any NetworkOnMainThreadException from cancel is printed and swallowed; the finally
        // clears mCall in either case, so no stale call stays referenced.
        if (mCall != null && !mCall.isCanceled()) {
            try {
                mCall.cancel();
            } catch (NetworkOnMainThreadException e) {
                e.printStackTrace();
            } finally {
                mCall = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Same cancellation as in onDestroy; doing it at stop drops a request whenever the screen
        // leaves view, and the next onResume starts a new one.
        if (mCall != null && !mCall.isCanceled()) {
            try {
                mCall.cancel();
            } catch (NetworkOnMainThreadException e) {
                e.printStackTrace();
            } finally {
                mCall = null;
            }
        }
    }

    /**
     * Runs after each successful load; the views are looked up in the activity's layout, not in
     * this fragment's inflated view.
     */
    private void setupOptions() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (memberData == null) {
            return;
        }

        btnOptions = activity.findViewById(R.id.btnShowOptions);
        btnOptions.setVisibility(View.VISIBLE);
        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsButtonTapped();
            }
        });

        optionsOverlay = activity.findViewById(R.id.optionsOverlay);
        // Touching the dimmed overlay toggles the menu (closing it when open) and consumes the
        // event so nothing beneath reacts.
        optionsOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                optionsButtonTapped();
                return true;
            }
        });
        optionsOverlay.setVisibility(View.GONE);

        optionsContainer = activity.findViewById(R.id.optionsContainer);
        // Consumes touches on the container itself so they are not passed on to the views beneath
        // it.
        optionsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // setupOptions runs again after every reload, so existing buttons are removed first to
        // avoid duplicating the menu.
        optionsContainer.removeAllViews();

        setupOptionsMenu();
    }

    /**
     * Builds one button per allowed action. The LinkedHashMap keeps insertion order, which becomes
     * the top-to-bottom menu order, and it is keyed by label, so two actions with the same label
     * string would collapse into one.
     */
    private void setupOptionsMenu() {
        if (getActivity() == null) {
            return;
        }

        Map<String, Integer> options = new LinkedHashMap<>();

        // Groups, change password and sign out are always offered; notes, interactions and edit
        // depend on the checks below.
        options.put(getString(R.string.action_groups), R.id.action_groups);

        if (settings.canViewNotes()) {
            options.put(getString(R.string.action_notes), R.id.action_notes);
        }

        if (settings.hasAccessToInteractionsScreens()) {
            options.put(getString(R.string.interactions), R.id.action_interactions);
        }

        // Editing is offered to admins, or to anyone when members may update their own info.
        if (settings.isAdmin || settings.memberUpdateOwnInfo) {
            options.put(getString(R.string.action_edit), R.id.action_edit);
        }

        options.put(getString(R.string.change_password), R.id.action_change_password);
        options.put(getString(R.string.sign_out_title), R.id.action_sign_out);

        FragmentActivity activity = getActivity();

        // One TypedValue is reused for both dimensions. The font size is used as the raw float,
        // while the item height and the fixed width of 160 are converted with DisplayUtils.
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.vertical_menu_font_size, value, true);
        float fontSize = value.getFloat();
        getResources().getValue(R.dimen.vertical_menu_item_height, value, true);
        float height = DisplayUtils.convertToDevicePixels(value.getFloat(), activity);
        float width = DisplayUtils.convertToDevicePixels(160, activity);

        for (String key : options.keySet()) {
            if (options.get(key) != null) {
                Integer optionId = options.get(key);
                if (optionId == null) {
                    continue;
                }

                // Each button takes its action id as its view id, which is what onClick switches
                // on.
                Button button = new Button(activity);
                button.setText(key);
                button.setId(optionId);
                button.setAllCaps(false);
                button.setTextSize(fontSize);
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(android.R.color.transparent);
                button.setOnClickListener(this);
                button.setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) height));

                optionsContainer.addView(button);
            }
        }
    }

    /**
     * Prepares the list and the loader before any data arrives; the adapter stays empty until
     * personDetailsLoaded hands it a member.
     */
    private void setupRecyclerView() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Tint the loading indicator
        ProgressBar progressBar = activity.findViewById(R.id.progressCircle);
        // Tints the indeterminate spinner with the secondary color, replacing its pixels with
        // SRC_IN.
        int secondaryColor = getResources().getColor(R.color.secondaryColor);
        progressBar.getIndeterminateDrawable().setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        // RecyclerView Setup
        mRecyclerView = activity.findViewById(R.id.details);
        // Tells the RecyclerView that content changes do not alter its own size, so it can skip
        // relayout on updates.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(layoutManager);

        // Adapter
        mAdapter = new IndividualDetailsAdapter(activity, settings);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new IndividualDetailItemDecoration());
    }

    /**
     * Needs a BaseActivity because failures are reported through its showAlert and showMessage;
     * any other host, including null, makes the method return without loading.
     */
    private void loadPersonDetails() {
        // Confirm this is a baseActivity
        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }

        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        // The loader is shown here and hidden on success and on both failure paths.
        showLoadingIndicator();

        // The callbacks use runOnUiThread before touching views, and each first checks for
        // cancellation so that a request stopped in onStop or onDestroy does not update the
        // screen.
        mCall = dataService.getMember(uid, new DataService.ResponseHandler<Member>() {
            public void onSuccess(final Member member) {
                // If the network request was canceled, do nothing here
                if (mCall != null && mCall.isCanceled()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        personDetailsLoaded(member);
                    }
                });
            }

            @Override
            public void onRequestFailure(Call request, final Exception ex) {
                // If the network request was canceled, do nothing here
                if ((request != null && request.isCanceled()) || (mCall != null && mCall.isCanceled())) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ex.printStackTrace();
                        // Connection-level failures are logged and shown as a generic connection
                        // error alert, not the exception text.
                        Logging.logException(ex);

                        String message = activity.getString(R.string.connection_error_message);
                        activity.showAlert(activity.getString(R.string.oops), message);
                        hideLoadingIndicator();
                    }
                });
            }

            @Override
            public void onResponseFailure(final String message, final Exception ex) {
                // If the network request was canceled, do nothing here
                if (mCall != null && mCall.isCanceled()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Server-side failures show the message from the response as a long toast.
                        activity.showMessage(message, Toast.LENGTH_LONG);
                        hideLoadingIndicator();
                    }
                });
            }
        });
    }

    /**
     * Applies a fetched member. It marks the member as the current user, hands it to the adapter
     * with an empty list, plays the avatar hint, builds the menu and invalidates the activity's
     * options menu before hiding the loader.
     */
    private void personDetailsLoaded(Member member) {
        // Validate activity
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        memberData = member;
        // Mutates the fetched object itself, so the flag is set before the adapter sees it.
        memberData.isCurrentUser = true;

        mAdapter.setMember(memberData, Collections.emptyList());

        animateProfileImage();
        setupOptions();
        activity.invalidateOptionsMenu();

        hideLoadingIndicator();
    }

    /**
     * Chooses the edit or view hint icon from canEditPicture, then briefly flashes it. setDuration
     * on the set applies 350 ms to each of the two fades, so, counting from load, the icon starts
     * appearing at 500 ms, peaks at 0.8 alpha around 850 ms and is invisible again around 1200 ms.
     */
    private void animateProfileImage() {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        final ImageButton btnAvatar = activity.findViewById(R.id.btnEditAvatar);

        if (memberData.canEditPicture) {
            btnAvatar.setBackgroundResource(R.drawable.ic_tap_edit);
        } else {
            btnAvatar.setBackgroundResource(R.drawable.ic_tap_view);
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorSet set = new AnimatorSet();
                set.playSequentially(
                        ObjectAnimator.ofFloat(btnAvatar, "alpha", new float[]{0f, 0.8f}),
                        ObjectAnimator.ofFloat(btnAvatar, "alpha", new float[]{0.8f, 0f})
                );
                set.setDuration(350L);
                set.start();
            }
        }, 500L);

    }

    /**
     * Sends the new password; a blank value is rejected locally with a message and no request is
     * made.
     */
    private void changePassword(String newPassword) {
        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (StringUtils.isBlank(newPassword)) {
            activity.showMessage(activity.getString(R.string.valid_password_message));
            return;
        }

        dataService.changePassword(newPassword, new DataService.SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = activity.getString(R.string.password_changed);
                        // Success only shows a confirmation; nothing else on the screen changes.
                        activity.showMessage(message);
                    }
                });
            }

            public void onRequestFailure(Call request, final Exception ex) {
                // Both failure paths check that the fragment is still attached before posting, but
                // then show the message through the activity captured when the request started.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ex.printStackTrace();
                            Logging.logException(ex);

                            String message = activity.getString(R.string.connection_error_message);
                            activity.showAlert(activity.getString(R.string.oops), message);
                        }
                    });
                }
            }

            @Override
            public void onResponseFailure(final String message, final Exception ex) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessage(message, Toast.LENGTH_LONG);
                        }
                    });
                }
            }

        });
    }

    private void editButtonTapped() {
        if (memberData == null) {
            return;
        }

        if (getActivity() != null) {
            Analytics.logAction(getActivity().getApplication(), ACTION_CATEGORY, Analytics.BUTTON_TAP, "Edit");
            com.norrevex.simplechurch.ui.IndividualEditActivity.launch(getActivity(), memberData, false, 908);
        }

        optionsButtonTapped();
    }

    /**
     * Shows a password dialog. autoDismiss(false) keeps it open after OK so validation errors can
     * be shown in errorMessage, and only a passing check dismisses it.
     */
    private void changePasswordButtonTapped() {
        if (memberData == null) {
            return;
        }

        if (getActivity() != null) {
            Analytics.logAction(getActivity().getApplication(), ACTION_CATEGORY, Analytics.BUTTON_TAP, getString(R.string.change_password));

            final FragmentActivity activity = getActivity();
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            final TextView instructions = new TextView(activity);
            final TextView errorMessage = new TextView(activity);
            final EditText passwordOne = new EditText(activity);
            final EditText passwordTwo = new EditText(activity);
            instructions.setText(R.string.change_password_instructions);
            instructions.setPadding(0,0,0,20);
            errorMessage.setTextColor(Color.RED);
            passwordOne.setHint(R.string.new_password_hint);
            passwordTwo.setHint(R.string.confirm_password_hint);
            passwordOne.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            passwordTwo.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            layout.addView(instructions);
            layout.addView(passwordOne);
            layout.addView(passwordTwo);
            layout.addView(errorMessage);

            new MaterialDialog.Builder(activity)
                    .title(getString(R.string.change_password))
                    .positiveText(getString(R.string.ok))
                    .negativeText(getString(R.string.cancel))
                    .autoDismiss(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            String pwOne = passwordOne.getText().toString();
                            String pwTwo = passwordTwo.getText().toString();

                            errorMessage.setText("");

                            // Checks run in order: any blank field, then a first entry under 6
                            // characters, then a mismatch. For example, "abc12" fails on length,
                            // while "abcdef" with "abcdeg" passes length and fails on the match.
                            if (StringUtils.isBlank(pwOne) || StringUtils.isBlank(pwTwo)) {
                                errorMessage.setText(R.string.change_password_error);
                            } else if (pwOne.length() < 6) {
                                errorMessage.setText(R.string.change_password_length);
                            } else if (!pwOne.equals(pwTwo)) {
                                errorMessage.setText(R.string.change_password_match);
                            } else {
                                // The dialog closes as soon as the request is sent; the result is
                                // reported later through changePassword's callbacks.
                                changePassword(pwOne);
                                dialog.dismiss();
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .customView(layout, true)
                    .show();

            // The menu is toggled right after the dialog is shown, not when the dialog closes.
            optionsButtonTapped();
        }
    }

    private void groupsButtonTapped() {
        if (memberData == null || getActivity() == null) {
            return;
        }

        if (getActivity() != null) {
            Analytics.logAction(getActivity().getApplication(), ACTION_CATEGORY, Analytics.BUTTON_TAP, getActivity().getString(R.string.action_groups));
            // A null canEditAllFields is passed as false.
            GroupsActivity.launchForIndividual(getActivity(), memberData.uid, memberData.canEditAllFields == null ? false : memberData.canEditAllFields);
        }

        optionsButtonTapped();
    }

    /**
     * Looks the loader up in the activity's layout; it does nothing once the fragment is detached.
     */
    private void hideLoadingIndicator() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final RelativeLayout loader = activity.findViewById(R.id.loadingIndicator);
        loader.setVisibility(View.GONE);
    }

    private void interactionsButtonTapped() {
        if (memberData == null || getActivity() == null) {
            return;
        }

        if (getActivity() != null) {
            Analytics.logAction(getActivity().getApplication(), ACTION_CATEGORY, Analytics.BUTTON_TAP, getString(R.string.action_interactions));
            InteractionsActivity.launchForIndividual(getActivity(), memberData.uid);
        }

        optionsButtonTapped();
    }

    private void notesButtonTapped() {
        if (memberData == null || getActivity() == null) {
            return;
        }

        if (getActivity() != null) {
            Analytics.logAction(getActivity().getApplication(), ACTION_CATEGORY, Analytics.BUTTON_TAP, getString(R.string.action_notes));
            IndividualNotesActivity.launch(getActivity(), memberData);
        }

        optionsButtonTapped();
    }

    /**
     * Toggles the options menu; taps during a running fade are ignored. The button art and
     * container visibility switch at once, while the overlay fades from its current alpha to 1
     * when opening or 0 when closing. The overlay is made visible when an opening fade starts and
     * gone when a closing fade ends, so it never blocks touches while hidden. btnOptions and the
     * other views must already have been set by setupOptions.
     */
    private void optionsButtonTapped() {
        if (optionsAnimator != null && optionsAnimator.isRunning()) {
            return;
        }

        int buttonBackground = R.drawable.oval_primary;
        int buttonIcon = R.drawable.ic_more;
        int visibility = View.GONE;
        float alpha = 0f;

        optionsOpen = !optionsOpen;

        if (optionsOpen) {
            buttonBackground = R.drawable.details_options_button_open;
            buttonIcon = R.drawable.ic_cancel;
            alpha = 1f;
            visibility = View.VISIBLE;
        }

        btnOptions.setBackgroundResource(buttonBackground);
        btnOptions.setImageResource(buttonIcon);

        optionsContainer.setVisibility(visibility);

        final float finalAlpha = alpha;

        optionsAnimator = new AnimatorSet();
        optionsAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (finalAlpha == 1f) {
                    optionsOverlay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finalAlpha == 0f) {
                    optionsOverlay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Starting from the overlay's current alpha avoids a jump if it was left part-way.
        optionsAnimator.play(ObjectAnimator.ofFloat(optionsOverlay, "alpha", new float[]{optionsOverlay.getAlpha(), alpha}));
        optionsAnimator.start();
    }

    private void showLoadingIndicator() {
        if (getActivity() != null) {
            final RelativeLayout loader = getActivity().findViewById(R.id.loadingIndicator);
            loader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation through the parent's dialog and logs out only on confirm; unlike the
     * other actions it leaves the menu state unchanged.
     */
    private void signOutButtonTapped() {
        if (getActivity() == null) {
            return;
        }

        final BaseActivity parent = (BaseActivity) getActivity();
        if (parent != null) {
            Analytics.logAction(parent.getApplication(), ACTION_CATEGORY, Analytics.BUTTON_TAP, getString(R.string.sign_out_title));

            parent.showDialog(
                    getString(R.string.sign_out_question),
                    getString(R.string.sign_out_confirm),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            MainActivity.logout(parent, settings);
                        }
                    }
            );
        }
    }

    /**
     * Routes a menu tap to its handler by the id assigned in setupOptionsMenu; ids not listed here
     * are ignored.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.action_change_password:
                changePasswordButtonTapped();
                break;

            case R.id.action_edit:
                editButtonTapped();
                break;

            case R.id.action_groups:
                groupsButtonTapped();
                break;

            case R.id.action_interactions:
                interactionsButtonTapped();
                break;

            case R.id.action_notes:
                notesButtonTapped();
                break;

            case R.id.action_sign_out:
                signOutButtonTapped();
                break;
        }
    }
}
