/*
 * Holds the logged-in user's session details and converts them to and from JSON with Gson. Gson
 * reads and writes the fields by reflection, private ones included, so JSON keys must match field
 * names such as session_id and org_name. fromJSON logs malformed input and returns null instead of
 * throwing, so callers must check for null.
 */
package com.norrevex.simplechurch.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norrevex.simplechurch.util.Logging;

import java.util.Locale;

public class UserSession {
    private String fname;
    private String lname;
    private boolean loggedIn;
    public String org_name;
    public String session_id;
    public long uid;

    // Getters
    public String getFname() { return fname; }
    public String getLname() { return lname; }
    public boolean isLoggedIn() { return loggedIn; }
    public String getOrg_name() { return org_name; }
    public String getSession_id() { return session_id; }
    public long getUid() { return uid;}

    // Converts a JSON object in string form into an instance of UserSession
    public static UserSession fromJSON(String jsonString) {
        try {
            return (new Gson()).fromJson(jsonString, UserSession.class);
        } catch (JsonSyntaxException e) {
            Logging.logException(e);
            e.printStackTrace();
            return null;
        }
    }

    // Converts the object into its JSON analog
    public String toJSONString() {
        // Creates a new Gson on each call and writes every field, session_id included.
        return (new Gson()).toJson(this);
    }

    @Override
    public String toString() {
        // org_name is not part of this text.
        return String.format(Locale.US,
                "UserSession\n" +
                        "{\tfname: %s,\n" +
                        "\tlname: %s,\n" +
                        "\tsession_id: %s,\n" +
                        "\tloggedIn: %s,\n" +
                        "\tuid: %s\n}",
                fname, lname, session_id, loggedIn ? "Yes" : "No", uid);
    }
}
