/*
 * A group record that Gson converts to and from JSON through its public fields. toString returns
 * the name, so string conversion shows the group's name.
 */
package com.norrevex.simplechurch.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class PojoGroup
{
    public String name;
    public long gid;
    public String description;
    public List<PojoLeader> leaders;
    public boolean individual;
    public boolean unsynced;
    public boolean visibleMembership;
    public boolean visibilityUsers;
    public long peopleCount;

    // Here we convert Java Object to JSON string
    public String toJSONString()
    {
        return new Gson().toJson(this);
    }

    // Here we convert JSON string to Java Object
    public static PojoGroup fromJSON(String jsonString)
    {
        try
        {
            return new Gson().fromJson(jsonString, PojoGroup.class);
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }

        // Malformed JSON is logged and yields null, so callers must check the result for null.
        return null;
    }

    @Override
    public String toString()
    {
        return this.name;
    }
}
