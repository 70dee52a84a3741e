/*
 * Wraps a group's attendance for one date and turns its data into a form body with a single json
 * field.
 */
package com.norrevex.simplechurch.data;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class AttendanceSession extends APIResponse {
    public String date = "";
    public long gid = 0;

    public final AttendanceData data = new AttendanceData();

    /**
     * Either list existing, even an empty one, switches the session to individual check-in instead
     * of a plain headcount.
     */
    public Boolean allowsIndividualCheckIn() {
        return data.people != null || data.visitors != null;
    }

    public void addVisitor(AttendanceVisitorRecord visitor) {
        if (data.visitors == null) {
            data.visitors = new ArrayList<>();
        }
        data.visitors.add(visitor);
    }

    /**
     * With lists, it counts records: 3 people and 2 visitors give 5. Without lists, it uses
     * totalPresent, and a null there gives 0.
     */
    public int totalPeople() {
        if (allowsIndividualCheckIn()) {
            return (data.people == null ? 0 : data.people.size()) +
                (data.visitors == null ? 0 : data.visitors.size());
        }
        else {
            return data.totalPresent == null ? 0 : data.totalPresent.intValue();
        }
    }

    /**
     * Returns null if building the form throws IllegalStateException, so callers must handle a
     * null body.
     */
    public RequestBody toRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        String json = data.toJson();
        builder.add("json", json);
        RequestBody body = null;
        try {
            body = builder.build();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return body;
    }
}
