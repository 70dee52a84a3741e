package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.AppRun;
import com.norrevex.simplechurch.AppTest;

import org.junit.Test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

/** Groups: browse and search, a group's members, a person's groups, adding and removing members. */
public class GroupsTest extends AppTest {

    @Test
    public void browseSearchAndOpenAGroupWithItsDescriptionAndMembers() throws Exception {
        AppRun app = signIn("admin", "admin123");
        String found = app.steps("row sectionsList 1", "type txtSearchTerm wor");
        assertThat(found, containsString("1 rows"));
        assertThat(found, containsString("[0] Worship Team | 4"));

        String group = app.steps("row groupsList 0");
        assertThat(group, containsString("txtGroupName (AppCompatTextView): \"Worship Team\""));
        assertThat(group, containsString("Musicians and singers serving on Sundays."));
        assertThat(group, containsString("[3] Reed, Thomas"));

        String searched = app.steps("menu action_search", "type txtSearchTerm ngu");
        assertThat(searched, containsString("2 rows"));
        assertThat(searched, not(containsString("Reed, Thomas")));
        // back closes the search first and brings every member back
        assertThat(app.steps("back"), containsString("[3] Reed, Thomas"));
    }

    @Test
    public void myGroupsFromMyProfile() throws Exception {
        String groups = signIn("leader", "leader123").steps("click btnProfile", "click btnShowOptions", "click action_groups");
        assertThat(groups, containsString("GroupsActivity \"Groups\""));
        assertThat(groups, containsString("Worship Team"));
        assertThat(groups, containsString("Youth Group"));
        assertThat(groups, not(containsString("Church Directory")));
    }

    @Test
    public void addAPersonFromThePeopleListAndRemoveOneWithALongPress() throws Exception {
        AppRun app = signIn("admin", "admin123");
        app.steps("row sectionsList 1", "row groupsList 3", "click btnAddIndividual");
        String added = app.steps("row individualsList 0");
        assertThat(added, containsString("toast: Added!"));
        assertThat(added, containsString("Brooks, Lily"));

        app.steps("longrow individualsList 4");
        String removed = app.steps("dialog positive");
        assertThat(removed, containsString("toast: Removed!"));
        assertThat(removed, not(containsString("Reed, Thomas")));

        // a new person, made from the people list and then picked there, goes into the group too
        String made = app.steps("click btnAddIndividual", "click btnAddIndividual",
                "type details[1] Paul", "type details[2] Newman", "up",
                "menu action_search", "type txtSearchTerm newman", "row individualsList 0");
        assertThat(made, containsString("toast: Added!"));
        assertThat(made, containsString("Newman, Paul"));

        // the server holds the changes: home syncs them, and the group shows them again
        String reopened = app.steps("back", "back", "row sectionsList 1", "row groupsList 3");
        assertThat(reopened, containsString("Brooks, Lily"));
        assertThat(reopened, containsString("Newman, Paul"));
        assertThat(reopened, not(containsString("Reed, Thomas")));
    }

    @Test
    public void aLeaderSeesOnlyTheGroupsHeMayAndRemovesOnlyWhereHeMayEditMembers() throws Exception {
        AppRun app = signIn("leader", "leader123");
        String groups = app.steps("row sectionsList 1");
        assertThat(groups, containsString("2 rows"));
        assertThat(groups, not(containsString("Kids Church")));

        // Youth Group: memberships may change (add), but members may not be edited (no removal)
        String youth = app.steps("row groupsList 1");
        assertThat(youth, containsString("btnAddIndividual"));
        assertThat(app.steps("longrow individualsList 0"), not(containsString("Remove from Group")));

        // Worship Team: he may remove
        app.steps("back", "row groupsList 0");
        assertThat(app.steps("longrow individualsList 3"), containsString("Remove from Group"));
        assertThat(app.steps("dialog positive"), containsString("toast: Removed!"));

        // a plain member has no groups section
        assertThat(signIn("member", "member123").screen(), not(containsString("] Groups")));
    }

    @Test
    public void aPersonsGroupsFromTheirDetailsAndRemovingOneThere() throws Exception {
        AppRun app = signIn("admin", "admin123");
        // Mike leads Worship Team and Youth Group; two more groups make the "view all" row
        for (int group : new int[]{2, 0}) {
            app.steps("row sectionsList 1", "row groupsList " + group, "click btnAddIndividual", "row individualsList 8", "back", "back");
        }
        assertThat(app.steps("row sectionsList 0", "row individualsList 8"), containsString("Mike Nguyen"));
        // rows 11-13 show three groups with their leaders, row 14 "View all (4)"
        app.view("family_details[14]");
        String details = app.screen();
        assertThat(details, containsString("Kids Church | Leaders: Sarah Carter | Members: 5"));
        assertThat(details, containsString("View all (4)"));
        String all = app.steps("row family_details 14");
        assertThat(all, containsString("GroupsActivity"));
        assertThat(all, containsString("4 rows"));
        app.steps("longrow groupsList 0");
        String removed = app.steps("dialog positive");
        assertThat(removed, containsString("toast: Removed!"));
        assertThat(removed, containsString("3 rows"));
    }
}
