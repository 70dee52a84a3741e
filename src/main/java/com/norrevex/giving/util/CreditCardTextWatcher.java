/*
 * Reformats card-number text in place after each edit: it first deletes spaces that sit off a
 * group boundary, then inserts a space wherever a digit sits on a boundary. Text starting "37" is
 * grouped 4-6-5 and cut to 17 characters; any other text is grouped in fours with no length cap.
 * Only afterTextChanged does any work; the other two callbacks are empty.
 */
package com.norrevex.giving.util;

import android.text.Editable;
import android.text.TextWatcher;

public class CreditCardTextWatcher implements TextWatcher {
    private static final char space = ' ';

    @Override
    public void afterTextChanged(Editable s) {
        // Making sure the string holds at least the two-digit prefix
        if (s.length() > 1)
        {
            // The first two characters pick the layout; "37" gets the 4-6-5 grouping and every
            // other prefix gets groups of four.
            boolean amex = s.subSequence(0, 2).toString().equals("37");
            // Remove spacing chars that are not at a group boundary
            if (amex) {
                // The index advances only when nothing is deleted, because a deletion shifts the
                // next character into slot i; spaces at indices 4 and 11 are kept.
                for (int i = 0; i < s.length();) {
                    if (space == s.charAt(i)) {
                        if (i != 4 && i != 11){
                            s.delete(i, i + 1);
                        } else {
                            i++;
                        }
                    } else {
                        i++;
                    }
                }
            } else {
                for (int i = 0; i < s.length();) {
                    // Spaces at 4, 9 and 14 (where i+1 is a multiple of five) are kept unless they
                    // are the last character, so "1234 " drops its trailing space.
                    if (space == s.charAt(i) && (((i + 1) % 5) == 0)) {
                        if (i+1 != s.length()) {
                            i++;
                        } else {
                            s.delete(i, i + 1);
                        }
                    } else if (space == s.charAt(i)) {
                        s.delete(i, i + 1);
                    } else {
                        i++;
                    }
                }
            }

            char c;
            if (amex) {
                // Amex groups: 4-6-5
                if (s.length() > 4) {
                    c = s.charAt(4);
                    // A space is inserted only where a digit sits, so a boundary space kept by the
                    // first pass is not doubled; "371234" becomes "3712 34".
                    if ("0123456789".indexOf(c) >= 0) {
                        s.insert(4, " ");
                    }
                }
                if (s.length() > 11) {
                    c = s.charAt(11);
                    if ("0123456789".indexOf(c) >= 0) {
                        s.insert(11, " ");
                    }
                }
                // Seventeen is fifteen digits plus the two separators, so extra characters are
                // removed from the end.
                while(s.length() > 17) {
                    s.delete(17,18);
                }
            } else {
                // Other cards: groups of 4
                for (int x = 4; x < s.length(); x += 5) {
                    c = s.charAt(x);
                    if ("0123456789".indexOf(c) >= 0) {
                        s.insert(x, " ");
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }
}
