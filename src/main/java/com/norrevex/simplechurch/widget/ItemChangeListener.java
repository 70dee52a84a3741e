/*
 * Callbacks from editable form rows; each one passes the int field it came from, along with any
 * new selection, text or date.
 */
package com.norrevex.simplechurch.widget;

import java.util.Calendar;

public interface ItemChangeListener {
    void onSelectionChange(String option, int field);
    void onTextChange(String text, int field);
    void onDateChange(Calendar cal, int field);
    void onActionButtonClicked(int field);
    void onNextButtonClicked(int field);
    void onResetNeededAt(int field);
}
