package com.norrevex.giving.models;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A fund a gift can go to. Spinners show it through toString, the fund name.
 */
public class OrganizationFund {
	public String fund;

	public String toString() {
		return fund;
	}

	/**
	 * Returns null for malformed JSON.
	 */
	public static ArrayList<OrganizationFund> fundsFromJSON(String json) {
		try {
			return new Gson().fromJson(json, new TypeToken<ArrayList<OrganizationFund>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String fundsToJSON(ArrayList<OrganizationFund> funds) {
		return new Gson().toJson(funds);
	}
}
