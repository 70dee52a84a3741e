/*
 * Drives the attendance screens end to end: each steps call on a signed-in AppRun runs scripted UI
 * commands, and the assertions read the screen text it returns. The first test marks a person
 * present, adds two visitors, saves, and reloads the same group and date to show the counts were
 * stored. The second covers a group that takes only a head count, and a leader's shorter group
 * list. The last test calls AttendanceRecord.nameContains directly, with no UI.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.AppRun;
import com.norrevex.simplechurch.AppTest;
import com.norrevex.simplechurch.data.AttendanceRecord;

import org.junit.Test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

public class AttendanceTest extends AppTest {

    /**
     * Opens attendance for the fourth group row on the date entered in the dialog. It is used once
     * to load the sheet and again, after saving, to reload the same sheet.
     */
    private static final String[] WORSHIP_TEAM_DEC_13 = {"click btnAttendance", "click btnGroup", "row groupsList 3",
            "click btnDate", "dialog date 2026-12-13", "dialog positive"};

    @Test
    public void markPeopleAddVisitorsSaveAndReopenTheSameDate() throws Exception {
        AppRun app = signIn("admin", "admin123");
        String loaded = app.steps(WORSHIP_TEAM_DEC_13);
        assertThat(loaded, containsString("\"2 of 4 present\""));
        assertThat(loaded, containsString("James Okafor | Travelling"));

        // Tapping row 3 marks one more person present, so 2 of 4 becomes 3 of 4. Each added
        // visitor counts as present, so the two visitors make 5 of 6.
        app.steps("row recyclerView 3", "click btnAddVisitor", "click btnAddIndividual", "dialog item Visitor (Placeholder)",
                "type details[1] Anna", "type details[2] Visitor", "up");
        app.steps("click btnAddVisitor", "click btnAddIndividual", "dialog item Full Person",
                "type details[1] Paul", "type details[2] Newman", "up");
        assertThat(app.screen(), containsString("\"5 of 6 present\""));
        // Saving returns to the main screen.
        assertThat(app.steps("menu action_save"), containsString("== MainActivity"));

        String reopened = app.steps(WORSHIP_TEAM_DEC_13);
        assertThat(reopened, containsString("\"5 of 6 present\""));
        assertThat(reopened, containsString("Anna Visitor | Visitor"));
        assertThat(reopened, containsString("Paul Newman | Visitor"));
    }

    @Test
    public void aCountedGroupTakesANumberAndALeaderPicksOnlyHisGroups() throws Exception {
        AppRun app = signIn("admin", "admin123");
        String counted = app.steps("click btnAttendance", "click btnGroup", "row groupsList 2",
                "click btnDate", "dialog date 2026-12-13", "dialog positive");
        // A counted group shows an editable total, prefilled with 14, instead of a per-person
        // list, so it has no visitor button.
        assertThat(counted, containsString("txtTotalPresent (AppCompatEditText): \"14\""));
        assertThat(counted, not(containsString("btnAddVisitor")));
        app.steps("type txtTotalPresent 21", "menu action_save");
        // Reloading the same group and date shows the saved 21.
        assertThat(app.steps("click btnAttendance", "click btnGroup", "row groupsList 2", "click btnDate",
                "dialog date 2026-12-13", "dialog positive"), containsString("txtTotalPresent (AppCompatEditText): \"21\""));

        String groups = signIn("leader", "leader123").steps("click btnAttendance", "click btnGroup");
        assertThat(groups, containsString("2 rows"));
        assertThat(groups, containsString("Worship Team"));
        assertThat(groups, containsString("Youth Group"));
    }

    @Test
    public void searchKeepsANameWhenEachTermStartsOneOfItsWords() {
        AttendanceRecord record = new AttendanceRecord();
        record.name = "Anna Adams";
        // Worked through with "Anna Adams": "a" starts both words, "ad" starts Adams and "an"
        // starts Anna. "x" starts neither word, so that one unmatched term rejects the whole name.
        assertThat(record.nameContains(new String[]{"a"}), is(true));
        assertThat(record.nameContains(new String[]{"ad", "an"}), is(true));
        assertThat(record.nameContains(new String[]{"a", "x"}), is(false));
    }
}
