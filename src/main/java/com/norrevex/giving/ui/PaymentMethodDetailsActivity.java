/*
 * On each save it builds a fresh PaymentMethod from the form instead of editing the stored one.
 * onCreate picks the mode (add when no method is passed, edit otherwise) and the type, and setupUI
 * shows only that type's fields. doneButtonTapped copies and checks the fields through readCard or
 * readBankAccount and then hands them to save. save calls createPaymentMethod for a new method and
 * updatePaymentMethod for a stored one. Its callbacks return to the UI thread to clear the
 * processing flag and the overlay. The screen closes only after a successful save, and a failure
 * leaves the form as the user entered it.
 */
package com.norrevex.giving.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.norrevex.giving.models.PaymentMethod;
import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.service.handler.SimpleResponseHandler;
import com.norrevex.giving.util.CreditCardTextWatcher;
import com.norrevex.giving.util.CreditCardValidator;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.ui.BaseActivity;

import java.util.Calendar;

import javax.inject.Inject;

import okhttp3.Call;

/**
 * Adds a card or bank account, or edits a stored one. The method travels as JSON under "method",
 * a new one's type under "type". No result is returned: the callers reload their methods in
 * onResume, and ProfileActivity, which hosts SummaryFragment, reads request code 903
 * (RequestCode.EDIT_ACCOUNT) as an avatar change.
 */
public class PaymentMethodDetailsActivity extends BaseActivity {

    @Inject
    GivingDataService givingService;

    /**
     * Null when adding a new method.
     */
    private PaymentMethod mMethod;
    private PaymentMethod.PaymentType mType;
    /**
     * True while a save request is in flight; doneButtonTapped ignores taps until a callback
     * clears it.
     */
    private boolean processing;

    private EditText txtCardNumber;
    private EditText txtExpMonth;
    private EditText txtExpYear;
    private EditText txtAccountNumber;
    private EditText txtRoutingNumber;

    /**
     * Add mode: the type's enum name goes into the extra so onCreate can turn it back into the
     * type with valueOf.
     */
    public static void launch(Activity parent, PaymentMethod.PaymentType type) {
        Intent intent = new Intent(parent, PaymentMethodDetailsActivity.class);
        intent.putExtra("type", type.name());
        parent.startActivity(intent);
        parent.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Edit mode: the whole method is passed as JSON, including the paymentId that save needs for
     * the update.
     */
    public static void launch(Activity parent, PaymentMethod method) {
        Intent intent = new Intent(parent, PaymentMethodDetailsActivity.class);
        intent.putExtra("method", method.toJSONString());
        parent.startActivity(intent);
        parent.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method_details);

        SimpleChurchApplication.mComponent.inject(this);

        Intent intent = getIntent();
        if (intent.hasExtra("method")) {
            // fromJSON returns null for malformed JSON, which sends the code into the add branch
            // below.
            mMethod = PaymentMethod.fromJSON(intent.getStringExtra("method"));
        }
        if (mMethod != null) {
            mType = mMethod.getPaymentType();
        } else {
            String type = intent.getStringExtra("type");
            // With no type extra, as when a passed method failed to parse, the screen defaults to
            // a card; valueOf throws for any name other than CARD or ACH.
            mType = (type == null) ? PaymentMethod.PaymentType.CARD : PaymentMethod.PaymentType.valueOf(type);
        }

        // Both setups read mMethod and mType, so they run only after those two are settled.
        setupToolbar();
        setupUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_payment_method_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The check icon in the navigation slot saves.
        if (id == android.R.id.home) {
            // Passing null works because doneButtonTapped never reads its view argument.
            doneButtonTapped(null);
            return true;
        } else if (id == R.id.action_cancel) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A successful save also closes the screen through this method, so it uses the same
        // slide-out.
        finish();
        overridePendingTransition(0, R.anim.slide_out);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        boolean card = mType == PaymentMethod.PaymentType.CARD;
        if (mMethod == null) {
            toolbar.setTitle(card ? R.string.add_card_title : R.string.add_bank_account_title);
        } else {
            toolbar.setTitle(card ? R.string.edit_card_title : R.string.edit_bank_account_title);
        }
        setSupportActionBar(toolbar);

        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        // The navigation slot shows a check icon described as Save, and onOptionsItemSelected
        // routes it to doneButtonTapped.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.CHECK);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationContentDescription(R.string.save);
    }

    private void setupUI() {
        LinearLayout cardFields = findViewById(R.id.cardFields);
        LinearLayout achFields = findViewById(R.id.achFields);
        txtCardNumber = findViewById(R.id.txtCardNumber);
        txtExpMonth = findViewById(R.id.txtExpMonth);
        txtExpYear = findViewById(R.id.txtExpYear);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtRoutingNumber = findViewById(R.id.txtRoutingNumber);

        // The watcher is attached for either type; for bank accounts the card field is hidden.
        txtCardNumber.addTextChangedListener(new CreditCardTextWatcher());

        // Only one group of fields stays visible, so readCard or readBankAccount reads only what
        // the user saw.
        if (mType == PaymentMethod.PaymentType.CARD) {
            achFields.setVisibility(View.GONE);
        } else {
            cardFields.setVisibility(View.GONE);
        }

        // A stored number is only shown masked, as a hint: leaving a card's field empty keeps its
        // number, while a bank account's number must be entered again.
        if (mMethod != null) {
            if (mType == PaymentMethod.PaymentType.CARD) {
                txtCardNumber.setHint(mMethod.cardNumber);
                // Expiry is prefilled as plain numbers, so month 3 shows as "3", and parseNumber
                // reads it back unchanged.
                txtExpMonth.setText(String.valueOf(mMethod.expMonth));
                txtExpYear.setText(String.valueOf(mMethod.expYear));
            } else {
                txtAccountNumber.setHint(mMethod.cardNumber);
                txtRoutingNumber.setText(mMethod.routingNumber);
            }
        }
    }

    public void doneButtonTapped(View sender) {
        // Ignores repeated taps while a save runs. Validation errors return before processing is
        // set, so they never block later taps.
        if (processing) return;
        hideKeyboard();

        PaymentMethod method = new PaymentMethod();
        // The type is stored as its ordinal, which matches PaymentMethod's rule of 0 for a card
        // and 1 for a bank account.
        method.paymentType = mType.ordinal();
        // A new method keeps the default paymentId of 0; an edit carries the stored id so the
        // update reaches that method.
        if (mMethod != null) method.paymentId = mMethod.paymentId;

        String error = (mType == PaymentMethod.PaymentType.CARD) ? readCard(method) : readBankAccount(method);
        if (error != null) {
            showAlert(getString(R.string.invalid_payment_method), error);
            return;
        }

        save(method);
    }

    /**
     * Copies the card fields into method; returns an error message, or null when they are valid.
     */
    private String readCard(PaymentMethod method) {
        // Every non-digit is stripped, so "1234 5678-9" becomes "123456789" before validation.
        String number = txtCardNumber.getText().toString().replaceAll("[^\\d]", "");
        // A new card must pass CreditCardValidator.Check. An edited card is checked only when the
        // user typed something, and an empty field sends an empty cardNumber.
        if (mMethod == null || !number.isEmpty()) {
            if (!CreditCardValidator.Check(number)) return getString(R.string.invalid_card_number);
        }
        method.cardNumber = number;

        // An empty or unparseable field gives 0, which the month range check below rejects.
        method.expMonth = parseNumber(txtExpMonth);
        method.expYear = parseNumber(txtExpYear);
        // A two-digit year is read as a 2000s year, so 27 becomes 2027. Zero and four-digit years
        // pass through unchanged.
        if (method.expYear > 0 && method.expYear < 100) method.expYear += 2000;

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. In March of the current year, month 02 of
        // that year is rejected and 03 is accepted; any earlier year is rejected.
        if (method.expMonth < 1 || method.expMonth > 12 || method.expYear < year
                || (method.expYear == year && method.expMonth < now.get(Calendar.MONTH) + 1)) {
            return getString(R.string.invalid_expiration_date);
        }
        return null;
    }

    private String readBankAccount(PaymentMethod method) {
        method.cardNumber = txtAccountNumber.getText().toString().replaceAll("[^\\d]", "");
        method.routingNumber = txtRoutingNumber.getText().toString().replaceAll("[^\\d]", "");
        // The account number only has to be non-empty. The routing number needs exactly nine
        // digits after stripping, so "123-456-789" passes.
        if (method.cardNumber.isEmpty()) return getString(R.string.invalid_account_number);
        if (method.routingNumber.length() != 9) return getString(R.string.invalid_routing_number);
        return null;
    }

    private int parseNumber(EditText field) {
        try {
            // Trimmed first so spaces around the digits do not cause a parse failure.
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void save(PaymentMethod method) {
        // Set before the request so taps during the network call are ignored.
        processing = true;
        showLoadingIndicator();

        SimpleResponseHandler handler = new SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        processing = false;
                        showMessage(getString(R.string.saved));
                        // After the confirmation message, closes the screen through the same path
                        // as the back button.
                        onBackPressed();
                    }
                });
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                handleFailure(getString(R.string.error_with_connection_message));
            }

            @Override
            public void onResponseFailure(String errorMessage, Exception e) {
                Log.d("RESPONSE FAIL", String.valueOf(errorMessage));
                // A null or empty server message falls back to the generic connection message.
                handleFailure(TextUtils.isEmpty(errorMessage) ? getString(R.string.error_with_connection_message) : errorMessage);
            }

            // Both failure callbacks come through here, and the view changes are posted to the UI
            // thread.
            private void handleFailure(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        processing = false;
                        showAlert(getString(R.string.save_failed), message);
                    }
                });
            }
        };

        // mMethod tells the two modes apart, the same test onCreate and setupToolbar use.
        if (mMethod == null) {
            givingService.createPaymentMethod(method, handler);
        } else {
            givingService.updatePaymentMethod(method, handler);
        }
    }

    private void hideLoadingIndicator() {
        // The overlay is looked up on each call; both helpers toggle the same view.
        RelativeLayout progressOverlay = findViewById(R.id.progressOverlay);
        progressOverlay.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        RelativeLayout progressOverlay = findViewById(R.id.progressOverlay);
        progressOverlay.setVisibility(View.VISIBLE);
    }
}
