/*
 * Runs a form for creating or editing a pledge against one of the campaigns that allow
 * self-pledging, then sends it to the data service and returns RESULT_OK to the caller on success.
 * Startup decodes the campaigns and pledge from intent JSON before any view is built. Spinners,
 * date pickers and the two amount fields then write each change straight into one shared Pledge
 * model and re-render its display strings. Each edit ends in updateSaveState, which rebuilds the
 * options menu so the Save action appears only while the model reports itself valid.
 */
package com.norrevex.simplechurch.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Campaign;
import com.norrevex.simplechurch.data.Pledge;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.Logging;
import com.norrevex.simplechurch.widget.DatePickerFragment;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import okhttp3.Call;

public class PledgeEditActivity extends BaseActivity
        implements View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemSelectedListener {

    /**
     * Edit entry point: passes the pledge and the already-serialized campaign list as JSON extras
     * and starts for a result with request code 909, so the caller can recognize the finished
     * edit.
     */
    public static void launch(Activity activity, Pledge pledge, ArrayList<String> validCampaigns) {
        Intent i = new Intent(activity, PledgeEditActivity.class);
        i.putExtra("pledge", pledge.toJSONString());
        i.putStringArrayListExtra("campaigns", validCampaigns);
        activity.startActivityForResult(i, 909);
    }

    /**
     * Create entry point: serializes each campaign to JSON and sends no "pledge" extra, which
     * makes setupPledge build a fresh default pledge.
     */
    public static void launch(Activity activity, ArrayList<Campaign> campaigns) {
        Intent i = new Intent(activity, PledgeEditActivity.class);
        ArrayList<String> validCampaigns = new ArrayList<>();
        for(Campaign campaign: campaigns) {
            validCampaigns.add(campaign.toJSONString());
        }
        i.putStringArrayListExtra("campaigns", validCampaigns);
        activity.startActivityForResult(i, 909);
    }

    /**
     * Display labels for the frequency spinner; the pledge stores each label lowercased, so
     * "Biweekly" is saved as "biweekly".
     */
    private final static String[] FREQUENCY = new String[]{"Weekly", "Biweekly", "Monthly", "Semimonthly", "Bimonthly", "Quarterly", "Semiannually", "Yearly"};

    @Inject DataService dataService;
    @Inject Settings settings;

    private Pledge mPledge;
    private Call mCall;
    private Spinner spinnerCampaigns;
    private Spinner spinnerFrequency;
    private EditText txtAmount;
    private EditText txtTotalAmount;
    private View contentView;
    /**
     * The amount field currently being edited, or null when no edit is in progress; back presses
     * and outside touches use it to decide whether to commit the edit or leave.
     */
    private EditText focused;
    private Button btnEndDate;
    private Button btnStartDate;
    private ArrayList<Campaign> campaigns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pledge_edit);
        // Injection must happen before loadPledgeDetails, because setupPledge reads the current
        // user's UID from the injected settings.
        SimpleChurchApplication.mComponent.inject(this);

        // finish() inside loadPledgeDetails does not end onCreate, so toolbar and UI setup still
        // run; getPledgeSafely builds a pledge on demand so they still have a model.
        loadPledgeDetails();
        setupToolbar();
        setupUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a request still in flight and clears mCall in finally, so whichever of onPause
        // or onDestroy runs second skips this block.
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
    protected void onPause() {
        super.onPause();

        // Leaving the screen abandons any pending save; the user must tap Save again after
        // returning.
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
     * Re-run through invalidateOptionsMenu from enablePledgeSave and disablePledgeSave, so the
     * Save action is added only while the pledge is valid.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        if (getPledgeSafely().isValid()) {
            menu.add(0, R.id.action_save, 0, R.string.save)
                .setIcon(R.drawable.ic_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.removeItem(R.id.action_save);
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

            // Validity is checked again at tap time, so a pledge that became invalid after the
            // menu was built is never sent.
            if (getPledgeSafely().isValid()) {
                savePledge();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    private void createPledge() {
        showLoadingIndicator();

        // The handler's callbacks may arrive off the UI thread, so each one posts its view work
        // through runOnUiThread.
        mCall = dataService.createPledge(getPledgeSafely(), new DataService.SimpleResponseHandler() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        showMessage("Pledge created!");

                        // RESULT_OK with an empty intent tells the launcher (request 909) to
                        // reload; the saved pledge itself is not returned.
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    }
                });
            }

            void handleFailure() {
                runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  hideLoadingIndicator();
                                  showAlert(
                                          "Save failed",
                                          "We're sorry - there was a problem saving this pledge. Please try again in a minute.");
                              }
                });
            }

            @Override
            public void onRequestFailure(final Call call, final Exception e) {
                // Logs only the request description; the exception is not passed on and the user
                // sees the same generic alert for every failure.
                Logging.d(call.request().toString());
                handleFailure();
            }

            @Override
            public void onResponseFailure(final String rawBody, final Exception e) {
                Logging.d(rawBody);
                handleFailure();
            }
        });
    }

    private void savePledge() {
        // A pledgeId of 0 marks a pledge the server has not stored yet, which is the case for the
        // default pledge built in setupPledge.
        if (getPledgeSafely().pledgeId == 0) {
            createPledge();
        } else {
            updatePledge();
        }
    }

    private void updatePledge() {

        showLoadingIndicator();

        mCall = dataService.updatePledge(getPledgeSafely(), new DataService.SimpleResponseHandler() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          hideLoadingIndicator();
                          showMessage("Pledge updated!");

                          setResult(Activity.RESULT_OK, new Intent());
                          finish();
                      }
                });
            }

            void handleFailure() {
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      hideLoadingIndicator();
                                      showAlert("Save failed", "We're sorry - there was a problem saving this pledge. Please try again in a minute.");
                                  }
                              });
            }

            @Override
            public void onRequestFailure(final Call call, final Exception e) {
                handleFailure();
            }

            @Override
            public void onResponseFailure(final String rawBody, final Exception e) {
                handleFailure();
            }
        });
    }

    /**
     * Keeps only campaigns that decode and have allowSelfPledge set; with none left the activity
     * finishes, because the campaign spinner would have nothing to offer.
     */
    private void loadPledgeDetails() {
        ArrayList<String> validCampaigns = getIntent().getStringArrayListExtra("campaigns");
        if (validCampaigns != null) {
            campaigns = new ArrayList<>();
            for(String s: validCampaigns) {
                Campaign campaign = Campaign.fromJSON(s);
                if (campaign != null && campaign.allowSelfPledge) {
                    campaigns.add(campaign);
                }
            }
        } else {
            campaigns = new ArrayList<>();
        }
        if (campaigns.size() == 0) {
            finish();
            return;
        }
        setupPledge();
    }

    private void setupPledge() {

        final String pledgeJson = getIntent().getStringExtra("pledge");

        // Without a "pledge" extra this builds a default: monthly frequency, the current user, and
        // the first allowed campaign, which is also the spinner's first row.
        if (TextUtils.isEmpty(pledgeJson)) {
            mPledge = new Pledge();
            mPledge.frequency = "monthly";
            // The settings UID is narrowed to int to fit the pledge field.
            mPledge.uid = (int) settings.getCurrentUserUID();
            if (!campaigns.isEmpty()) {
                mPledge.campaignId = campaigns.get(0).campaignId;
            }
        } else {
            mPledge = Pledge.fromJSON(pledgeJson);
        }
    }

    private void setupDateButtons() {

        // endDate

        btnEndDate = (Button)findViewById(R.id.btnEndDate);

        // Buttons keep their layout text until the pledge carries a non-empty date.
        if (getPledgeSafely().endDate != null && !getPledgeSafely().endDate.isEmpty()) {
            btnEndDate.setText(getPledgeSafely().endDateDisplay);
        }

        // startDate

        btnStartDate = (Button)findViewById(R.id.btnStartDate);

        if (getPledgeSafely().startDate != null && !getPledgeSafely().startDate.isEmpty()) {
            btnStartDate.setText(getPledgeSafely().startDateDisplay);
        }
    }

    private void setupSpinners() {

        // campaigns

        spinnerCampaigns = (Spinner)findViewById(R.id.spinCampaign);
        // The adapter is backed by the same campaigns list that selectedCampaignUpdated indexes,
        // so spinner positions and list indexes match.
        ArrayAdapter campaignsAdapter = new ArrayAdapter<>(this, R.layout.btn_give_spinner, campaigns);

        spinnerCampaigns.setAdapter(campaignsAdapter);
        // The listener is attached before the preset selection, so selections are reported through
        // onItemSelected and copied back into the pledge.
        spinnerCampaigns.setOnItemSelectedListener(this);

        if (getPledgeSafely() == null) {
            setupPledge();
        }

        // Preselects the row whose campaignId equals the pledge's; setSelection(position, false)
        // moves there without animating.
        if (getPledgeSafely().campaignId != 0) {
            for (Campaign campaign : campaigns) {
                if (getPledgeSafely().campaignId.equals(campaign.campaignId)) {
                    int position = campaignsAdapter.getPosition(campaign);
                    spinnerCampaigns.setSelection(position, false);
                    break;
                }
            }
        }

        // frequency

        spinnerFrequency = (Spinner)findViewById(R.id.spinFrequency);

        ArrayAdapter<String> frequencyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, FREQUENCY);
        frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerFrequency.setAdapter(frequencyAdapter);
        spinnerFrequency.setOnItemSelectedListener(this);

        // Matching ignores case, so the default "monthly" selects index 2, "Monthly"; an unmatched
        // value leaves the first row selected.
        if (getPledgeSafely().frequency != null && !getPledgeSafely().frequency.isEmpty()) {

            int i = 0;
            for (String frequency : FREQUENCY) {
                if (frequency.toLowerCase().equals(getPledgeSafely().frequency.toLowerCase())) {
                    spinnerFrequency.setSelection(i);
                    break;
                }
                i++;
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        TextView toolbarTxt = (TextView)findViewById(R.id.txtToolbarTitle);

        if (toolbarTxt != null) {
            // Only a non-null id at or below zero shows "Create Pledge"; a null id falls through
            // to "Edit Pledge".
            toolbarTxt.setText((getPledgeSafely().pledgeId != null && getPledgeSafely().pledgeId <= 0) ? "Create Pledge" : "Edit Pledge");
        }

        ActionBar supportBar = getSupportActionBar();

        if (supportBar != null) {
            supportBar.setDisplayHomeAsUpEnabled(true);
            supportBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void setupUI() {
        this.setupSpinners();
        this.setupDateButtons();

        contentView = findViewById(R.id.contentView);

        // A touch on the background while an amount is being edited commits that edit, and
        // returning true consumes the touch.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (focused != null) {
                    dismissKeyboard();
                    return true;
                }
                return false;
            }
        });

        txtAmount = (EditText)findViewById(R.id.txtAmount);
        // Both fields start from the model's formatted display strings; onFocusChange strips the
        // "$" while editing.
        txtAmount.setText(getPledgeSafely().amountDisplay);
        txtAmount.setOnFocusChangeListener(this);
        txtAmount.setOnKeyListener(this);

        txtTotalAmount = (EditText)findViewById(R.id.txtTotalAmount);
        txtTotalAmount.setText(getPledgeSafely().totalAmountDisplay);
        txtTotalAmount.setOnFocusChangeListener(this);
        txtTotalAmount.setOnKeyListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        if (hasFocus) {

            // Records which field is being edited and strips "$" so it can be parsed later; for
            // example "$25.00" becomes "25.00". Losing focus is ignored here because
            // dismissKeyboard does the commit.
            focused = (EditText)view;

            String currentVal = focused.getText().toString().trim();
            currentVal = currentVal.replace("$", "");

            focused.setText(currentVal);

        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        // Enter commits the edit instead of reaching the field, and returning true consumes the
        // key.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            this.dismissKeyboard();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        // The first back press during an edit only commits it; the next one closes the screen with
        // the slide-out animation.
        if (focused != null) {
            this.dismissKeyboard();
        } else {
            finish();
            overridePendingTransition(0, R.anim.slide_out);
        }
    }

    /**
     * Date changes can alter the model's amounts, so both amount fields are re-read from it before
     * the save state is rechecked.
     */
    public void selectedDatesChanged() {

        txtAmount.setText(getPledgeSafely().amountDisplay);
        txtTotalAmount.setText(getPledgeSafely().totalAmountDisplay);

        updateSaveState();
    }

    public void endDateButtonTapped(View view) {

        final PledgeEditActivity act = this;

        Calendar currentDate = Calendar.getInstance();

        // The picker opens on the pledge's end date when one is set, otherwise on today.
        if (getPledgeSafely().hasEndDate()) {
            currentDate.setTime(getPledgeSafely().getEndDate());
        }

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                Calendar selectedDate = Calendar.getInstance();
                // DatePicker months are zero-based, as Calendar.set expects; the time-of-day
                // fields keep the values from Calendar.getInstance().
                selectedDate.set(year, month, day);

                getPledgeSafely().updateEndDate(selectedDate.getTime());

                btnEndDate.setText(getPledgeSafely().endDateDisplay);

                act.selectedDatesChanged();
            }
        };

        // The fragment is shown through the platform fragment manager, not the support one.
        DatePickerFragment.forDate(currentDate, listener).show(getFragmentManager(), "completed");
    }

    public void selectedCampaignUpdated() {
        int index = spinnerCampaigns.getSelectedItemPosition();
        // The spinner position indexes the campaigns list directly because that list backs the
        // adapter.
        Campaign item = campaigns.get(index);
        getPledgeSafely().campaignName = item.name;
        getPledgeSafely().campaignId = item.campaignId;

        updateSaveState();
    }

    public void selectedFrequencyUpdated() {

        int index = spinnerFrequency.getSelectedItemPosition();
        // The position indexes FREQUENCY because the frequency adapter is built from that array.
        String item = FREQUENCY[index];

        getPledgeSafely().updateFrequency(item.toLowerCase());

        // total amount

        if (txtTotalAmount == null) {
            txtTotalAmount = (EditText)findViewById(R.id.txtTotalAmount);
        }

        // A frequency change can change the total, so only the total field is re-rendered.
        txtTotalAmount.setText(getPledgeSafely().totalAmountDisplay);

        updateSaveState();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        int id = adapterView.getId();
        // Both spinners share this listener, so the view id picks which model field to update.
        if (id == R.id.spinCampaign) {
            this.selectedCampaignUpdated();
        } else if (id == R.id.spinFrequency) {
            this.selectedFrequencyUpdated();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing
    }

    public void startDateButtonTapped(View view) {

        final PledgeEditActivity act = this;

        Calendar currentDate = Calendar.getInstance();

        // Same flow as endDateButtonTapped, but for the start date.
        if (getPledgeSafely().hasStartDate()) {
            currentDate.setTime(getPledgeSafely().getStartDate());
        }

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(year, month, day);

                getPledgeSafely().updateStartDate(selectedDate.getTime());

                btnStartDate.setText(getPledgeSafely().startDateDisplay);

                act.selectedDatesChanged();
            }
        };

        DatePickerFragment.forDate(currentDate, listener).show(getFragmentManager(), "completed");
    }

    /**
     * Called after every model edit; both branches end in invalidateOptionsMenu, which makes
     * onCreateOptionsMenu run again.
     */
    public void updateSaveState() {

        if (getPledgeSafely().isValid()) {
            enablePledgeSave();
        } else {
            disablePledgeSave();
        }
    }
    /**
     * Commits the focused field to the model. It expects focused to be non-null: the touch and
     * back handlers check this, and onKey fires only on a field that onFocusChange has already
     * recorded.
     */
    private void dismissKeyboard() {

        // update model

        boolean isAmountFocused = (focused.equals(txtAmount));
        String currentVal = (isAmountFocused) ? txtAmount.getText().toString().trim() : txtTotalAmount.getText().toString().trim();

        float currentFltVal = 0.0f;

        try {
            // Unparseable or empty text keeps the value 0.0, so for example "abc" commits a zero
            // amount.
            currentFltVal = Float.parseFloat(currentVal);
        } catch (NumberFormatException e) { }

        // The per-period amount and the total are updated through separate model methods, and both
        // fields are then redrawn from the model, since updating one may change the other's
        // display.
        if (focused.equals(txtAmount)) {
            getPledgeSafely().updatePeriodicAmount(currentFltVal);
        } else {
            getPledgeSafely().updatePledgedTotal(currentFltVal);
        }

        txtAmount.setText(getPledgeSafely().amountDisplay);
        txtTotalAmount.setText(getPledgeSafely().totalAmountDisplay);

        this.hideKeyboard();

        // Moving focus to the background takes it off the field; focused is cleared afterwards so
        // back and outside touches behave as outside an edit.
        contentView.requestFocus();

        focused = null;

        this.updateSaveState();
    }

    private void disablePledgeSave() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationContentDescription("Navigate up");
        }

        invalidateOptionsMenu();
    }

    private void enablePledgeSave() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Only the navigation button's accessibility description changes here; the Save item
            // itself is shown or hidden by the menu rebuild.
            toolbar.setNavigationContentDescription("Save attendance session");
        }

        invalidateOptionsMenu();
    }

    private void hideLoadingIndicator() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.loadingIndicator);
        layout.setVisibility(View.GONE);
    }

    /**
     * Builds the pledge on first use, so callers get a model even if they run before
     * loadPledgeDetails has set one up.
     */
    private Pledge getPledgeSafely() {
        if (mPledge == null) {
            setupPledge();
        }
        return mPledge;
    }

    private void showLoadingIndicator() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.loadingIndicator);
        layout.setVisibility(View.VISIBLE);
    }
}
