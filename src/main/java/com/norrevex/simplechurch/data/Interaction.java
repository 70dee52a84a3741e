/*
 * Data holder for one interaction, an optional assignment to someone with assign and due dates,
 * and helpers that turn date strings into display text and nullable flags into plain booleans.
 */
package com.norrevex.simplechurch.data;

import com.norrevex.simplechurch.util.DateUtils;

import java.util.Calendar;

import org.parceler.Parcel;

/**
 * Marks the class for Parceler, which Interaction$$Parcelable uses to write and read these public
 * fields.
 */
@Parcel
public class Interaction {
    //Interaction Base property
    public Long id;
    public String summary;
    public String instructions;
    public Boolean overdue;
    public Member person;
    public String dateCompleted;
    public Boolean canEdit;
    public InteractionType type;
    public Boolean completed;

    //AssignedInteraction property
    public Member assignee;
    public String dateAssigned;
    public String dateCompleteBy;

    /**
     * Null or empty strings give null, and DateUtils.getCalendarDate parses the rest; the two
     * sibling getters below follow the same rule.
     */
    private Calendar getDateAssigned() {
        return dateAssigned != null && !dateAssigned.equals("") ?
                DateUtils.getCalendarDate(dateAssigned) : null;
    }

    private Calendar getDateCompleteBy() {
        return dateCompleteBy != null && !dateCompleteBy.equals("") ?
                DateUtils.getCalendarDate(dateCompleteBy) : null;
    }

    private Calendar getDateCompleted() {
        return dateCompleted != null && !dateCompleted.equals("") ?
                DateUtils.getCalendarDate(dateCompleted) : null;
    }

    /**
     * A missing or empty date gives an empty string instead of null, so callers can show the
     * result directly; the other two string getters behave alike.
     */
    public String getDateAssignedStr() {
        Calendar dateAssigned = getDateAssigned();
        return dateAssigned == null ? "" : DateUtils.getDateString(dateAssigned);
    }

    public String getDateCompleteByStr() {
        Calendar dateCompleteBy = getDateCompleteBy();
        return dateCompleteBy == null ? "" : DateUtils.getDateString(dateCompleteBy);
    }

    public String getDateCompletedStr() {
        Calendar dateCompleted = getDateCompleted();
        return dateCompleted == null ? "" : DateUtils.getDateString(dateCompleted);
    }

    /**
     * Treats a null flag as false, so this is safe where the Boolean field was never set;
     * completed() works the same way.
     */
    public boolean canEdit() {
        return canEdit != null && canEdit;
    }

    public boolean completed() {
        return completed != null && completed;
    }

    /**
     * Only dateCompleteBy being present and non-empty counts as a due date; it is not parsed here.
     */
    public Boolean hasDueDate() {
        return dateCompleteBy != null && !dateCompleteBy.equals("");
    }

    public Boolean hasInstructions() {
        return instructions != null && !instructions.equals("");
    }

    public Boolean hasSummary() {
        return summary != null && !summary.equals("");
    }
}
