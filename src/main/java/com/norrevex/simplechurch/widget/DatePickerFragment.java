/*
 * Dialog fragment that shows a DatePickerDialog starting at a given date and reports the choice to
 * a caller-supplied listener. forDate builds a full date picker. forMonthDay builds a picker with
 * the year field hidden and a fixed "Select date" title. The factories set fields on a new
 * instance, and onCreateDialog reads them when the dialog is built.
 */
package com.norrevex.simplechurch.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrevex.simplechurch.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    private DatePickerDialog datePicker;
    private Calendar initialDate = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * Chooses which dialog onCreateDialog builds: true hides the year and keeps a fixed title.
     */
    private Boolean monthDayOnly = false;

    public static DatePickerFragment forDate(@NonNull Calendar initialDate, @NonNull DatePickerDialog.OnDateSetListener listener){
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.initialDate = initialDate;
        fragment.mDateSetListener = listener;
        fragment.monthDayOnly = false;

        return fragment;
    }

    public static DatePickerFragment forMonthDay(@NonNull Calendar initialDate, @NonNull DatePickerDialog.OnDateSetListener listener){
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.initialDate = initialDate;
        fragment.mDateSetListener = listener;
        fragment.monthDayOnly = true;

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Falls back to today if no start date was supplied.
        if(initialDate == null) {
            initialDate = Calendar.getInstance();
        }
        final int year = initialDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the same numbering DatePickerDialog expects, so
        // no conversion is needed.
        final int month = initialDate.get(Calendar.MONTH);
        final int day = initialDate.get(Calendar.DATE);
        if(monthDayOnly){
            // The custom R.style.DatePickerDialog theme is used only on Lollipop and later; on
            // older versions a style of 0 gives the default dialog theme.
            final int style = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.style.DatePickerDialog : 0;

            datePicker = new DatePickerDialog(getActivity(), style, mDateSetListener, year, month, day) {
                @Override
                protected void onCreate(final Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    // hide the year field
                    int yearViewId = getContext().getResources().getIdentifier("android:id/year", null, null);
                    // getIdentifier returns 0 when the platform layout has no such id. The lookup
                    // and the view search are both checked, so a missing year view leaves the
                    // dialog as it is.
                    if (yearViewId != 0) {
                        View yearView = findViewById(yearViewId);
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }
                }
                @Override
                public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePickerDialog changes its title to the picked date when the date changes.
                    // Setting "Select date" again afterwards keeps the title fixed.
                    super.onDateChanged(view, year, month, dayOfMonth);

                    // override to always set title back to select date
                    setTitle("Select date");
                }
            };

            datePicker.setTitle("Select date");
        }else{
            datePicker =  new DatePickerDialog(getActivity(), mDateSetListener, year, month, day);
        }

        return datePicker;
    }
}
