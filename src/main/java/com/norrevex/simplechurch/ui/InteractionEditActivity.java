/*
 * Drives the screen for logging a new interaction, assigning one to a person, or updating an
 * existing one, with every edit collected in a single InteractionBuilder. onCreate injects
 * services, picks the mode from the launch extras, starts a background person lookup when a uid
 * extra is present, and fetches the interaction types. The form is wired up only after that fetch
 * succeeds. Buttons open person pickers, date pickers and a type dialog, and their results write
 * back into the builder and repaint the matching button. The toolbar's navigation icon works as
 * save: it validates the builder, sends it to the create or update call, and finishes the screen
 * on success.
 */
package com.norrevex.simplechurch.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Interaction;
import com.norrevex.simplechurch.data.InteractionBuilder;
import com.norrevex.simplechurch.data.InteractionType;
import com.norrevex.simplechurch.data.InteractionTypesResponse;
import com.norrevex.simplechurch.db.Person;
import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.Constants;
import com.norrevex.simplechurch.util.DateUtils;
import com.norrevex.simplechurch.widget.DatePickerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

import org.parceler.Parcels;

/**
 * Listens to the log/assign toggle itself, and only does so while a new interaction is being
 * edited.
 */
public class InteractionEditActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
  /**
   * Request codes passed to IndividualsActivity; onActivityResult checks only for the assignee
   * code and treats any other OK result as the individual pick.
   */
  private static final int REQUEST_SELECT_ASSIGNEE = 904;
  private static final int REQUEST_SELECT_INDIVIDUAL = 905;

  /**
   * These are filled by the members injector during onCreate, so they are null before that call
   * and nothing may touch them earlier.
   */
  @Inject PersonRepository personRepository;
  @Inject DataService dataService;
  @Inject Settings settings;

  /**
   * LOG or ASSIGN for a new interaction, UPDATE when editing one; it decides which sections are
   * visible and which buttons react.
   */
  private FormMode mode;
  /**
   * Stays null unless the launch intent carried an "interaction" extra; being non-null selects the
   * update save path and the "update" toolbar title.
   */
  private Interaction existingInteraction;
  /**
   * Holds the current form values: text watchers, picker results, the type dialog and the person
   * lookup write into it, and the update* methods read from it to repaint the views.
   */
  private InteractionBuilder interactionUpdate;
  /**
   * Starts as an empty list and is replaced by the server's list once the fetch succeeds.
   */
  private List<InteractionType> interactionTypes;
  private LinearLayout assignmentContainer;
  private LinearLayout completedContainer;
  private LinearLayout dueDateContainer;
  private LinearLayout notesContainer;
  private LinearLayout summaryContainer;
  private EditText txtNotes;
  private EditText txtSummary;

  public static void launch(Activity context) {
    Intent intent = new Intent(context, InteractionEditActivity.class);
    context.startActivity(intent);
  }

  /**
   * The interaction is wrapped with Parceler under the "interaction" key, which setupData unwraps
   * to enter update mode.
   */
  public static void launchForInteraction(Activity context, Interaction interaction) {
    Intent intent = new Intent(context, InteractionEditActivity.class);
    intent.putExtra("interaction", Parcels.wrap(interaction));
    context.startActivity(intent);
  }

  /**
   * The "uid" key is read in setupData, which pre-fills the individual from the local repository.
   */
  public static void launchForMember(Activity context, Long uid) {
    Intent intent = new Intent(context, InteractionEditActivity.class);
    intent.putExtra("uid", uid);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_interaction_edit);
    // Injection must come before setupData, because setupData immediately uses dataService and
    // personRepository.
    SimpleChurchApplication.mComponent.inject(this);

    // setupData runs first because setupToolbar reads existingInteraction to choose its title.
    setupData();
    setupToolbar();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    // A missing extra yields 0, which elsewhere means no person is selected.
    Long uid = data.getLongExtra("uid", 0);
    String name = data.getStringExtra("name");

    // Each branch stores both id and display name on the builder and then repaints only the
    // affected button.
    if (requestCode == REQUEST_SELECT_ASSIGNEE) {
      interactionUpdate.assignedUid = uid;
      interactionUpdate.assignedName = name;
      updateSelectedAssignee();
    } else {
      interactionUpdate.uid= uid;
      interactionUpdate.uName = name;
      updateSelectedIndividual();
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_interaction_edit, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onHomeButtonTapped();
        return true;
      case R.id.action_cancel:
        cancelButtonTapped();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Chooses the mode, seeds the builder, and kicks off the async loads; the loading indicator
   * shown here is hidden at the end of updateForm, which runs once the types arrive.
   */
  private void setupData() {
    showLoadingIndicator();
    Bundle intentExtras = getIntent().getExtras();

    if (intentExtras != null) {
      Parcelable parcel = intentExtras.getParcelable("interaction");
      existingInteraction = Parcels.unwrap(parcel);
    }

    if (existingInteraction != null) {
      mode = FormMode.UPDATE;
      // In update mode the builder starts from the existing interaction's values, so the form
      // opens pre-filled.
      interactionUpdate = new InteractionBuilder(existingInteraction);
    } else {
      mode = FormMode.LOG;
      interactionUpdate = new InteractionBuilder();
    }

    // Read separately from the interaction extra; 0 means none was given.
    long uid = getIntent().getLongExtra("uid", 0);

    if (uid != 0) {
      setupInteractionForUser(uid);
    }

    setupInteractionTypes();
  }

  /**
   * Loads the person off the main thread; onPostExecute runs on the main thread, so it can write
   * the builder and the button directly. A null result leaves the individual unselected.
   */
  private void setupInteractionForUser(final long uid) {
    AsyncTask<Void, Void, Person> task = new AsyncTask<Void, Void, Person>() {
      @Override protected Person doInBackground(Void... params) {
        return personRepository.loadPersonById(uid);
      }

      @Override protected void onPostExecute(Person person) {
        super.onPostExecute(person);
        if (person != null) {
          interactionUpdate.uid = uid;
          // The display name is first and last name joined by one space.
          interactionUpdate.uName = String.format(Locale.US,"%s %s", person.getFname(), person.getLname());
          // The button exists since setContentView, so this works even if the types have not
          // loaded yet; updateForm later repaints it again from the builder.
          updateSelectedIndividual();
        }
      }
    };
    task.execute();
  }

  private void setupInteractionTypes() {
    // Resetting to an empty list first lets getSelectedInteractionType iterate safely before the
    // response arrives.
    interactionTypes = new ArrayList<>();

    // Each handler hops to the UI thread with runOnUiThread before touching views, since the
    // callback may arrive off the main thread.
    dataService.getInteractionTypes(new DataService.ResponseHandler<InteractionTypesResponse>() {
      @Override public void onSuccess(InteractionTypesResponse response) {
        interactionTypes = response.data;
        runOnUiThread(new Runnable() {
          @Override public void run() {
            setupForm();
          }
        });
      }

      @Override public void onRequestFailure(Call call, Exception e) {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            String message = getString(R.string.connection_error_message);
            showAlert(getString(R.string.oops), message);
          }
        });
      }

      @Override public void onResponseFailure(String errorMessage, Exception e) {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            showAlert(getString(R.string.oops), errorMessage);
          }
        });
      }
    });
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("");
    // The navigation icon is replaced by a done icon, so a home tap reaches onHomeButtonTapped and
    // saves rather than navigating back.
    Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_done, null);
    toolbar.setNavigationIcon(icon);

    setSupportActionBar(toolbar);

    if (existingInteraction != null) {
      TextView title = (TextView) findViewById(R.id.txtToolbarTitle);
      title.setText(R.string.update);
    }
  }

  /**
   * Runs once the types are loaded: it sets up the toggle, caches the section containers, binds
   * the text fields to the builder, and renders everything.
   */
  private void setupForm() {
    RadioGroup toggle = (RadioGroup) findViewById(R.id.toggle);

    if (canChangeMode()) {
      // Default to log mode
      toggle.check(R.id.btnLog);
      // The listener is attached after the default check, so that check does not fire
      // onCheckedChanged and the mode stays as setupData chose it.
      toggle.setOnCheckedChangeListener(this);
    } else {
      toggle.setVisibility(View.GONE);
    }

    assignmentContainer = (LinearLayout) findViewById(R.id.assignment);
    completedContainer = (LinearLayout) findViewById(R.id.completed);
    dueDateContainer = (LinearLayout) findViewById(R.id.dueDate);
    notesContainer = (LinearLayout) findViewById(R.id.notes);
    summaryContainer = (LinearLayout) findViewById(R.id.summary);

    txtNotes = (EditText) findViewById(R.id.txtNotes);
    txtSummary = (EditText) findViewById(R.id.txtSummary);

    // Every keystroke copies the full text into the builder, which is what saveInteraction later
    // sends.
    txtNotes.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
      @Override public void afterTextChanged(Editable s) {
        interactionUpdate.instructions = s.toString();
      }
    });

    txtSummary.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
      @Override public void afterTextChanged(Editable s) {
        interactionUpdate.summary = s.toString();
      }
    });

    updateForm();
  }

  /**
   * Linear search for the first loaded type whose id matches the builder's aid; it returns null
   * when none matches, for example while the list is still empty.
   */
  private InteractionType getSelectedInteractionType() {
    for (int index = 0; index < interactionTypes.size(); index++) {
      InteractionType current = interactionTypes.get(index);

      if (current.aid.longValue() == interactionUpdate.aid) {
        return current;
      }
    }

    return null;
  }

  /**
   * A null existingInteraction means the builder is sent as a new interaction; otherwise it is
   * sent as an update.
   */
  private void saveInteraction() {
    if (existingInteraction == null) {
      saveNewInteraction();
    } else {
      saveInteractionUpdate();
    }
  }

  private void saveNewInteraction() {
    showLoadingIndicator();

    // On success the screen shows a toast and finishes; both failure paths keep the screen open
    // with an alert, so the user's input is preserved.
    dataService.createInteraction(interactionUpdate, new DataService.SimpleResponseHandler() {
      @Override public void onSuccess() {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            hideLoadingIndicator();
            showMessage(getString(R.string.saved), Toast.LENGTH_SHORT);
            finish();
          }
        });
      }

      @Override public void onRequestFailure(Call call, Exception e) {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            hideLoadingIndicator();
            String message = getString(R.string.connection_error_message);
            showAlert(getString(R.string.save_failed), message);
          }
        });
      }

      @Override public void onResponseFailure(String errorMessage, Exception e) {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            hideLoadingIndicator();
            showAlert(getString(R.string.save_failed), errorMessage);
          }
        });
      }
    });
  }

  private void saveInteractionUpdate() {
    showLoadingIndicator();

    dataService.updateInteraction(interactionUpdate, new DataService.SimpleResponseHandler() {
      @Override public void onSuccess() {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            hideLoadingIndicator();
            showMessage("Updated!", Toast.LENGTH_SHORT);
            finish();
          }
        });
      }

      @Override public void onRequestFailure(Call call, Exception e) {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            hideLoadingIndicator();
            String message = getString(R.string.connection_error_message);
            showAlert(getString(R.string.update_failed), message);
          }
        });
      }

      @Override public void onResponseFailure(String errorMessage, Exception e) {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            hideLoadingIndicator();
            showAlert(getString(R.string.update_failed), errorMessage);
          }
        });
      }
    });
  }

  private void showLoadingIndicator() {
    RelativeLayout container = (RelativeLayout) findViewById(R.id.loadingIndicator);
    container.setVisibility(View.VISIBLE);
  }

  private void hideLoadingIndicator() {
    RelativeLayout container = (RelativeLayout) findViewById(R.id.loadingIndicator);
    container.setVisibility(View.GONE);
  }

  // - - - - - - - - - - - - - - - - - - -
  // Event Handling
  // - - - - - - - - - - - - - - - - - - -

  public void assignmentButtonTapped(View view) {
    // The assignee can only be picked for a new interaction; in update mode the tap does nothing.
    if (mode != FormMode.UPDATE) {
      IndividualsActivity.launchForSelection(this, REQUEST_SELECT_ASSIGNEE);
    }
  }

  private void cancelButtonTapped() {
    finish();
  }

  public void completedDateButtonTapped(View view) {
    // The picker opens on the stored completed date, or on today when none is set.
    Calendar dateCompleted = interactionUpdate.getDateCompleted();

    if (dateCompleted == null) {
      dateCompleted = Calendar.getInstance();
    }

    DatePickerFragment picker = DatePickerFragment.forDate(dateCompleted, new DatePickerDialog.OnDateSetListener() {
      @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        // monthOfYear comes zero-based from DatePicker, matching Calendar.set. The time of day
        // from getInstance is discarded when the value is formatted as yyyy-MM-dd.
        date.set(year, monthOfYear, dayOfMonth);
        interactionUpdate.dateCompleted = DateUtils.getDateString(date, "yyyy-MM-dd");
        updateCompletedDate();
      }
    });
    picker.show(getFragmentManager(), "completed");
  }

  public void dueDateButtonTapped(View view) {
    Calendar dueDate = interactionUpdate.getDueDate();

    if (dueDate == null) {
      dueDate = Calendar.getInstance();
    }

    DatePickerFragment picker = DatePickerFragment.forDate(dueDate, new DatePickerDialog.OnDateSetListener() {
      @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        date.set(year, monthOfYear, dayOfMonth);
        // The due date is stored in dateCompleteBy with the same yyyy-MM-dd format as the
        // completed date.
        interactionUpdate.dateCompleteBy = DateUtils.getDateString(date, "yyyy-MM-dd");
        updateDueDate();
      }
    });
    picker.show(getFragmentManager(), "duedate");
  }

  private void onHomeButtonTapped() {
    // Nothing is sent unless the builder validates; otherwise its validationMessage is shown as a
    // short toast.
    if (interactionUpdate.isValid()) {
      saveInteraction();
    } else{
      showMessage(interactionUpdate.validationMessage, Toast.LENGTH_SHORT);
    }
  }

  public void individualButtonTapped(View view) {
    // The individual is locked once set, whether by the uid launch extra, an earlier pick, or
    // update mode.
    if (interactionUpdate.uid != 0 || mode == FormMode.UPDATE) {
      return;
    }

    IndividualsActivity.launchForSelection(this, REQUEST_SELECT_INDIVIDUAL);
  }

  @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Any checked id other than btnLog is treated as assign mode; the builder is switched to match
    // before the form is re-rendered.
    if (checkedId == R.id.btnLog) {
      mode = FormMode.LOG;
    } else {
      mode = FormMode.ASSIGN;
    }

    if (mode == FormMode.ASSIGN) {
      interactionUpdate.assign();
    } else {
      interactionUpdate.log();
    }

    updateForm();
  }

  /**
   * Builds the list for the type dialog from the loaded types, filtered by the user's permissions,
   * and preselects the current type when it is in that list.
   */
  public void typeButtonTapped(View view) {
    if (mode == FormMode.UPDATE) {
      return;
    }

    HashMap<Long, List<Integer>> interactionPermissions = settings.getInteractionPermissions();

    List<InteractionType> filteredInteractionTypes = new ArrayList<>();
    for (InteractionType interactionType : interactionTypes) {
      boolean showInteraction = false;

      // admins can see all interactions
      if (settings.isAdmin) {
        showInteraction = true;
      } else {
        // A non-admin sees a type when the permissions map lists that type's id with value 2, or
        // when the map's INTERACTION_ALL_PERMISSION entry contains 2.
        if (interactionPermissions.containsKey(interactionType.aid) &&
                interactionPermissions.get(interactionType.aid).contains(2)) {
          showInteraction = true;
        }

        if (interactionPermissions.containsKey(Constants.INTERACTION_ALL_PERMISSION) &&
                interactionPermissions.get(Constants.INTERACTION_ALL_PERMISSION).contains(2)) {
          showInteraction = true;
        }
      }

      if (showInteraction) {
        filteredInteractionTypes.add(interactionType);
      }
    }

    String[] types = new String[filteredInteractionTypes.size()];

    for (int index = 0; index < filteredInteractionTypes.size(); index++) {
      types[index] = filteredInteractionTypes.get(index).name;
    }

    // The initial selection is -1 (nothing checked) when no type is selected or the selected type
    // is filtered out. Otherwise it is the type's position in the filtered list.
    InteractionType selectedInteractionType = getSelectedInteractionType();
    int initialSelection;

    if (selectedInteractionType != null) {
      if (!filteredInteractionTypes.contains(selectedInteractionType)) {
       initialSelection = -1;
      } else {
        initialSelection = filteredInteractionTypes.indexOf(selectedInteractionType);
      }
    } else {
      initialSelection = -1;
    }

    MaterialDialog.ListCallbackSingleChoice callback = new MaterialDialog.ListCallbackSingleChoice() {
      @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // The index refers to the filtered list, not interactionTypes, so the id must be read from
        // filteredInteractionTypes.
        interactionUpdate.aid = filteredInteractionTypes.get(which).aid.intValue();
        updateSelectedType();
        return false;
      }
    };

    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    builder.title(R.string.interaction_type_dialog_title);
    builder.items(types);
    builder.itemsCallbackSingleChoice(initialSelection, callback);
    builder.negativeText(R.string.cancel);
    builder.show();
  }

  // - - - - - - - - - - - - - - - - - - -
  // View Management
  // - - - - - - - - - - - - - - - - - - -

  private Boolean canChangeMode() {
    // Together with the predicates below, the mode maps to visible sections. LOG shows summary and
    // completed date. ASSIGN shows assignment, notes and due date. UPDATE shows assignment,
    // summary, notes and completed date, but no due date.
    return (mode != FormMode.UPDATE);
  }

  private Boolean canViewAssignment() {
    return (mode == FormMode.ASSIGN || mode == FormMode.UPDATE);
  }

  private Boolean canViewCompletedDate() {
    return (mode == FormMode.LOG || mode == FormMode.UPDATE);
  }

  private Boolean canViewDueDate() {
    return (mode == FormMode.ASSIGN);
  }

  private Boolean canViewNotes() {
    return (mode == FormMode.ASSIGN || mode == FormMode.UPDATE);
  }

  private Boolean canViewSummary() {
    return (mode == FormMode.LOG || mode == FormMode.UPDATE);
  }

  /**
   * Applies the mode's section visibility, then repaints every field from the builder, so it is
   * safe to call after any mode switch.
   */
  private void updateForm() {
    assignmentContainer.setVisibility(
            (canViewAssignment()) ? View.VISIBLE : View.GONE
    );

    summaryContainer.setVisibility(
            (canViewSummary()) ? View.VISIBLE : View.GONE
    );

    notesContainer.setVisibility(
            (canViewNotes()) ? View.VISIBLE : View.GONE
    );

    completedContainer.setVisibility(
            (canViewCompletedDate()) ? View.VISIBLE : View.GONE
    );

    dueDateContainer.setVisibility(
            (canViewDueDate()) ? View.VISIBLE : View.GONE
    );

    updateCompletedDate();
    updateDueDate();
    updateNotes();
    updateSelectedAssignee();
    updateSelectedIndividual();
    updateSelectedType();
    updateSummary();
    // This is where the indicator shown in setupData is cleared.
    hideLoadingIndicator();
  }

  private void updateCompletedDate() {
    Button completedButton = (Button) findViewById(R.id.btnCompleted);

    // The button shows the "select" placeholder until the builder reports a completed date.
    if (!interactionUpdate.hasCompletedDate()) {
      completedButton.setText(R.string.select);
    } else {
      completedButton.setText(
          DateUtils.getFormattedDate(interactionUpdate.dateCompleted)
      );
    }
  }

  private void updateDueDate() {
    Button dueDateButton = (Button) findViewById(R.id.btnDueDate);

    if (!interactionUpdate.hasDueDate()) {
      dueDateButton.setText(R.string.select);
    } else {
      dueDateButton.setText(
          DateUtils.getFormattedDate(interactionUpdate.dateCompleteBy)
      );
    }
  }

  private void updateSelectedAssignee() {
    Button assigneeButton = (Button) findViewById(R.id.btnAssignment);

    // A null or empty name both count as "not chosen" and show the "select" placeholder.
    if (interactionUpdate.assignedName == null || interactionUpdate.assignedName.equals("")) {
      assigneeButton.setText(R.string.select);
    } else {
      assigneeButton.setText(interactionUpdate.assignedName);
    }
  }

  private void updateSelectedIndividual() {
    Button individualButton = (Button) findViewById(R.id.btnIndividual);

    if (interactionUpdate.uName == null || interactionUpdate.uName.equals("")) {
      individualButton.setText(R.string.select);
    } else {
      individualButton.setText(interactionUpdate.uName);
    }
  }

  private void updateSelectedType() {
    InteractionType interactionType = getSelectedInteractionType();
    Button typeButton = (Button) findViewById(R.id.btnInteractionType);

    if (interactionType == null) {
      typeButton.setText(R.string.select);
    } else {
      typeButton.setText(interactionType.name);
    }
  }

  private void updateNotes() {
    // setText fires the text watcher, which writes the text back to the builder; a null value
    // therefore becomes an empty string once the form is shown.
    txtNotes.setText(interactionUpdate.instructions);
  }

  private void updateSummary() {
    txtSummary.setText(interactionUpdate.summary);
  }

  private enum FormMode {
    LOG, ASSIGN, UPDATE
  }
}
