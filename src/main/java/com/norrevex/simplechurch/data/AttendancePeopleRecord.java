/*
 * Attendance entry for a known person, with a present code and an optional absence reason.
 */
package com.norrevex.simplechurch.data;

public class AttendancePeopleRecord extends AttendanceRecord {
    private static final int ABSENT = 0;
    private static final int PRESENT = 1;
    private static final int EXCUSED = 2;

    public Integer present;

    public String reason;
    public boolean hasReason() { return reason != null && !reason.isEmpty(); }

    /**
     * An excused absence also counts as absent; present must be set, because comparing a null
     * Integer unboxes it and throws.
     */
    public boolean isAbsent() { return present == ABSENT || present == EXCUSED; }
    private boolean isExcusedAbsence() { return present == EXCUSED; }
    public boolean isPresent() { return present == PRESENT; }
    /**
     * The reason is always cleared. Excused goes to absent, present goes to absent, and absent
     * goes to present.
     */
    public void togglePresence() {
        this.reason = "";
        if (isExcusedAbsence()) {
            this.present = ABSENT;
        } else {
            this.present = isPresent() ? ABSENT : PRESENT;
        }
    }
}
