/*
 * Giving category with id, name, ordering and status flags, converted to and from JSON with Gson.
 */
package com.norrevex.simplechurch.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GivingCategory {
    public Integer id;
    public String name;
    public Boolean active;
    public Integer sortOrder;
    public Boolean onlineGivingEnabled;

    /**
     * The name is what appears wherever the category is shown as text.
     */
    public String toString() {
        return name;
    }

    /**
     * Malformed JSON is logged and gives null instead of throwing.
     */
    public static GivingCategory fromJSON(String json) {
        try {
            return new Gson().fromJson(json, GivingCategory.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJSONString() {
        return new Gson().toJson(this);
    }
}
