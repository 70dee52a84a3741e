/*
 * Adapts a member's details into RecyclerView rows, in either a read-only view mode or an edit
 * mode that can be capped to three placeholder rows. Rows live in a list of sections, each a list
 * of IndividualDetailElement, and getElement and getTotalDetailElements flatten them into adapter
 * positions; most helpers walk the nested list the same way. Edits come back through the
 * ItemChangeListener callbacks, which write into both the element and the member via updateField
 * and then refresh rows. The address helpers insert or drop a second address section directly
 * after the primary one and keep its header, type and date rows in step with the member's labels.
 * setMember picks how it builds rows from the current display type, so the mode set by
 * makeEditable or makeNewAccount decides how later members are shown.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.db.GroupWithLeaders;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.service.TextFieldData;
import com.norrevex.simplechurch.ui.BaseActivity;
import com.norrevex.simplechurch.ui.IndividualEditActivity;
import com.norrevex.simplechurch.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class IndividualDetailsAdapter
        extends RecyclerView.Adapter<SimpleViewHolder>
        implements ItemClickListener, ItemChangeListener {

    /**
     * Set by the component injection run in the constructor, not passed in as an argument.
     */
    @Inject
    DataService dataService;

    /**
     * Read only on the background thread of the task started by setMember in view mode, to load
     * all group ids.
     */
    @Inject
    GroupRepository groupRepository;

    private final Activity parent;
    private final Settings settings;
    /**
     * Every edit holder created by createEditViewHolder, in creation order; entries are added
     * there and not removed in this class.
     */
    private List<EditViewHolder> viewHolders;
    private Member member;
    /**
     * Starts empty and is replaced by the settings' map whenever an edit mode is entered; each
     * edit holder gets the reference current at its creation.
     */
    private HashMap<String, TextFieldData> textFieldData;
    private DisplayType displayType;
    private EditType editType;
    /**
     * Sections of rows; adapter positions run through the sections in order, so sections of sizes
     * 2 and 3 cover positions 0–1 and 2–4.
     */
    private List<List<IndividualDetailElement>> elements;

    /**
     * Injection runs first so the injected fields are set before any other method can use them;
     * the adapter starts in view mode with full edit type and no rows.
     */
    public IndividualDetailsAdapter(Activity parent, Settings settings) {

        SimpleChurchApplication.mComponent.inject(this);

        viewHolders = new ArrayList<>();
        displayType = DisplayType.VIEW;
        editType = EditType.FULL;
        elements = new ArrayList<>();
        this.parent = parent;
        this.settings = settings;
        this.textFieldData = new HashMap<>();
    }

    /**
     * With usePlaceholder true, getItemCount caps the rows at three. Rows are rebuilt only if a
     * member is already set, and no notify is sent, so the list shows the change only after the
     * next refresh.
     */
    public void makeEditable(boolean usePlaceholder) {

        displayType = DisplayType.EDIT;
        editType = usePlaceholder ? EditType.PLACEHOLDER : EditType.FULL;
        textFieldData = this.settings.getTextFieldData();

        if (member != null) {
            elements = IndividualDetailElement.buildSetFor(member, this.settings, false, true, null, Collections.emptyList());
        }
    }

    /**
     * Same as a full edit mode, but rows come from the longer buildSetFor overload used for a new
     * account, with no groups.
     */
    public void makeNewAccount() {
        displayType = DisplayType.EDIT;
        editType = EditType.FULL;
        textFieldData = this.settings.getTextFieldData();

        if (member != null) {
            elements = IndividualDetailElement.buildSetFor(member, this.settings, false, true, true, null, false, false, Collections.emptyList());
        }
    }

    /**
     * In view mode the rows depend on group ids loaded off the main thread, so the notify at the
     * end first redraws the previous rows and onPostExecute notifies again once the new ones
     * exist; in edit mode rows are built at once from the given groups.
     */
    public void setMember(final Member newMember, final List<GroupWithLeaders> groups) {

        member = newMember;

        if (displayType == DisplayType.VIEW) {

            new AsyncTask<Void, Void, List<Long>>() {
                @Override
                protected List<Long> doInBackground(Void... voids) {

                    return groupRepository.loadAllGroupGids();
                }

                @Override
                protected void onPostExecute(List<Long> groupGids) {
                    super.onPostExecute(groupGids);

                    // onPostExecute runs on the main thread, so replacing elements and notifying
                    // here stays in step with the RecyclerView.
                    elements = IndividualDetailElement.buildSetFor(newMember, settings, groupGids, groups);
                    notifyDataSetChanged();
                }
            }.execute();
        } else {
            elements = IndividualDetailElement.buildSetFor(newMember, settings, false, true, null, groups);
        }

        notifyDataSetChanged();
    }

    /**
     * Builds rows the same way as makeNewAccount whatever the display type, then refreshes the
     * whole list.
     */
    public void setMemberNewCredentials(Member member) {
        this.member = member;

        elements = IndividualDetailElement.buildSetFor(member, settings, false, true, true, null, false, false, Collections.emptyList());

        notifyDataSetChanged();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are element-kind ordinals from getItemViewType, which gives -1 for every
        // other kind; when fromOrdinal yields null the row is a plain detail holder in view mode
        // or an edit holder otherwise.
        IndividualDetailElement.ElementType type = IndividualDetailElement.ElementType.fromOrdinal(viewType);
        if (type == null) {
            if (displayType == DisplayType.VIEW) {
                return createDisplayViewHolder(parent);
            } else {
                return createEditViewHolder(parent);
            }
        }

        switch (type) {
            case HEADER: return createViewHeader(parent);
            case GROUP: return new IndividualDetailsGroupViewHolder(parent, settings);
            case BUTTON_NOTES:
            case BUTTON_INTERACTIONS:
            case BUTTON_GENERIC:
                return new IndividualDetailsButtonViewHolder(parent);

            default:
                // Reached only if a kind returns its ordinal from getItemViewType with no case
                // here, so both switches must list the same kinds.
                throw new UnsupportedOperationException("The viewType " + viewType + " is defined in getItemViewType but isn't handled in onCreateViewHolder.");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only these five kinds get their own view type; any other kind, such as GENDER or
        // ADDRESS_DATE, maps to -1 and shares the detail or edit layout.
        IndividualDetailElement element = getElement(position);
        switch (element.kind) {
            case HEADER:
            case GROUP:
            case BUTTON_NOTES:
            case BUTTON_INTERACTIONS:
            case BUTTON_GENERIC:
                return element.kind.ordinal();
        }
        return -1;
    }

    private DetailViewHolder createDisplayViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_individual_detail_item, parent, false);
        DetailViewHolder viewHolder = new DetailViewHolder(view, this);
        // Each display holder gets the profile picture path from settings at creation.
        viewHolder.thumbURL = settings.getProfilePicturePath();
        return viewHolder;
    }

    private HeaderViewHolder createViewHeader(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_individual_header, parent, false);
        return new HeaderViewHolder(view);
    }

    private EditViewHolder createEditViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_individual_detail_edit, parent, false);
        EditViewHolder viewHolder = new EditViewHolder(view, this);
        // All edit holders created in the same mode share one map object; holders made before a
        // later mode change keep the earlier map.
        viewHolder.fieldData = textFieldData;
        // Edit holders are recorded here; onNextButtonClicked looks them up by adapter position.
        viewHolders.add(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {

        IndividualDetailElement element = getElement(position);

        // bind receives the host activity held in the parent field, not a ViewGroup.
        holder.bind(parent, element);
    }

    @Override
    public int getItemCount() {
        return getTotalDetailElements();
    }

    private int getTotalDetailElements() {

        int count = 0;

        for (List<IndividualDetailElement> section : elements) {
            count += section.size();
        }

        // the placeholder edit mode shows at most a fixed number of rows
        if (displayType == DisplayType.EDIT && editType == EditType.PLACEHOLDER) {
            // Example: seven rows across all sections in placeholder edit mode give a count of 3.
            return Math.min(count, 3);
        }

        return count;
    }

    // region Element helper methods

    public IndividualDetailElement getElement(int position) {

        // Subtracts each section's size until the position falls inside one; with sizes [2, 3],
        // position 3 becomes 1 after the first section and returns its second row. Empty sections
        // are passed over since size 0 never exceeds the position, and positions past the end give
        // null.
        if (position < 0) return null;

        for (List<IndividualDetailElement> section : elements) {
            if (section.size() > position) return section.get(position);

            position -= section.size();
        }

        return null;
    }

    // region Relative elements positions

    public enum ViewHolderPosition {
        START,
        MIDDLE,
        END
    }

    /**
     * Tells whether a row is first, last or inner in its section. With sizes [2, 3]: 0 gives
     * START, 1 gives END since 1 + 1 equals 2, 2 drops to 0 after the first section and gives
     * START, and 4 drops to 2 and gives END since 2 + 1 equals 3; positions past every section
     * give MIDDLE.
     */
    public ViewHolderPosition getRelativePosition(int position) {
        if (position == 0) return ViewHolderPosition.START;
        for (List<IndividualDetailElement> section : elements) {
            if (section.size() > position) {
                if ((position + 1) == section.size()) {
                    return ViewHolderPosition.END;
                } else {
                    return ViewHolderPosition.MIDDLE;
                }
            } else {
                position -= section.size();
            }

            if (position == 0) return ViewHolderPosition.START;
        }
        return ViewHolderPosition.MIDDLE;
    }

    //endregion

    // region Adding and removing address

    public int getAddressFields(int index) {
        // Index 0 looks for the row whose sourceField is "address", any other index for
        // "address2"; returns the first section holding it, or -1.
        String targetAddress = index == 0 ? "address" : "address2";
        for (int currentIndex = 0; currentIndex < elements.size(); currentIndex++) {
            List<IndividualDetailElement> section = elements.get(currentIndex);
            if (section.size() == 0) continue;

            for (IndividualDetailElement element : section) {
                if (element.sourceField.equals(targetAddress)) {
                    return currentIndex;
                }
            }
        }

        return -1;
    }

    /**
     * Sets the second label, inserts the second address section just after the primary, swaps the
     * primary's ACTION row for an address-type row and updates headers and date rows; an
     * IndexOutOfBoundsException from a missing section is swallowed so the list is still
     * refreshed.
     */
    public void addNewAddress() {
        member.address2Label = "residential & mailing";

        int addressSectionIndex = getAddressFields(0);
        List<IndividualDetailElement> secondaryAddressDetails = IndividualDetailElement.getAddressData(member, settings, 1);

        // Must precede updateForAddressTypeChange, which reads the section at primary index + 1 as
        // the secondary address.
        elements.add(addressSectionIndex + 1, secondaryAddressDetails);

        try {
            List<IndividualDetailElement> addressSection = elements.get(addressSectionIndex);
            removeAllElementsOfTypeFrom(addressSection, IndividualDetailElement.ElementType.ACTION);
            // The type row is appended as the primary section's last row.
            addressSection.add(
                    IndividualDetailElement.forAddressType(
                            "Address Type",
                            member.getAddressLabel(0),
                            "addressLabel"));
            updateForAddressTypeChange();
        } catch (IndexOutOfBoundsException ignored) {
        }

        notifyDataSetChanged();
    }

    public void removeAllElementsOfTypeFrom(List<IndividualDetailElement> section, final IndividualDetailElement.ElementType type) {
        // Keeps rows whose kind differs, removing the rest from the given list in place.
        CollectionUtils.filter(section, new Predicate<IndividualDetailElement>() {
            @Override
            public boolean evaluate(IndividualDetailElement individualDetailElement) {
                return individualDetailElement.kind != type;
            }
        });
    }

    public long countElementsOfTypeFrom(List<IndividualDetailElement> section, final IndividualDetailElement.ElementType type) {
        return IterableUtils.countMatches(section, new Predicate<IndividualDetailElement>() {
            @Override
            public boolean evaluate(IndividualDetailElement individualDetailElement) {
                return individualDetailElement.kind == type;
            }
        });
    }

    /**
     * Reverses addNewAddress: clears the member's secondary address, strips the primary's type and
     * date rows, restores the add-address action and drops the section after the primary, then
     * scrolls to the primary header.
     */
    public void removeAddress() {

        member.removeSecondaryAddress();

        try {
            int addressSectionIndex = getAddressFields(0);

            List<IndividualDetailElement> primaryAddress = elements.get(addressSectionIndex);
            removeAllElementsOfTypeFrom(primaryAddress, IndividualDetailElement.ElementType.ADDRESS_TYPE);
            removeAllElementsOfTypeFrom(primaryAddress, IndividualDetailElement.ElementType.ADDRESS_DATE);
            primaryAddress.add(
                    IndividualDetailElement.forAction("Add secondary address", "add", "address"));

            // Removing the later section leaves the primary's index unchanged, so the lookups
            // above stay valid.
            elements.remove(addressSectionIndex + 1);
        } catch (IndexOutOfBoundsException ignored) {
        }

        notifyDataSetChanged();

        // Runs after the sections are updated, so the scroll position is counted over the new
        // layout.
        scrollToAddressHeader(0);
    }

    //endregion

    // region Updating changes

    public void addressDateUpdated(IndividualDetailElement element) {
        final Calendar date = element.getCalendarValue();
        String nextDateKey;

        if (element.sourceField.contains("StartDate")) {
            // addressStartDate pairs with address2EndDate and address2StartDate with
            // addressEndDate; the else branch pairs the end dates the same way.
            nextDateKey = element.sourceField.equals("addressStartDate") ? "address2EndDate" : "addressEndDate";
            date.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            nextDateKey = element.sourceField.equals("addressEndDate") ? "address2StartDate" : "addressStartDate";
            date.add(Calendar.DAY_OF_MONTH, 1);
        }

        member.updateField(nextDateKey, DateUtils.getDateString(date, "MMdd"));

        int addressSectionIndex = getAddressFields(0);

        // Keys containing "2" belong to the secondary section, which sits right after the primary.
        List<IndividualDetailElement> section = nextDateKey.contains("2") ?
                elements.get(addressSectionIndex + 1) : elements.get(addressSectionIndex);

        // A final copy the anonymous predicate below can read.
        final String nextDateKeyCopy = nextDateKey;

        IndividualDetailElement targetElement = IterableUtils.find(section, new Predicate<IndividualDetailElement>() {
            @Override
            public boolean evaluate(IndividualDetailElement individualDetailElement) {
                return individualDetailElement.sourceField.equals(nextDateKeyCopy);
            }
        });
        if (targetElement != null) {
            targetElement.setCalendarValue(date);
        }

        notifyDataSetChanged();
    }

    // endregion

    // region Scrolling positions

    public void scrollToAddressHeader(int index) {

        int sectionIndex = getAddressFields(0);

        List<IndividualDetailElement> section =
                index == 0 ? elements.get(sectionIndex) : elements.get(sectionIndex + 1);

        IndividualDetailElement header = IterableUtils.find(
                section,
                new Predicate<IndividualDetailElement>() {
                    @Override
                    public boolean evaluate(IndividualDetailElement object) {
                        return object.kind.equals(IndividualDetailElement.ElementType.HEADER);
                    }
                });

        if (header != null) {
            int adapterPosition = 0;
            for (List<IndividualDetailElement> section1 : elements) {
                // Empty sections add no positions, so skipping them leaves the count unchanged.
                if (section1.size() == 0) continue;

                for (IndividualDetailElement element : section1) {
                    if (element.kind.equals(header.kind) &&
                            element.name.equals(header.name) &&
                            element.value.equals(header.value)) {

                        ((IndividualEditActivity)parent).scrollRecyclerViewToPosition(adapterPosition);
                        return;
                    }
                    adapterPosition++;
                }
            }
        }
    }

    /**
     * Same walk as scrollToAddressHeader, but targets the section's ADDRESS_TYPE row and matches
     * rows by sourceField alone.
     */
    public void scrollToAddressTypeButton(int index) {

        int sectionIndex = getAddressFields(0);

        List<IndividualDetailElement> section =
                index == 0 ? elements.get(sectionIndex) : elements.get(sectionIndex + 1);

        IndividualDetailElement addressTypeElement = IterableUtils.find(
                section,
                new Predicate<IndividualDetailElement>() {
                    @Override
                    public boolean evaluate(IndividualDetailElement object) {
                        return object.kind.equals(IndividualDetailElement.ElementType.ADDRESS_TYPE);
                    }
                });

        if (addressTypeElement != null) {
            int adapterPosition = 0;
            for (List<IndividualDetailElement> section1 : elements) {
                if (section1.size() == 0) continue;

                for (IndividualDetailElement element : section1) {
                    if (element.sourceField.equals(addressTypeElement.sourceField)) {

                        ((IndividualEditActivity)parent).scrollRecyclerViewToPosition(adapterPosition);
                        return;
                    }
                    adapterPosition++;
                }
            }
        }
    }

    /**
     * Needs both the primary section and the one after it, or elements.get throws
     * IndexOutOfBoundsException. Header texts are set from the member's address descriptions; when
     * the member reports overlapping addresses each section gains start and end date rows if it
     * has none, otherwise all date rows are removed.
     */
    public void updateForAddressTypeChange() {

        int addressSectionIndex = getAddressFields(0);

        List<IndividualDetailElement> primarySection = elements.get(addressSectionIndex);
        List<IndividualDetailElement> secondarySection = elements.get(addressSectionIndex + 1);

        IndividualDetailElement primaryHeader = IterableUtils.find(
                primarySection,
                new Predicate<IndividualDetailElement>() {
                    @Override
                    public boolean evaluate(IndividualDetailElement object) {
                        return object.kind.equals(IndividualDetailElement.ElementType.HEADER);
                    }
                });
        if (primaryHeader != null) {
            primaryHeader.value = member.getAddressDescription(0);
        }

        IndividualDetailElement secondaryHeader = IterableUtils.find(
                secondarySection,
                new Predicate<IndividualDetailElement>() {
                    @Override
                    public boolean evaluate(IndividualDetailElement object) {
                        return object.kind.equals(IndividualDetailElement.ElementType.HEADER);
                    }
                });
        if (secondaryHeader != null) {
            secondaryHeader.value = member.getAddressDescription(1);
        }

        if (member.hasOverlappingAddresses()) {
            if (countElementsOfTypeFrom(
                    primarySection, IndividualDetailElement.ElementType.ADDRESS_DATE) == 0) {
                // In the primary section the date rows go at the end, after the type row added by
                // addNewAddress.
                primarySection.add(
                        IndividualDetailElement.forAddressDate(
                                "Start date",
                                member.getAddressStartDateDescription(0),
                                "addressStartDate"));
                primarySection.add(
                        IndividualDetailElement.forAddressDate(
                                "End date",
                                member.getAddressEndDateDescription(0),
                                "addressEndDate"));
            }

            if (countElementsOfTypeFrom(
                    secondarySection, IndividualDetailElement.ElementType.ADDRESS_DATE) == 0) {
                // Each insert goes before the section's last row, so that row stays last: [header,
                // street, type] becomes [header, street, start, type] and then [header, street,
                // start, end, type].
                secondarySection.add(
                        secondarySection.size() - 1,
                        IndividualDetailElement.forAddressDate(
                                "Start date",
                                member.getAddressStartDateDescription(1),
                                "address2StartDate"));
                secondarySection.add(
                        secondarySection.size() - 1,
                        IndividualDetailElement.forAddressDate(
                                "End date",
                                member.getAddressEndDateDescription(1),
                                "address2EndDate"));
            }

        } else {
            removeAllElementsOfTypeFrom(primarySection, IndividualDetailElement.ElementType.ADDRESS_DATE);
            removeAllElementsOfTypeFrom(secondarySection, IndividualDetailElement.ElementType.ADDRESS_DATE);
        }
    }

    // endregion
    // endregion

    // region ItemClickListener handlers

    @Override
    public void onItemClick(View view, int position) {

        // Row clicks act only in view mode; edit-mode clicks are ignored.
        if (displayType == DisplayType.VIEW) {
            IndividualDetailElement element = getElement(position);
            if (element == null) return;

            element.launch(parent);
        }
    }

    @Override
    public boolean onItemLongPress(View view, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    // endregion

    // region ItemChangeListener handlers

    @Override
    public void onDateChange(final Calendar newDate, final int position) {

        final IndividualDetailElement element = getElement(position);
        if (element == null) return;

        if (element.sourceField != null) {
            String newValue;

            if (element.kind == IndividualDetailElement.ElementType.ADDRESS_DATE ) {
                newValue = DateUtils.getDateString(newDate, "MMdd");
            } else {
                newValue = newDate != null ? DateUtils.getDateString(newDate, "yyyy-MM-dd") : "";
            }

            member.updateField(element.sourceField, newValue);
        }

        element.setCalendarValue(newDate);
        // Runs after the element holds the new date, since addressDateUpdated reads it back
        // through getCalendarValue.
        if (element.kind == IndividualDetailElement.ElementType.ADDRESS_DATE) {
            addressDateUpdated(element);
        }

        notifyItemChanged(position);
    }

    @Override
    public void onResetNeededAt(final int position) {

        final IndividualDetailElement element = getElement(position);
        if (element == null) return;

        ((BaseActivity)parent).showDialog(
                "Reset?",
                "Are you sure you want to clear the current selection?",
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // position and element were captured when the dialog opened and are used
                        // as they were then.
                        element.value = "";
                        member.updateField(element.sourceField, element.value);
                        notifyItemChanged(position);
                    }
                });
    }

    @Override
    public void onTextChange(String newValue, int position) {

        final IndividualDetailElement element = getElement(position);
        if (element == null) return;

        if (element.sourceField != null && !newValue.equals(element.value)) {
            element.value = newValue;
            member.updateField(element.sourceField, newValue);
        }
    }

    @Override
    public void onActionButtonClicked(int position) {
        IndividualDetailElement element = getElement(position);

        if ( element.value.equals("add") ) {
            addNewAddress();
        } else if ( element.value.equals("remove") ) {
            removeAddress();
        }
    }

    @Override
    public void onNextButtonClicked(int position){
        // Focus moves to the edit holder now bound at the next adapter position, if any.
        for (EditViewHolder holder : viewHolders) {
            // Holders not bound to any row report a position that cannot match.
            if (holder.getAdapterPosition() == position + 1) {
                holder.txtValue.requestFocus();
            }
        }
    }

    @Override
    public void onSelectionChange(String newValue, final int position) {

        final IndividualDetailElement element = getElement(position);
        if (element == null) return;

        if (element.kind == IndividualDetailElement.ElementType.GENDER) {

            element.value = newValue;
            element.data = newValue.equals("Male") ? 1L : 0L;
            member.updateField(element.sourceField, element.data);

            notifyItemChanged(position);
        } else if (element.kind == IndividualDetailElement.ElementType.ADDRESS_TYPE) {

            element.value = newValue.toLowerCase();
            element.data = newValue.equals("Mailing") ? 2L : (newValue.equals("Residential") ? 1L : 0L);

            if (element.sourceField.equals("addressLabel")) {
                member.addressLabel = element.value;
            } else {
                member.address2Label = element.value;
            }

            updateForAddressTypeChange();
            notifyDataSetChanged();

            // The "addressLabel" row belongs to the primary address, index 0; any other type row
            // is the secondary, index 1.
            scrollToAddressTypeButton(element.sourceField.equals("addressLabel") ? 0 : 1);
        } else {
            onTextChange(newValue, position);
            notifyItemChanged(position);
        }
    }

    // endregion

    // region Support classes

    public enum DisplayType {
        /**
         * VIEW shows read-only rows whose clicks launch actions; EDIT uses edit holders and routes
         * changes through the ItemChangeListener callbacks.
         */
        VIEW,
        EDIT
    }

    public enum EditType {
        /**
         * PLACEHOLDER limits the edit list to its first three rows.
         */
        FULL,
        PLACEHOLDER
    }

    // endregion
}
