/*
 * Attendance entry for a visitor, which adds a visitor type string.
 */
package com.norrevex.simplechurch.data;

public class AttendanceVisitorRecord extends AttendanceRecord {
    public String type;
}
