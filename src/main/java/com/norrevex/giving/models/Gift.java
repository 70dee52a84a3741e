package com.norrevex.giving.models;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A gift on the giving API, one-time or recurring. frequency is the API's recurrence code, the
 * ordinal of RecurrenceType (0 = one-time); startDate is yyyy-MM-dd.
 */
public class Gift {

	/**
	 * Declaration order is the recurrence spinner's order in RecurringSetupActivity.
	 */
	public enum RecurrenceType {
		NONE("One time gift"),
		WEEKLY("Weekly"),
		BIWEEKLY("Biweekly"),
		MONTHLY("Monthly"),
		QUARTERLY("Quarterly");

		private final String label;

		RecurrenceType(String label) {
			this.label = label;
		}
	}

	public double amount;
	public String comment;
	public String budget;
	public int paymentId;
	public int recurringId;
	public int frequency;
	public String startDate;
	public String datestamp;

	public static Gift fromJSON(String json) {
		try {
			return new Gson().fromJson(json, Gift.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String toJSONString() {
		return new Gson().toJson(this);
	}

	public int getFrequency() {
		return frequency;
	}

	public RecurrenceType getRecurrenceType() {
		RecurrenceType[] types = RecurrenceType.values();
		return (frequency > 0 && frequency < types.length) ? types[frequency] : RecurrenceType.NONE;
	}

	public void setRecurrenceType(RecurrenceType type) {
		frequency = type.ordinal();
	}

	public boolean isRecurring() {
		return getRecurrenceType() != RecurrenceType.NONE;
	}

	/**
	 * Null when no start date is set or it does not parse.
	 */
	public Date getStartDate() {
		if (startDate == null || startDate.isEmpty()) return null;
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(startDate);
		} catch (ParseException e) {
			return null;
		}
	}

	public void setStartDate(Date date) {
		startDate = (date == null) ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * For example "One time gift" or "Monthly starting 05/01/2025".
	 */
	public String getDescription() {
		RecurrenceType type = getRecurrenceType();
		Date start = getStartDate();
		if (type == RecurrenceType.NONE || start == null) return type.label;
		return String.format(Locale.US, "%s starting %s", type.label,
				new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(start));
	}
}
