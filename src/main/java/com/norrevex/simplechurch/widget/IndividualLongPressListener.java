/*
 * Callback through which IndividualsAdapter reports the person whose row was long-pressed.
 */
package com.norrevex.simplechurch.widget;

import com.norrevex.simplechurch.db.Person;

public interface IndividualLongPressListener {
    void onIndividualPressed(Person p);
}
