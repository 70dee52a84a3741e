/*
 * Lets a giver enter a one-time gift or edit an existing recurring one, then sends it through the
 * injected GivingDataService. onCreate loads the stored GivingSession and any gift passed in as
 * JSON. setupUI then wires the amount field, fund spinner, write-in comment and fee checkbox.
 * Payment method and recurrence are picked in other screens and come back through
 * onActivityResult. submitGift copies the form into mGift, validates it and calls createGift or
 * updateGift, whose callbacks hop back to the UI thread. The focused field decides whether back
 * presses and touches only dismiss the keyboard, and processing blocks a second submission while
 * one is in flight.
 */
package com.norrevex.giving.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.giving.models.Gift;
import com.norrevex.giving.models.OrganizationFund;
import com.norrevex.giving.models.PaymentMethod;
import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.service.GivingSession;
import com.norrevex.giving.service.handler.SimpleResponseHandler;
import com.norrevex.giving.util.RequestCode;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.ui.BaseActivity;
import com.norrevex.simplechurch.util.Logging;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

public class GiveActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Set by SimpleChurchApplication.mComponent.inject in onCreate and null before that call.
     */
    @Inject GivingDataService givingService;

    /**
     * Read from storage in onCreate; it supplies the account, the funds and the saved payment
     * methods.
     */
    private GivingSession mSession;
    /**
     * The gift being built or edited; it is replaced wholesale when recurrence setup returns.
     */
    private Gift mGift;
    /**
     * Set by a pick in this screen or matched from the session in updateDetails; while it is null,
     * submitGift keeps the gift's own paymentId.
     */
    private PaymentMethod mPaymentMethod;
    private EditText txtAmount;
    private CheckBox chkFees;
    private EditText txtBudgetComment;
    private Button btnPaymentMethods;
    private Button btnRecurrence;
    private Spinner spinnerBudgets;
    private View contentView;
    /**
     * Holds the amount field while it has focus and is null otherwise; onBackPressed and the
     * content touch listener only dismiss the keyboard while it is set.
     */
    private EditText focused;
    /**
     * True from the start of a create or update request until its callback runs.
     */
    private boolean processing;
    /**
     * The loading dialog, or null when none is shown.
     */
    private MaterialDialog dialog;
    private String nonFeesAmount;
    /**
     * Fee percent taken from the account, e.g. 2.9 for 2.9%; it stays 0 when the account pays no
     * fees.
     */
    private double feePercentage = 0d;
    /**
     * Lets the first spinner selection keep the comment text, so a write-in restored by
     * updateDetails is not wiped.
     */
    private boolean filterFirstLoad = true;

    /**
     * RequestCode.CREATE_GIFT starts a new gift. launchWithExisting uses RequestCode.EDIT_GIFT.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, GiveActivity.class);
        activity.startActivityForResult(intent, RequestCode.CREATE_GIFT);
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public static void launchWithExisting(Activity activity, Gift gift) {
        Intent intent = new Intent(activity, GiveActivity.class);
        // The gift travels as a JSON string under "gift", which onCreate parses back.
        intent.putExtra("gift", gift.toJSONString());
        activity.startActivityForResult(intent, RequestCode.EDIT_GIFT);
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        setContentView(R.layout.activity_gift);
        // Touches outside the window do not finish the activity.
        setFinishOnTouchOutside(false);

        // Injection must happen before any request is made through givingService.
        SimpleChurchApplication.mComponent.inject(this);

        mSession = GivingSession.load(this);
        processing = false;
        Intent intent = getIntent();

        // A missing extra, or JSON that parses to null, leaves mGift null and falls through to a
        // blank Gift.
        if (intent.hasExtra("gift")) {
            String body = intent.getStringExtra("gift");
            if (body != null) {
                mGift = Gift.fromJSON(body);
            }
        }

        if (mGift == null) {
            mGift = new Gift();
        }

        // setupUI reads both mSession and mGift, so it runs last.
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Moving focus to the container keeps the amount field from holding focus, which matches
        // focused being null.
        contentView.requestFocus();
        focused = null;
    }

    // Receives the recurrence setup and the selected payment method
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // EDIT_GIFT_RECURRENCE is the code used to launch recurrence setup, and its result
        // replaces the whole gift.
        // A method result changes the button only when it parses to non-null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.EDIT_GIFT_RECURRENCE) {
                mGift = Gift.fromJSON(intent.getStringExtra("gift"));
                updateRecurrenceStatus();
            } else if (requestCode == RequestCode.SELECT_PAYMENT_METHOD) {
                // The pick comes back as JSON under "method", and its card number labels the
                // button.
                mPaymentMethod = PaymentMethod.fromJSON(intent.getStringExtra("method"));
                if (mPaymentMethod != null) btnPaymentMethods.setText(mPaymentMethod.cardNumber);
            }
        }
    }

    // UI Setup

    private void setupUI() {
        contentView = findViewById(R.id.contentView);
        // While a field is focused, the first touch on the background only dismisses the keyboard
        // and is consumed; otherwise the touch passes on.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (focused != null) {
                    dismissKeyboard();

                    return true;
                } else return false;
            }
        });

        txtAmount = (EditText) findViewById(R.id.txtAmount);
        // Only the amount field reports focus and key events, so focused never holds the comment
        // field.
        txtAmount.setOnFocusChangeListener(this);
        txtAmount.setOnKeyListener(this);

        chkFees = (CheckBox) findViewById(R.id.chkFees);
        txtBudgetComment = (EditText) findViewById(R.id.txtBudgetComment);

        // Without an account the screen shows a message and backs out; focused is still null here,
        // so onBackPressed finishes the activity.
        if (mSession.account == null) {
            Toast.makeText(this, "There was an error retrieving your giving information. Please try again later.", Toast.LENGTH_LONG).show();
            this.onBackPressed();
        }

        if (mSession.account != null && mSession.account.paysFee) {
            feePercentage = mSession.account.paysFeeAmt;
            // The percent is formatted into the pay_fees string resource to label the checkbox.
            String feeText = String.format(getResources().getString(R.string.pay_fees), feePercentage);
            chkFees.setText(feeText);
            chkFees.setVisibility(View.VISIBLE);
        }

        btnPaymentMethods = (Button) findViewById(R.id.btnPaymentMethods);
        btnRecurrence = (Button) findViewById(R.id.btnRecurrence);

        spinnerBudgets = (Spinner) findViewById(R.id.spinBudgets);
        // Spinner positions line up with mSession.funds, which submitGift relies on when it
        // indexes the list by the selected position.
        ArrayAdapter<OrganizationFund> dataAdapter =
                new ArrayAdapter<OrganizationFund>(this, R.layout.btn_give_spinner, mSession.funds);
        spinnerBudgets.setAdapter(dataAdapter);
        // Each selection recomputes the comment length limit from the new fund's name.
        spinnerBudgets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setupSpecificFundCommentInputFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // show the write-in comment field if write-ins are allowed
        if (mSession.account != null && mSession.account.writeins) {
            txtBudgetComment.setVisibility(View.VISIBLE);
        }

        Button btnGive = (Button) findViewById(R.id.btnGive);

        // update mode: show delete, hide fees, lock recurrence
        if (mGift.recurringId != 0) {
            Button btnDelete = (Button) findViewById(R.id.btnDelete);
            btnDelete.setVisibility(View.VISIBLE);
            chkFees.setVisibility(View.GONE);
            btnGive.setText("Update");
            btnRecurrence.setBackgroundResource(0);
            btnRecurrence.setOnClickListener(null);
            // Fills the form from the existing gift; submitGift will later send it as an update
            // because recurringId is nonzero.
            updateDetails();
        }
    }

    // check entered amount length based on how much line space is available
    public void setupSpecificFundCommentInputFilter() {

        // Any insertion that contains a parenthesis is rejected whole, because parentheses mark
        // the write-in inside the budget string that updateDetails parses back. Returning null
        // accepts the text unchanged.
        InputFilter specialCharactersFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if(source.charAt(i) == '(' || source.charAt(i) == ')') {
                        return "";
                    }
                }
                return null;
            }
        };

        // Later selections clear the comment, because its length limit depends on the fund name.
        if (filterFirstLoad) {
            filterFirstLoad = false;
        } else {
            txtBudgetComment.setText("");
        }

        int currentCharsCount = 0;

        //how many chars will there be on the first line as a whole
        if (spinnerBudgets.getSelectedItem() != null) {
            // The selected item's toString is the text the spinner shows; for example, a
            // 12-character fund name leaves 60 characters for the comment.
            currentCharsCount = spinnerBudgets.getSelectedItem().toString().length();
        }

        //fund name and comment together are limited to 72 chars
        int maxCharsCount = 72 - currentCharsCount;

        //configure the filters to use
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = specialCharactersFilter;
        // LengthFilter limits text as it is typed or pasted, and setFilters replaces the filters
        // set on an earlier selection.
        FilterArray[1] = new InputFilter.LengthFilter(maxCharsCount);

        //set the filters
        txtBudgetComment.setFilters(FilterArray);
    }

    // Recurrence Customization

    private void cancelRecurringGift() {
        // An indeterminate progress dialog stays up until the removal request answers.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Removing ...")
                .progress(true, 0)
                .show();

        // Callbacks may arrive off the UI thread, so each one posts its UI work through
        // runOnUiThread.
        givingService.removeGift(mGift, new SimpleResponseHandler() {
            @Override public void onSuccess() {
                GiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is set and the screen closed only after the dialog has
                        // finished dismissing.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent();
                                GiveActivity.this.setResult(RESULT_OK, intent);
                                // Clearing focused makes onBackPressed finish the activity instead
                                // of only hiding the keyboard.
                                focused = null;
                                GiveActivity.this.onBackPressed();
                            }
                        });
                        dialog.dismiss();
                    }
                });
            }

            // Shared by both failure callbacks; the message is only logged, and the user sees a
            // fixed alert.
            public void handleFailure(final String msg) {
                Log.d("GIVING", String.valueOf(msg));
                GiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        GiveActivity.this.showAlert("Removal Failed", "Sorry, we were unable to complete the removal of your gift. Please check your connection and try again.");
                    }
                });
            }

            // A null exception falls back to a generic message.
            @Override public void onRequestFailure(Call call, Exception e) {
                Log.d("REQUEST FAIL", call.request().toString());
                if (e != null) {
                    Log.d("REQUEST FAIL", String.valueOf(e.getMessage()));
                    handleFailure(e.getMessage());
                }
                else handleFailure("Something went wrong ...");
            }

            @Override public void onResponseFailure(String responseBody, Exception e) {
                Log.d("RESPONSE FAIL", String.valueOf(responseBody));
                if (e != null) Log.d("RESPONSE FAIL", String.valueOf(e.getMessage()));
                handleFailure(responseBody);
            }
        });
    }

    // Submission Handling

    private void showConfirmation() {
        // Dismissing the dialog by any means reports RESULT_OK and closes the screen.
        new MaterialDialog.Builder(this)
                .title("Thank you!")
                .positiveText("OK")
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent();
                        GiveActivity.this.setResult(RESULT_OK, intent);
                        focused = null;
                        GiveActivity.this.onBackPressed();
                    }
                })
                .content("Your gift was received")
                .show();
    }

    private void createGift() {
        // processing ignores repeat taps while a request is in flight, and both the success and
        // failure paths clear it on the UI thread.
        if (processing) return;
        processing = true;

        showLoadingIndicator();

        givingService.submitGift(mGift, new SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                GiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GiveActivity.this.hideLoadingIndicator();
                        processing = false;
                        showConfirmation();
                    }
                });
            }

            public void handleFailure(final String msg) {
                Log.d("GIVING", String.valueOf(msg));
                GiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GiveActivity.this.hideLoadingIndicator();
                        processing = false;
                        String text = "Sorry, we were unable to process your gift. Please check your payment method and try again.";
                        // A non-empty server message, such as the exception text or the response
                        // body, is appended under the fixed text.
                        if (msg != null && !msg.isEmpty()) {
                            text = String.format(Locale.US,"%s\n\nServer response: %s", text, msg);
                        }
                        GiveActivity.this.showAlert("Gift Failed", text);
                    }
                });
            }

            @Override public void onRequestFailure(Call call, Exception e) {
                Log.d("REQUEST FAIL", call.request().toString());
                if (e != null) {
                    Log.d("REQUEST FAIL", String.valueOf(e.getMessage()));
                    handleFailure(e.getMessage());
                }
                else handleFailure("Something went wrong ...");
            }

            @Override public void onResponseFailure(String responseBody, Exception e) {
                Log.d("RESPONSE FAIL", String.valueOf(responseBody));
                if (e != null) Log.d("RESPONSE FAIL", String.valueOf(e.getMessage()));
                handleFailure(responseBody);
            }
        });
    }

    private void updateGift() {
        if (processing) return;
        processing = true;

        showLoadingIndicator();

        givingService.updateGift(mGift, new SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                GiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GiveActivity.this.hideLoadingIndicator();
                        processing = false;
                        // RESULT_OK is set before the screen closes, so the launching screen
                        // receives it.
                        Intent intent = new Intent();
                        GiveActivity.this.setResult(RESULT_OK, intent);
                        GiveActivity.this.showAlert("Success!", "Your gift was updated");
                        focused = null;
                        GiveActivity.this.onBackPressed();
                    }
                });
            }

            // Unlike createGift, the failure message is only logged and never shown to the user.
            public void handleFailure(final String msg) {
                Log.d("GIVING", String.valueOf(msg));
                GiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GiveActivity.this.hideLoadingIndicator();
                        processing = false;
                        GiveActivity.this.showAlert("Update Failed", "Sorry, we were unable to update your gift. Please check your payment method and try again.");
                    }
                });
            }

            @Override public void onRequestFailure(Call call, Exception e) {
                Log.d("REQUEST FAIL", call.request().toString());
                if (e != null) {
                    Log.d("REQUEST FAIL", String.valueOf(e.getMessage()));
                    handleFailure(e.getMessage());
                }
                else handleFailure("Something went wrong ...");
            }

            @Override public void onResponseFailure(String responseBody, Exception e) {
                Log.d("RESPONSE FAIL", String.valueOf(responseBody));
                if (e != null) Log.d("RESPONSE FAIL", String.valueOf(e.getMessage()));
                handleFailure(responseBody);
            }
        });
    }

    private void submitGift() {
        // read amount from view
        String amtText = txtAmount.getText().toString().replaceAll("[^\\d\\.]","");
        mGift.amount = Double.parseDouble(TextUtils.isEmpty(amtText) ? "0.00" : amtText);

        // read budget from spinner
        int selectedIndex = spinnerBudgets.getSelectedItemPosition();
        // The fund and comment are set only when funds exist and the position falls within the
        // list.
        if (mSession.funds.size() > 0 && selectedIndex < mSession.funds.size()) {
            OrganizationFund fund = mSession.funds.get(selectedIndex);
            mGift.comment = fund.fund;
            mGift.budget = fund.fund;
        }

        // append the write-in comment to the budget designation
        if (txtBudgetComment.getText().toString().trim().length() > 0) {
            // With fund "Missions" and write-in "Kenya", both fields become "Missions (Kenya)",
            // the form that updateDetails parses back.
            mGift.comment = mGift.budget + " (" + txtBudgetComment.getText().toString() + ")";
            mGift.budget = mGift.budget + " (" + txtBudgetComment.getText().toString() + ")";
        }

        // Without a new pick, an edited gift keeps the paymentId it already had.
        if (mPaymentMethod != null) mGift.paymentId = mPaymentMethod.paymentId;

        // Validation runs after the gift is filled in, so a rejected gift still carries the form's
        // values.
        if (mGift.amount == 0.0d) {
            GiveActivity.this.showMessage("Gift amount has not been entered");
            return;
        }
        else if (mGift.paymentId == 0) {
            GiveActivity.this.showMessage("No payment method selected");
            return;
        }

        // A recurringId of 0 means a new gift; any other value updates the existing recurring
        // gift.
        if (mGift.recurringId == 0) {
            createGift();
        }
        else updateGift();
    }

    // UI Callbacks

    public void cancelButtonTapped(View view) {
        this.onBackPressed();
    }

    public void deleteButtonTapped(View view) {
        // Removal runs only when the user confirms with Yes.
        MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(MaterialDialog dialog, DialogAction action) {
                GiveActivity.this.cancelRecurringGift();
            }
        };

        new MaterialDialog.Builder(this)
                .title("Remove Recurring Gift")
                .negativeText("No")
                .positiveText("Yes").positiveColor(getResources().getColor(android.R.color.black))
                .content("Are you sure you want to remove this recurring gift?")
                .onPositive(callback)
                .show();
    }

    public void doneButtonTapped(View view) {
        submitGift();
    }

    // Focus Callbacks (dollar sign removed & keyboard dismissed on done)

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stripping "$" leaves the number for editing, so "$1,250.00" becomes "1,250.00"; losing
        // focus does nothing here.
        if (hasFocus) {
            focused = (EditText) v;
            String amount = focused.getText().toString().trim();
            // strip out dollar sign
            focused.setText(amount.replace("$", ""));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // done button tapped
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            dismissKeyboard();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // With a field focused, back only dismisses the keyboard; the next back press closes the
        // screen with the slide-out animation.
        if (focused != null) {
            dismissKeyboard();
        }
        else {
            finish();
            overridePendingTransition(0, R.anim.slide_out);
        }
    }

    public void paymentMethodsButtonTapped(View v) {
        PaymentMethodsActivity.launchForSelection(this);
    }

    public void recurringOptionsButtonTapped(View v) {
        // Launch recurrence setup screen
        RecurringSetupActivity.launch(this, mGift, RequestCode.EDIT_GIFT_RECURRENCE);
    }

    // Fee Handling

    public void chkFeesTapped(View v) {
        // Checked adds feePercentage percent and rounds half up to cents, e.g. 100.00 at 3 gives
        // 103.00. Unchecked divides the shown total by (100 + feePercentage)% and rounds half up
        // to cents, giving back the amount before the fee.
        chkFees = (CheckBox) v;
        // Both fields lose focus before the amount is read and rewritten.
        txtAmount.clearFocus();
        txtBudgetComment.clearFocus();

        String amtText = txtAmount.getText().toString().replaceAll("[^\\d\\.]",""); // Allowing 0-9 and "." only
        // The text is stripped to digits and dots, as in submitGift, so a shown "$1,250.00" parses
        // as 1250.0.
        BigDecimal originalTotal = BigDecimal.valueOf(Double.parseDouble(TextUtils.isEmpty(amtText) ? "0.00" : amtText));

        // add the fee percentage on top, or take it off again
        BigDecimal newTotal;
        // With feePercentage 2.9, checking turns 33.33 into 34.29657, which rounds to 34.30;
        // unchecking 34.30 gives 34.30 / 1.029 = 33.333..., which rounds to 33.33.
        if (chkFees.isChecked()) {
            newTotal = originalTotal.add(originalTotal.multiply(BigDecimal.valueOf(feePercentage).movePointLeft(2)));
            newTotal = newTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        else {
            newTotal = originalTotal.divide(BigDecimal.ONE.add(BigDecimal.valueOf(feePercentage).movePointLeft(2)), 2, BigDecimal.ROUND_HALF_UP);
        }

        setTotalAmount(newTotal);
    }

    private BigDecimal setTotalAmount(BigDecimal total) {
        // Formats as US currency, so 1250.5 shows as "$1,250.50"; the same total is returned.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
        formatter.format(total);

        txtAmount.setText(formatter.format(total.doubleValue()));

        return total;
    }

    // UI Updates

    private void dismissKeyboard() {
        // Text that parses, such as "1250.5" after onFocusChange removed the dollar sign, is
        // reformatted as currency. Text that parseDouble rejects, such as empty text or text with
        // a comma, is left as typed.
        String amountString = txtAmount.getText().toString().trim();
        try {
            setTotalAmount(BigDecimal.valueOf(Double.parseDouble(amountString)));
        } catch (NumberFormatException ex) {}

        this.hideKeyboard();
        // Focus moves to the container and focused is cleared, so the next back press finishes the
        // screen.
        contentView.requestFocus();
        focused = null;
    }

    private void hideLoadingIndicator() {
        if (dialog != null) {
            // Clearing the reference lets showLoadingIndicator build a fresh dialog next time.
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showLoadingIndicator() {
        try {
            // Only one loading dialog exists at a time. If building or showing it throws, the
            // error is logged, a toast is shown instead and dialog stays null.
            if (dialog == null)
                dialog = new MaterialDialog.Builder(this)
                        .title("Processing ...")
                        .progress(true, 0)
                        .show();
        }
        catch (Exception ex) {
            Logging.logException(ex);
            Toast.makeText(GiveActivity.this, R.string.processing, Toast.LENGTH_LONG).show();
        }
    }

    private void updateDetails() {
        // Uses the US currency format, as setTotalAmount does.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
        String amountText = formatter.format(mGift.amount);
        txtAmount.setText(amountText);

        // A method is looked up only when none was picked; each method's boxed paymentId is
        // unboxed for the comparison.
        if (mGift.paymentId != 0 && mPaymentMethod == null) {
            for (PaymentMethod method : mSession.paymentMethods) {
                if(method.paymentId.intValue() == mGift.paymentId) {
                    mPaymentMethod = method;
                    break;
                }
            }
        }

        if (mPaymentMethod != null) btnPaymentMethods.setText(mPaymentMethod.cardNumber);

        int selectedIndex = 0;
        String writeIn = null;

        // Selects the fund whose name equals the budget, or whose name followed by a write-in
        // suffix forms the budget, restoring the write-in. If none matches, the first fund is used.
        for (int i =0; i<mSession.funds.size(); i++) {
            OrganizationFund fund = mSession.funds.get(i);
            // With funds "Missions" and "General" and budget "Missions (Kenya)", there is no exact
            // match, but the "Missions (" prefix matches and writeIn becomes "Kenya". An exact
            // match wins and clears writeIn; otherwise the first prefix match is kept.
            if (fund.fund.equals(mGift.budget)) {
                selectedIndex = i;
                writeIn = null;
                break;
            }
            String prefix = fund.fund + " (";
            if (writeIn == null && mGift.budget != null && mGift.budget.startsWith(prefix) && mGift.budget.endsWith(")")) {
                selectedIndex = i;
                writeIn = mGift.budget.substring(prefix.length(), mGift.budget.length() - 1);
            }
        }

        // The write-in is set before the selection, and filterFirstLoad keeps the first selection
        // callback from clearing it.
        if (writeIn != null) txtBudgetComment.setText(writeIn);
        spinnerBudgets.setSelection(selectedIndex);
        updateRecurrenceStatus();
    }

    private void updateRecurrenceStatus() {
        // The button shows the gift's own description text.
        String status = mGift.getDescription();
        btnRecurrence.setText(status);
    }

}
