/*
 * Lets the user read and edit one member's free-text note and save it to the server. launch wraps
 * the Member with Parceler into the "member" extra. onCreate unwraps it, fills the text box with
 * the existing note and installs a done icon as the toolbar navigation button. Tapping done sends
 * the member uid and the full text to DataService.saveNote behind a loading overlay; it finishes
 * on success and stays open with an alert on failure, while Cancel closes without saving.
 */
package com.norrevex.simplechurch.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.service.DataService;

import javax.inject.Inject;

import okhttp3.Call;

import org.parceler.Parcels;

public class IndividualNotesActivity extends BaseActivity {

    /**
     * Started without expecting a result, so the caller is not told whether the note was saved.
     */
    public static void launch(Context context, Member member) {
        final Intent intent = new Intent(context, IndividualNotesActivity.class);

        intent.putExtra("member", Parcels.wrap(member));

        context.startActivity(intent);
    }

    private Member member;

    @Inject
    DataService dataService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_notes);

        // Injection must happen before any tap can reach dataService. loadData runs after
        // setContentView because it looks up txtNotes.
        SimpleChurchApplication.mComponent.inject(this);

        loadData();
        setupToolbar();
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("");
        // The navigation button acts as the save action, since android.R.id.home routes to
        // onHomeButtonTapped.
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_done, null));

        setSupportActionBar(toolbar);
    }

    private void loadData() {
        final Bundle extras = getIntent().getExtras();

        // Missing extras or a missing parcel leave member null, which turns the done button into a
        // plain close.
        if (extras == null) {
            return;
        }

        final Parcelable parcelable = extras.getParcelable("member");

        if (parcelable == null) {
            return;
        }

        member = Parcels.unwrap(parcelable);

        // A member without a note leaves the box empty.
        if (member != null && member.note != null) {
            final EditText editText = findViewById(R.id.txtNotes);
            editText.setText(member.note.text);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_individual_notes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeButtonTapped();
                return true;

            case R.id.action_cancel:
                cancelButtonTapped();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onHomeButtonTapped() {
        // With no member there is nothing to save against, so the screen just closes.
        if (member == null) {
            finish();
            return;
        }

        final long uid = member.uid;
        final EditText editText = findViewById(R.id.txtNotes);
        // The full current text is sent as the note, including an empty string when the box was
        // cleared.
        final String note = editText.getText().toString();

        showLoadingIndicator();
        // The overlay stays up until a callback hides it, and each callback posts to the UI thread
        // because it touches views.
        dataService.saveNote(uid, note, new DataService.SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                        showMessage("Saved!", Toast.LENGTH_SHORT);
                        finish();
                    }
                });
            }

            @Override
            public void onRequestFailure(final Call call, Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoadingIndicator();

                        // On failure the screen and the typed text stay, so the user can tap done
                        // again.
                        showAlert("Save failed", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
                    }
                });
            }

            @Override
            public void onResponseFailure(final String responseErrorMessage, Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoadingIndicator();

                        showAlert("Save failed", responseErrorMessage);
                    }
                });
            }
        });
    }

    private void cancelButtonTapped() {
        finish();
    }

    private void showLoadingIndicator() {
        final RelativeLayout loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        final RelativeLayout loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.GONE);
    }
}
