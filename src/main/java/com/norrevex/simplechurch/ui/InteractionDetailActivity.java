/*
 * Shows a read-only view of one Interaction passed in the launch intent, with an edit action and a
 * link to the related person. launch wraps the interaction with Parceler; onCreate unwraps it in
 * setupData and fills the views, then sets up the toolbar and a fade-in window transition. The
 * summary, notes, due-date and completion sections are hidden when their data is absent or does
 * not apply, and the edit menu appears only for interactions the user can edit that are not
 * completed.
 */
package com.norrevex.simplechurch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.transition.Fade;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.data.Interaction;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.util.BuildUtils;

import org.parceler.Parcels;

public class InteractionDetailActivity extends BaseActivity {

    /**
     * Stays null when no interaction was sent, in which case no views are filled and no edit menu
     * is added.
     */
    private Interaction interaction;

    public static void launch(Activity activity, Interaction interaction) {
        Intent intent = new Intent(activity, InteractionDetailActivity.class);
        // Parcels.wrap turns the Interaction into a Parcelable so it can travel as an extra;
        // setupData unwraps it under the same key.
        intent.putExtra("interaction", Parcels.wrap(interaction));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_detail);

        setupData();
        setupToolbar();
        setupTransitions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view on every return to the foreground, not only on creation.
        Analytics.logView(this, "Interaction Detail");
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {

            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
        }
    }

    private void setupTransitions() {
        // Window enter transitions need Lollipop or later, so older builds skip this step.
        if (BuildUtils.PRE_LOLLIPOP) return;

        getWindow().setEnterTransition(new Fade());
    }

    private void setupData() {
        Bundle extras = getIntent().getExtras();
        Parcelable interactionParcel = null;
        if (extras != null) {
            interactionParcel = extras.getParcelable("interaction");
        }

        // Returns without touching the views when the extra is missing, leaving the layout's
        // defaults.
        if (interactionParcel == null) {
            return;
        }

        interaction = Parcels.unwrap(interactionParcel);
        if (interaction != null) {
            updateInteractionDetails();
        }
    }

    private void updateInteractionDetails() {
        Button btnPerson = findViewById(R.id.btnPerson);
        // person, type and assignee are read without null checks, so the interaction must carry
        // all three.
        btnPerson.setText(interaction.person.getFullName());

        TextView txtInteractionType = findViewById(R.id.txtInteractionType);
        txtInteractionType.setText(interaction.type.name);

        TextView txtAssignment = findViewById(R.id.txtAssignment);
        txtAssignment.setText(interaction.assignee.getFullName());

        TextView txtSummary = findViewById(R.id.txtSummary);
        LinearLayout summary = findViewById(R.id.summary);
        if (interaction.hasSummary()) {
            txtSummary.setText(interaction.summary);
        } else {
            summary.setVisibility(View.GONE);
        }

        TextView txtNotes = findViewById(R.id.txtNotes);
        LinearLayout notes = findViewById(R.id.notes);
        if (interaction.hasInstructions()) {
            txtNotes.setText(interaction.instructions);
        } else {
            notes.setVisibility(View.GONE);
        }

        TextView txtDueDate = findViewById(R.id.txtDueDate);
        LinearLayout dueDate = findViewById(R.id.dueDate);
        // The due date shows only for an open interaction that has one; e.g. a completed
        // interaction with a due date hides this row and shows the completion row below instead.
        if (!interaction.hasDueDate() || interaction.completed) {
            dueDate.setVisibility(View.GONE);
        } else {
            txtDueDate.setText(interaction.getDateCompleteByStr());
        }

        TextView txtCompleted = findViewById(R.id.txtCompleted);
        LinearLayout completed = findViewById(R.id.completed);
        if (interaction.completed) {
            txtCompleted.setText(interaction.getDateCompletedStr());
        } else {
            completed.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit item is inflated only for an editable, not yet completed interaction; true is
        // returned either way.
        if (interaction != null && interaction.canEdit() && !interaction.completed()) {
            getMenuInflater().inflate(R.menu.menu_interaction_detail, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit) {
            editButtonTapped();
            return true;
        }
        else if (id == android.R.id.home) {
            // Up finishes with the reverse of the enter transition rather than a plain finish.
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void editButtonTapped() {
        InteractionEditActivity.launchForInteraction(this, interaction);
    }

    public void individualNameTapped(View view) {
        // Passes the person's uid and fid to the detail screen.
        IndividualDetailActivity.launch(this, interaction.person.uid, interaction.person.fid);
    }
}
