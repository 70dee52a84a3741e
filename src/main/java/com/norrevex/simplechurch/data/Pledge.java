package com.norrevex.simplechurch.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norrevex.simplechurch.util.StringUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;

/**
 * The amount field is the per-period sum, and totalAmount is amount times the periods from
 * startDate to endDate. Dates are stored as yyyy-MM-dd.
 */
public class Pledge {
    public Float amount=0f;
    public String amountDisplay="$0.00";
    public Float amountExpectedToDate=0f;
    public String amountExpectedToDateDisplay="$0.00";
    public Integer created=0;
    public String endDate="";
    public String endDateDisplay="";
    public String frequency="weekly";
    public ArrayList<Gift> gifts=new ArrayList<>();
    public Integer pledgeId=0;
    public Integer campaignId=0;
    public String campaignName="";
    public String startDate="";
    public String startDateDisplay="";
    public Float totalAmount=0f;
    public String totalAmountDisplay="$0.00";
    public Float totalGiven=0f;
    public String totalGivenDisplay="$0.00";
    public Integer uid=0;

    // Here we convert Java Object to JSON string
    public String toJSONString() {
        return new Gson().toJson(this);
    }

    // Here we convert JSON string to Java Object
    public static Pledge fromJSON(String jsonString) {
        // Malformed JSON is logged and yields null, so callers must check for null.
        try {
            return new Gson().fromJson(jsonString, Pledge.class);
        }
        catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getDateRange() {
        return String.format(Locale.US, "%s - %s", startDateDisplay, endDateDisplay);
    }

    public Date getDateFromString(String formattedDate) {
        // This is returned when parsing fails, so a bad date string becomes the current time.
        Date date = Calendar.getInstance().getTime();

        //Parse the yyyy-MM-dd date string, falling back to the current time.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date convertedDate;
        try {
            convertedDate = dateFormat.parse(formattedDate);
            return convertedDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public Date getEndDate() {
        // A null or empty end date falls back to now.
        if (!StringUtils.notNullOrEmpty(endDate)) {
            return Calendar.getInstance().getTime();
        }

        return getDateFromString(endDate);
    }

    public Float getPercentOfTotalGiven() {
        // Example: 250 given of 1000 gives 25. A total of 0 gives NaN or Infinity, and both fail
        // the check below and return 100.
        Float percent = totalGiven / totalAmount * 100;
        // The result is capped so giving beyond the pledge still reports 100.
        return percent <= 100 ?  percent : 100;
    }

    public Date getStartDate() {
        if (!StringUtils.notNullOrEmpty(startDate)) {
            return Calendar.getInstance().getTime();
        }

        return getDateFromString(startDate);
    }

    public String getSummary() {
        return String.format(Locale.US, "%s (%s)", amountDisplay, frequency);
    }

    public Boolean hasEndDate() {
        return (endDate != null && !endDate.isEmpty());
    }

    public Boolean hasStartDate() {
        return (startDate != null && !startDate.isEmpty());
    }

    public Boolean isValid() {
        // Every part is required: positive amounts, both dates, a frequency, and positive campaign
        // and user ids.
        boolean result = amount > 0 && totalAmount > 0 && (startDate != null && !startDate.isEmpty()) &&
                (endDate != null && !endDate.isEmpty()) &&
                (frequency != null && !frequency.isEmpty()) &&
                (campaignId > 0) && (uid > 0);

        return result;
    }

    public void updateFrequency(String newFrequency) {
        // Lowercased to match the frequency names in numberOfPeriodsBetweenDates. The total is
        // then recomputed from the unchanged periodic amount.
        frequency = newFrequency.toLowerCase();

        //Update total amounts.
        updateTotalAmounts();
    }

    public void updateEndDate(Date newDate) {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat simpleDateformatDisplay = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        try {
            //Store the date as yyyy-MM-dd and display it as MM/dd/yyyy.
            endDate = simpleDateformat.format(newDate);
            endDateDisplay = simpleDateformatDisplay.format(newDate);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Update total amounts.
        updateTotalAmounts();
    }

    public void updateStartDate(Date newDate) {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat simpleDateformatDisplay = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        try {
            //Store the date as yyyy-MM-dd and display it as MM/dd/yyyy.
            startDate = simpleDateformat.format(newDate);
            startDateDisplay = simpleDateformatDisplay.format(newDate);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Update total amounts.
        updateTotalAmounts();
    }

    //Counts the periods from the start date through the end date (end date inclusive).
    public int numberOfPeriodsBetweenDates() {
        Date start = getStartDate();
        Date end = getEndDate();
        Calendar c = Calendar.getInstance();
        c.setTime(end);
        // One day is added so the end date counts as a whole day. A start and end six days apart
        // become exactly one week, so weekly gives 1.
        c.add(Calendar.DATE, 1);
        return numberOfPeriodsBetweenDates(start, c.getTime());
    }

    public int numberOfPeriodsBetweenDates(Date startDate, Date endDate) {
        int response = 0;
        DateTime start = new DateTime(startDate);
        DateTime end = new DateTime(endDate);

        // The lowercase value is written back to the field. An unrecognised frequency matches no
        // branch and returns 0 periods.
        frequency = frequency.toLowerCase();
        if (frequency.equals("weekly")) {
            Weeks period = Weeks.weeksBetween(start, end);
            //Calculate remainder days, if more than 1 day remains, this will add an extra period.
            DateTime tmp = start.plusWeeks(period.getWeeks());
            int remainingDays = Days.daysBetween(tmp, end).getDays();
            // Example: 16 days is 2 weeks plus 2 days, which gives 3 periods. A leftover of
            // exactly 1 day adds nothing.
            response += remainingDays > 1 ? 1 : 0;

            response += period.getWeeks();
        }
        else if (frequency.equals("biweekly")) {
            Weeks period = Weeks.weeksBetween(start, end);
            //Calculate remainder days, if more than 1 day remains, this will add an extra period.
            DateTime tmp = start.plusWeeks(period.getWeeks());
            int remainingDays = Days.daysBetween(tmp, end).getDays();
            response += remainingDays > 1 ? 1 : 0;

            // Example: 5 weeks is 2.5, which Math.ceil makes 3. A remainder period counts as one
            // more week.
            float totalPeriods =  (period.getWeeks() + response) / 2.0f;
            response = (int) Math.ceil(totalPeriods);
        }
        else if (frequency.equals("monthly")) {
            Months period = Months.monthsBetween(start, end);
            //Calculate remainder days, if more than 1 day remains, this will add an extra period.
            DateTime tmp = start.plusMonths(period.getMonths());
            int remainingDays = Days.daysBetween(tmp, end).getDays();
            response += remainingDays > 1 ? 1 : 0;

            response += period.getMonths();
        }
        else if (frequency.equals("yearly")) {
            Years period = Years.yearsBetween(start, end);
            //Calculate remainder days, if more than 1 day remains, this will add an extra period.
            DateTime tmp = start.plusYears(period.getYears());
            int remainingDays = Days.daysBetween(tmp, end).getDays();
            response += remainingDays > 1 ? 1 : 0;

            response += period.getYears();
        }
        else if (frequency.equals("bimonthly")) {
            Months period = Months.monthsBetween(start, end);
            //Calculate remainder days, if more than 1 day remains, this will add an extra period.
            DateTime tmp = start.plusMonths(period.getMonths());
            int remainingDays = Days.daysBetween(tmp, end).getDays();
            response += remainingDays > 1 ? 1 : 0;
            float totalPeriods =  (period.getMonths() + response) / 2.0f;
            // Example: 7 months is 3.5, which rounds to 4.
            response = (int) Math.ceil(totalPeriods);
        }
        else if (frequency.equals("quarterly")) {
            Months period = Months.monthsBetween(start, end);
            //Calculate remainder days, if more than 1 day remains, this will add an extra period.
            DateTime tmp = start.plusMonths(period.getMonths());
            int remainingDays = Days.daysBetween(tmp, end).getDays();
            response += remainingDays > 1 ? 1 : 0;

            float totalPeriods =  (period.getMonths() + response) / 3.0f;
            response = (int) Math.ceil(totalPeriods);
        }
        else if (frequency.equals("semiannually")) {
            Years period = Years.yearsBetween(start, end);
            //Calculate remainder days, if more than 1 day remains, this will add an extra period.
            DateTime tmp = start.plusYears(period.getYears());
            int remainingDays = Days.daysBetween(tmp, end).getDays();
            response += remainingDays > 1 ? 1 : 0;

            // Each whole year counts twice, and a leftover partial year adds one period per half year it reaches.
            response += Days.daysBetween(tmp.plusMonths(6), end).getDays() > 1 ? 1 : 0;
            response += period.getYears() * 2;
        }
        else if (frequency.equals("semimonthly")) {
            Months period = Months.monthsBetween(start, end);
            //Calculate remainder days, if more than 15 days remain, this will add an extra period.
            DateTime tmp = start.plusMonths(period.getMonths());
            int remainingDays = Days.daysBetween(tmp, end).getDays();
            // Semimonthly uses a half-month threshold: 16 or more leftover days add one period.
            response += remainingDays > 15 ? 1 : 0;
            response +=period.getMonths() * 2;
        }

        return response;
    }

    //Spreads the desired total over the periods by adjusting the periodic amount field.
    public void updatePledgedTotal(float newTotal) {
        // Here the total is fixed and the periodic amount is derived from it, the reverse of
        // updateTotalAmounts().
        totalAmount = newTotal;
        totalAmountDisplay = String.format(Locale.US, "$%.2f", totalAmount);

        //Set periodic amount.
        float periods = numberOfPeriodsBetweenDates();
        float periodicAmount = 0f;
        // Zero periods, from an unknown frequency or reversed dates, leave the amount at 0.
        if (periods > 0) {
            periodicAmount = totalAmount / periods;
        }

        //Change amount to 2 decimal places.
        BigDecimal bigDecimal = new BigDecimal(periodicAmount * 100.0f / 100.0f);
        // Rounded half-up to cents. Example: 100 over 3 periods is 33.333334, which becomes 33.33,
        // so amount times periods may no longer equal the total.
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        amount = bigDecimal.floatValue();
        amountDisplay = String.format(Locale.US, "$%.2f", amount);
    }

    //This will use the new periodic amount to adjust the total pledge amount.
    public void updatePeriodicAmount(float newAmount) {
        amount = newAmount;
        amountDisplay = String.format(Locale.US, "$%.2f", amount);

        //Update total amounts.
        updateTotalAmounts();
    }

    public void updateTotalAmounts() {
        float periods = numberOfPeriodsBetweenDates();
        // Example: an amount of 25 over 52 weekly periods gives 1300.
        totalAmount = periods * amount;
        totalAmountDisplay = String.format(Locale.US, "$%.2f", totalAmount);
    }
}
