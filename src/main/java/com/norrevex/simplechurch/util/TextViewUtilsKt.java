package com.norrevex.simplechurch.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

public class TextViewUtilsKt {

    /**
     * Shows fullText with span applied to the first occurrence of spanText; if spanText does not
     * occur, the text is shown plain.
     */
    public static void setTextWithSpan(TextView textView, String fullText, String spanText, StyleSpan span) {
        SpannableString spannable = new SpannableString(fullText);
        int start = fullText.indexOf(spanText);
        if (start >= 0) {
            spannable.setSpan(span, start, start + spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }
}
