/*
 * Covers the people screens as different users: the list and its search, the detail page and which
 * fields each viewer sees, and the intents raised from contact rows. It also covers editing,
 * adding, notes, profile pictures, and the password change on the profile. Most tests drive the UI
 * through AppRun steps and assert on the screen text. A few read live views directly, such as the
 * tab labels, the avatar bitmap and the dialog texts gathered by dialogText. The last test skips
 * the UI and checks Visibility and IndividualDetailActivity.canViewAndDirFieldAllowed with
 * hand-built groups and the Settings of the signed-in user.
 */
package com.norrevex.simplechurch.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.norrevex.simplechurch.AppRun;
import com.norrevex.simplechurch.AppTest;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.MemberGroup;
import com.norrevex.simplechurch.service.AllowedFields;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.service.Visibility;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PeopleTest extends AppTest {

    @Test
    public void peopleListSearchesByNameAndDirectoryOnlyUserSeesTheDirectory() throws Exception {
        AppRun app = signIn("admin", "admin123");
        String list = app.steps("row sectionsList 0");
        // The admin's list has twelve rows, each shown as last name, first name.
        assertThat(list, containsString("12 rows"));
        assertThat(list, containsString("[0] Brooks, Lily"));
        String found = app.steps("menu action_search", "type txtSearchTerm car");
        // Searching "car" leaves four rows, with Carter, Sarah last. The two-word "sarah carter"
        // narrows this to one row, because both terms must match.
        assertThat(found, containsString("4 rows"));
        assertThat(found, containsString("[3] Carter, Sarah"));
        assertThat(app.steps("type txtSearchTerm sarah carter"), containsString("1 rows"));
        // Back closes the search and restores the full list.
        assertThat(app.steps("back"), containsString("12 rows"));

        // A member gets the directory instead: a different title and seven rows, without Thomas
        // Reed.
        String directory = signIn("member", "member123").steps("row sectionsList 0");
        assertThat(directory, containsString("txtToolbarTitle (AppCompatTextView): \"Directory\""));
        assertThat(directory, containsString("7 rows"));
        assertThat(directory, not(containsString("Reed, Thomas")));

        // a leader's two-word search stays inside the groups she may view
        AppRun leader = signIn("leader", "leader123");
        leader.steps("row sectionsList 0", "menu action_search");
        assertThat(leader.steps("type txtSearchTerm linda nguyen"), containsString("1 rows"));
        assertThat(leader.steps("type txtSearchTerm sarah carter"), not(containsString("Carter, Sarah")));
    }

    @Test
    public void detailsShowWhatTheViewerMaySeeAndFamilyRowsOpen() throws Exception {
        // Row 5 is Sarah Carter, and the admin sees her page in full: birthday, home and cell
        // numbers, and e-mail.
        String sarah = signIn("admin", "admin123").steps("row sectionsList 0", "row individualsList 5");
        assertThat(sarah, containsString("family_name (AppCompatTextView): \"Sarah Carter\""));
        assertThat(sarah, containsString("(09/30/1980)"));
        assertThat(sarah, containsString("Home | 303-555-0110"));
        assertThat(sarah, containsString("Cell | 303-555-0112"));
        assertThat(sarah, containsString("Email | sarah.carter@example.org"));

        // a directory-only viewer: e-mail (visibility 15) only; no cell, address or birthday (visibility 7)
        AppRun member = signIn("member", "member123");
        String david = member.steps("row sectionsList 0", "row individualsList 1");
        assertThat(david, containsString("Email | david.carter@example.org"));
        assertThat(david, not(containsString("303-555-0111")));
        assertThat(david, not(containsString("Aspen Way")));
        // The age field is present but left empty, and a member gets no edit button.
        assertThat(david, containsString("family_age (AppCompatTextView): \"\""));
        assertThat(david, not(containsString("family_edit_button")));
        // Family rows open the relative's page: row 5 on David's page is Sarah.
        assertThat(member.steps("row family_details 5"), containsString("\"Sarah Carter\""));

        // someone outside her groups (Linda sings in the Worship Team): still only the e-mail, also in contacts
        String linda = member.steps("back", "back", "row individualsList 3");
        assertThat(linda, containsString("Email | linda.nguyen@example.org"));
        assertThat(linda, not(containsString("720-555-0152")));
        assertThat(linda, not(containsString("Pine St")));
        assertThat(linda, not(containsString("May 2")));
        // Row 2 adds Linda to the device contacts, carrying only what the member may see, so there
        // is no postal address.
        String contact = member.steps("row family_details 2");
        assertThat(contact, containsString("name=Linda Nguyen email=linda.nguyen@example.org"));
        assertThat(contact, not(containsString("postal=")));
    }

    @Test
    public void contactIntentsCarryTheNumberAddressAndEmail() throws Exception {
        AppRun app = signIn("admin", "admin123");
        app.steps("row sectionsList 0", "row individualsList 5");
        // Call dials the home number with its dashes removed: 303-555-0110 becomes tel:3035550110.
        assertThat(app.steps("row family_details 2", "dialog item Call", "dialog positive"),
                containsString("DIAL data=tel:3035550110"));
        // Row 3 is the cell number, sent as an sms: URI with the same digits.
        assertThat(app.steps("row family_details 3", "dialog item Send Text Message", "dialog positive"),
                containsString("SENDTO data=sms:3035550112"));
        // The e-mail row passes the address as a one-element recipient list.
        assertThat(app.steps("row family_details 1"), containsString("[sarah.carter@example.org]"));
        assertThat(app.steps("click btnAddress"), containsString("maps?q=120 Aspen Way, Denver, CO 80203"));
    }

    @Test
    public void addToContactsCarriesTheVisibleDetails() throws Exception {
        String screen = signIn("admin", "admin123").steps("row sectionsList 0", "row individualsList 5", "row family_details 5");
        assertThat(screen, containsString("action.INSERT"));
        assertThat(screen, containsString("name=Sarah Carter"));
        assertThat(screen, containsString("email=sarah.carter@example.org"));
        // data2=2 is the ContactsContract mobile phone type, so the cell number is stored as
        // mobile.
        assertThat(screen, containsString("data1=303-555-0112 data2=2"));
        assertThat(screen, containsString("postal=120 Aspen Way, Denver, CO 80203"));
    }

    @Test
    public void editedPersonIsSavedAndShown() throws Exception {
        AppRun app = signIn("admin", "admin123");
        app.steps("row sectionsList 0", "row individualsList 5", "click family_edit_button");
        // editValue#0 is the first-name field, so Sarah becomes Sally and the page title follows.
        String details = app.steps("type editValue#0 Sally", "up");
        assertThat(details, containsString("family_name (AppCompatTextView): \"Sally Carter\""));
        // The list entry keeps index 5 under its new name.
        assertThat(app.steps("back"), containsString("[5] Carter, Sally"));
        // read back from the server
        assertThat(app.steps("row individualsList 5"), containsString("\"Sally Carter\""));
    }

    @Test
    public void newPersonFromTheListAndIntoAGroup() throws Exception {
        AppRun app = signIn("admin", "admin123");
        app.steps("row sectionsList 0", "click btnAddIndividual");
        // Saving with neither name filled in is refused with this message.
        assertThat(app.steps("up"), containsString("Please enter a first and last name."));
        String list = app.steps("type editValue#0 Zoe", "type editValue#1 Adams", "up");
        // Zoe Adams heads the list at index 0.
        assertThat(list, containsString("[0] Adams, Zoe"));
        assertThat(app.steps("row individualsList 0"), containsString("\"Zoe Adams\""));

        // A fresh sign-in starts the second half from the home screen.
        app = signIn("admin", "admin123");
        // From a group's add screen, the people list's own add button creates Ivy Baker. Picking a
        // row then adds that person to the group.
        app.steps("row sectionsList 1", "row groupsList 3", "click btnAddIndividual", "click btnAddIndividual",
                "type editValue#0 Ivy", "type editValue#1 Baker", "up");
        assertThat(app.steps("row individualsList 0"), containsString("Added!"));
        app.steps("back", "back", "row sectionsList 0");
        // The person at row 0 now lists Worship Team among their groups.
        assertThat(app.steps("row individualsList 0"), containsString("Worship Team"));
    }

    @Test
    public void noteIsSavedAndReadBack() throws Exception {
        AppRun app = signIn("admin", "admin123");
        app.steps("row sectionsList 0", "row individualsList 5");
        // Row 18 of Sarah's details opens her note, which already holds text.
        assertThat(app.steps("row family_details 18"), containsString("\"Coordinates Kids Church volunteers.\""));
        assertThat(app.steps("type txtNotes Leads the spring fair", "up"), containsString("Saved!"));
        app.steps("back", "row individualsList 5");
        // Reopening the page after leaving it shows the saved text.
        assertThat(app.steps("row family_details 18"), containsString("txtNotes (AppCompatEditText): \"Leads the spring fair\""));
    }

    @Test
    public void newProfilePictureIsUploadedAndServedBack() throws Exception {
        // A 40 by 40 PNG filled with a single red colour is written to a temp file, to be picked
        // as the new picture.
        File png = File.createTempFile("picture", ".png");
        png.deleteOnExit();
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFC81E1E);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppRun app = signIn("admin", "admin123");
        app.steps("row sectionsList 0", "row individualsList 5", "click family_profile_image_circle");
        assertThat(app.steps("click btnSelectIndividualImage"), containsString("GET_CONTENT type=image/*"));
        // Picking the file opens the cropper; up then crops and uploads it.
        assertThat(app.steps("pick " + png), containsString("CropImageView (CropImageView)"));
        assertThat(app.steps("up"), containsString("Upload complete!"));
        app.steps("click family_profile_image_circle");
        Bitmap shown = ((BitmapDrawable) ((ImageView) app.view("imgAvatar")).getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // In an ARGB pixel, bits 16 to 23 are red and bits 8 to 15 are green. The colour written
        // had red 0xC8 (200) and green 0x1E (30). The loose bounds, red over 150 and green under
        // 80, allow some drift from cropping and re-encoding.
        assertTrue(Integer.toHexString(pixel), (pixel >> 16 & 0xFF) > 150 && (pixel >> 8 & 0xFF) < 80);
    }

    @Test
    public void myProfileTabsOptionsAndPassword() throws Exception {
        AppRun app = signIn("member", "member123");
        String profile = app.steps("click btnProfile", "click btnShowOptions");
        TabLayout tabs = (TabLayout) app.view("tabs");
        // A member's profile has two tabs, PROFILE and GIVING, and offers an Edit option but no
        // notes option.
        assertEquals("PROFILE", tabs.getTabAt(0).getText().toString());
        assertEquals("GIVING", tabs.getTabAt(1).getText().toString());
        assertThat(profile, containsString("Email | rachel.brooks@example.org"));
        assertThat(profile, containsString("action_edit (Button): \"Edit\""));
        assertThat(profile, not(containsString("action_notes")));

        app.steps("click action_change_password", "dialog input#0 abc", "dialog input#1 abc", "dialog positive");
        // "abc" is 3 characters, fewer than the 6 the dialog requires, so the dialog stays open
        // and shows its message.
        assertThat(dialogText(app), containsString("at least 6 characters"));
        app.steps("dialog input#0 abcdefg", "dialog positive");
        // Only the first field changes, to abcdefg, so the two fields no longer match.
        assertThat(dialogText(app), containsString("do not match"));
        // long enough here, too short for the server once trimmed
        assertThat(app.steps("dialog input#0 abc    ", "dialog input#1 abc    ", "dialog positive"),
                containsString("toast: The new password must be at least 6 characters long."));
        // The dialog is opened again from the options menu for the next attempt.
        app.steps("click btnShowOptions", "click action_change_password");
        assertThat(app.steps("dialog input#0 newpass1", "dialog input#1 newpass1", "dialog positive"),
                containsString("Your password has been changed."));
        // Signing out and back in with the new password reaches the home screen, which is
        // recognised by btnProfile.
        app.steps("click btnShowOptions", "click action_sign_out", "dialog positive");
        assertThat(app.steps("type txtDomain demo", "type txtUsername member", "type txtPassword newpass1", "click btnSignIn"),
                containsString("btnProfile"));
    }

    @Test
    public void visibilityLevelsAndDirectoryFieldsDecideWhatShows() throws Exception {
        signIn("leader", "leader123");
        // Each Settings is built right after its signIn. The same kinds of calls then give
        // different answers for the leader and the member.
        Settings leader = new Settings(SimpleChurchApplication.getInstance());
        List<Long> mine = Arrays.asList(1L, 2L, 3L, 5L);
        // The same mine list is passed each time; only the group list in the first argument
        // changes between viewers.
        Visibility staff = new Visibility(groups(2), mine, leader);
        Visibility groupLeader = new Visibility(groups(3), mine, leader);
        MemberGroup shared = groups(5).get(0);
        shared.visibilityUsers = true;
        Visibility groupMember = new Visibility(Collections.singletonList(shared), mine, leader);
        // The outcomes by level: staff shows 1. groupLeader refuses 1 but shows 3. groupMember,
        // through the group with visibilityUsers set, refuses 3 but shows 7.
        assertTrue(staff.showField(1));
        assertFalse(groupLeader.showField(1));
        assertTrue(groupLeader.showField(3));
        assertFalse(groupMember.showField(3));
        assertTrue(groupMember.showField(7) && groupMember.hasSharedGroupOrGreaterPerm());
        // groupMember may see ADDRESS at level 7, while groupLeader may not see MAIL at level 1.
        assertTrue(IndividualDetailActivity.canViewAndDirFieldAllowed(7, AllowedFields.ADDRESS, groupMember, leader));
        assertFalse(IndividualDetailActivity.canViewAndDirFieldAllowed(1, AllowedFields.MAIL, groupLeader, leader));

        signIn("member", "member123");
        Settings member = new Settings(SimpleChurchApplication.getInstance());
        Visibility directory = new Visibility(groups(1), Collections.singletonList(1L), member);
        // The member's directory viewer refuses 7 and has no shared group, yet shows 15. At level
        // 15, MAIL is allowed and ADDRESS is not.
        assertFalse(directory.showField(7) || directory.hasSharedGroupOrGreaterPerm());
        assertTrue(directory.showField(15));
        assertTrue(IndividualDetailActivity.canViewAndDirFieldAllowed(15, AllowedFields.MAIL, directory, member));
        assertFalse(IndividualDetailActivity.canViewAndDirFieldAllowed(15, AllowedFields.ADDRESS, directory, member));
        // With the trailing true, ADDRESS is allowed for the same viewer even at level 1.
        assertTrue(IndividualDetailActivity.canViewAndDirFieldAllowed(1, AllowedFields.ADDRESS, directory, member, true));
    }

    /**
     * Wraps one MemberGroup with only gid set; every other field keeps its default value.
     */
    private static List<MemberGroup> groups(long gid) {
        MemberGroup group = new MemberGroup();
        group.gid = gid;
        return Collections.singletonList(group);
    }

    /**
     * Gathers every text in the open dialog's window, one per line, so its messages can be matched
     * with containsString.
     */
    private static String dialogText(AppRun app) {
        Dialog d = app.dialog();
        StringBuilder out = new StringBuilder();
        texts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        // Buttons and edit fields are TextViews too, so their text is included.
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        // The walk is depth-first, visiting children in their layout order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
