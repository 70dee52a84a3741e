package com.norrevex.giving.models;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A stored card or bank account. cardNumber is the masked number shown to the user; for a bank
 * account it holds the account number.
 */
public class PaymentMethod {

	/**
	 * Declaration order matches paymentType: 0 is a card, 1 a bank account.
	 */
	public enum PaymentType {
		CARD,
		ACH
	}

	public Integer paymentId = 0;
	public String cardNumber;
	public int expMonth;
	public int expYear;
	public String routingNumber;
	public int paymentType;

	public PaymentType getPaymentType() {
		return paymentType == 0 ? PaymentType.CARD : PaymentType.ACH;
	}

	public boolean isCard() {
		return getPaymentType() == PaymentType.CARD;
	}

	/**
	 * For example "03/2027".
	 */
	public String getExpirationDateString() {
		return String.format(Locale.US, "%02d/%d", expMonth, expYear);
	}

	public static PaymentMethod fromJSON(String json) {
		try {
			return new Gson().fromJson(json, PaymentMethod.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String toJSONString() {
		return new Gson().toJson(this);
	}

	/**
	 * Returns null for malformed JSON.
	 */
	public static ArrayList<PaymentMethod> methodsFromJSON(String json) {
		try {
			return new Gson().fromJson(json, new TypeToken<ArrayList<PaymentMethod>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String methodsToJSON(ArrayList<PaymentMethod> methods) {
		return new Gson().toJson(methods);
	}
}
