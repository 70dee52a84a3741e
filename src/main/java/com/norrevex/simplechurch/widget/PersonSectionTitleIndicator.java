/*
 * Fast-scroller title bubble for the people list; the three constructors cover creation from code
 * and from XML.
 */
package com.norrevex.simplechurch.widget;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class PersonSectionTitleIndicator extends SectionTitleIndicator<String> {

    public PersonSectionTitleIndicator(Context context) {
        super(context);
    }

    public PersonSectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonSectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(String section) {
        // Concatenating with "" shows a null section as the text "null" instead of passing null
        // on.
        this.setTitleText(""+section);
    }
}
