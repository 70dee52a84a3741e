/*
 * Builds the check-in request for one station from selected members and serializes it as a json
 * form field.
 */
package com.norrevex.simplechurch.data;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class CheckedInPeopleUpdate {
    private long stationId = 0;
    private final ArrayList<CheckInDetails> children = new ArrayList<>();

    /**
     * A null list leaves children empty. Members whose getCheckInDetails returns null are skipped,
     * so children can be shorter than the list.
     */
    public CheckedInPeopleUpdate(long selectedLocation, List<Member> selectedPeople) {
        this();
        stationId = selectedLocation;

        if (selectedPeople == null) {
            return;
        }

        CheckInDetails details;
        for (Member member : selectedPeople) {
            details = member.getCheckInDetails();
            if (details != null) {
                children.add(details);
            }
        }
    }

    private CheckedInPeopleUpdate() {
        // hide default constructor
    }

    /**
     * Gson serializes this whole object, so the JSON carries the stationId and children fields
     * under those names.
     */
    public RequestBody toRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        String json = new Gson().toJson(this);
        builder.add("json", json);
        return builder.build();
    }
}
