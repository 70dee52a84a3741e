/*
 * A person record that can be built two ways. fromJSON(JSONObject) copies only the names, the
 * picture flag and the uid. fromJSON(String) and toJSONString use Gson over all public fields.
 * toString gives the first name.
 */
package com.norrevex.simplechurch.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class PojoPerson
{
    public String fname;
    public String lname;
    public String preferredName;
    public boolean hasPicture;
    public long uid;
    public long fid;
    public String relationship;
    public long updated;
    public String phoneCell;
    public String phoneHome;
    public String address;
    public String city;
    public String state;
    public String zipcode;
    public String checkinNote;


    public static PojoPerson fromJSON(JSONObject json)
    {
        PojoPerson person = new PojoPerson();
        // optString yields an empty string for a missing key, so trim never sees null.
        // preferredName is left untrimmed.
        person.fname = json.optString("fname").trim();
        person.lname = json.optString("lname").trim();
        person.preferredName = json.optString("preferredName");
        person.hasPicture = json.optBoolean("hasPicture");
        // optLong gives 0 when uid is absent. Every field not read here keeps its Java default.
        person.uid = json.optLong("uid");
        return person;
    }

    public String toJSONString()
    {
        return new Gson().toJson(this);
    }

    public static PojoPerson fromJSON(String jsonString)
    {
        try
        {
            return new Gson().fromJson(jsonString, PojoPerson.class);
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }

        // Malformed JSON is logged and returns null rather than throwing.
        return null;
    }

    @Override
    public String toString()
    {
        return this.fname;
    }
}
