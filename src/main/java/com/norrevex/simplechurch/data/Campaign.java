/*
 * Giving campaign with pledge, collection and goal figures, each numeric value paired with a
 * display string, and Gson JSON conversion.
 */
package com.norrevex.simplechurch.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class Campaign {
    public Integer campaignId;
    public String name;
    public Float amountPledged;
    public String amountPledgedDisplay;
    public Float amountCollected;
    public String amountCollectedDisplay;
    public Float goalTotal;
    public String goalTotalDisplay;
    public Integer numberOfPledges;
    public Boolean active;
    public Boolean allowSelfPledge;

    /**
     * Shows the campaign's name wherever the object is turned into text, and null if no name is
     * set.
     */
    public String toString() {
        return name;
    }

    /**
     * Malformed JSON is logged and gives null instead of throwing.
     */
    public static Campaign fromJSON(String json) {
        try {
            return new Gson().fromJson(json, Campaign.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJSONString() {
        return new Gson().toJson(this);
    }
}
