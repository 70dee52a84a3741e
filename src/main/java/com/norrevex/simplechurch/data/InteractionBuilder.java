/*
 * Collects an interaction to log, assign or edit, checks it, and turns it into an OkHttp form
 * body. The no-arg constructor starts a new log entry dated today, while the other copies an
 * existing Interaction with isNew false. assign and log set op and clear what the other mode does
 * not send. isValid leaves the first failed check in validationMessage, and toRequestBody builds
 * either a create form keyed by op or an update form of the editable fields.
 */
package com.norrevex.simplechurch.data;

import com.norrevex.simplechurch.util.DateUtils;

import java.util.Calendar;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.parceler.Parcel;

@Parcel
public class InteractionBuilder {

    public Interaction existing; // An existing interaction.
    public int aid; // ID of Interaction Type.
    public Long uid; // ID of Person interaction is about.
    public Long assignedUid; // ID of Person interaction is assigned to.
    public Boolean isNew; // is new interaction.
    public String uName; // Full Name of Person interaction is about.
    public String assignedName; // Full Name of Person interaction is assigned to.
    public String summary; // Interaction summary
    public String instructions; // Instructions for interaction.
    public String dateCompleted; // Date interaction was completed.

    public String dateCompleteBy; // Date interaction is due.
    public String op; // Operation type.
    public String validationMessage; // Error message if not valid.


    public InteractionBuilder() {
        // Today's date in yyyy-MM-dd, so a new log already passes the completion-date check.
        dateCompleted = DateUtils.getDateString(Calendar.getInstance(),"yyyy-MM-dd");
        aid = 0;
        assignedUid = 0L;
        isNew = true;
        uid = 0L;
        validationMessage = "";
        // Sets op to log, which the validation and create-form branches read.
        log();
    }

    /**
     * op is left unset; with isNew false, isValid returns true and toRequestBody takes the update
     * path, and neither reads op. The two date fields are not copied.
     */
    public InteractionBuilder(Interaction existing) {
        // Needs non-null type, assignee and person on existing; the Long aid is narrowed to int.
        aid = existing.type.aid.intValue();
        assignedUid = existing.assignee.uid;
        assignedName = existing.assignee.getFullName();
        this.existing = existing;
        instructions = existing.instructions;
        isNew = false;
        summary = existing.summary;
        uid = existing.person.uid;
        uName = existing.person.getFullName();
        validationMessage = "";
    }

    public boolean hasDueDate() {
        // Null and empty count alike, so getDueDate returns null instead of parsing an empty
        // string.
        return dateCompleteBy != null && !dateCompleteBy.equals("");
    }

    public Calendar getDueDate() {
        return hasDueDate() ? DateUtils.getCalendarDate(this.dateCompleteBy) : null;
    }

    public boolean hasCompletedDate() {
        return dateCompleted != null && !dateCompleted.equals("");
    }

    public Calendar getDateCompleted() {
        return hasCompletedDate() ? DateUtils.getCalendarDate(this.dateCompleted) : null;
    }

    public void assign() {
        this.op = "assign";
        this.summary = null;
    }

    public void log() {
        this.op = "log";
        this.assignedUid = 0L;
        this.instructions = null;
    }

    private boolean isAssignment() {
        return this.op.equals("assign");
    }

    public boolean isValid() {
        // Records that are not new are always valid. For a new log with aid 3, uid 12 and today's
        // date this gives true; with aid 0 it stops at the type message.
        return (!isNew || (isAssignment() ? isValidAssignment() : isValidLog()));
    }

    private boolean isValidAssignment() {
        if (this.aid == 0) {
            validationMessage = "Interaction type has not been selected.";
            return false;
        }
        // The Long uid unboxes for this compare; 0 means none selected, as the no-arg constructor
        // sets.
        if (this.uid == 0) {
            validationMessage = "No individual has been selected.";
            return false;
        }
        if (this.assignedUid == 0) {
            validationMessage = "No individual has been assigned.";
            return false;
        }
        return true;
    }

    private boolean isValidLog() {
        if (this.aid == 0) {
            validationMessage = "Interaction type has not been selected.";
            return false;
        }
        if (this.uid == 0) {
            validationMessage = "No individual has been selected.";
            return false;
        }
        if (!hasCompletedDate()) {
            validationMessage = "No completion date selected.";
            return false;
        }
        return true;
    }

    public RequestBody toRequestBody() {
        FormBody.Builder b = new FormBody.Builder();

        if (this.isNew) {
            b = updateRequestBodyForCreate(b);
        } else {
            b = updateRequestBodyForUpdate(b);
        }

        // If build throws IllegalStateException, the trace is printed and null is returned.
        RequestBody requestBody = null;
        try {
            requestBody = b.build();
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
        return requestBody;
    }

    private FormBody.Builder updateRequestBodyForCreate(FormBody.Builder b) {
        b.add("op", this.op);
        b.add("aid", Integer.toString(this.aid));
        b.add("uid", Long.toString(this.uid));
        if (isAssignment()) {
            b.add("instructions",this.instructions != null ? this.instructions : "");
            b.add("assignedUid",Long.toString(this.assignedUid));
            // The due date is optional and sent only when non-empty.
            if (hasDueDate())
                b.add("dateCompleteBy",dateCompleteBy);
        } else {
            b.add("summary",this.summary != null ? this.summary : "");
            b.add("dateCompleted",dateCompleted);
        }
        return b;
    }

    private FormBody.Builder updateRequestBodyForUpdate(FormBody.Builder b) {
        b.add("instructions",this.instructions != null ? this.instructions : "");
        b.add("summary",this.summary != null ? this.summary : "");
        b.add("dateCompleted",this.dateCompleted != null ? this.dateCompleted : "");
        // completed is 1 only for a non-empty date; a null date sends an empty dateCompleted and
        // completed 0.
        b.add("completed",this.dateCompleted != null && !this.dateCompleted.equals("") ? "1" : "0" );
        return b;
    }
}
