/*
 * Builds the rows shown on an individual's detail or edit screen and handles taps on those rows.
 * The buildSetFor overloads all end in the nine-argument version. It fills in defaults on the
 * member and builds one Visibility from the member's active groups, the allowed fields and the
 * settings. It then appends sections in a fixed order: credentials, personal, addresses, contact,
 * family, groups, dates, gender, custom fields and buttons. Each section is a list of elements
 * made only through the static factories, which set the kind, shown value, source field and any
 * extra data. Later, launch dispatches on an element's kind to open maps, the dialer or SMS,
 * email, or a family member's details.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.data.MemberGroup;
import com.norrevex.simplechurch.data.MemberVisibility;
import com.norrevex.simplechurch.db.GroupWithLeaders;
import com.norrevex.simplechurch.service.AllowedFields;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.service.Visibility;
import com.norrevex.simplechurch.ui.BaseActivity;
import com.norrevex.simplechurch.ui.GroupsActivity;
import com.norrevex.simplechurch.ui.IndividualDetailActivity;
import com.norrevex.simplechurch.util.DateUtils;
import com.norrevex.simplechurch.util.Gender;
import com.norrevex.simplechurch.util.StringUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

import static com.norrevex.simplechurch.widget.IndividualDetailElement.ElementType.*;

/**
 * IndividualDetailElement
 *
 * This handles displaying the data elements that look like buttons, not input fields.  It handles
 * the dependent objects like phone numbers and addresses that call various other services with
 * contact information.
 *
 * It also handles building the lists of IndividualDetailElement objects that are displayed for
 * an individual.
 *
 * Some of this code is dense.  It's dealing with empty fields that are displayed or not based upon
 * various permissions, user types and field settings.
 */
public class IndividualDetailElement {
    /**
     * Row label: the header title for HEADER rows, the relationship for FAMILY rows, the button
     * text for button rows, and null for GROUP rows.
     */
    public final String name;
    /**
     * Shown text, and the only input launchDialer, launchEmail and launchAddress read; the
     * calendar accessors below parse and rewrite it in place.
     */
    public String value;
    /**
     * Numeric companion to value: the 0/1/2 address type code, the gender value, or the family
     * member's uid that launchIndividualDetail passes on.
     */
    public Long data;
    public Visibility visibility;
    /**
     * Name of the Member field this row was built from, for example "phoneHome", "address2",
     * "text3" or "date7"; headers carry "" and group rows null.
     */
    public String sourceField;
    public Long fid;  // family id, passed along when launching the family member's details
    /**
     * Set for button rows and family rows; launch reads canView from it before opening a family
     * member.
     */
    public Member member;
    /**
     * Filled only by forGroup; group rows carry no name, value or source field.
     */
    public GroupWithLeaders group;
    /**
     * Resolved color int, not a resource id: the accent color for link-style generic buttons,
     * primary text color for the rest.
     */
    public int buttonTextColor;
    public View.OnClickListener genericButtonClickListener;
    public final ElementType kind;
    /**
     * Set only for non-admin contact rows, on the first row and on each row whose kind differs
     * from the row before it, so the UI can draw a divider there.
     */
    boolean isStartOfType = false;

    /**
     * For everything other than ADDRESS_DATE, the value is expected to conform to the
     * "MM/dd/yyyy" format.
     *
     * For ADDRESS_DATE, the value is expected to conform to the "MMMM dd" format.
     *
     * @return a calendar representation of this data
     */
    public Calendar getCalendarValue() {
        // ADDRESS_DATE values are month and day only, so their pattern carries no year.
        if (kind == ADDRESS_DATE)
            return DateUtils.getCalendarDate(value, "MMMM dd");
        return DateUtils.getCalendarDate(value, "MM/dd/yyyy");
    }

    /**
     * put a calendar value into a string that conforms to the "MM/dd/yyyy" format.
     * ADDRESS_DATE is an exception and uses "MMMM dd".
     *
     * @param c the calendar to represent as string
     */
    public void setCalendarValue(Calendar c) {
        // Uses the same pattern per kind as getCalendarValue, so a value written here can be
        // parsed back by it.
        if (kind == ADDRESS_DATE)
            value = DateUtils.getDateString(c, "MMMM dd");

        else
            value = DateUtils.getDateString(c, "MM/dd/yyyy");
    }

    /**
     * fromOrdinal maps integers back to these constants by position, so inserting or reordering
     * constants changes what a stored ordinal means.
     */
    public enum ElementType {
        PHONE,
        EMAIL,
        DATE,
        FAMILY,
        HEADER,
        TEXT,
        PASSWORD,
        USERNAME,
        GENDER,
        ADDRESS, // field address1,2 etc
        ADDRESS_DATE, // address1,2 start/end dates
        ADDRESS_TYPE, // address1, 2 type (mailing, residential, other)
        ACTION, // add/remove secondary address
        GROUP,  // group data
        BUTTON_NOTES,
        BUTTON_INTERACTIONS,
        BUTTON_GENERIC,
        ;

        public static ElementType fromOrdinal(int o) {
            // Out-of-range input yields null instead of an exception; with the 17 constants,
            // fromOrdinal(16) is BUTTON_GENERIC and fromOrdinal(17) is null.
            if (o<0 || o>=ElementType.values().length) return null;
            return ElementType.values()[o];
        }
    }

    /**
     * Used by button rows: the button text goes into name and value stays null.
     */
    private IndividualDetailElement(Member member, String name, ElementType kind) {
        this.name = name;
        this.member = member;
        this.kind = kind;
    }

    private IndividualDetailElement(String name, String value, ElementType kind) {
        this.name = name;
        this.value = value;
        this.kind = kind;
    }

    /**
     * Main constructor behind most factories; sourceField links the row back to a Member field.
     */
    private IndividualDetailElement(String name, String value, ElementType kind, String sourceField) {
        this.name = name;
        this.value = value;
        this.kind = kind;
        this.sourceField = sourceField;
    }


    //
    // creation methods
    //

    public static IndividualDetailElement forAction(String label, String actionName,
                                                    String sourceField) {
        // value holds the action word ("add" or "remove") and sourceField the address it applies
        // to.
        return new IndividualDetailElement(label, actionName, ACTION, sourceField);
    }

    private static IndividualDetailElement forAddress(String label, String address,
                                                      String sourceField)  {
        return new IndividualDetailElement(label, address, ADDRESS, sourceField);
    }

    public static IndividualDetailElement forAddressDate(String label, String date,
                                                         String sourceField)  {
        return new IndividualDetailElement(label, date, ADDRESS_DATE, sourceField);
    }

    public static IndividualDetailElement forAddressType(String label, String type,
                                                         String sourceField)  {
        // type must be non-null since equals is called on it; for example "mailing" gives data 2
        // and "other" gives 0.
        IndividualDetailElement element = new IndividualDetailElement(label, type, ADDRESS_TYPE, sourceField);
        // numeric address type: mailing = 2, residential = 1, anything else = 0
        element.data = type.equals("mailing") ? 2L :
                type.equals("residential") ? 1L : 0L;
        return element;
    }

    private static IndividualDetailElement forPassword(String label, String password,
                                                       String sourceField)  {
        return new IndividualDetailElement(label, password, PASSWORD, sourceField);
    }

    private static IndividualDetailElement forUsername(String label, String username,
                                                       String sourceField)  {
        return new IndividualDetailElement(label, username, USERNAME, sourceField);
    }

    private static IndividualDetailElement forDate(String label, String date,
                                                   String sourceField)  {
        return new IndividualDetailElement(label, date, DATE, sourceField);
    }

    private static IndividualDetailElement forEmail(String label, String email,
                                                    String sourceField) {
        return new IndividualDetailElement(label, email, EMAIL, sourceField);
    }

    private static IndividualDetailElement forFamily(Member m) {
        // The relationship becomes the label and the full name the shown value.
        IndividualDetailElement element = new IndividualDetailElement(m.relationship,
                                                                   m.getFullName(), FAMILY);
        // uid and fid are both needed later, when launchIndividualDetail opens this family member.
        element.data = m.uid;
        element.fid = m.fid;
        element.member = m;
        return element;
    }

    // the gender string is shown as the value and the numeric gender value is kept in "data".
    // some notes about "value" and "data" are in the Gender class.
    private static IndividualDetailElement forGender(String label, Long male) {
        Gender gender = new Gender(male);
        String genderString = gender.getGenderString();
        // Source field "male" ties the row to Member.male, the same Long passed to Gender.
        IndividualDetailElement element = new IndividualDetailElement(label, genderString, GENDER,
                                                                   "male");

        element.data = gender.getGenderValue();

        return element;
    }

    private static IndividualDetailElement forHeader(String label, String subtitle) {
        // Headers take their title as either label or subtitle: "Contact Information" is passed as
        // the label, while "Personal" is passed as the subtitle with an empty label.
        return new IndividualDetailElement(label, subtitle, HEADER, "");
    }

    private static IndividualDetailElement forPhone(String label, String value,
                                                    String sourceField)  {
        return new IndividualDetailElement(label, value, PHONE, sourceField);
    }


    private static IndividualDetailElement forText(String label, String value,
                                                String sourceField) {
        return new IndividualDetailElement(label, value, TEXT, sourceField);
    }

    private static IndividualDetailElement forGroup(GroupWithLeaders group) {
        // All of a group row's content lives in the group field set below.
        IndividualDetailElement element = new IndividualDetailElement(null, null, GROUP, null);
        element.group = group;

        return element;
    }

    private static IndividualDetailElement forButtonNotes(String buttonString, Member member) {
        IndividualDetailElement element = new IndividualDetailElement(member, buttonString, BUTTON_NOTES);
        // Notes buttons are not links, so they use the primary text color.
        element.buttonTextColor = SimpleChurchApplication.getInstance().getResources().getColor(android.R.color.primary_text_light);

        return element;
    }

    private static IndividualDetailElement forButtonInteractions(String buttonString, Member member) {
        IndividualDetailElement element =
                new IndividualDetailElement(member, buttonString, BUTTON_INTERACTIONS);
        element.buttonTextColor = SimpleChurchApplication.getInstance().getResources().getColor(android.R.color.primary_text_light);

        return element;
    }

    private static IndividualDetailElement forViewAllButton(Member member,
                                                            int count,
                                                            View.OnClickListener listener) {
        // The button text embeds the total count, and isLink is true so it gets the accent color.
        return forGenericButton(member,
                SimpleChurchApplication.getInstance().getString(R.string.view_all, count),
                true,
                listener);
    }

    private static IndividualDetailElement forAddContactButton(Member member) {
        return forGenericButton(member,
                SimpleChurchApplication.getInstance().getString(R.string.add_to_contacts_with_name, member.getPreferredFirstName()),
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click is forwarded only when the view's context implements
                        // OnAddContactClickListener; otherwise the tap does nothing.
                        if (view.getContext() instanceof OnAddContactClickListener) {
                            ((OnAddContactClickListener) view.getContext()).onAddContactClicked();
                        }
                    }
                });
    }

    private static IndividualDetailElement forGenericButton(Member member,
                                                            String buttonString,
                                                            boolean isLink,
                                                            View.OnClickListener listener) {
        Resources resources = SimpleChurchApplication.getInstance().getResources();

        IndividualDetailElement element =
                new IndividualDetailElement(member, buttonString, BUTTON_GENERIC);

        // isLink selects the accent color; plain buttons use the primary text color.
        element.buttonTextColor = isLink ?
                resources.getColor(R.color.accent_color) :
                resources.getColor(android.R.color.primary_text_light);

        element.genericButtonClickListener = listener;

        return element;
    }


    //
    // data population methods
    //


    // groups are passed in by the caller rather than loaded here.
    public static List<List<IndividualDetailElement>> buildSetFor(Member member, Settings settings,
                                                                  List<Long> allowedFields, List<GroupWithLeaders> groupMembers) {
        // Regular view: includes family and groups, not admin, no gender or age details.
        return buildSetFor(member, settings, true, false, allowedFields, groupMembers);
    }

    //  convenience call without gender or age details
    public static List<List<IndividualDetailElement>> buildSetFor(Member member, Settings settings,
                                                                  boolean isFamilyMember, boolean admin,
                                                                  List<Long> allowedFields, List<GroupWithLeaders> groupMembers) {
        // Passes credentialsOnly, includeGender and includeAgeDetails as false.
        return buildSetFor(member, settings, isFamilyMember, admin, false, allowedFields,
                false, false, groupMembers);
    }

    // convenience call without groups
    public static List<List<IndividualDetailElement>> buildSetFor(Member member, Settings settings,
                                                                  boolean isFamilyMember, boolean admin,
                                                                  List<Long> allowedFields, boolean includeGender,
                                                                  boolean includeAgeDetails) {
        // An empty list, not null, is passed because getGroupData calls isEmpty and subList on it.
        return buildSetFor(member, settings, isFamilyMember, admin, false, allowedFields,
                includeGender, includeAgeDetails, Collections.<GroupWithLeaders>emptyList());
    }

    /**
     * Sections are appended in a fixed order. admin selects the edit layout with editable personal
     * and address sections, and credentialsOnly puts the account section first and drops the
     * custom fields and buttons.
     */
    public static List<List<IndividualDetailElement>> buildSetFor(Member member, Settings settings,
                                                                  boolean isFamilyMember, boolean admin, boolean credentialsOnly,
                                                                  List<Long> allowedFields, boolean includeGender,
                                                                  boolean includeAgeDetails, List<GroupWithLeaders> groupsWithLeaders) {
        ArrayList<IndividualDetailElement> subList;
        ArrayList<List<IndividualDetailElement>> elements = new ArrayList<>();

        // is this a new member?
        boolean newMembership = member == null || member.uid == null;
        // Defaults applied here let the later helpers read allowedFields and memberVisibility
        // without null checks.
        allowedFields = allowedFields == null ? new ArrayList<Long>() : allowedFields;
        member = member == null ? new Member() : member;
        if (member.memberVisibility == null)
            member.memberVisibility = new MemberVisibility();

        // collect the member's active groups for the visibility checks
        List<MemberGroup> activeGroups = new ArrayList<>();
        // Only groups flagged mgActive take part in the visibility checks.
        if (member.groups != null)
            for (MemberGroup g : member.groups)
                if (g.mgActive)
                    activeGroups.add(g);

        Visibility visibility = new Visibility(activeGroups,
                allowedFields, settings);
        if (credentialsOnly)
            elements.add(getCredentialData(member));

        // The second address section is built only when the member already has multiple addresses.
        if (admin) {
            subList = (ArrayList<IndividualDetailElement>)getPersonalData(member);
            if (subList.size() > 0) elements.add(subList);

            subList = (ArrayList<IndividualDetailElement>) getAddressData(member, settings, 0);
            if (subList.size() > 0) elements.add(subList);

            if (member.hasMultipleAddresses()) {
                subList = (ArrayList<IndividualDetailElement>) getAddressData(member, settings, 1);
                if (subList.size() > 0) elements.add(subList);
            }
        }

        // put all the contact info into one section
        boolean viewSelf = Visibility.viewingSelf(settings,
                member.uid != null ? member.uid : -1);
        subList = (ArrayList<IndividualDetailElement>) loadContactData(member,
                admin, visibility, settings, viewSelf);

        // In non-admin mode this section is appended whatever its size, so it can reach the caller
        // with no rows.
        if (!admin) {
            // add "dividers" (isStartOfType) for the UI
            // pre add first
            if (subList.size() >= 0) {
                // Example: kinds HEADER, EMAIL, EMAIL, PHONE, PHONE, ADDRESS get isStartOfType at
                // positions 0, 1, 3 and 5.
                if (subList.size() >= 1) {
                    IndividualDetailElement.ElementType prevType =
                            subList.get(0).kind;
                    subList.get(0).isStartOfType = true;
                    for (int i = 1; i < subList.size(); i++) {
                        if (prevType != subList.get(i).kind) {
                            prevType = subList.get(i).kind;
                            subList.get(i).isStartOfType = true;
                        }
                    }
                }

                // Added after the divider pass, so the add-contact button keeps isStartOfType
                // false.
                if (!Visibility.viewingSelf(settings, member.uid)) {
                    subList.add(forAddContactButton(member));
                }

                elements.add(subList);
            }
        }

        if (isFamilyMember) {
            subList = (ArrayList<IndividualDetailElement>)getFamilyData(member);
            if (subList.size() > 0) elements.add(subList);
        }

        // Appended even when empty, so callers can receive an empty group section.
        elements.add(getGroupData(member, groupsWithLeaders));

        // Runs before getCustomData, so any null canEditAllFields has already been set to true on
        // the member when the custom fields are built.
        subList = (ArrayList<IndividualDetailElement>) loadDateData(member, settings, admin, credentialsOnly, visibility, newMembership, includeAgeDetails, viewSelf);
        if (subList.size() > 0) elements.add(subList);

        // Admin mode already lists gender in the personal section, so it is added here only in
        // non-admin mode.
        if (!admin && includeGender) {
            subList = (ArrayList<IndividualDetailElement>) getGenderInfo(member);
            if (subList.size() > 0) elements.add (subList);
        }

        if (!credentialsOnly) {
            // we now have everything but the "largest" field types.  we can process the custom
            // fields and get them appended at the end under another header.

            subList = (ArrayList<IndividualDetailElement>) getCustomData(member,
                    settings, admin);
            if (subList.size() > 0) elements.add(subList);

        }

        // show buttons only in the regular view (no credentialing or editing)
        if (!admin && !credentialsOnly) {
            subList = (ArrayList<IndividualDetailElement>) getButtonData(member, settings);
            elements.add(subList);
        }

        return elements;
    }

    /**
     * Any addressOption other than 0 is treated as the secondary address. The single ADDRESS row
     * gets the description as its label and the full address as its value, which launchAddress
     * later puts into the maps query.
     */
    public static List<IndividualDetailElement> getAddressSummary(Member member, int addressOption) {
        List<IndividualDetailElement> elements = new ArrayList<>();
        String sourceField = addressOption == 0 ? "address" : "address2";
        elements.add(forAddress(member.getAddressDescription(addressOption),
                member.getFullAddress(true, addressOption),
                sourceField));
        return elements;
    }

    /**
     * Edit layout for one address: a header, five editable rows, then type and date rows or an
     * add/remove action, depending on how many addresses the member has.
     */
    public static List<IndividualDetailElement> getAddressData(Member member, Settings settings,
                                                               int addressOption) {
        IndividualDetailElement e;
        List<IndividualDetailElement> elements = new ArrayList<>();
        String sourceField;

        elements.add(forHeader(member.getAddressIdentifier(addressOption),
                member.getAddressDescription(addressOption)));

        if (addressOption == 0) {
            elements.add(forAddress("Street", member.address, "address"));
            elements.add(forAddress("City",member.city, "city"));
            // The state and zip labels use the church's configured terms, falling back to "State"
            // and "Zip Code".
            elements.add(forAddress(settings.getTermFor("state", "State"), member.state, "state"));
            elements.add(forAddress(settings.getTermFor("zipcode", "Zip Code"), member.zipcode, "zipcode"));
            elements.add(forAddress("Country", member.country, "country"));

        } else {
            elements.add(forAddress("Street", member.address2, "address2"));
            elements.add(forAddress("City",member.city2, "city2"));
            elements.add(forAddress(settings.getTermFor("state", "State"), member.state2, "state2"));
            elements.add(forAddress(settings.getTermFor("zipcode", "Zip Code"), member.zipcode2, "zipcode2"));
            elements.add(forAddress("Country", member.country2, "country2"));
        }

        // The type row appears whenever there are two addresses; the start and end date rows
        // appear only when the addresses overlap.
        if (member.hasMultipleAddresses()) {
            // add the address type and the two optional dates
            sourceField = addressOption == 0 ? "addressLabel" : "address2Label";
            elements.add(forAddressType("Address Type",
                    member.getAddressLabel(addressOption),  sourceField));

            if (member.hasOverlappingAddresses()) {
                sourceField = addressOption == 0 ? "addressStartDate" : "address2StartDate";
                elements.add(forAddressDate("Start date",
                        member.getAddressStartDateDescription(addressOption), sourceField));

                sourceField = addressOption == 0 ? "addressEndDate" : "address2EndDate";
                elements.add(forAddressDate("End date",
                        member.getAddressEndDateDescription(addressOption), sourceField));
            }

            // Only the secondary address offers removal; with a single address, the primary
            // section offers to add one instead.
            if (addressOption == 1) {
                e = forAction("Remove secondary address", "remove", "address2");
                elements.add(e);
            }

        } else {
             e = forAction("Add secondary address", "add", "address");
            elements.add(e);
        }

        return elements;
    }


    /**
     * Both password rows are separate fields, with the confirmation read from password2.
     */
    private static List<IndividualDetailElement> getCredentialData(Member member) {
        ArrayList<IndividualDetailElement> credentials = new ArrayList<>();

        credentials.add(forHeader("", "User Account"));
        credentials.add(forUsername("Username", member.username, "username"));
        credentials.add(forPassword("Password", member.password, "password"));
        credentials.add(forPassword("Confirm Password", member.password2, "password2"));

        return credentials;
    }

    private static List<IndividualDetailElement> getPersonalData(Member member) {
        ArrayList<IndividualDetailElement> d = new ArrayList<>();

        d.add(forHeader("", "Personal"));
        d.add(forText("First Name", member.fname, "fname"));
        d.add(forText("Last Name", member.lname, "lname"));
        d.add(forText("Preferred Name", member.preferredName, "preferredName"));
        // Gender is part of the editable personal section, which is why buildSetFor adds
        // getGenderInfo only outside admin mode.
        d.add(forGender("Gender", member.male));

        return d;
    }

    private static List<IndividualDetailElement> getGenderInfo(Member member) {
        ArrayList<IndividualDetailElement> d = new ArrayList<>();

        d.add(forHeader("", "Details"));
        d.add(forGender("Gender", member.male));

        return d;
    }

    /**
     * A null family list is replaced with an empty one on the member itself. The header, labelled
     * with the family name, appears only when there is at least one family member, and the rows
     * follow getSortedFamily's order.
     */
    private static List<IndividualDetailElement> getFamilyData(Member member) {
        // the member is managing this because the member holds the family and can sort the data
        ArrayList<IndividualDetailElement> list = new ArrayList<>();

        if (member.family == null) member.family = new ArrayList<>();
        if (member.family.size() > 0) list.add(forHeader(member.getFamilyName(), ""));

        for (Member m : member.getSortedFamily()){
            list.add(forFamily(m));
        }

        return list;
    }


    /**
     * Shows at most three groups. For example, 5 groups give a header, 3 group rows and a "view
     * all" button carrying the count 5.
     */
    private static List<IndividualDetailElement> getGroupData(Member member, List<GroupWithLeaders> groups) {
        List<IndividualDetailElement> list = new ArrayList<>();
        if (!groups.isEmpty()) {
            list.add(IndividualDetailElement.forHeader(SimpleChurchApplication.getInstance().getString(R.string.groups), ""));
        }

        for (GroupWithLeaders groupWithLeaders : groups.subList(0, Math.min(3, groups.size()))){
            list.add(forGroup(groupWithLeaders));
        }

        if (groups.size() > 3) {
            list.add(forViewAllButton(member, groups.size(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener captures member, so uid and canEdit are read when the
                            // button is clicked.
                            GroupsActivity.launchForIndividual(view.getContext(), member.uid, member.canEdit);
                        }
                    }));
        }
        return list;
    }


    /**
     * Reads text1 to text12 from Member by reflection and shows only fields whose label is
     * configured in settings.
     */
    private static List<IndividualDetailElement> getCustomData(Member member,
                                                               Settings settings, boolean admin) {
        ArrayList<IndividualDetailElement> d = new ArrayList<>();

        // limit custom field population when editing without full edit rights
        if (admin && Boolean.FALSE.equals(member.canEditAllFields) && !settings.isAdmin) return d;

        // In admin mode the list already holds this header, so the "Additional Details" header
        // inserted after the loop ends up in front of it and the section starts with two headers.
        if (admin) d.add(forHeader("", "Other Details"));

        String val;
        HashMap<String, String> fields = settings.getTextFieldLabels();
		/* loop through the 12 custom text fields and add the labelled ones to the list */
        for (int i = 0; i < 12; i++) {
            // Produces "text1" through "text12", which must match String fields declared on
            // Member.
            String fName = String.format(Locale.US, "text%d", (i+1));

            // Fields without a configured label are skipped entirely, even when they hold a value.
            if (StringUtils.isNullOrEmpty(fields.get(fName))) {
                continue;
            }

            // Any reflection failure, such as a missing field, is printed and only that field is
            // skipped.
            try {
                Class<?> c = Member.class;
                Field f = c.getDeclaredField(fName);

                val = (String) f.get(member);

                // A row is added when the field has a value, or in admin mode when its label
                // differs from the raw field name; for example, admin with text3 labelled "Shirt
                // Size" shows an empty text3 for editing.
                if ((admin && !fName.equals(fields.get(fName))) ||
                        (val != null && !val.equals(""))) {
                    d.add(forText(fields.get(fName), val, fName));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (d.size() > 0) {
            // head them up with a general name in lieu of the fields' names.
            d.add(0, forHeader("Additional Details", ""));
        }

        return d;
    }

    /**
     * Returns an empty list when the user can neither view notes nor open interactions; otherwise
     * a "More" header, then notes, then interactions.
     */
    private static List<IndividualDetailElement> getButtonData(Member member, Settings settings) {
        ArrayList<IndividualDetailElement> data = new ArrayList<>();

        boolean hasInteractionsAccess = settings.hasAccessToInteractionsScreens();
        boolean canViewNotes = settings.canViewNotes();
        if (!(hasInteractionsAccess || canViewNotes)) return data;

        data.add(0, forHeader(SimpleChurchApplication.getInstance().getString(R.string.more), ""));
        if (canViewNotes) {
            data.add(forButtonNotes(SimpleChurchApplication.getInstance().getString(R.string.notes), member));
        }
        if (hasInteractionsAccess) {
            data.add(forButtonInteractions(SimpleChurchApplication.getInstance().getString(R.string.interactions), member));
        }

        return data;
    }


    /**
     * Builds the dates section: birth date or age, died, baptized and the ten custom dates, with
     * admin mode listing editable rows even when they are empty.
     */
    private static List<IndividualDetailElement> loadDateData(Member member, Settings settings, boolean admin, boolean credentialsOnly,
                                                              Visibility visibility, boolean newMembership, boolean includeAgeDetails, boolean viewSelf) {
        HashMap<String, String> customDateFields = settings.getDateFieldLabels();

        String fName, val;
        ArrayList<IndividualDetailElement> d = new ArrayList<>();

        // dates
        if (!(settings.canViewDirectoryField("dateBirth") || settings.canViewDirectoryField("age")))
            return d;

        // In admin mode this header plus the "Dates" header inserted at the end give the section
        // two headers.
        if (admin) d.add(forHeader("", "Dates"));

        // get date of birth
        if ((admin || includeAgeDetails)
                && (admin || member.dateBirth != null && !member.dateBirth.equals(""))) {

            val = DateUtils.getFormattedDate(member.dateBirth, "MM/dd");
            // An empty formatted birth date makes age -1, which skips all the age formatting below
            // and leaves val as the empty "MM/dd" text.
            long age = val.equals("") ? -1 : member.getAge();

            if (age > -1) {

                // Viewing oneself adds a separate "Age" row such as "34 yrs (birth date)", and the
                // labelled birth row below can be added as well.
                if(viewSelf)
                {

                    // age and birth date
                    val = birthdayAndBirthDate(member, age);
                    d.add(forDate("Age", val, "dateBirth"));
                }

                // With age 34 and both fields allowed and visible, val becomes "MM/dd (34 yrs)"
                // and is then replaced by "34 yrs (birth date)"; if only the birth date is allowed
                // it is shown as "MMMM d"; if only age is visible it becomes "34 yrs".
                if (settings.canViewDirectoryField("dateBirth") && visibility.showField(member.memberVisibility.dateBirth)){

                    if (settings.canViewDirectoryField("age")) {

                        if (visibility.showField(member.memberVisibility.age)) {
                            val = String.format(Locale.US, "%s (%d yrs)", val ,age);
                            if(visibility.showField(member.memberVisibility.dateBirth.intValue())) {
                                val = birthdayAndBirthDate(member, age);
                            }
                        }

                    } else if(visibility.showField(member.memberVisibility.dateBirth)){

                        val = DateUtils.getFormattedDate(member.dateBirth, "MMMM d");
                    }

                }
                else if (visibility.showField(member.memberVisibility.age)){
                    val = String.format(Locale.US, "%d yrs", age);
                }

            }

            // label: "Born" for new members, otherwise "Birthday" or "Age"
            String birthLabel = getDateBirth(member, settings, visibility, newMembership);
            // The row is skipped when neither age nor birth date is visible to this user, unless
            // the member is new.
            if(newMembership || visibility.showField(member.memberVisibility.age) ||
                    visibility.showField(member.memberVisibility.dateBirth)){

                d.add(forDate(birthLabel, val, "dateBirth"));
            }

        }

        // A null value is written back to the member as true, which the check below relies on.
        if (member.canEditAllFields == null) member.canEditAllFields = true;

        // Editing without full edit rights hides these dates unless the current user is an admin
        // in settings; credentials-only mode never shows them.
        if ((!admin || member.canEditAllFields || settings.isAdmin) && !credentialsOnly) {
            if (admin || member.dateDied != null && !member.dateDied.equals("")) {
                val = DateUtils.getFormattedDate(member.dateDied);
                d.add(forDate("Died", val, "dateDied"));
            }

            if (admin || member.dateBaptism != null && !member.dateBaptism.equals("")) {
                val = DateUtils.getFormattedDate(member.dateBaptism);
                d.add(forDate("Baptized", val, "dateBaptism"));
            }

			/* loop through the 10 custom date fields and add them to the list */
            for (int i = 0; i < 10; i++) {
                // Produces "date1" through "date10"; without a configured label the raw field name
                // is used, and admin mode then shows the field only if it has a value.
                fName = String.format(Locale.US, "date%d", i+1);
                String label;
                if (customDateFields.containsKey(fName)) {
                    label = customDateFields.get(fName);
                } else {
                    label = fName;
                }
                try {
                    Class<?> c = Member.class;
                    Field f = c.getDeclaredField(fName);

                    val = (String) f.get(member);
                    if ((admin && !fName.equals(label)) ||
                            (val != null && !val.equals(""))) {
                        // The raw stored value is reformatted for display, and the row keeps the
                        // field name as its source field.
                        val = DateUtils.getFormattedDate(val);
                        d.add(forDate(label, val, fName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (d.size() > 0) {
                // Inserted at the front, so it precedes everything built above, including the
                // birth row.
                d.add(0, forHeader("Dates", ""));
            }
        }

        return d;
    }

    /**
     * For age 34 this gives "34 yrs (" + the formatted birth date + ")".
     */
    public static String birthdayAndBirthDate(Member member, long age) {
        String birthDate = DateUtils.getFormattedDate(member.dateBirth);
        return String.format(Locale.US, "%d yrs (%s)", age, birthDate);
    }

    /**
     * Returns "Born" for new members; otherwise "Birthday" when the birth date is a viewable
     * directory field and visible, else "Age".
     */
    private static String getDateBirth(Member member, Settings settings, Visibility visibility, boolean newMembership) {
        String date;

        if (newMembership) {
            date = "Born";

        } else {
            date = "Age";
            if (settings.canViewDirectoryField("dateBirth") && visibility.showField(member.memberVisibility.dateBirth.intValue())) {
                date = "Birthday";
            }
        }

        return date;
    }


    // when editing, every contact field is listed; otherwise only the non-empty fields the
    // current user is allowed to see are included.
    private static List<IndividualDetailElement> loadContactData(Member member, boolean admin,
                                                                 Visibility visibility, Settings settings, boolean viewSelf) {

        // In each condition below, && binds tighter than ||, so admin alone includes the row, and
        // non-admin needs both a non-empty value and permission.
        ArrayList<IndividualDetailElement> contactData = new ArrayList<>();

        // contact info
        if (admin) contactData.add(forHeader("", "Phone and Email"));

        // emails
        if (admin || StringUtils.notNullOrEmpty(member.mail)
                && IndividualDetailActivity.canViewAndDirFieldAllowed(member.memberVisibility.mail,
                AllowedFields.MAIL, visibility, settings, viewSelf)) {

            contactData.add(forEmail("Email",member.mail, "mail"));
        }

        if (admin || StringUtils.notNullOrEmpty(member.secondaryEmail)
                && IndividualDetailActivity.canViewAndDirFieldAllowed(member.memberVisibility.secondaryEmail,
                AllowedFields.MAIL, visibility, settings, viewSelf)) {

            contactData.add(forEmail("Email Secondary",member.secondaryEmail, "secondaryEmail"));
        }

        if (admin || StringUtils.notNullOrEmpty(member.phoneHome)
                && IndividualDetailActivity.canViewAndDirFieldAllowed(member.memberVisibility.phoneHome,
                AllowedFields.PHONE_HOME, visibility, settings, viewSelf)) {

            contactData.add(forPhone("Home", member.phoneHome, "phoneHome"));
        }

        if (admin || StringUtils.notNullOrEmpty(member.phoneCell)
                && IndividualDetailActivity.canViewAndDirFieldAllowed(member.memberVisibility.phoneCell,
                AllowedFields.PHONE_CELL, visibility, settings, viewSelf)) {

            contactData.add(forPhone("Cell", member.phoneCell, "phoneCell"));
        }


        // Work phone is gated by the member's visibility setting or viewing oneself, without the
        // directory-field check the other fields use.
        if (admin || StringUtils.notNullOrEmpty(member.phoneWork)
                && (visibility.showField(member.memberVisibility.phoneWork) || viewSelf)) {
            contactData.add(forPhone("Work", member.phoneWork, "phoneWork"));
        }

        // label the section only if something is present
        if (!contactData.isEmpty() && !admin) contactData.add(0, forHeader("Contact Information", ""));

        // addresses
        if (admin || StringUtils.notNullOrEmpty(member.address)
                && IndividualDetailActivity.canViewAndDirFieldAllowed(member.memberVisibility.address,
                AllowedFields.ADDRESS, visibility, settings, viewSelf)) {

            contactData.addAll(getAddressSummary(member, 0));
        }

        // The secondary address also needs a non-empty address label and a start/end range that
        // contains today.
        if (admin || StringUtils.notNullOrEmpty(member.address2)
                && IndividualDetailActivity.canViewAndDirFieldAllowed(member.memberVisibility.address2,
                AllowedFields.ADDRESS, visibility, settings, viewSelf)
                && !member.getAddressLabel(1).isEmpty()
                && isValid(member.address2StartDate, member.address2EndDate)) {

            contactData.addAll(getAddressSummary(member, 1));
        }

        return contactData;
    }

    // the dates are month/day values; true when today lies within the range or no range is set.
    private static boolean isValid(String startDateString, String endDateString) {

        // Values of length 1 are treated like missing dates.
        startDateString = startDateString == null || startDateString.length() == 1 ? "" : startDateString;
        endDateString = endDateString == null || endDateString.length() == 1 ? "" : endDateString;

        // With no range at all, the secondary address counts as current.
        if(startDateString.isEmpty() && endDateString.isEmpty() ){
            return true;
        }

        Date startDate = null, endDate = null;
        boolean validStartDate = false, validEndDate;

        // parse the month/day values with the current year appended.
        try {
            // Dates are month/day strings completed with the current year; if only one date is
            // set, parsing the empty one fails and the result is false.
            startDate = new SimpleDateFormat("MMddyyyy", Locale.getDefault()).parse(updateDateToAValidValue(startDateString));
            validStartDate = true;
        } catch (Exception e) {
            Log.e("IndividualDetailElement", "Start date parse fail:" + e.getMessage());
        }
        try {
            endDate = new SimpleDateFormat("MMddyyyy", Locale.getDefault()).parse(updateDateToAValidValue(endDateString));
            validEndDate = true;
        } catch (Exception e) {
            validEndDate = false;
            Log.e("IndividualDetailElement", "End date parse fail:" + e.getMessage());
        }

        // prep for comparisons.
        Date today = new Date();

        // Both dates must parse before any comparison is made.
        boolean valid = validStartDate && validEndDate;

        if (valid) {
            // a range that wraps past the new year ends in the next year once its start has
            // passed, and otherwise starts in the previous year
            if (dateIsBeforeOrSameDayAsDate(endDate, startDate)) {
                if (dateIsBeforeOrSameDayAsDate(startDate, today)) {
                    endDate = new DateTime(endDate).plusYears(1).toDate();
                } else {
                    startDate = new DateTime(startDate).minusYears(1).toDate();
                }
            }
        }

        // the start date must not be after today
        if (valid)
            valid = dateIsBeforeOrSameDayAsDate(startDate, today);

        // the end date must not be before today
        if (valid) {
            valid = dateIsBeforeOrSameDayAsDate(today, endDate);
        }

        return valid;

    }

    // complete a partial month/day date with the current year
    private static String updateDateToAValidValue(String dateString) {
        // An empty string is returned unchanged, so the parse of it fails in isValid.
        if(dateString.isEmpty()) return dateString;

        // pad the month with a 0 if needed and append the year
        String tempDate =  dateString.length() == 3 ?
                "0" + dateString : dateString;

        // The year comes from today's date, formatted with the default locale.
        tempDate += new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
        return tempDate;
    }

    /**
     * Inclusive comparison: true when dateToCheck is earlier, or falls on the same calendar day
     * regardless of time.
     */
    public static boolean dateIsBeforeOrSameDayAsDate(Date dateToCheck, Date dateToCheckAgainst){
        return dateToCheck.before(dateToCheckAgainst) ||
                org.apache.commons.lang3.time.DateUtils.isSameDay(dateToCheck, dateToCheckAgainst);
    }

    /**
     * Only ADDRESS, PHONE, EMAIL and FAMILY rows react; taps on every other kind do nothing here.
     */
    public void launch(Activity context) {
        switch (kind) {
            case ADDRESS:
                launchAddress(context);
                break;

            case PHONE:
                launchDialer(context);
                break;

            case EMAIL:
                launchEmail(context);
                break;

            case FAMILY:
                // Without a member or view permission, the restricted message is shown, but only
                // when the activity is a BaseActivity.
                if(member != null && member.canView) {
                    launchIndividualDetail(context);
                }
                else {
                    if(context instanceof BaseActivity)
                        ((BaseActivity) context).showMessage(context.getString(R.string.restricted_details_message));

                }
                break;
        }
    }

    /**
     * Implemented by the hosting activity; the add-contact button and addToContacts both call it
     * through an instanceof check.
     */
    public interface OnAddContactClickListener {
        void onAddContactClicked();
    }

    private void addToContacts(Activity context){
        if(context instanceof OnAddContactClickListener){
            ((OnAddContactClickListener)context).onAddContactClicked();
        }
    }

    private void launchAddress(final Context context) {
        // The maps query is the address value followed by the row label, with spaces and commas
        // left unencoded.
        String format = "http://maps.google.com/maps?q=%s, %s";
        String uri = String.format(Locale.US, format,
                Uri.encode(value, " ,"), Uri.encode(name, " ,"));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri));

        context.startActivity(mapIntent);
    }

    private void launchDialer(final Context context) {
        // Keeps digits only, so "(555) 010-0199" becomes "5550100199" and a leading "+" is dropped
        // as well.
        String number = value.replaceAll("[^\\d]",""); //strip all non digits
        Log.d("NUMBER", number);
        final String dial = "Call";
        final String message = "Send Text Message";
        new MaterialDialog.Builder(context)
                .title("Contact")
                .items(new String[]{dial, message})
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        String action;
                        // Choice 0 is "Call"; any other choice sends a text.
                        if (which == 0) {
                            action = Intent.ACTION_DIAL;
                        } else {
                            action = Intent.ACTION_SENDTO;
                        }

                        //android docs suggest that ACTION_SENDTO for SMS should have sms: prefix and ACTION_DIAL should have tel: prefix
                        Uri data = action.equals(Intent.ACTION_DIAL) ?
                                Uri.parse(String.format(Locale.US, "tel:%s", number)) :
                                Uri.parse(String.format(Locale.US, "sms:%s", number));
                        final Intent contactIntent = new Intent(action);
                        contactIntent.setData(data);
                        // The intent is started only when some installed app can handle it, so a
                        // device without a dialer or SMS app gets no crash.
                        if(contactIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(contactIntent);
                        }
                        return true;
                    }
                })
                .negativeText("Cancel")
                .positiveText("Next")
                .show();
    }

    private void launchEmail(final Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A wildcard type with EXTRA_EMAIL lets the chooser list apps that can send to the address
        // in value.
        intent.setType("*/*");

        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {value});
        if(intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, "Send Email"));
        }
    }

    /**
     * data holds the family member's uid and fid the family id, both set by forFamily.
     */
    private void launchIndividualDetail(Activity context) {
        // Launch the Individual Details activity for the specified family member
        IndividualDetailActivity.launch(context, data, fid);
    }

}
