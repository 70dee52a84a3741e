/*
 * Holds one church member record as public fields, which Gson (honouring SerializedName), Parceler
 * and reflection read and write directly. Derived values are computed from those fields when asked
 * for: display names, age from the birth and death dates, family order and family name from the
 * family list and primaryUid, and which of two addresses applies today from month-day ranges
 * stored as short digit strings. Several getters change state as they run. getAddressLabel stores
 * the default label into empty label fields, getPrimary copies a primaryUid from the family, and
 * the family sort turns null birth dates into empty strings. toRequestBody builds a form post by
 * reflecting over the declared fields, and updateField sets a field by name.
 */
package com.norrevex.simplechurch.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norrevex.simplechurch.util.DateUtils;
import com.norrevex.simplechurch.util.Logging;
import com.norrevex.simplechurch.util.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.text.WordUtils;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.parceler.Parcel;

@Parcel
public class Member {

    /**
     * isChild matches relationship against these values exactly, so case matters.
     */
    private static final String[] CHILD_TYPES = {"Son", "Daughter", "Grandson", "Granddaughter", "Stepson", "StepDaughter", "Foster Child", "Child", "Other"};

    /**
     * getAddressLabel() fills in this value. toRequestBody() turns it back into an
     * empty string for both label fields, so the default filled in by getAddressLabel() is never
     * sent.
     */
    public static final String DEFAULT_ADDRESS_TYPE = "residential & mailing";

    /**
     * Matches the count of text fields, text1 to text12.
     */
    public static final int CUSTOM_TEXT_FIELDS = 12;
    /**
     * Matches the count of date fields, date1 to date10.
     */
    public static final int CUSTOM_DATE_FIELDS = 10;

    public String address;
    public String address2;
    public String address2EndDate;
    public String address2Label;
    public String address2StartDate;
    public String addressEndDate;
    public String addressLabel;
    public String addressStartDate;
    public Boolean canEdit;
    public Boolean canEditPicture;
    public String city;
    public String city2;
    public String country;
    public String country2;
    public String date1;
    public String date10;
    public String date2;
    public String date3;
    public String date4;
    public String date5;
    public String date6;
    public String date7;
    public String date8;
    public String date9;
    public String dateBaptism;
    public String dateBirth;
    public String dateDied;
    public Long envNum;
    public Long fid;
    public String fname;
    public String formalFullName;
    public Boolean givesWithFamily;
    public Boolean hasPicture;
    public String lname;
    public String mail;
    public MemberNote note;
    public String password;
    public String password2;
    public String phoneCell;
    public String phoneHome;
    public String phoneWork;
    public String preferredName;
    public Long primaryUid;
    public String relationship;
    public String rfidtag;
    public String rfidtagAlt;
    public String secondaryEmail;
    public String state;
    public String state2;
    public String text1;
    public String text10;
    public String text11;
    public String text12;
    public String text2;
    public String text3;
    public String text4;
    public String text5;
    public String text6;
    public String text7;
    public String text8;
    public String text9;
    public Long uid;
    public Long updated;
    public String username;
    public String zipcode;
    public String zipcode2;
    /**
     * Starts at -1 rather than null, so a new member sends "-1" in toRequestBody instead of an
     * empty string.
     */
    public Long male = -1L;

    /**
     * The JSON key for this field is "visibility" rather than the field name.
     */
    @SerializedName("visibility")
    public MemberVisibility memberVisibility;

    /**
     * An empty label makes getFamilyName build the name from the primary member and the partner.
     */
    public String familyLabel = "";

    public Boolean canEditAllFields;
    public Boolean canView;
    public Boolean isCurrentUser;
    public List<Member> family;
    public List<MemberGroup> groups;

    /**
     * A new member starts with empty family and group lists, a default visibility, full edit and
     * view rights, and is not the current user.
     */
    public Member() {
        canEditAllFields = true;
        canView = true;
        isCurrentUser = false;
        family = new ArrayList<Member>();
        groups = new ArrayList<MemberGroup>();
        memberVisibility = new MemberVisibility();
    }

    /**
     * Counts whole years from the birth date to the death date, or to today if there is no death
     * date. Someone whose birthday is tomorrow still counts one year fewer, and a missing birth
     * date gives 0.
     */
    public long getAge() {
        long age = 0;
        if (StringUtils.notNullOrEmpty(dateBirth)) {
            LocalDate birthDate = new LocalDate(DateUtils.getCalendarDate(dateBirth));
            LocalDate now = new LocalDate();

            if (StringUtils.notNullOrEmpty(dateDied))
                now = new LocalDate(DateUtils.getCalendarDate(dateDied));

            age = Years.yearsBetween(birthDate, now).getYears();
        }

        return age;
    }

    // Get the list of people, ensuring that if the family list is empty, that we still return *this* as a member in the list.
    public ArrayList<Member> getPeople() {
        // A null family gives an empty list, not a list holding this member.
        ArrayList<Member> members = new ArrayList<Member>();
        if (family != null && family.size() < 1) {
            members.add(this);
        } else if (family != null) {
            members.addAll(family);
        }
        return members;
    }

    public String getFullName() {
        // Locale.US keeps the formatting the same on every device locale.
        return String.format(Locale.US, "%s %s", fname, lname);
    }

    public String getPreferredName() {
        if (preferredName != null && !preferredName.isEmpty()) {
            return String.format(Locale.US, "%s %s", preferredName, lname);
        }

        return getFullName();
    }

    public String getPreferredFirstName() {
        return TextUtils.isEmpty(preferredName) ? fname : preferredName;
    }

    public boolean shouldShowFullName() {
        // True only when a preferred name is set and formalFullName is present but empty; a null
        // formalFullName gives false.
        return preferredName != null && formalFullName != null && !preferredName.isEmpty() && formalFullName.isEmpty();
    }

    // Get a sorted list of family members, with the primary member first, followed by their partner, then the rest by descending birth date
    public List<Member> getSortedFamily() {
        List<Member> sortedFamily = new ArrayList<Member>();

        if (family != null && !family.isEmpty()) {

            // Sorts a copy, so the order of the family field itself is left unchanged.
            List<Member> birthdateRankedList = new ArrayList<Member>(family);

            // Sort by descending date (youngest to oldest)

            Collections.sort(birthdateRankedList, new Comparator<Member>() {
                @Override
                public int compare(Member member1, Member member2) {

                    // The comparator writes "" into null birth dates on the members themselves, so
                    // sorting permanently replaces null with an empty string.
                    if (member2.dateBirth == null)
                        member2.dateBirth = "";

                    if (member1.dateBirth == null)
                        member1.dateBirth = "";

                    // The arguments are reversed to sort in descending order. An empty date
                    // compares lowest, so members without a birth date end up last.
                    return member2.dateBirth.compareTo(member1.dateBirth);
                }
            });

            // Put the primary member first, then the partner
            Member primaryMember = getPrimary();
            if (primaryMember != null) {
                sortedFamily.add(primaryMember);
            }

            Member partner = getPartner();
            if (partner != null)
                sortedFamily.add(partner);

            for (Member familyMember : birthdateRankedList) {
                // equals compares uids, so a member without a uid never matches the primary or the
                // partner and is always added here.
                if (!familyMember.equals(primaryMember) && !familyMember.equals(partner))
                    sortedFamily.add(familyMember);
            }

        }

        return sortedFamily;
    }

    /**
     * Get the main member (the family member whose uid matches primaryUid)
     */
    private Member getPrimary() {
        // If this member's primaryUid is null, it is copied from the first family member whose
        // primaryUid is non-null. This permanently sets the field on this object, and the primary
        // is the member whose uid matches it.
        Member primary = null;

        if (family != null) {
            for (Member member : family) {
                if (primaryUid == null) {
                    primaryUid = member.primaryUid;
                }
                if (primaryUid != null && primaryUid.equals(member.uid))
                    primary = member;
            }
        }

        return primary;
    }

    /**
     * Get the spouse, or partner, of the main member
     */
    private Member getPartner() {
        // If several members qualify, the last one in family order is returned.
        Member partner = null;

        if (family != null) {
            for (Member member : family) {
                if (isPartnerOfPrimary(member))
                    partner = member;
            }
        }

        return partner;
    }

    /**
     * A non-empty familyLabel wins. Otherwise the name is "First and PartnerFirst Last", or "First
     * Last" without a partner. With no primary member found, the result is a single space.
     */
    public String getFamilyName() {
        if (familyLabel != null && !familyLabel.isEmpty())
            return familyLabel;

        String primaryFirstName = "";
        String partnerFirstName = "";
        String lastName = "";

        if (family != null) {
            Member primary = getPrimary();
            if (primary != null) {
                primaryFirstName = primary.fname;
                lastName = primary.lname;
                // The partner is looked up only after getPrimary has run and found someone, so
                // primaryUid may already be filled here.
                Member partner = getPartner();
                if (partner != null)
                    partnerFirstName = partner.fname;
            }
        }

        if (partnerFirstName == null || partnerFirstName.isEmpty())
            return primaryFirstName + " " + lastName;

        return primaryFirstName + " and " + partnerFirstName + " " + lastName;
    }

    private boolean isPartnerOfPrimary(Member member) {
        // Excludes the primary member itself and matches husband, wife or partner regardless of
        // case.
        return primaryUid != null && !primaryUid.equals(member.uid) &&
            member.relationship != null && ("husband".equals(member.relationship.toLowerCase())
                || "wife".equals(member.relationship.toLowerCase())
                || "partner".equals(member.relationship.toLowerCase()));
    }

    /**
     * Checks whether the calendar's month and day fall inside the address's yearly start to end
     * range, with both ends inclusive. If any part of either date is missing (0), the address
     * counts as always valid. For a range from 11/15 to 3/10, January and December match, 3/10
     * matches, and 3/11 does not.
     */
    public boolean addressDateRangeContains(int addressIndex, Calendar calendar) {

        int startMonth = getAddressStartDateMonth(addressIndex);
        int startDay = getAddressStartDateDay(addressIndex);
        int endMonth = getAddressEndDateMonth(addressIndex);
        int endDay = getAddressEndDateDay(addressIndex);

        if (startDay == 0 || startMonth == 0 || endDay == 0 || endMonth == 0) {
            return true;
        }

        // Calendar.MONTH counts from zero, so 1 is added to compare with the stored months, which
        // count from 1.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // A range inside one month: for 6/5 to 6/20, only June 5 through June 20 match.
        if (startMonth == endMonth) {
            if (currentMonth != startMonth) {
                return false;
            } else {
                if (startDay > currentDay || currentDay > endDay) {
                    return false;
                }
                return true;
            }
        }

        // The start month only matches on or after the start day, and the end month below only
        // matches on or before the end day.
        if (currentMonth == startMonth) {
            if (startDay > currentDay) {
                return false;
            }
            return true;
        }

        if (currentMonth == endMonth) {
            if (currentDay > endDay) {
                return false;
            }
            return true;
        }

        // The range wraps past December, so the middle months lie after the start month or before
        // the end month.
        if (startMonth > endMonth) {
            return currentMonth > startMonth || currentMonth < endMonth;
        }
        return startMonth <= currentMonth && currentMonth <= endMonth;
    }

    public String getCurrentAddress() {
        // The date range is only consulted when there are two addresses of overlapping type; in
        // every other case the primary address is shown.
        if (hasMultipleAddresses() && hasOverlappingAddresses()) {
            if (addressDateRangeContains(0, Calendar.getInstance())) {
                return getFullAddress(true);
            } else {
                return getFullAddress(true, 1);
            }
        }

        return getFullAddress();
    }

    public String getFullAddress() {
        return getFullAddress(true);
    }

    public String getFullAddress(boolean displayOnMultipleLines) {
        return getFullAddress(displayOnMultipleLines, 0);
    }

    /**
     * Index 0 selects the primary address fields and any other index selects the secondary ones.
     * Output is the street, then a newline or ", ", then "city, state zip", and any empty part is
     * skipped. If nothing is set, the result is an empty string.
     */
    public String getFullAddress(boolean displayOnMultipleLines, int addressIndex) {
        String newLine = "\n";
        String newSpace = ", ";

        String address = "";
        if (addressIndex == 0) {
            if (this.address != null && !this.address.equals("")) {
                address += this.address;
                address += (displayOnMultipleLines) ? newLine : newSpace;
            }

            if (this.city != null && !this.city.equals(""))
                address += this.city + ", ";
            if (state != null && !state.equals(""))
                address += state + " ";
            if (zipcode != null && !zipcode.equals(""))
                address += zipcode;
        } else {
            if (address2 != null && !address2.equals("")) {
                address += this.address2;
                address += (displayOnMultipleLines) ? newLine : newSpace;
            }
            if (city2 != null && !city2.equals(""))
                address += this.city2 + ", ";
            if (state2 != null && !state2.equals(""))
                address += this.state2 + " ";
            if (zipcode2 != null && !zipcode2.equals(""))
                address += this.zipcode2;
        }
        return address;
    }

    public String getAddressDescription(int addressIndex) {
        // The label from getAddressLabel is never null, so the check below only filters out the
        // empty string.
        String addressLabel = getAddressLabel(addressIndex);

        String addressDescription = "Address";
        if (addressLabel != null && !addressLabel.equals("")) {
            addressDescription = String.format(Locale.US, "%s Address", addressLabel);
        }

        // Capitalises each word, so the default label becomes "Residential & Mailing Address".
        return WordUtils.capitalize(addressDescription);
    }

    /**
     * A secondary address with no label and no city2 returns "", which marks it as absent. Any
     * other empty label is replaced with DEFAULT_ADDRESS_TYPE and stored back into the field.
     */
    public String getAddressLabel(int addressIndex) {
        String label;
        if (addressIndex == 0) {
            label = addressLabel;

        } else {
            label = address2Label;
        }

        boolean isEmpty = label == null || label.isEmpty();

        if (addressIndex == 1 && isEmpty) {
            if (city2 == null || city2.equals("")) {
                return "";
            }
        }

        if (isEmpty) {
            label = DEFAULT_ADDRESS_TYPE;
            if (addressIndex == 0) {
                addressLabel = label;
            } else {
                address2Label = label;
            }
        }

        return label;
    }

    public String getAddressEndDateDescription(int addressIndex) {
        int month = getAddressEndDateMonth(addressIndex);
        if (month > 0) {
            return getAddressDateDescription(month, getAddressEndDateDay(addressIndex));
        } else {
            // A missing or unparseable month shows this prompt instead of a date.
            return "Select ...";
        }
    }

    public String getAddressStartDateDescription(int addressIndex) {
        int month = getAddressStartDateMonth(addressIndex);
        if (month > 0) {
            return getAddressDateDescription(month, getAddressStartDateDay(addressIndex));
        } else {
            return "Select ...";
        }

    }

    /**
     * The month counts from 1, and callers here pass it only when it is greater than 0. For
     * example, 3 and 7 give "March 7".
     */
    public String getAddressDateDescription(int month, int day) {

        String[] months = new DateFormatSymbols(Locale.US).getMonths();

        String monthName = months[month - 1];

        return String.format(Locale.US, "%s %d", monthName, day);
    }

    public String getAddressDateRangeDescription(int addressIndex) {
        int startDay = getAddressStartDateDay(addressIndex);
        int startMonth = getAddressStartDateMonth(addressIndex);

        int endDay = getAddressEndDateDay(addressIndex);
        int endMonth = getAddressEndDateMonth(addressIndex);

        // All four parts must be present, otherwise no range text is shown.
        if (startDay == 0 || startMonth == 0 || endDay == 0 || endMonth == 0) {
            return "";
        }

        // Gives text such as "Valid from 11/15 - 3/10".
        return String.format(Locale.US, "Valid from %s/%s - %d/%d", startMonth, startDay, endMonth, endDay);
    }

    public int getAddressEndDateDay(int addressIndex) {
        String endDate;

        if (addressIndex == 0) {
            endDate = addressEndDate;
        } else {
            endDate = address2EndDate;
        }

        if (endDate != null && !endDate.isEmpty()) {
            return getAddressDateDay(endDate);
        } else {
            // 0 stands for a missing date throughout the range logic.
            return 0;
        }
    }

    public int getAddressEndDateMonth(int addressIndex) {
        String endDate;

        if (addressIndex == 0) {
            endDate = addressEndDate;
        } else {
            endDate = address2EndDate;
        }

        if (endDate != null && !endDate.isEmpty()) {
            return getAddressDateMonth(endDate);
        } else {
            return 0;
        }
    }

    public int getAddressStartDateDay(int addressIndex) {
        String startDate;

        if (addressIndex == 0) {
            startDate = addressStartDate;
        } else {
            startDate = address2StartDate;
        }

        if (startDate != null && !startDate.isEmpty()) {
            return getAddressDateDay(startDate);
        } else {
            return 0;
        }
    }

    public int getAddressStartDateMonth(int addressIndex) {
        String startDate;

        if (addressIndex == 0) {
            startDate = addressStartDate;
        } else {
            startDate = address2StartDate;
        }

        if (startDate != null && !startDate.isEmpty()) {
            return getAddressDateMonth(startDate);
        } else {
            return 0;
        }
    }

    /**
     * Dates are stored as month and day digits, either "MDD" or "MMDD": "315" gives day 15 and
     * "1105" gives day 5. Strings shorter than 3 give 0, and non-digits throw
     * NumberFormatException.
     */
    public int getAddressDateDay(String dateString) {
        if (dateString.length() < 3) {
            return 0;
        }
        return Integer.parseInt(dateString.substring(dateString.length() == 3 ? 1 : 2, dateString.length()));
    }

    public int getAddressDateMonth(String dateString) {
        if (dateString.length() < 3) {
            return 0;
        }
        // With three characters the month is the first digit, and otherwise the first two: "315"
        // gives 3 and "1105" gives 11.
        int monthIndex = dateString.length() == 3 ? 1 : 2;
        return Integer.parseInt(dateString.substring(0, monthIndex));
    }

    public boolean hasMultipleAddresses() {
        // Relies on getAddressLabel(1) returning "" only when the second address has neither a
        // label nor a city.
        return !getAddressLabel(1).equals("");
    }

    public boolean hasOverlappingAddresses() {
        if (!hasMultipleAddresses()) {
            return false;
        }

        String label1 = getAddressLabel(0);
        String label2 = getAddressLabel(1);

        // Two labels overlap when they are equal or both mention residential or both mention
        // mailing. The default label contains both words, so it overlaps with either.
        return label1.equals(label2) ||
            label1.contains("residential") && label2.contains("residential") ||
            label1.contains("mailing") && label2.contains("mailing");
    }

    private boolean isChild() {
        // Matches CHILD_TYPES exactly, so a null relationship or a different case is not counted
        // as a child.
        return Arrays.asList(CHILD_TYPES).contains(this.relationship);
    }

    public boolean isNew() {
        // A member counts as new until it has a uid.
        return uid == null;
    }

    public void removeSecondaryAddress() {

        // Besides every secondary field, the primary address's start and end dates are cleared
        // too.
        addressStartDate = "";
        addressEndDate = "";

        address2 = "";
        city2 = "";
        state2 = "";
        zipcode2 = "";
        country2 = "";
        address2Label = "";
        address2StartDate = "";
        address2EndDate = "";
    }

    public void updateField(String fieldName, String value) {
        try {
            // getDeclaredField only finds fields declared in Member. An unknown name or a
            // non-String field throws, and that is printed and ignored, leaving the member
            // unchanged.
            Field field = this.getClass().getDeclaredField(fieldName);
            field.set(this, value);

            try {
                // A NoClassDefFoundError from the logging call is caught separately, so the
                // assignment already made stands.
                Logging.log(0, "FIELD", String.format(Locale.US, "%s - %s", fieldName, value));
            } catch (NoClassDefFoundError error) {
                error.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the String version, but reports whether the assignment succeeded: false for an
     * unknown name or a field of another type.
     */
    public boolean updateField(String fieldName, Long value) {
        try {
            Field field = this.getClass().getDeclaredField(fieldName);
            field.set(this, value);

            try {
                Logging.log(0, "FIELD", String.format(Locale.US, "%s - %d", fieldName, value));
            } catch (NoClassDefFoundError error) {
                error.printStackTrace();
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // Builds a form body from the member's String, Long and Boolean fields
    public RequestBody toRequestBody() {

        return toRequestBody(null);
    }

    /**
     * Every declared non-static String, Long and Boolean field becomes a form parameter, with null
     * sent as "". Lists, the note and the visibility are not sent, and neither are the four
     * excluded fields. Entries from the optional map are appended afterwards, so a key that
     * matches a member field appears twice in the body.
     */
    public RequestBody toRequestBody(HashMap<String, String> fields) {

        FormBody.Builder builder = new FormBody.Builder();

        // Parameters follow the order returned by getDeclaredFields, which the JVM does not
        // guarantee.
        Field[] memberFields = this.getClass().getDeclaredFields();
        List<String> excludedFields = Arrays.asList("hasPicture", "canEdit", "canEditPicture", "updated");
        List<String> labelFieldsBlankedWhenDefault = Arrays.asList("addressLabel", "address2Label");

        for (Field f : memberFields) {
            try {
                String fieldName = f.getName();

                // Static constants such as CHILD_TYPES and DEFAULT_ADDRESS_TYPE are skipped here,
                // so they are never sent.
                if (excludedFields.contains(fieldName) || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }

                Class<?> fieldClass = f.getType();
                Object fieldValue = f.get(this);

                if (fieldClass.equals(String.class)) {
                    String stringToUse = (fieldValue == null) ? "" : (String) fieldValue;
                    if (labelFieldsBlankedWhenDefault.contains(fieldName))
                        if (stringToUse.equals(Member.DEFAULT_ADDRESS_TYPE))
                            stringToUse = "";
                    builder.add(fieldName, stringToUse);

                } else if (fieldClass.equals(Long.class)) {
                    builder.add(fieldName, (fieldValue == null) ? "" : Long.toString((Long) fieldValue));
                } else if (fieldClass.equals(Boolean.class)) {
                    builder.add(fieldName, (fieldValue == null) ? "" : Boolean.toString((Boolean) fieldValue));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (fields != null) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }

        // If build throws IllegalStateException, null is returned, so callers must handle a null
        // body.
        try {
            return builder.build();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {

        Gson gson = new Gson();

        // Serializes every field, including the nested family list, as JSON.
        return gson.toJson(this);

    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;

        if (obj instanceof Member) {
            Long memberUid = ((Member) obj).uid;
            // Two members are equal when the other's uid is non-null and matches this one. A
            // member without a uid is never equal to anything, itself included.
            isEqual = memberUid != null && memberUid.equals(uid);
        }

        return isEqual;
    }

    public CheckInDetails getCheckInDetails() {

        // A member with no groups gets null instead of check-in details.
        if (this.groups == null || this.groups.size() == 0)
            return null;

        CheckInDetails details = new CheckInDetails();
        // A missing uid is sent as 0.
        details.uid = this.uid != null ? this.uid : 0;

        if (this.note != null)
            details.note = this.note.text;

        details.gids = new ArrayList<Long>();
        for (MemberGroup group : this.groups) {
            details.gids.add(group.gid);
        }

        // The first group in the list becomes the primary group.
        details.primaryGid = this.groups.get(0).gid;

        return details;
    }

    public String getAddressIdentifier(int addressIndex) {
        // Any non-zero index is described as the secondary address.
        return (addressIndex == 0) ? "Primary Address" : "Secondary Address";
    }
}
