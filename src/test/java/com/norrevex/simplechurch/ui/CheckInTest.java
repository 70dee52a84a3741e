/*
 * Exercises kids check-in: choosing a station, setting the device position with the location step,
 * and picking a child's group and badge note. It also checks each message that refuses a check-in.
 * The first test checks Emma in, then reopens the screen to see the check-in and the edited note
 * come back from the server. The second test walks through the refusals one at a time.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.AppRun;
import com.norrevex.simplechurch.AppTest;

import org.junit.Test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

public class CheckInTest extends AppTest {

    @Test
    public void checkInAKidAtAStationNearby() throws Exception {
        AppRun app = signIn("admin", "admin123");
        String kids = app.steps("click btnCheckIn");
        assertThat(kids, containsString("Emma Carter"));
        assertThat(kids, containsString("Noah Carter"));

        // The station is chosen before the location step, since nearness is reported relative to
        // the chosen station.
        app.steps("click btnSelectStation", "dialog item Main Lobby");
        assertThat(app.steps("location 39.7400 -104.9903"), containsString("You are close enough to check-in!"));
        // Tapping Emma's row opens the group picker with her stored note already filled in.
        String groups = app.steps("row recyclerView 0");
        assertThat(groups, containsString("txtNote (AppCompatEditText): \"Peanut allergy\""));
        assertThat(groups, containsString("[0] Kids Church"));
        // Picking a group, changing the note and pressing Done puts the group beside her name in
        // the list.
        assertThat(app.steps("row groupsList 0", "type txtNote Nut allergy", "click btnDone"), containsString("Emma Carter | Kids Church"));

        String done = app.steps("click btnCheckin");
        assertThat(done, containsString("Checked In!"));
        assertThat(done, containsString("Currently Checked-In | Emma Carter (Kids Church)"));

        // the server holds the check-in and the badge note
        String reopened = app.steps("dialog positive", "back", "click btnCheckIn");
        assertThat(reopened, containsString("Currently Checked-In | Emma Carter (Kids Church)"));
        assertThat(app.steps("row recyclerView 0"), containsString("txtNote (AppCompatEditText): \"Nut allergy\""));
    }

    @Test
    public void checkInIsRefusedWithoutStationGroupOrNearness() throws Exception {
        AppRun app = signIn("admin", "admin123");
        app.steps("click btnCheckIn", "location 39.7400 -104.9903");
        // The location is already set, so the missing station is the only reason for refusal, and
        // its message is the one shown.
        assertThat(app.steps("click btnCheckin"), containsString("Please choose the station to print the labels."));

        // the Children's Wing allows a quarter mile, and 0.60 miles away is too far
        app.steps("dialog positive", "click btnSelectStation", "dialog item Children's Wing");
        String far = app.steps("location 39.7481 -104.9898");
        assertThat(far, containsString("Currently 0.60 miles from the check-in station."));
        assertThat(far, containsString("You need to be within 0.25 mile(s) to check-in"));
        // Noah is given a group here, so the refusal that follows comes from distance alone.
        app.steps("row recyclerView 1", "row groupsList 0", "click btnDone");
        assertThat(app.steps("click btnCheckin"), containsString("You need to be within 0.25 mile(s) from the check-in station to use Check-In."));

        app.steps("dialog positive", "location 39.7396 -104.9898");
        // The screen step rereads the current screen without acting, so the nearness message can
        // be checked after the move.
        String near = app.steps("screen");
        assertThat(near, containsString("You are close enough to check-in!"));
        String checkedIn = app.steps("click btnCheckin");
        assertThat(checkedIn, containsString("Noah Carter (Kids Church)"));
        // Only Noah, who was picked before the move, is checked in; Emma was never selected in
        // this test.
        assertThat(checkedIn, not(containsString("Emma Carter (Kids Church)")));

        // with no group chosen (the selections are cleared after a check-in)
        app.steps("dialog positive", "click btnSelectStation", "dialog item Main Lobby", "location 39.7400 -104.9903");
        assertThat(app.steps("click btnCheckin"), containsString("Please choose the group that you want to check into."));
    }
}
