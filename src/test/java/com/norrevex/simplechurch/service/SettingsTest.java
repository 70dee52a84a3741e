/*
 * Feeds three user meta documents to Settings.setUserMeta: a group leader, a plain member and an
 * admin. It then checks the permission queries that follow from each. The leader meta is saved and
 * loaded again first, so its checks cover what persists. The member and admin objects start from
 * that saved state and replace the meta only in memory.
 */
package com.norrevex.simplechurch.service;

import android.content.Context;

import com.norrevex.simplechurch.AppRun;
import com.norrevex.simplechurch.util.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings' permission checks over the user meta JSON that user/get_meta_data returns. */
@RunWith(AppRun.Runner.class)
public class SettingsTest {

    /**
     * Group leader: lists of group ids per permission name, a display term for groups only, and
     * interaction permissions whose names end in 1 and 4.
     */
    private static final String LEADER = "{\"givingChurchId\":5001,\"displayTerms\":{\"groups\":\"Teams\"},\"permissions\":{"
            + "\"isAdmin\":false,\"directoryEnabled\":true,\"directoryID\":1,\"allowedDirectoryFields\":[\"mail\",\"photo\"],"
            + "\"groupLeaderOnlyGids\":[3],\"perms\":{\"view members\":[2,3],\"add/edit members\":[2],"
            + "\"edit group memberships\":[2,3],\"add/edit attendance\":[2,3],\"mass sms\":[2],"
            + "\"view interactions 1\":[2,3],\"assign interactions 4\":[2]}}}";
    /**
     * Giving church id 0 and an empty perms object.
     */
    private static final String MEMBER = "{\"givingChurchId\":0,\"permissions\":{\"isAdmin\":false,\"perms\":{}}}";
    /**
     * "ALL" stands where the other documents list group ids.
     */
    private static final String ADMIN = "{\"givingChurchId\":5001,\"permissions\":{\"isAdmin\":true,\"perms\":"
            + "{\"view members\":\"ALL\",\"add/edit members\":\"ALL\",\"view interactions all\":\"ALL\"}}}";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void permissionChecksFollowTheUserMeta() throws Exception {
        Settings settings = Settings.load(context);
        // setUserMeta reports a change: true for new meta, false when the same JSON is applied
        // again.
        assertTrue(settings.setUserMeta(new JSONObject(LEADER)));
        assertFalse(settings.setUserMeta(new JSONObject(LEADER)));
        settings.save(context);

        // What a later screen sees: the saved meta, loaded again.
        Settings leader = Settings.load(context);
        assertFalse(leader.isAdmin);
        assertTrue(leader.directoryEnabled);
        assertEquals(1, leader.directoryID);
        assertEquals(Collections.singletonList(3L), leader.groupLeaderOnlyGids);
        assertTrue(leader.givingIsSetup());
        assertEquals("Teams", leader.getTermForGroups());
        // The leader meta has no term for members, so the default "People" is expected.
        assertEquals("People", leader.getTermForMembers());
        assertTrue(leader.canViewGroup(3));
        // Group 4 appears in no permission list.
        assertFalse(leader.canViewGroup(4));
        assertFalse(leader.canViewAllMembers());
        assertTrue(leader.canEditGroups(3));
        assertFalse(leader.canEditGroups(4));
        assertTrue(leader.canAddEditGroupMemberships(2));
        // "edit group memberships" lists group 3, but only group 2, which also appears under
        // "add/edit members", is expected to pass.
        assertFalse(leader.canAddEditGroupMemberships(3));
        assertFalse(leader.canAddGroups(2));
        assertFalse(leader.canEditMembersOfAllGroups());
        assertArrayEquals(new int[]{2, 3}, leader.permittedGroupsForAttendance());
        // Nothing grants mass email, so an empty array is expected rather than null; "mass sms"
        // makes canSendMassMessage true, while nothing grants voice.
        assertArrayEquals(new int[0], leader.permittedGroupsForMassEmail());
        assertTrue(leader.canSendMassMessage());
        assertFalse(leader.canSendMassVoice());
        // Keyed by the number at the end of the interactions permission name: 1L from "view
        // interactions 1", 4L from "assign interactions 4".
        assertEquals(Arrays.asList(1), leader.getInteractionPermissions().get(1L));
        assertEquals(Arrays.asList(2), leader.getInteractionPermissions().get(4L));

        // Starts from the leader meta saved above; MEMBER differs, so setUserMeta returns true.
        Settings member = Settings.load(context);
        assertTrue(member.setUserMeta(new JSONObject(MEMBER)));
        assertFalse(member.givingIsSetup());
        assertFalse(member.canViewGroup(2) || member.canEditGroups(2) || member.canAddEditAttendance());
        assertFalse(member.canViewDirectoryField("address"));
        assertEquals(0, member.permittedGroupsViewMembers().length);
        assertTrue(member.getInteractionPermissions().isEmpty());

        Settings admin = Settings.load(context);
        admin.setUserMeta(new JSONObject(ADMIN));
        assertTrue(admin.isAdmin && admin.canViewAllGroups() && admin.canEditGroups(99) && admin.canViewDirectoryField("address"));
        // The "view interactions all" permission is filed under
        // Constants.INTERACTION_ALL_PERMISSION.
        assertEquals(Arrays.asList(1), admin.getInteractionPermissions().get(Constants.INTERACTION_ALL_PERMISSION));
    }
}
