/*
 * Runs the sign-in screen, where the user enters a domain, username and password, and also lets
 * them switch to creating a new account. Sign-in validates the fields, saves the domain and
 * username to Settings, and passes the password to DataService.login with this fragment as the
 * LoginHandler. A successful login, or a new account returned from IndividualEditActivity under
 * request code 910, stores the session and registers a SyncListener receiver before starting
 * SyncService. That receiver shows a numeric progress bar and, when the sync finishes, opens the
 * home view or reports failure. The EditText fields and button listeners are set only in
 * updateView, which runs 300 ms after each onResume.
 */
package com.norrevex.simplechurch.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.util.Colors;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.model.UserSession;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.MetaData;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.service.SyncService;
import com.norrevex.simplechurch.util.KeyboardUtil;
import com.norrevex.simplechurch.util.Logging;

import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The fragment is its own click, focus and editor-action listener and its own login callback, so
 * each of these entry points receives views from more than one source and switches on view id.
 */
public class SignInFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, DataService.LoginHandler {

    /**
     * Filled by the component injection in the constructor, so it is set before any lifecycle
     * callback runs.
     */
    @Inject
    DataService dataService;

    /**
     * Category string passed to every Analytics.logAction call on this screen.
     */
    private String ACTION_CATEGORY = "sign_in";
    /**
     * First loaded in onViewCreated and reloaded in updateView; isValid and isValidNewUser write
     * the subdomain and username back into it before checking them.
     */
    private Settings settings;
    /**
     * These four fields stay null until updateFormFields runs from the delayed updateView, and the
     * click handlers read them without null checks.
     */
    private EditText txtDomain;
    private EditText txtHostname;
    private EditText txtUsername;
    private EditText txtPassword;
    /**
     * Created anew by each syncUserMeta call and unregistered in onPause.
     */
    private SyncListener syncListenerReceiver;
    /**
     * When true, the sign-in button creates an account instead of logging in, and the
     * username/password block is collapsed.
     */
    private boolean inCreateNewUserMode;
    /**
     * Measured height of the username/password block, taken just before it collapses; expand
     * animates back to this value.
     */
    private int initialLoginFormHeight;

    public SignInFragment() {
        // Injection happens at construction, so dataService is ready even before the fragment is
        // attached.
        SimpleChurchApplication.mComponent.inject(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 910) {
            View rootView = this.getView();
            if (rootView == null) return;
            Button btnCreateUser = rootView.findViewById(R.id.btnCreateNewUser);
            // The create-user button is hidden while the returned session is used to log in, and
            // shown again if that fails.
            btnCreateUser.setVisibility(View.INVISIBLE);
            showLoadingIndicator();
            try {
                Bundle args = intent.getExtras();
                // Expects a "userSession" extra holding JSON; missing extras or unparseable JSON
                // throw, and the catch below restores the form.
                UserSession session = UserSession.fromJSON(args.getString("userSession"));
                onLoginSuccess(session);
            } catch (Exception ex){
                Log.d("EXCEPTION",String.valueOf(ex.getMessage()));
                hideLoadingIndicator();
                btnCreateUser.setVisibility(View.VISIBLE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Activity activity = getActivity();
        if (activity == null) return null;

        View decorView = activity.getWindow().getDecorView();
        // Paints the whole window background, not just this fragment's layout.
        decorView.setBackgroundColor(getResources().getColor(R.color.home_background));
        return activity.getLayoutInflater().inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = Settings.load(view.getContext());

        // When the subdomain is fixed by the manifest, the domain row is hidden, but txtDomain is
        // still filled from settings.subdomain and is still validated.
        if (settings.subdomainFromManifest) {
            // Hide the domain container.
            LinearLayout domainContainer = view.findViewById(R.id.domainContainer);
            if (domainContainer != null) {
                domainContainer.setVisibility(View.GONE);
            }
        }

        // A recreated view always starts in sign-in mode, matching the default button labels.
        inCreateNewUserMode = false;
    }

    //#region Lifecycle Methods
    @Override
    public void onResume() {
        super.onResume();

        Analytics.logView(getActivity(), "Sign In");

        // Returning to the screen, for example after a failed account creation, makes the form
        // visible again and hides both progress bars.
        hideLoadingIndicator();

        // Defer updating the view for 0.3 seconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                updateView();
            }
        }, 300);

        Logging.log("Finish onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example on a second pause after the first one already removed it; that
        // case is ignored.
        if (syncListenerReceiver != null) {
            try {
                getActivity().unregisterReceiver(syncListenerReceiver);
            } catch (IllegalArgumentException ex) {

            }
        }
    }
    //#endregion

    private void updateView() {
        Logging.log("Start updateView");
        View rootView = this.getView();
        if (rootView == null) return;

        // Reloaded so the fields show the values isValid last saved.
        settings = Settings.load(rootView.getContext());

        updateButtons(rootView);
        updateFormFields(rootView);

        ProgressBar pb = rootView.findViewById(R.id.progressCircle);
        int color = getResources().getColor(R.color.secondaryColor);
        // Tints the indeterminate spinner with the secondary colour; SRC_IN keeps the drawable's
        // shape and replaces its colour.
        pb.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Logging.log("Finish updateView");
    }


    private void updateFormFields(View rootView) {
        Logging.log("Start updateFormFields");

        txtDomain = rootView.findViewById(R.id.txtDomain);
        txtDomain.setOnFocusChangeListener(this);
        txtDomain.setOnEditorActionListener(this);
        txtDomain.setText(settings.subdomain);

        txtHostname = rootView.findViewById(R.id.txtHostname);
        // Tapping the hostname suffix moves focus to the domain field, so the two views behave as
        // one input.
        txtHostname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                arg0.clearFocus();
                txtDomain.requestFocus();
            }


        });

        // The suffix shows the hostname from MetaData behind a dot; a hostname of "host" is shown
        // as ".host".
        String hostname = MetaData.getHostname(getActivity());
        txtHostname = rootView.findViewById(R.id.txtHostname);
        txtHostname.setText(String.format(Locale.US, ".%s", hostname));
        txtUsername = rootView.findViewById(R.id.txtUsername);
        txtUsername.setText(settings.username);
        txtPassword = rootView.findViewById(R.id.txtPassword);
        // Pressing Go or Enter in the password field signs in as if the button were tapped.
        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo#IME_NULL if being called due to the enter key being pressed.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    textView.clearFocus();
                    // The sign-in button is passed so isValid sees its id and also requires a
                    // password.
                    View v = getActivity().findViewById(R.id.btnSignIn);
                    signInButtonTapped(v);
                }
                // Returning false leaves the key event to the default handling as well.
                return false;
            }
        });

        // Focus on the domain field switches both the domain and the hostname backgrounds to the
        // activated style, so the joined input highlights as one.
        txtDomain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtHostname.setBackgroundResource(R.drawable.edittext_domain_activated);
                    txtDomain.setBackgroundResource(R.drawable.edittext_domain_activated);
                    // The same 35 px right padding is set in both branches, so the background swap
                    // does not shift the text.
                    txtDomain.setPadding(0, 0, 35, 0);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard open whenever the domain field gains focus.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                } else {
                    txtHostname.setBackgroundResource(R.drawable.edittext_domain_normal);
                    txtDomain.setBackgroundResource(R.drawable.edittext_domain_normal);
                    txtDomain.setPadding(0, 0, 35, 0);
                }
            }
        });

        Logging.log("Finish updateFormFields");

    }

    /**
     * Points all four buttons at this fragment's onClick.
     */
    private void updateButtons(View view) {
        Logging.log("Start updateButtons");
        Button btn;
        btn = view.findViewById(R.id.btnSignIn);
        btn.setOnClickListener(this);

        btn = view.findViewById(R.id.btnForgotPassword);
        btn.setOnClickListener(this);

        btn = view.findViewById(R.id.btnCreateNewUser);
        btn.setOnClickListener(this);

        btn = view.findViewById(R.id.btnDebugInfo);
        // Same version and build literals as showAppDetails; change both together.
        String version = String.format(Locale.US, "v%s b%d", "1.8.9", 98);
        btn.setText(version);

        btn.setOnClickListener(this);
        Logging.log("Finish updateButtons");
    }

    @Override
    public void onClick(View view) {

        // Dispatches on the id of the tapped view; an id not listed here does nothing.
        switch (view.getId()) {
            case R.id.btnSignIn:
                signInButtonTapped(view);
                break;
            case R.id.btnForgotPassword:
                forgotPasswordButtonTapped(view);
                break;
            case R.id.btnDebugInfo:
                debugButtonTapped();
                break;
            case R.id.btnCreateNewUser:
                createNewUserButtonTapped(view);
                break;
        }
    }

    /**
     * Normalizes the domain field first, then toggles between sign-in and create-account mode by
     * collapsing or expanding the username/password block and swapping the two button labels.
     */
    private void createNewUserButtonTapped(View view) {
        MainActivity activity = (MainActivity) getActivity();
        String inputSubdomain = txtDomain.getText().toString().toLowerCase(Locale.US).trim();

        inputSubdomain = cleanSubdomain(inputSubdomain);
        txtDomain.setText(inputSubdomain);

        Button btnCreateNewUser = (Button) view;
        Button btnSignIn = (Button) activity.findViewById(R.id.btnSignIn);
        // If either view is missing, the method returns after the domain has been normalized but
        // before the mode changes.
        if (btnSignIn == null) return;
        LinearLayout loginForm = activity.findViewById(R.id.usernamePasswordContainer);
        if (loginForm == null) return;


        if (inCreateNewUserMode) {
            expand(loginForm);
            inCreateNewUserMode = false;
            btnCreateNewUser.setText(R.string.create_user);
            btnSignIn.setText(R.string.sign_in);
        } else {
            // The height must be read before collapse changes the layout params, because expand
            // has no other source for its target height.
            initialLoginFormHeight = loginForm.getMeasuredHeight();
            collapse(loginForm);

            inCreateNewUserMode = true;
            // Fades the block out while it shrinks; expand fades it back in.
            loginForm.animate().alpha(0.0f);
            btnCreateNewUser.setText(R.string.existing_user);
            btnSignIn.setText(R.string.create_account_sign_in_fragment);
        }
    }

    /**
     * Grows the view from height 1 to initialLoginFormHeight and sets WRAP_CONTENT on the last
     * frame, so the final height follows the content rather than the stored number.
     */
    public void expand(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = initialLoginFormHeight;
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // Height is the target scaled by animation progress; with a 300 px target, halfway
                // gives 150 px.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is four times the height in dp, in ms: 300 px at density 2 is 150 dp, giving
        // 600 ms.
        a.setDuration((int) (targetHeight / view.getContext().getResources()
                .getDisplayMetrics().density) * 4);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // findViewById also matches the view itself, and the view passed in is the
                // usernamePasswordContainer, so this restores its opacity 250 ms after the
                // animation starts.
                LinearLayout form = view.findViewById(R.id.usernamePasswordContainer);
                form.animate().alpha(1.0f).setStartDelay(250);
            }

            @Override
            public void onAnimationEnd(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        view.startAnimation(a);


    }


    /**
     * Shrinks the view linearly from its current measured height to 0 and sets it GONE on the last
     * frame, which removes it from layout entirely.
     */
    public void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // At 25% progress a 200 px view is 200 - 50 = 150 px high.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Same timing rule as expand: 200 px at density 1 is 200 dp, giving 800 ms.
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density) * 4);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {

            }

            @Override
            public void onAnimationEnd(Animation a) {

            }

            @Override
            public void onAnimationRepeat(Animation a) {

            }

        });

        view.startAnimation(a);
    }

    private void debugButtonTapped() {

        MainActivity activity = (MainActivity) getActivity();
        // Does nothing when the fragment is no longer attached.
        if (activity == null) return;

        showAppDetails(activity);
    }

    private void showAppDetails(MainActivity activity) {

        // Two-line label "Version: 1.8.9" and "Build: 98" for the about screen.
        String version = String.format(Locale.US, "Version: %s\nBuild: %d", "1.8.9", 98);
        Colors lightTheme = new Colors(
                ContextCompat.getColor(activity, R.color.primaryColor),
                ContextCompat.getColor(activity, R.color.primaryColor)
        );

        // Opens the AboutLibraries activity titled with the app brand; passing the R.string fields
        // lets the library read the string resources it uses to describe libraries.
        new LibsBuilder()
                .withActivityTitle("App Details")
                .withAboutIconShown(true)
                .withAboutAppName(MetaData.getBrand(activity))
                .withAboutVersionString(version)
                .withAboutDescription(getString(R.string.libraries_used_description))
                .withFields(R.string.class.getFields())
                .withActivityColor(lightTheme)
                .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                .start(activity);
    }

    private void forgotPasswordButtonTapped(View view) {

        // isValid saves the domain and username and requires both, but not a password, because the
        // tapped view is the forgot-password button.
        if (!isValid(view)) return;

        MainActivity activity = (MainActivity) getActivity();

        Analytics.logAction(activity, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Forgot Password");

        new MaterialDialog.Builder(activity)
                .title("Forgot Password?")
                .content("To request a password reset, enter your username or email address below:")
                .negativeText("Cancel")
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT)
                .input("Username or email address", settings.username, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String email = input.toString();
                        sendPasswordResetRequest(email);
                    }
                }).show();
    }

    private void sendPasswordResetRequest(String email) {
        // Empty input shows a message and sends no request.
        if (email == null || email.isEmpty()) {
            ((BaseActivity) getActivity()).showMessage("No username or email address provided");
            return;
        }

        dataService.requestPasswordReset(email, new DataService.SimpleResponseHandler() {
            @Override
            public void onSuccess() {

                // The callbacks look up the activity again and hop to the UI thread, so they do
                // nothing if the fragment was detached while the request ran.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity == null) return;

                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        activity.showAlert("Request sent!", "Please check your email for your new password.");
                    }
                });
            }

            @Override
            public void onResponseFailure(final String errMessage, Exception e) {

                BaseActivity activity = (BaseActivity) getActivity();
                if (activity == null) return;

                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        activity.showAlert("Oops", errMessage);
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {

                BaseActivity activity = (BaseActivity) getActivity();
                if (activity == null) return;

                // Connection failures get a fixed message, while response failures show the
                // server's own text.
                final String errMessage = "We're sorry - there was a problem establishing a connection. Please try again in a minute.";
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        activity.showAlert("Oops", errMessage);
                    }
                });
            }

        });
    }

    /**
     * Restores the form and its buttons and hides both the spinner and the numeric sync bar; it is
     * the reverse of showLoadingIndicator.
     */
    private void hideLoadingIndicator() {
        Logging.log("Start hideLoadingIndicator");
        View rootView = this.getView();
        if (rootView == null) return;

        LinearLayout form = rootView.findViewById(R.id.loginForm);
        ProgressBar pb = this.getView().findViewById(R.id.progressCircle);
        Button btnDebugInfo = rootView.findViewById(R.id.btnDebugInfo);
        Button btnCreateNewUser = rootView.findViewById(R.id.btnCreateNewUser);

        btnCreateNewUser.setVisibility(View.VISIBLE);
        btnDebugInfo.setVisibility(View.VISIBLE);
        form.setVisibility(View.VISIBLE);
        pb.setVisibility(View.INVISIBLE);
        NumberProgressBar nb = rootView.findViewById(R.id.number_progress_bar);
        nb.setVisibility(View.GONE);
        Logging.log("Finish hideLoadingIndicator");
    }

    /**
     * Hides the form and its buttons behind the spinner; the numeric sync bar is left as it is,
     * and syncUserMeta shows it separately.
     */
    private void showLoadingIndicator() {
        View rootView = this.getView();
        if (rootView == null) return;

        LinearLayout form = rootView.findViewById(R.id.loginForm);
        ProgressBar pb = this.getView().findViewById(R.id.progressCircle);
        Button btnDebugInfo = rootView.findViewById(R.id.btnDebugInfo);

        Button btnCreateNewUser = rootView.findViewById(R.id.btnCreateNewUser);

        btnCreateNewUser.setVisibility(View.INVISIBLE);
        btnDebugInfo.setVisibility(View.INVISIBLE);
        form.setVisibility(View.INVISIBLE);
        pb.setVisibility(View.VISIBLE);
    }

    /**
     * Create mode first asks the server whether registration is enabled and only then opens the
     * account editor; sign-in mode validates all fields and starts the login.
     */
    private void signInButtonTapped(View view) {

        if (inCreateNewUserMode) {

            Analytics.logAction(getActivity(), ACTION_CATEGORY, Analytics.BUTTON_TAP, "Create Account");

            // Only the domain is required to create an account.
            if (!isValidNewUser(view)) return;

            KeyboardUtil.hideKeyboard(getActivity());
            showLoadingIndicator();

            dataService.checkUserRegistrationEnabled(new DataService.SimpleResponseHandler() {
                @Override
                public void onSuccess() {

                    BaseActivity activity = (BaseActivity)getActivity();
                    if (activity == null) return;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(activity, IndividualEditActivity.class);
                            intent.putExtra("newAccount",true);
                            // Request code 910 routes the editor's result to onActivityResult,
                            // which logs in with the returned session.
                            startActivityForResult(intent, 910);
                        }
                    });
                }

                @Override
                public void onRequestFailure(Call call, Exception e) {

                    BaseActivity activity = (BaseActivity)getActivity();
                    if (activity == null) return;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hideLoadingIndicator();
                            String errorMsg = "We're sorry - there was a problem establishing a connection. Please try again in a minute.";
                            activity.showAlert("Oops", errorMsg);
                        }
                    });
                }

                @Override
                public void onResponseFailure(String errorMsg, Exception e) {

                    // A response failure with no exception is reported as an unknown domain,
                    // replacing the server text; with an exception, the server text is kept.
                    if(e == null) {
                        errorMsg = "We're sorry - the domain provided could not be found.";
                    }
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity == null) return;

                    // Copied into a final local so the Runnable can capture it, because errorMsg
                    // is reassigned above.
                    String finalErrorMsg = errorMsg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hideLoadingIndicator();
                            activity.showAlert("Oops", finalErrorMsg);
                        }
                    });
                }
            });
        } else {
            if (!isValid(view)) return;

            KeyboardUtil.hideKeyboard(getActivity());

            showLoadingIndicator();

            Analytics.logAction(getActivity(), ACTION_CATEGORY, Analytics.BUTTON_TAP, "Sign In");

            try {
                String password = txtPassword.getText().toString().trim();
                KeyboardUtil.hideKeyboard(getActivity());

                // Only the password is passed; the domain and username were just written to
                // settings by isValid.
                dataService.login(password, this);

            } catch (Exception ex){
                // A synchronous exception from login restores the form, since no callback will
                // arrive to do it.
                Log.d("EXCEPTION",String.valueOf(ex.getMessage()));
                hideLoadingIndicator();
            }
        }
    }

    private String cleanSubdomain(String inputSubdomain) {
        Log.d("SUBDOMAIN",inputSubdomain);

        /* only keep the first part of the subdomain */
        if (inputSubdomain.contains(".")) {
            // Only the text before the first dot is kept, so input starting with a dot becomes
            // empty and is then rejected as a missing domain.
            inputSubdomain = inputSubdomain.split("\\.")[0];
        }

        /* only keep allowed subdomain characters */
        inputSubdomain = inputSubdomain.replaceAll("[^\\w_]", "");

        inputSubdomain = inputSubdomain
                .replace("https","")
                .replace("http","")
                .replace("://","");
        Log.d("SUBDOMAIN [CLEAN]",inputSubdomain);

        return inputSubdomain;
    }

    /**
     * Normalizes the domain and saves it and the lower-cased username to settings before checking
     * anything, so the values persist even when a check fails. Checks run in order: username,
     * domain, then password for the sign-in button only, and the first failure shows a message and
     * returns false.
     */
    private boolean isValid(View view) {
        String inputSubdomain = txtDomain.getText().toString().toLowerCase(Locale.US).trim();

        inputSubdomain = cleanSubdomain(inputSubdomain);
        txtDomain.setText(inputSubdomain);

        settings.subdomain = inputSubdomain;
        settings.username = txtUsername.getText().toString().toLowerCase(Locale.US).trim();
        settings.save(getActivity());
        settings.reload(getActivity());

        if (settings.username == null || settings.username.isEmpty()) {
            String errorMsg;
            // Forgot-password accepts an email too, so its message says so.
            if (view.getId() == R.id.btnForgotPassword) {
                errorMsg = "Please enter a username or email address";
            } else {
                errorMsg = "Please enter a username";
            }
            ((BaseActivity) getActivity()).showMessage(errorMsg);

            return false;
        }

        if (settings.subdomain == null || settings.subdomain.isEmpty()) {
            String errorMsg = "Please enter a domain";
            ((BaseActivity) getActivity()).showMessage(errorMsg);

            return false;
        }

        if (view.getId() == R.id.btnSignIn && txtPassword.getText().toString().trim().equals("")) {
            String errorMsg = "No password entered";
            ((BaseActivity) getActivity()).showMessage(errorMsg);

            return false;
        }

        return true;
    }

    /**
     * Same save-then-check step as isValid, but for the domain only, since a new account needs no
     * username or password yet.
     */
    private boolean isValidNewUser(View view) {
        String inputSubdomain = txtDomain.getText().toString().toLowerCase(Locale.US).trim();
        /* only keep the first part of the subdomain */
        inputSubdomain = cleanSubdomain(inputSubdomain);
        txtDomain.setText(inputSubdomain);

        settings.subdomain = inputSubdomain;
        settings.save(getActivity());
        settings.reload(getActivity());

        if (settings.subdomain == null || settings.subdomain.isEmpty()) {
            String errorMsg = "Please enter a domain";
            ((BaseActivity) getActivity()).showMessage(errorMsg);

            return false;
        }

        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The domain field's cursor shows only while it has focus.
        if (v.getId() == R.id.txtDomain) {
            ((EditText) v).setCursorVisible(hasFocus);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // On the domain field, Done or Enter closes the keyboard and consumes the event; every
        // other case returns false so default handling runs.
        if (textView.getId()==R.id.txtDomain) {
            // Identifier of the action. This will be either the identifier you supplied,
            // or EditorInfo#IME_NULL if being called due to the enter key being pressed.
            if (actionId==EditorInfo.IME_ACTION_DONE
                    || (event!=null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) {
                textView.clearFocus();
                KeyboardUtil.hideKeyboard(getActivity());

                return true;
            }
        }
        return false;
    }
    //region DataService.LoginHandler implementation
    @Override
    public void onLoginSuccess(UserSession session) {

        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;

        // The session is saved before the sync starts.
        settings.updateSession(session,activity);

        syncUserMeta(activity);
    }

    @Override
    public void onLoginFailure() {

        MainActivity parent = (MainActivity) getActivity();
        if (parent == null) return;

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingIndicator();

                final String message = "Username or password is incorrect!";
                parent.showAlert("Oops", message);
            }
        });
    }

    @Override
    public void onLoginFailure(final Response response, final String errStr, Exception e) {
        String message;

        if (e != null) {
            // There was an unexpected exception:
            e.printStackTrace();
            if (e.getMessage() != null && e.getMessage().startsWith("404")) {
                message = "We're sorry - the domain provided could not be found.";
            } else {
                Logging.logException(e);
                if (response != null && response.code() == 200) {
                    message = "We're sorry - login failed. Please make sure the domain is correct";
                } else {
                    message = "We're sorry - an unexpected error has occurred. Please try again in a minute.";
                }
            }
        } else {
            Logging.log(Log.ERROR, "Simple Church", response.toString());
            message = "We're sorry - an unknown error has occurred. Please try again in a minute.";
        }

        MainActivity parent = (MainActivity) getActivity();
        if (parent == null) return;

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideLoadingIndicator();

                parent.showAlert("Oops", message);
            }
        });
    }

    @Override
    public void onRequestFailure(Call call, Exception e) {
        // Unlike the other handlers, this one updates views and shows the alert directly rather
        // than through runOnUiThread.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        hideLoadingIndicator();

        e.printStackTrace();
        Logging.logException(e);
        String message = "We're sorry - there was a problem establishing a connection. Please try again in a minute.";
        activity.showAlert("Oops", message);
    }

    @Override
    public void onResponseFailure(String errStr, Exception e) {
    }
    //endregion DataService.LoginHandler

    // ... helper methods that are used to initiate, track, and complete a data sync with the server:

    public void syncUserMeta(MainActivity activity) {

        IntentFilter filter = new IntentFilter();
        for (String action : SyncService.availableActions()) {
            filter.addAction(action);
        }

        View rootView = this.getView();
        // If the view is gone, the method returns before registering the receiver and before
        // starting the sync.
        if (rootView == null) return;
        NumberProgressBar npb = rootView.findViewById(R.id.number_progress_bar);
        npb.setVisibility(View.VISIBLE);

        syncListenerReceiver = new SyncListener();
        // From API 33, a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(syncListenerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(syncListenerReceiver, filter);
        }

        SyncService.start(activity);
    }

    /**
     * Sets the bar's maximum to the total number of people and its progress to nextChunk; total
     * 500 with nextChunk 100 shows 20%.
     */
    public void peopleProgressUpdated(int people, int nextChunk) {

        View rootView = this.getView();
        if (rootView == null) return;
        NumberProgressBar npb = rootView.findViewById(R.id.number_progress_bar);
        npb.setMax(people);
        npb.setProgress(nextChunk);
    }

    /**
     * Turns SyncService broadcasts into screen updates and decides at SYNC_FINISHED whether login
     * succeeded.
     */
    class SyncListener extends BroadcastReceiver {

        /**
         * Captured when the receiver is constructed in syncUserMeta and used later for
         * showHomeView.
         */
        MainActivity parent = (MainActivity) getActivity();

        /**
         * Stays false unless a user-meta notification reports success, so a sync that skips that
         * step ends as a login failure.
         */
        Boolean metaSyncSucceeded = false;

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (SyncService.SYNC_STARTED.equals(action)) {
                // Keeps the form hidden for the whole sync, even after onResume restored it.
                showLoadingIndicator();
            } else if (SyncService.SYNC_NOTIFICATION_PEOPLE.equals(action)
                    || SyncService.SYNC_NOTIFICATION_GROUPS.equals(action)) {
                // Nothing to do for people and group notifications.
            } else if (SyncService.SYNC_NOTIFICATION_USER_META.equals(action)) {
                handleUserMetaNotification(intent);
            } else if (SyncService.SYNC_CHUNK_PEOPLE.equals(action)) {
                handlePeopleChunk(intent);
            } else if (SyncService.SYNC_FINISHED.equals(action)) {
                if (metaSyncSucceeded) {
                    parent.showHomeView(false);
                } else {
                    onLoginFailure();
                }
            }
        }

        public void handleUserMetaNotification(Intent intent) {
            Bundle args = intent.getExtras();
            if (args == null) return;
            // A missing "success" extra counts as failure.
            metaSyncSucceeded = args.getBoolean("success", false);
        }

        public void handlePeopleChunk(Intent intent) {

            Bundle args = intent.getExtras();
            if (args == null) return;

            // Both default to 1, so a broadcast missing either extra shows a full bar, 1 of 1.
            int people = args.getInt("total", 1);
            int nextChunk = args.getInt("nextChunk", 1);
            peopleProgressUpdated(people, nextChunk);
        }
    }
}
