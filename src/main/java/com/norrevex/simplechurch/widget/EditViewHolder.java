/*
 * Binds one editable row of an individual's detail form, choosing by element kind between a free
 * text box, a button that opens a date picker or a single-choice list, or a plain action button.
 * bind first resets every view and listener the holder may have picked up from an earlier row,
 * then hands off to one bindXxx helper for the element's kind. Each user edit leaves through the
 * ItemChangeListener together with the holder's adapter position: typed text via afterTextChanged,
 * dates via onDateSet, list picks via onSelection, long presses as a reset request, and action
 * taps via onClick.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.service.TextFieldData;
import com.norrevex.simplechurch.ui.IndividualEditActivity;
import com.norrevex.simplechurch.util.BuildUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

public class EditViewHolder extends SimpleViewHolder implements TextWatcher, DatePickerDialog.OnDateSetListener, View.OnLongClickListener, MaterialDialog.ListCallbackSingleChoice, View.OnClickListener {
    /**
     * Field definitions looked up by an element's sourceField in bindTextField; it must be
     * assigned before a plain text element is bound, because get is called on it without a null
     * check.
     */
    HashMap<String, TextFieldData> fieldData;

    private final ItemChangeListener mChangeListener;
    /**
     * Button shown instead of the text box for address dates, address types, gender and
     * select-type text fields; it is hidden again at the start of every bind.
     */
    private final Button btnEdit;
    /**
     * Full-width button used only for ACTION elements, which hide layoutContent instead.
     */
    private final Button btnAction;
    private final LinearLayout layoutContent;

    EditViewHolder(View itemView, ItemChangeListener changeListener) {
        super(itemView);
        this.btnEdit = (Button) itemView.findViewById(R.id.btnDate);
        this.imgIcon = (ImageView)itemView.findViewById(R.id.imgIcon);
        this.txtLabel = (TextView)itemView.findViewById(R.id.txtLabel);
        this.txtValue = (EditText) itemView.findViewById(R.id.editValue);
        this.btnAction = (Button) itemView.findViewById(R.id.btnAction);
        this.layoutContent = (LinearLayout) itemView.findViewById(R.id.layoutContent);

        this.mChangeListener = changeListener;
    }

    @Override
    public void bind(final Activity activity, final IndividualDetailElement element) {
        // Holders are recycled, so every visibility, text, description and listener that an
        // earlier element's helper may have set is put back to a neutral state here before the
        // kind-specific helper runs.
        this.layoutContent.setVisibility(View.VISIBLE);
        this.imgIcon.setVisibility(View.VISIBLE);
        this.btnAction.setVisibility(View.GONE);
        this.btnAction.setContentDescription("");
        this.btnAction.setFocusable(false);

        this.btnEdit.setVisibility(View.GONE);
        this.btnEdit.setContentDescription("");
        this.btnEdit.setFocusable(false);
        this.btnEdit.setOnLongClickListener(null);

        this.txtValue.setVisibility(View.VISIBLE);
        // The watcher is detached before the text is cleared and stays detached while the helpers
        // fill in the value, so loading a row never reports an edit; it is attached again on the
        // last line of bind.
        txtValue.removeTextChangedListener(this);
        txtValue.setText("");
        txtValue.setHint("");
        txtValue.setContentDescription(element.name);
        txtValue.setOnClickListener(null);
        txtValue.setOnFocusChangeListener(null);
        txtValue.setOnLongClickListener(null);
        txtValue.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Move on to the next field on key down with key code 5
                if (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == 5)) {
                    EditViewHolder.this.mChangeListener.onNextButtonClicked(getAdapterPosition());
                    // Returning true consumes the key-down so it gets no further handling; the
                    // matching key-up and every other key return false and keep their default
                    // behaviour.
                    return true;
                }
                return false;
            }
        });

        this.txtLabel.setVisibility(View.VISIBLE);
        this.txtLabel.setText(element.name);
        this.txtLabel.setContentDescription(String.format(Locale.US, "Label for %s", element.name));
        this.txtLabel.setFocusable(false);

        // Any kind without its own case falls to bindTextField, which may still turn the row into
        // a select button depending on fieldData.
        switch (element.kind) {
            case ACTION:
                bindActionField(element);
                break;
            case ADDRESS:
                bindAddressField(element);
                break;
            case ADDRESS_DATE:
                bindAddressDateField(activity, element);
                break;
            case ADDRESS_TYPE:
                bindAddressTypeField(activity, element);
                break;
            case PASSWORD:
                bindPasswordField(element);
                break;
            case USERNAME:
                bindUsernameField(element);
                break;
            case DATE:
                bindDateField(activity, element);
                break;
            case EMAIL:
                bindEmailField(element);
                break;
            case GENDER:
                bindGenderField(activity, element);
                break;
            case PHONE:
                bindPhoneField(element);
                break;
            default:
                bindTextField(activity, element);
                break;
        }

        txtValue.addTextChangedListener(this);
    }

    private void bindActionField(IndividualDetailElement element) {
        this.btnAction.setText(element.name);
        this.btnAction.setOnClickListener(this);
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setContentDescription(element.name);
        // Hiding the label and value container leaves the action button as the row's only visible
        // content.
        this.layoutContent.setVisibility(View.GONE);
    }

    private void bindAddressField(IndividualDetailElement element) {
        this.imgIcon.setImageResource(R.drawable.ic_map);
        this.txtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        this.txtValue.setText(element.value);
    }

    private void bindAddressDateField(final Activity activity, final IndividualDetailElement element) {
        this.btnEdit.setVisibility(View.VISIBLE);
        this.btnEdit.setText(element.value);
        // The holder itself receives the picked date, so onDateSet reports it against this row's
        // current adapter position.
        final EditViewHolder dateSetListener = this;
        this.btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is seeded from element.getCalendarValue evaluated at tap time, not at
                // bind time.
                DatePickerFragment.forMonthDay(element.getCalendarValue(), dateSetListener)
                        .show(activity.getFragmentManager(), "datePicker");
            }
        });
        // A long press asks the listener to reset this row and is consumed, so it does not also
        // open the picker.
        this.btnEdit.setOnLongClickListener(this);
        this.btnEdit.setContentDescription(element.name);

        imgIcon.setImageResource(R.drawable.ic_date);
        txtValue.setVisibility(View.GONE);
    }

    private void bindAddressTypeField(final Activity activity, final IndividualDetailElement element) {
        this.imgIcon.setImageResource(R.drawable.ic_map);
        this.txtValue.setInputType(InputType.TYPE_CLASS_TEXT);
        this.txtValue.setText(element.value);
        this.btnEdit.setVisibility(View.VISIBLE);
        // The button shows the stored value with each word capitalised, e.g. "residential &
        // mailing" becomes "Residential & Mailing", while the hidden text box keeps it unchanged.
        this.btnEdit.setText(WordUtils.capitalize(element.value));
        this.btnEdit.setContentDescription(element.name);
        this.txtValue.setVisibility(View.GONE);

        this.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items = {"Residential & Mailing", "Residential", "Mailing"};

                // element.data supplies the preselected index into these three labels; onSelection
                // reports the picked label's text, not its index.
                showOptions(activity, element.name, items, element.data.intValue());
            }
        });
    }

    private void bindPasswordField(IndividualDetailElement element) {
        this.imgIcon.setImageResource(android.R.color.transparent);
        this.imgIcon.setVisibility(View.GONE);
        this.txtValue.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.txtValue.setHint("Must be at least 6 characters");
        this.txtValue.setText(element.value);
    }

    private void bindUsernameField(IndividualDetailElement element) {
        this.imgIcon.setImageResource(android.R.color.transparent);
        this.imgIcon.setVisibility(View.GONE);
        this.txtValue.setInputType(InputType.TYPE_CLASS_TEXT);
        this.txtValue.setText(element.value);
        this.txtValue.setFocusable(true);
        this.txtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field, not each keystroke, triggers the username request to the
                // hosting IndividualEditActivity with the text as it stands.
                if (!hasFocus) {
                    try {
                        // On pre-Lollipop builds the view's context is treated as a ContextWrapper
                        // and unwrapped with getBaseContext to reach the activity; otherwise the
                        // context is cast directly.
                        if (BuildUtils.PRE_LOLLIPOP) {
                            EditText editText = (EditText)v;
                            String username = editText.getText().toString();

                            ((IndividualEditActivity)((ContextWrapper) editText.getContext()).getBaseContext()).sendUsernameRequest(username);
                        } else {
                            ((IndividualEditActivity) v.getContext()).sendUsernameRequest(((EditText) v).getText().toString());
                        }
                    } catch (Exception e) {
                        // Any failure, such as a context that is not an IndividualEditActivity, is
                        // logged and the focus change otherwise goes ahead.
                        Log.e("EditViewHolder", e.getMessage(), e);
                    }
                }
            }
        });
    }

    private void bindDateField(final Activity activity, final IndividualDetailElement element) {
        this.imgIcon.setImageResource(R.drawable.ic_date);
        this.txtValue.setInputType(InputType.TYPE_CLASS_TEXT);

        final EditViewHolder dateSetListener = this;
        // The picker opens both on a tap and when the box gains focus, so moving into the row by
        // keyboard or next-field navigation also shows it.
        txtValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment.forDate(element.getCalendarValue(), dateSetListener)
                        .show(activity.getFragmentManager(), "datePicker");
            }
        });
        txtValue.setHint(R.string.select_date);
        // Null or empty values leave the text blank so the select_date hint shows instead.
        if (element.value != null && !element.value.isEmpty()) {
            txtValue.setText(element.value);
        }
        txtValue.setOnLongClickListener(this);
        txtValue.setContentDescription(element.name);

        txtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DatePickerFragment.forDate(element.getCalendarValue(), dateSetListener)
                            .show(activity.getFragmentManager(), "datePicker");
                }
            }
        });
    }

    private void bindEmailField(IndividualDetailElement element) {
        this.imgIcon.setImageResource(R.drawable.ic_mail);
        this.txtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        this.txtValue.setText(element.value);
    }

    private void bindGenderField(final Activity activity, final IndividualDetailElement element) {
        this.imgIcon.setVisibility(View.GONE);
        this.imgIcon.setImageResource(android.R.color.transparent);
        this.txtValue.setInputType(InputType.TYPE_CLASS_TEXT);
        this.txtValue.setText(element.value);
        this.btnEdit.setVisibility(View.VISIBLE);
        this.btnEdit.setText(element.value);
        this.btnEdit.setContentDescription("Gender");
        this.txtValue.setVisibility(View.GONE);
        this.btnEdit.setEnabled(true);

        this.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items = {"Female", "Male"};

                showOptions(activity, element.name, items, element.data.intValue());
            }
        });
    }

    private void bindPhoneField(IndividualDetailElement element) {
        this.imgIcon.setImageResource(R.drawable.ic_phone);
        this.txtValue.setInputType(InputType.TYPE_CLASS_PHONE);
        this.txtValue.setText(element.value);
    }

    private void bindTextField(final Activity activity, final IndividualDetailElement element) {
        this.imgIcon.setImageResource(android.R.color.transparent);
        this.imgIcon.setVisibility(View.GONE);
        this.txtValue.setInputType(InputType.TYPE_CLASS_TEXT);
        this.txtValue.setText(element.value);

        // A sourceField with no entry, or an entry whose type is anything but "select", stays an
        // ordinary editable text box.
        final TextFieldData data = fieldData.get(element.sourceField);
        if (data != null && data.type.equals("select")) {
            this.btnEdit.setVisibility(View.VISIBLE);
            this.btnEdit.setText(element.value);
            this.txtValue.setVisibility(View.GONE);

            this.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CharSequence[] items = data.options.toArray(new CharSequence[data.options.size()]);
                    // indexOf uses the value captured at bind time and gives -1 when it is not
                    // among the options; that index is passed on to the dialog as is.
                    int selectedIndex = data.options.indexOf(element.value);

                    showOptions(activity, element.name, items, selectedIndex);
                }
            });
        }
    }

    /**
     * Opens a single-choice list whose callback is this holder, so the tapped item reaches
     * onSelection.
     */
    private void showOptions(Activity activity, String title, CharSequence[] items, int selectedIndex) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .items(items)
                .itemsCallbackSingleChoice(selectedIndex, EditViewHolder.this)
                .show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Sends the whole current text, not the changed range, with the row's adapter position, on
        // every edit made after bind has attached the watcher.
        int position = getAdapterPosition();
        String value = s.toString();
        mChangeListener.onTextChange(value, position);
    }

    /** Called when the user selects a date in the Date Picker Dialog. */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based, as are Calendar's, so they pass straight through; e.g.
        // 4 July 2020 arrives as month 6. Only the date fields are set, so hour and minute keep
        // the current time of day.
        int position = getAdapterPosition();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        mChangeListener.onDateChange(calendar, position);
    }

    @Override
    public boolean onLongClick(View v) {
        int position = getAdapterPosition();
        mChangeListener.onResetNeededAt(position);
        // Returning true consumes the long press, so a normal click is not also fired for it.
        return true;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        int position = getAdapterPosition();
        // The choice is reported as its label text; the index which is not used.
        mChangeListener.onSelectionChange(text.toString(), position);
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the action button registers the holder itself as click listener, so this call means
        // the ACTION row was tapped.
        int position = getAdapterPosition();
        mChangeListener.onActionButtonClicked(position);
    }
}
