/*
 * One recorded gift, with amount, date, method and ids held as strings, plus JSON conversion and
 * display helpers for date and currency.
 */
package com.norrevex.simplechurch.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norrevex.simplechurch.util.StringUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Gift {
    public int id = 0;
    /**
     * This default is not a plain number, so getAmountAsCurrency returns it unchanged.
     */
    public String amount = "$0.00";
    public String date = "";
    public String time = "";
    public String method = "";
    public String transactionId = "";
    public String subscriptionId = "";
    public String fee = "";
    public String note = "";
    public String checkId = "";
    public String batchId = "";
    public GivingCategory category = null;

    /**
     * Malformed JSON is logged and gives null instead of throwing.
     */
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

    /**
     * Parses date with the yyyy-MM-dd pattern. It returns null for a null or empty date, and logs
     * and returns null when parsing fails.
     */
    public Date getCreatedAt() {
        if (! StringUtils.notNullOrEmpty(date)) return null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reformats the parsed date as MM/dd/yyyy, or gives an empty string when getCreatedAt returns
     * null.
     */
    public String getCreatedAtString() {
        Date createdAt = getCreatedAt();
        if (createdAt != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            return sdf.format(createdAt);
        }
        return "";
    }

    /**
     * Only a plain number such as "12.5" is reformatted, using the device's default-locale
     * currency format; any text that fails to parse, including "$0.00", is returned as is.
     */
    public String getAmountAsCurrency() {
        try {
            double d = Double.parseDouble(amount);
            NumberFormat fmt = NumberFormat.getCurrencyInstance();
            return fmt.format(d);
        } catch (NumberFormatException e) {
            return amount;
        }
    }
}
