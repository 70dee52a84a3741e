package com.norrevex.simplechurch.util;

/**
 * Member.male as shown and edited. The element "value" is the text ("Male", "Female" or "" when
 * unknown) and "data" is the number: 1 male, 0 female, -1 unknown. The number doubles as the
 * preselected index in the {"Female", "Male"} choice, where -1 selects nothing.
 */
public class Gender {
    private final long value;

    public Gender(Long male) {
        value = male != null && (male == 0 || male == 1) ? male : -1L;
    }

    public String getGenderString() {
        return value == 1 ? "Male" : value == 0 ? "Female" : "";
    }

    public Long getGenderValue() {
        return value;
    }
}
