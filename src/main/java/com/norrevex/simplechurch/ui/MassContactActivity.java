/*
 * Runs the screen for composing and sending a mass email, SMS or voice message to a group.
 * onCreate injects the services, and setup builds the views and asks DataService for interaction
 * types. Only when that request succeeds does setupMessage create the shared MassMessage, wire the
 * listeners and hide the loading indicator, so message is null until then and the handlers that
 * can run earlier check for that. Each user choice writes into message and then calls
 * updateFormForMessage, which redraws the buttons, texts and section visibility from it. Voice
 * recording runs WavCapture and a disk-space watcher on their own threads, and playback uses
 * MediaPlayer on the recorded file. Sending validates the message, posts it, and on success
 * deletes the voice file and resets the form.
 */
package com.norrevex.simplechurch.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.InteractionType;
import com.norrevex.simplechurch.data.InteractionTypesResponse;
import com.norrevex.simplechurch.data.MassMessage;
import com.norrevex.simplechurch.data.OutgoingNumber;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.audio.WavCapture;
import com.norrevex.simplechurch.util.audio.WavCaptureTaskErrorHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

public class MassContactActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for the runtime permission prompt. Its result comes back through
     * onRequestPermissionsResult, not onActivityResult, so sharing the value 1 with SELECT_GROUP
     * does not mix the two up.
     */
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    /**
     * Both entries must be granted. audioPermissionsGranted and onRequestPermissionsResult compare
     * their granted count against this array's length, which is 2.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The request code passed to GroupsActivity.launchForSelection in selectGroupButtonTapped.
     */
    private static final int SELECT_GROUP = 1;

    /**
     * Assigned by the injector through the component call in onCreate, before setup reads it. It
     * is package-private so the injector in the same package can set it directly.
     */
    @Inject
    DataService dataService;
    @Inject
    Settings settings;

    private Button btnGroup;
    private Button btnInteractionType;
    private Button btnNumber;
    private ImageButton btnPlayback;
    private ImageButton btnRecord;
    private EditText txtBody;
    private EditText txtSubject;

    private LinearLayout bodySection;
    private LinearLayout logSection;
    private LinearLayout numberSection;
    private RadioButton radioEmail;
    private RadioButton radioSms;
    private RadioButton radioVoice;
    private LinearLayout recordSection;
    private LinearLayout subjectSection;

    /**
     * Empty until the server request succeeds. Index i in this list is row i + 1 in the log-type
     * dialog, because row 0 is "Don't Log".
     */
    private ArrayList<InteractionType> interactionTypes;
    /**
     * The draft being edited. It stays null until the interaction types have loaded, so
     * onActivityResult, sendButtonTapped and updateSectionVisibility return early while it is
     * null.
     */
    private MassMessage message;
    private List<OutgoingNumber> outgoingNumbers;
    /**
     * Group ids allowed for the current message type. They are handed to GroupsActivity and
     * recomputed whenever the type changes.
     */
    private int[] permittedGroups;
    private RadioGroup toggleMessageType;

    //Audio temp stuff
    private MediaPlayer mPlayer;
    private WavCapture wavRecorder;
    /**
     * When true, the next tap starts the action; when false, it stops it. Each tap flips the flag.
     * Both flags are set to true only in setupAudio, so they stay false when voice sending is not
     * allowed.
     */
    private boolean mStartPlaying;
    private boolean mStartRecording;

    /**
     * Category passed to every Analytics.logAction call on this screen.
     */
    public String ACTION_CATEGORY = "mass_contact";

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MassContactActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_contact);

        // Injection must come before setup, because setup reads settings and starts a dataService
        // request right away.
        SimpleChurchApplication.mComponent.inject(this);

        setup();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged each time the screen returns to the foreground, not only when it is created.
        Analytics.logView(this, "Mass Contact");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the group picker's OK result is handled, so a cancelled picker leaves the draft
        // unchanged. A missing gid extra falls back to 0, which updateSelectedGroup shows as
        // "Select ...".
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_GROUP) {
            if (message == null) {
                return;
            }
            message.gid = data.getLongExtra("gid", 0);
            message.groupName = data.getStringExtra("name");
            updateFormForMessage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any capture so the recorder thread ends. The player is released only if one
        // exists, because stopPlaying dereferences mPlayer.
        cancelRecording();
        if (mPlayer != null) {
            stopPlaying();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends any capture in progress whenever the screen leaves the foreground. It does not go
        // through stopRecording, so message.audioFile is not set here.
        cancelRecording();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mass_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send item falls through to the superclass call and returns its result. Only the
        // Up/home item returns true directly after finishing.
        if (item.getItemId() == R.id.action_send) {
            sendButtonTapped();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //==============================================================
    // SETUP
    //==============================================================

    private void setup() {
        // Read before setupMessage, which preselects the number when exactly one is configured.
        outgoingNumbers = settings.getOutgoingNumbers();

        setupToolbar();
        setupViews();

        // Asynchronous. The form becomes editable only when this request succeeds.
        setupInteractionTypes();

        // Audio state is set up only for accounts that may send voice, which also limits the
        // permission prompt to them.
        if (settings.canSendMassVoice()) {
            setupAudio();
        }
    }

    private void setupAudio() {
        mStartRecording = true;
        mStartPlaying = true;
        // On API 23 and later, the permissions are requested up front. The answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !audioPermissionsGranted()) {
            requestAudioPermissions();
        }
    }

    private void setupInteractionTypes() {
        interactionTypes = new ArrayList<>();
        // Each callback moves to the UI thread with runOnUiThread before it touches views or shows
        // an alert.
        dataService.getInteractionTypes(new DataService.ResponseHandler<InteractionTypesResponse>() {
            @Override
            public void onSuccess(InteractionTypesResponse data) {
                // Assigned before setupMessage is posted, so the list is ready by the time the
                // log-type dialog builds its options.
                interactionTypes = data.data;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupMessage();
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert("Oops", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
                    }
                });
            }

            @Override
            public void onResponseFailure(String message, Exception e) {
                final String failureMessage = message;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert("Oops", failureMessage);
                    }
                });
            }
        });
    }

    private void setupViews() {
        btnGroup = findViewById(R.id.btnGroup);
        btnInteractionType = findViewById(R.id.btnInteractionType);
        btnNumber = findViewById(R.id.btnNumber);
        btnRecord = findViewById(R.id.btnRecord);
        btnPlayback = findViewById(R.id.btnPlayback);
        txtBody = findViewById(R.id.txtBody);
        txtSubject = findViewById(R.id.txtSubject);
        bodySection = findViewById(R.id.body);
        logSection = findViewById(R.id.logAs);
        numberSection = findViewById(R.id.number);
        radioEmail = findViewById(R.id.radioEmail);
        radioSms = findViewById(R.id.radioSms);
        radioVoice = findViewById(R.id.radioVoice);
        recordSection = findViewById(R.id.record);
        subjectSection = findViewById(R.id.subject);
        toggleMessageType = findViewById(R.id.toggleMessageType);
    }

    /**
     * Called once, from the interaction-types success callback. The text watchers are attached
     * here rather than in setupViews because they write into message, which must exist first.
     */
    private void setupMessage() {
        message = new MassMessage();
        message.hgsEnabled = settings.hgsEnabled;
        int availableNumbers = outgoingNumbers.size();
        // With exactly one number, it is chosen automatically. With zero or several, the draft has
        // no number until the user picks one.
        if (availableNumbers == 1) {
            message.outgoingNumber = outgoingNumbers.get(0);
        }

        txtBody.addTextChangedListener(new TextChangeListener() {
            @Override
            public void textChanged(String text) {
                message.body = text;
            }
        });

        txtSubject.addTextChangedListener(new TextChangeListener() {
            @Override
            public void textChanged(String text) {
                message.subject = text;
            }
        });

        // Registered only after message exists, because onCheckedChanged dereferences it.
        toggleMessageType.setOnCheckedChangeListener(this);

        // If email isn't supported, remove it
        if (!settings.canSendMassEmail()) {
            radioEmail.setVisibility(View.GONE);
        }

        // If sms isn't supported, remove it
        if (!settings.canSendMassSMS()) {
            radioSms.setVisibility(View.GONE);
        }

        //If voice isn't supported, remove it
        if (!settings.canSendMassVoice()) {
            radioVoice.setVisibility(View.GONE);
        }

        //Count how many message types are visible and resize
        int visibleOptionCount = 0;
        // Counts the visible options. For example, if SMS is hidden, two stay visible and each
        // gets weight 0.49; with one visible it gets 0.99; with all three, the layout's own
        // weights are kept.
        for (RadioButton button : new RadioButton[]{radioVoice, radioEmail, radioSms}) {
            visibleOptionCount += (button.getVisibility() == View.VISIBLE) ? 1 : 0;
        }
        if (visibleOptionCount < 3) {
            float weight = visibleOptionCount == 2 ? 0.49f : 0.99f;
            for (RadioButton button : new RadioButton[]{radioVoice, radioEmail, radioSms}) {
                if (button.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                    params.weight = weight;
                    button.setLayoutParams(params);
                }
            }
        }

        // Permitted groups are derived from the draft's initial type before the first render.
        updatePermittedGroups();
        updateFormForMessage();
        hideLoadingIndicator();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    //==============================================================
    // AUDIO PERMISSIONS
    //==============================================================

    private boolean audioPermissionsGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int grantedCount = 0;
            for (String permission : REQUIRED_PERMISSIONS) {
                int selfPermission = checkSelfPermission(permission);
                if (selfPermission == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                }
            }
            return grantedCount == REQUIRED_PERMISSIONS.length;
        } else return true; //pre-marshmallow permissions granted at install time
    }

    private void requestAudioPermissions() {
        requestPermissions(REQUIRED_PERMISSIONS, PERMISSIONS_REQUEST_RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Redraws the sections so the record section can appear once every permission is granted.
        // updateSectionVisibility itself returns early if the draft is not built yet.
        if (requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO) {
            int grantedCount = 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                }
            }
            // Every entry in REQUIRED_PERMISSIONS must be granted. An empty grantResults from a
            // dismissed prompt counts 0 and lands in the else branch.
            if (grantedCount == REQUIRED_PERMISSIONS.length) {
                updateSectionVisibility();
            } else {
                showMessage("Required permissions to send voice messages have not been granted");
            }
        }
    }

    //==============================================================
    // SET STATE
    //==============================================================

    private int getCurrentlySelectedLogType() {
        // Maps the chosen type to its dialog row. For example, the type at list index 2 is row 3.
        // A type not found in the list gives indexOf -1 + 1 = 0, the "Don't Log" row.
        if (message.logInteractionType == null) {
            return 0;
        } else {
            return interactionTypes.indexOf(message.logInteractionType) + 1;
        }
    }

    /**
     * Returns -1 when no number is chosen. This is passed as the dialog's preselected index.
     */
    private int getCurrentlySelectedNumber() {
        if (message.outgoingNumber == null) {
            return -1;
        } else {
            return outgoingNumbers.indexOf(message.outgoingNumber);
        }
    }

    //==============================================================
    // UPDATE UI
    //==============================================================

    private void updateAudioButtons() {
        // Playback is offered only when the draft holds a recording.
        btnPlayback.setVisibility(message.hasRecording() ? View.VISIBLE : View.GONE);
    }

    private void updateBody() {
        txtBody.setText(message.body);
    }

    /**
     * Email and SMS are checked explicitly. Any other type uses the voice group list.
     */
    private void updatePermittedGroups() {
        if (message.isEmail()) {
            permittedGroups = settings.permittedGroupsForMassEmail();
        } else if (message.isSMS()) {
            permittedGroups = settings.permittedGroupsForMassSMS();
        } else { // Voice is the default option
            permittedGroups = settings.permittedGroupsForMassVoice();
        }
    }

    private void updateSelectedGroup() {
        // A gid of 0 means no group has been chosen.
        btnGroup.setText(message.gid == 0 ? "Select ..." : message.groupName);
    }

    private void updateSelectedLogType() {
        btnInteractionType.setText(message.logInteractionType == null ? "Don't log ..." : message.logInteractionType.name);
    }

    private void updateSelectedNumber() {
        btnNumber.setText(message.outgoingNumber == null ? "Select ..." : message.outgoingNumber.name);
    }

    /**
     * Returns early because the permission callback can arrive before the draft is built.
     */
    private void updateSectionVisibility() {
        if (message == null) return;

        bodySection.setVisibility(message.hasBody() ? View.VISIBLE : View.GONE);
        logSection.setVisibility(message.isLoggable() ? View.VISIBLE : View.GONE);
        // The record section needs both the voice type and every permission in
        // REQUIRED_PERMISSIONS.
        recordSection.setVisibility(message.isVoice() && audioPermissionsGranted() ? View.VISIBLE : View.GONE);
        subjectSection.setVisibility(message.isEmail() ? View.VISIBLE : View.GONE);

        // When settings.hgsEnabled is set, the number picker is hidden for every message type.
        if (settings.hgsEnabled) {
            numberSection.setVisibility(View.GONE);
        } else {
            numberSection.setVisibility(message.isVoiceOrSMS() ? View.VISIBLE : View.GONE);
        }
    }

    private void updateSubject() {
        txtSubject.setText(message.subject);
    }

    /**
     * Called after every change to the draft. Calling setText in updateBody and updateSubject
     * fires the TextChangeListener, which writes the same text back into message.
     */
    private void updateFormForMessage() {
        updateAudioButtons();
        updateBody();
        updateSelectedGroup();
        updateSelectedLogType();
        updateSelectedNumber();
        updateSubject();
        updateSectionVisibility();
    }

    //==============================================================
    // AUDIO RECORDING
    //==============================================================

    private abstract class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            textChanged(editable.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public abstract void textChanged(String value);
    }

    /**
     * The caller's flag chooses between start and stop.
     */
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Does nothing when no recorder has been created. Unlike stopRecording, it does not store the
     * file name in the draft.
     */
    private void cancelRecording() {
        if (wavRecorder != null) {
            wavRecorder.stopCapture();
        }
    }

    /**
     * Records to the same path, message.wav under the app's downloads directory, every time. The
     * error handler shows the alert, then calls recordButtonTapped to run the stop branch and
     * reset the icons and flag.
     */
    private void startRecording() {
        File directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String path = String.format(Locale.US, "%s/message.wav", directory);

        wavRecorder = new WavCapture(path, new WavCaptureTaskErrorHandler() {
            @Override
            public void run() {
                showAlert("Error recording audio", mMessage);
                recordButtonTapped(null);
            }
        });
        // The watcher loops only while wavRecorder.isRecording is true, so it runs for the length
        // of this capture.
        new Thread(wavRecorder).start();

        // Keeps an eye on disk space, alerts the
        // user if we're about to run out
        new Thread(new DiskSpaceWatcher()).start();
    }

    /**
     * Needs wavRecorder to be set by an earlier startRecording. The file name is stored in the
     * draft for upload.
     */
    private void stopRecording() {
        wavRecorder.stopCapture();
        message.audioFile = wavRecorder.voiceMessageFilename;
    }

    /**
     * Plays the last recorded file. On IOException the player is released and set to null, which
     * playButtonTapped checks so that its flag and icons stay unchanged.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(wavRecorder.voiceMessageFilename);
            mPlayer.prepare();
            mPlayer.start();
            // When playback ends on its own, this runs the stop branch of playButtonTapped, which
            // releases the player and restores the icons.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playButtonTapped(null);
                }
            });
        } catch (IOException e) {
            Log.e("MediaPlayer", "prepare() failed");
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Requires a live player. It is set to null so later checks see that nothing is playing.
     */
    private void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
    }

    //==============================================================
    // UI CALLBACKS
    //==============================================================

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // radioEmail and any other id fall to the default case and make the draft an email. The
        // chosen group is kept, but permitted groups are recomputed because they depend on the
        // type.
        switch (checkedId) {
            case R.id.radioSms:
                message.setAsSMS();
                break;
            case R.id.radioVoice:
                message.setAsVoice();
                break;
            default:
                message.setAsEmail();
                break;
        }

        updatePermittedGroups();
        updateFormForMessage();
    }

    /**
     * Public with a View parameter so it can be called by a click, and also called with null by
     * the error handler and the disk watcher. The flag decides the branch before it is flipped: a
     * first tap starts capture, shows the stop icon and hides playback; the next tap stops, shows
     * the mic icon and shows playback.
     */
    public void recordButtonTapped(View view) {
        onRecord(mStartRecording);

        if (mStartRecording) {
            Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Stop Recording");
            btnRecord.setImageResource(R.drawable.ic_stop);
            btnPlayback.setVisibility(View.GONE);
        } else {
            Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Start Recording");
            btnRecord.setImageResource(R.drawable.ic_mic);
            btnPlayback.setVisibility(View.VISIBLE);
        }

        mStartRecording = !mStartRecording;
    }

    public void playButtonTapped(View view) {
        onPlay(mStartPlaying);
        // If starting failed, mPlayer is null and the flag is left true, so the next tap tries
        // again.
        if (mStartPlaying && mPlayer == null) {
            return;
        }

        if (mStartPlaying) {
            Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Stop Playback");
            btnPlayback.setImageResource(R.drawable.ic_stop);
            btnRecord.setVisibility(View.GONE);
        } else {
            Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Start Playback");
            btnPlayback.setImageResource(R.drawable.ic_play);
            btnRecord.setVisibility(View.VISIBLE);
        }

        mStartPlaying = !mStartPlaying;
    }

    public void selectGroupButtonTapped(View view) {
        Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Select Group");
        // The chosen group comes back in onActivityResult under SELECT_GROUP.
        GroupsActivity.launchForSelection(this, SELECT_GROUP, permittedGroups);
    }

    public void selectInteractionTypeTapped(View view) {
        Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Select Interaction Type");

        // One extra slot for row 0, "Don't Log". The callback below reverses the mapping with
        // which - 1.
        String[] options = new String[interactionTypes.size() + 1];
        options[0] = "Don't Log";

        for (int i = 0; i < interactionTypes.size(); i++) {
            options[i + 1] = interactionTypes.get(i).name;
        }

        int selected = getCurrentlySelectedLogType();

        MaterialDialog.ListCallbackSingleChoice callback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                if (which == 0) {
                    message.logInteractionType = null;
                } else {
                    message.logInteractionType = interactionTypes.get(which - 1);
                }
                updateFormForMessage();
                return false;
            }
        };

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("Log Message As");
        builder.items(options);
        builder.itemsCallbackSingleChoice(selected, callback);
        builder.negativeText("Cancel");
        builder.show();
    }

    public void selectNumberButtonTapped(View view) {
        Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Select Outgoing Number");

        // There is no "none" row here, so the dialog index maps straight to the list index.
        String[] options = new String[outgoingNumbers.size()];

        for (int i = 0; i < outgoingNumbers.size(); i++) {
            options[i] = outgoingNumbers.get(i).name;
        }

        int selected = getCurrentlySelectedNumber();

        MaterialDialog.ListCallbackSingleChoice callback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                message.outgoingNumber = outgoingNumbers.get(which);
                updateFormForMessage();
                return false;
            }
        };

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("Outgoing Number");
        builder.items(options);
        builder.itemsCallbackSingleChoice(selected, callback);
        builder.negativeText("Cancel");
        builder.show();
    }

    //==============================================================
    // SEND MESSAGE
    //==============================================================

    private void sendButtonTapped() {
        Analytics.logAction(this, ACTION_CATEGORY, Analytics.BUTTON_TAP, "Send Message");

        if (message == null) {
            return;
        }

        // The validity rules live in MassMessage. When they fail, its validationMessage is shown
        // instead of sending.
        if (message.isValid()) {
            sendMessage();
        } else {
            showMessage(message.validationMessage);
        }
    }

    private void showLoadingIndicator() {
        RelativeLayout loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        RelativeLayout loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.GONE);
    }

    private void sendMessage() {
        // The indicator stays up until one of the three callbacks hides it on the UI thread.
        showLoadingIndicator();
        dataService.sendMessage(message, new DataService.SimpleResponseHandler() {
            @Override
            public void onRequestFailure(Call call, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert("Oops", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
                        hideLoadingIndicator();
                    }
                });
            }

            @Override
            public void onResponseFailure(String message, Exception e) {

                // Inside this callback the parameter named message is the failure text and hides
                // the field, so it is copied to a final local for the Runnable.
                final String failureMessage = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert("Oops", failureMessage);
                        hideLoadingIndicator();
                    }
                });
            }

            @Override
            public void onSuccess() {
                // Here message refers to the activity's draft. The voice file is deleted on the
                // callback thread before moving to the UI thread, and the result is only logged.
                if (message.isVoice()) {
                    File file = new File(message.audioFile);
                    boolean success = file.delete();
                    Log.d("FILE", String.format(Locale.US, "Temp file deleted? %s", success ? "Yes" : "No"));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("Sent!");
                        // Qualified with MassContactActivity.this to make clear it refers to the
                        // draft field. After the reset, the form is redrawn from the cleared
                        // draft.
                        MassContactActivity.this.message.reset();
                        updateFormForMessage();
                        hideLoadingIndicator();
                    }
                });
            }
        });
    }

    //==============================================================
    // DISK SPACE WATCHER
    //==============================================================
    private class DiskSpaceWatcher implements Runnable {
        /**
         * Polls free space every 3000 ms while capture runs. An interrupted sleep is ignored and
         * the loop continues.
         */
        @Override
        public void run() {
            String path = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(path);

            while (wavRecorder.isRecording) {
                stat.restat(path);

                // Both factors are cast to long before multiplying so the product does not
                // overflow int. For example, 2,000,000 blocks × 4096 bytes is about 8.2 billion.
                final long freeBytes = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();

                // 5242880 bytes is 5 × 1024 × 1024. Below that, the recording is stopped through
                // the normal button toggle and this thread exits.
                if (freeBytes < 5242880) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert("Low on disk space", "There isn't enough space left on your device (" + freeBytes + "b) , but what you've recorded up to now has been saved.");
                            recordButtonTapped(null);
                        }
                    });
                    return;
                }

                try {
                    Thread.sleep(3000); // milliseconds
                } catch (InterruptedException ie) {

                }
            }
        }
    }
}
