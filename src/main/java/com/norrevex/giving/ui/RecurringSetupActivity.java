/*
 * Edits a gift's recurrence type and start date and hands the edited gift back to the caller as
 * JSON. launch serialises the gift into the "gift" extra and starts this screen for a result.
 * onCreate parses that extra into mGift before the spinner and calendar are built, because both
 * read and write mGift. Each spinner or date choice updates mGift and refreshes the status text.
 * The check icon returns the gift with RESULT_OK, while the cancel item closes without setting a
 * result.
 */
package com.norrevex.giving.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.norrevex.giving.models.Gift;
import com.norrevex.simplechurch.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * RecurringSetupActivity view controller.
 */

public class RecurringSetupActivity extends AppCompatActivity {

    //region Fields

    private Gift mGift;
    /**
     * Shows mGift's description and is refreshed by updateStatus after each change.
     */
    private TextView txtStatus;

    //endregion

    //region Initialization

    public static void launch(Activity parent, Gift gift, int requestCode) {
        Intent intent = new Intent(parent, RecurringSetupActivity.class);
        // The gift travels as its JSON string, and loadGiftData parses it back on the other side.
        intent.putExtra("gift", gift.toJSONString());
        parent.startActivityForResult(intent, requestCode);
        parent.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recurring_setup);
        setFinishOnTouchOutside(false);
        setTitle("Recurrence");
        // loadGiftData must run before setupUI, because the spinner and calendar setup both
        // dereference mGift.
        loadGiftData();
        setupToolbar();
        setupUI();
    }

    //endregion

    //region Toolbar

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the payment method details menu; onOptionsItemSelected handles its action_cancel
        // item.
        getMenuInflater().inflate(R.menu.menu_payment_method_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The navigation icon is drawn as a check, so tapping it saves the gift instead of
            // discarding it.
            doneButtonTapped(null);
            return true;
        }

        else if (id == R.id.action_cancel) {
            // Cancel finishes without calling setResult, so the caller gets RESULT_CANCELED and no
            // gift data.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Setup

    private void loadGiftData() {
        Bundle extras = getIntent().getExtras();
        // getExtras() is used without a null check, so this activity expects to be started through
        // launch with extras present.
        String json = extras.getString("gift");

        // Without the "gift" extra, mGift stays null.
        if (json == null)
            return;

        mGift = Gift.fromJSON(json);
    }

    private void setupUI() {
        txtStatus = findViewById(R.id.txtStatus);
        setupRecurrenceOptions();
        setupCalendar();
    }

    private void setupCalendar() {
        CalendarPickerView calendar = findViewById(R.id.calendar);

        Calendar nextMonth = Calendar.getInstance();
        // The calendar's selectable range ends one month after the current date.
        nextMonth.add(Calendar.MONTH, 1);

        Date startDate = mGift.getStartDate();

        // A gift with no start date gets the current date, and it is written back into mGift so
        // the returned JSON carries it even if the user never taps a date.
        if (startDate == null) {
            startDate = new Date();
            mGift.setStartDate(startDate);
        }

        // The range begins at the gift's start date, and that date is preselected.
        calendar.init(startDate, nextMonth.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(startDate);
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                mGift.setStartDate(date);
                updateStatus();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
    }

    private void setupRecurrenceOptions() {

        Spinner spinner = findViewById(R.id.spinRecurrenceType);

        // Positions must match Gift.RecurrenceType's declaration order, because onItemSelected
        // indexes values() by position; for example "Monthly" at position 3 must be the fourth
        // constant.
        String[] items = new String[] {
                "None (one time gift)",
                "Weekly",
                "Biweeky",
                "Monthly",
                "Quarterly"
        };

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Gift.RecurrenceType type = Gift.RecurrenceType.values()[position];
                mGift.setRecurrenceType(type);
                updateStatus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only recurring gifts preselect a row. The switch maps each recurring type back to its
        // list position, and any other type falls to position 0.
        if (mGift.isRecurring()) {
            int selected = 0;

            Gift.RecurrenceType type = mGift.getRecurrenceType();

            switch (type) {
                case WEEKLY:    selected = 1;   break;
                case BIWEEKLY:  selected = 2;   break;
                case MONTHLY:   selected = 3;   break;
                case QUARTERLY: selected = 4;   break;
                default:                        break;
            }

            spinner.setSelection(selected);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.CHECK);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationContentDescription("Navigate up");
    }

    //endregion

    //region Actions

    public void doneButtonTapped(View sender) {
        Intent result = new Intent();
        String json = mGift.toJSONString();
        result.putExtra("gift", json);
        setResult(Activity.RESULT_OK, result);
        // onBackPressed is this class's override, so the activity finishes with the slide-out
        // transition after the result is set.
        onBackPressed();
    }

    //endregion

    //region Lifecycle

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.slide_out);
    }

    //endregion

    //region User Interface

    private void updateStatus() {
        // The text is read from mGift after the new type or date has already been written into it.
        String message = mGift.getDescription();
        txtStatus.setText(message);
    }

    //endregion

}
