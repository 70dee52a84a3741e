package com.norrevex.giving.models;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Giving account of the signed-in person. A pid of 0 means no account.
 */
public class Account {
	public long pid;
	public boolean paysFee;
	public double paysFeeAmt;
	public boolean writeins;

	public static Account fromJSON(String json) {
		try {
			return new Gson().fromJson(json, Account.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String toJSONString() {
		return new Gson().toJson(this);
	}
}
