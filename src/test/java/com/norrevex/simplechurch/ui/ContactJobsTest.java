/*
 * Runs the contact features as signed-in users through AppRun step scripts. The tests check both
 * the screen text and what the server recorded, which StandInServer.records returns for a record
 * kind such as messages or interactions. The voice test also opens the recorded WAV in the app's
 * external Downloads folder and checks its header against the standard RIFF layout. Two private
 * helpers read live views: rowOf finds a row index in the screen text, and shownList finds the
 * list on the ViewPager's current page.
 */
package com.norrevex.simplechurch.ui;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norrevex.simplechurch.AppRun;
import com.norrevex.simplechurch.AppTest;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StandInServer;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

/** Mass e-mail, SMS and voice messages, the interaction lists and screens, and the calendar. */
public class ContactJobsTest extends AppTest {

    @Test
    public void massEmailGoesToTheGroupAndIsLogged() throws Exception {
        AppRun app = signIn("admin", "admin123");
        app.steps("click btnContact", "click btnGroup", "row groupsList 3", "click btnInteractionType",
                "dialog item Phone Call", "type txtSubject Rehearsal moved");
        // With a subject but no body, the send is refused before anything reaches the server.
        assertThat(app.steps("menu action_send"), containsString("toast: No message provided"));
        String sent = app.steps("type txtBody Rehearsal is at 7 tonight.", "menu action_send");
        assertThat(sent, containsString("toast: Sent!"));
        // A successful send resets the group button, so the form starts over for the next message.
        assertThat(sent, containsString("btnGroup (AppCompatButton): \"Select ...\""));
        String messages = StandInServer.records("messages");
        assertThat(messages, containsString("\"subject\":\"Rehearsal moved\""));
        // Group row 3 is sent to four recipients, listed by id in this order.
        assertThat(messages, containsString("\"recipients\":[5,6,10,12]"));
        // Each mass e-mail is also logged as an interaction titled with its subject.
        assertThat(StandInServer.records("interactions"), containsString("E-mail: Rehearsal moved"));
    }

    @Test
    public void massContactOffersOnlyTheGroupsTheUserMayReachAndChecksTheForm() throws Exception {
        AppRun app = signIn("leader", "leader123");
        assertThat(app.steps("click btnContact", "menu action_send"), containsString("toast: No group selected"));
        String emailGroups = app.steps("click btnGroup");
        // For e-mail the leader is offered two groups; switching to SMS cuts the list to one.
        assertThat(emailGroups, containsString("2 rows"));
        app.steps("back", "click radioSms", "click btnGroup");
        assertThat(app.screen(), containsString("1 rows"));
        app.steps("row groupsList 0", "type txtBody Bring a friend");
        // An SMS also needs an outgoing number, and the stored message carries the number that was
        // chosen.
        assertThat(app.steps("menu action_send"), containsString("toast: No number selected"));
        assertThat(app.steps("click btnNumber", "dialog item Youth Line", "menu action_send"), containsString("toast: Sent!"));
        assertThat(StandInServer.records("messages"), containsString("\"outgoingNumber\":\"+13035550142\""));
    }

    @Test
    public void voiceMessageIsAnEightKilohertzMonoWavThatTheServerReceivesWhole() throws Exception {
        AppRun app = signIn("admin", "admin123");
        app.steps("click btnContact", "click radioVoice", "click btnGroup", "row groupsList 3",
                "click btnNumber", "dialog item Church Office");
        // A voice message cannot be sent until something has been recorded.
        assertThat(app.steps("menu action_send"), containsString("toast: No message recorded"));
        // The waits give the recorder time to capture audio and then to finish writing the file
        // before the test reads it.
        app.steps("click btnRecord", "wait", "wait", "click btnRecord", "wait", "wait");
        File wav = new File(app.top().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "message.wav");
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer h = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        // In the 44-byte WAV header, the RIFF size at offset 4 counts every byte after the first
        // 8. The data size at offset 40 counts every byte after the header.
        assertEquals(bytes.length - 8, h.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(7, h.getShort(20)); // mu-law
        // Offsets 22, 24 and 34 hold the channel count, sample rate and bits per sample: mono,
        // 8000 Hz and 8 bits.
        assertEquals(1, h.getShort(22));
        assertEquals(8000, h.getInt(24));
        assertEquals(8, h.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, StandardCharsets.US_ASCII));
        assertEquals(bytes.length - 44, h.getInt(40));
        // At 8000 one-byte samples a second, more than 4000 data bytes means more than half a
        // second of sound.
        assertThat(bytes.length > 44 + 4000, org.hamcrest.CoreMatchers.is(true));
        for (int i = 44; i < bytes.length; i++) { // the microphone's tone peaks at a quarter of full scale
            assertThat("sample " + i + " coded at full scale", bytes[i] != (byte) 0x80, org.hamcrest.CoreMatchers.is(true));
        }

        assertThat(app.steps("click btnPlayback", "wait", "wait", "wait"), containsString("btnRecord"));
        assertThat(app.steps("menu action_send"), containsString("toast: Sent!"));
        // The server receives the file whole: the byte count it records equals the local file
        // length, header included.
        assertThat(StandInServer.records("messages"), containsString("\"voiceBytes\":" + bytes.length));
        // After a successful send, the local recording is deleted.
        assertThat(wav.exists(), org.hamcrest.CoreMatchers.is(false));
    }

    @Test
    public void interactionIsViewedCompletedAndLeavesMyList() throws Exception {
        AppRun app = signIn("admin", "admin123");
        // Section row 2 opens the user's interactions list, with a Home Visit for James Okafor
        // first.
        assertThat(app.steps("row sectionsList 2"), containsString("[0] James Okafor | Home Visit"));
        String detail = app.steps("row interactionsList 0");
        assertThat(detail, containsString("txtInteractionType (AppCompatTextView): \"Home Visit\""));
        assertThat(detail, containsString("txtNotes (AppCompatTextView): \"Visit the Okafors and bring a meal.\""));
        app.steps("menu action_edit", "type txtSummary Brought dinner.", "click btnCompleted",
                "dialog date 2024-05-02", "dialog positive");
        assertThat(app.steps("up"), containsString("toast: Updated!"));
        String mine = app.steps("back");
        // Once completed, the interaction no longer appears in the user's list.
        assertThat(mine, containsString("No interactions found"));
        assertThat(StandInServer.records("interactions"), containsString("Brought dinner."));
    }

    @Test
    public void newInteractionIsLoggedOrAssignedAndTheListsShowIt() throws Exception {
        AppRun app = signIn("admin", "admin123");
        app.steps("row sectionsList 2", "click btnAddInteraction");
        // The save checks run in order: the interaction type is checked first, then the
        // individual.
        assertThat(app.steps("up"), containsString("toast: Interaction type has not been selected."));
        app.steps("click btnInteractionType", "dialog item Prayer Request");
        assertThat(app.steps("up"), containsString("toast: No individual has been selected."));
        app.steps("click btnIndividual", "row individualsList 10", "type txtSummary Prayed for his new job.");
        assertThat(app.steps("up"), containsString("toast: Saved"));

        // From the person: his own list, and an assignment to someone else
        String person = app.steps("row interactionsList 0", "click btnPerson");
        assertThat(person, containsString("James Okafor"));
        RecyclerView details = (RecyclerView) app.view("family_details");
        // Scrolling to the last adapter position brings the bottom rows into the screen text, so
        // the Interactions row can be found by its label.
        details.scrollToPosition(details.getAdapter().getItemCount() - 1);
        // The wait lets the scroll settle before the screen is searched for the row index.
        app.step("row family_details " + rowOf(app.steps("wait"), "Interactions"));
        String his = app.screen();
        assertThat(his, containsString("Prayer Request | Prayed for his new job."));
        // Assign turns the new interaction into an assignment, which then needs a person to assign
        // it to.
        app.steps("click btnAddInteraction", "click btnAssign", "click btnInteractionType", "dialog item Follow-up");
        assertThat(app.steps("up"), containsString("toast: No individual has been assigned."));
        app.steps("click btnAssignment", "row individualsList 8", "type txtNotes Call him on Friday.");
        String after = app.steps("up");
        assertThat(after, containsString("toast: Saved"));
        // Back on his list, the new assignment shows with its type and its notes.
        assertThat(after, containsString("Follow-up | Call him on Friday."));
    }

    @Test
    public void completedListLoadsItsNextPageAtTheEnd() throws Exception {
        AppRun app = signIn("admin", "admin123");
        app.step("click btnContact");
        // These three extra sends add interactions, so the list reaches past its first page.
        for (int i = 0; i < 3; i++) {
            app.steps("click btnGroup", "row groupsList 1", "click btnInteractionType", "dialog item Phone Call",
                    "type txtSubject News " + i, "type txtBody Hello", "menu action_send");
        }
        app.steps("up", "row sectionsList 2", "tab tabs 2");
        RecyclerView list = shownList(app);
        // The first load holds exactly 20 rows. Scrolling to the last of them, index 19, must
        // fetch more.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        app.step("wait");
        assertThat(list.getAdapter().getItemCount() > 20, org.hamcrest.CoreMatchers.is(true));
    }

    @Test
    public void calendarLoadsTheAgendaThroughTheAppsClientWithTheSession() throws Exception {
        AppRun app = signIn("admin", "admin123");
        String calendar = app.steps("row sectionsList 3");
        // The calendar page text includes the church name and a javascript: URL that the app runs
        // in the page. No loading indicator remains once the page has loaded.
        assertThat(calendar, containsString("| Grace Community Church"));
        assertThat(calendar, containsString("javascript:/* Run by the app in the calendar page"));
        assertThat(calendar, not(containsString("loadingIndicator")));
    }

    /**
     * Returns the index of the first screen line shaped "[n] text", where text must fill the whole
     * label after the bracket. For example, "  [7] Interactions" is trimmed and yields 7, but "[7]
     * Prayer Interactions" does not match. If no line matches, it throws an AssertionError that
     * quotes the screen.
     */
    private static int rowOf(String screen, String text) {
        for (String line : screen.split("\n")) {
            String t = line.trim();
            if (t.startsWith("[") && t.endsWith("] " + text)) {
                return Integer.parseInt(t.substring(1, t.indexOf(']')));
            }
        }
        throw new AssertionError("no row " + text + " on " + screen);
    }

    private static RecyclerView shownList(AppRun app) {
        ViewPager pager = (ViewPager) app.view("pager");
        // The tag follows the android:switcher:<pager id>:<position> form that
        // FragmentPagerAdapter gives its pages, so this finds the fragment for the page now
        // showing. That page must already exist before its view is read.
        androidx.fragment.app.Fragment page = ((androidx.appcompat.app.AppCompatActivity) app.top()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        // The search stays inside that page's own view, since other pages may hold their own
        // interactionsList.
        return page.getView().findViewById(com.norrevex.simplechurch.R.id.interactionsList);
    }
}
