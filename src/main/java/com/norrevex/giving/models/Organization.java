package com.norrevex.giving.models;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The church's giving settings: which payment method types it accepts.
 */
public class Organization {
	public boolean allowACH;
	public boolean allowCard;

	public static Organization fromJSON(String json) {
		try {
			return new Gson().fromJson(json, Organization.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String toJSONString() {
		return new Gson().toJson(this);
	}
}
