/*
 * Holds one attendance submission, either a headcount or lists of people and visitors, and
 * serializes it as JSON.
 */
package com.norrevex.simplechurch.data;

import com.google.gson.Gson;

import java.util.List;

public class AttendanceData {
    public Long totalPresent = 0L;
    public List<AttendancePeopleRecord> people;
    public List<AttendanceVisitorRecord> visitors;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
