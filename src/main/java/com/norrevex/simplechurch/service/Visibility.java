/*
 * Works out one viewing permission level for the current user from saved settings and group
 * memberships, then answers visibility checks by comparing numbers. getPerm tests in order: the
 * admin flag, view or edit rights on a non-directory church group that isn't on the leader-only
 * list, a church group on the leader-only list, a shared visible non-directory group, and shared
 * directory membership. If none of these match, it falls back to DIRECTORY. Lower numbers mean
 * wider access, so a check passes when the user's number is at most the field's.
 */
package com.norrevex.simplechurch.service;

import android.util.Log;

import com.norrevex.simplechurch.data.MemberGroup;
import com.norrevex.simplechurch.util.ListUtils;
import com.norrevex.simplechurch.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class Visibility {

    private static final String TAG = "com.norrevex.simplechurch.service.Visibility";

    public enum VisibilityPerm {
        ADMIN_OR_STAFF(1), // NOTE: Lower values grant more visibility, so the highest permission has the lowest value
        GROUP_LEADER(3),
        GROUP_MEMBER(7),
        DIRECTORY(15);

        private int numVal;

        VisibilityPerm(int numVal) {
            this.numVal = numVal;
        }

        public int getNumVal() {
            return numVal;
        }
    }

    /**
     * Replaced in the constructor by the result of getPerm.
     */
    private VisibilityPerm visibilityPerm = VisibilityPerm.DIRECTORY;
    /**
     * Never null after the constructor, which swaps a null argument for an empty list.
     */
    private List<MemberGroup> churchMemberGroups;

    /**
     * Maps each group to its gid, so convertAll can turn church groups into a list of ids.
     */
    private static final ListUtils.Function<MemberGroup, Long> ID_PROJECTION_MEMBER_GROUP = new ListUtils.Function<MemberGroup, Long>() {
        @Override
        public Long apply(MemberGroup mg) {
            return mg.gid;
        }
    };

    public static boolean viewingSelf(Settings mSettings, long userId) {
        return mSettings.getCurrentUserUID() == userId;
    }

    public Visibility(List<MemberGroup> churchVisGroups, List<Long> userVisGroups, Settings mSettings) {
        churchMemberGroups = churchVisGroups;

        if(churchVisGroups == null) {
            churchMemberGroups = new ArrayList<>();
        }

        // Must come after churchMemberGroups is set, because getPerm and its helpers read that
        // field.
        visibilityPerm = getPerm(mSettings, userVisGroups);
    }

    public boolean hasSharedGroupOrGreaterPerm() {
        // True for ADMIN_OR_STAFF (1), GROUP_LEADER (3) and GROUP_MEMBER (7); false only for
        // DIRECTORY (15).
        return visibilityPerm.numVal <= VisibilityPerm.GROUP_MEMBER.numVal;
    }

    /**
     * For example, a GROUP_LEADER user (3) passes showField(7) and showField(15) but not
     * showField(1).
     */
    public boolean showField(int numVal) {
        return visibilityPerm.getNumVal() <= numVal;
    }

    /**
     * The first test that matches decides the level; later tests are not reached.
     */
    private VisibilityPerm getPerm(Settings settings, List<Long> userVisGroups) {
        if(settings.isAdmin) {
            Log.d(TAG, "PERM: ADMIN_OR_STAFF ADMIN");

            return VisibilityPerm.ADMIN_OR_STAFF;
        }

        ListUtils listUtils = new ListUtils();

        long directoryId = settings.directoryID;

        List<Long> userChurchVisGroups = listUtils.convertAll(churchMemberGroups, ID_PROJECTION_MEMBER_GROUP);
        List<Long> nonDirectoryGroups = removeDirectoryId(userChurchVisGroups, directoryId);
        // A null leader-only list counts as empty.
        List<Long> groupLeaderOnlyGroups = settings.groupLeaderOnlyGids != null ? settings.groupLeaderOnlyGids : new ArrayList<>();

        // Example: church groups [5, 9, 12], directory 5 and leader-only [12] give non-directory
        // [9, 12] and then [9]; if settings can view or edit group 9, the user is ADMIN_OR_STAFF.
        for(Long id : uniqueIds(nonDirectoryGroups, groupLeaderOnlyGroups)) {
            if (settings.canViewGroup(id) || settings.canEditGroups(id)) {
                Logging.log(0, TAG, "PERM: ADMIN_OR_STAFF");
                return VisibilityPerm.ADMIN_OR_STAFF;
            }
        }

        // Passes the leader-only ids, so this is true when any church group's gid is on that list.
        if(isGroupOnlyLeader(groupLeaderOnlyGroups)) {
            Logging.log(0, TAG, "PERM: GROUP_LEADER");

            return VisibilityPerm.GROUP_LEADER;
        }

        // Needs a church group that is also in the user's groups, isn't the directory, and has
        // visibilityUsers set.
        if(isInSameGroup(userVisGroups, directoryId)) {
            Logging.log(0, TAG, "PERM: GROUP_MEMBER");

            return VisibilityPerm.GROUP_MEMBER;
        }

        // Both branches return DIRECTORY; they differ only in the message they log.
        if(settings.directoryEnabled) {
            if(isBothInDirectory(userVisGroups, userChurchVisGroups, directoryId)) {
                Logging.log(0, TAG, "PERM: DIRECTORY");

                return VisibilityPerm.DIRECTORY;
            }
        }

        Logging.log(0, TAG, "PERM: DIRECTORY DEFAULT");

        return VisibilityPerm.DIRECTORY;
    }

    /**
     * Because id is a Long, remove(Object) is called, which drops the first equal element; a gid
     * that appears twice in the first list keeps one copy. Neither input is changed.
     */
    private List<Long> uniqueIds(List<Long> userChurchVisGroups, List<Long> groupLeaderOnlyGroups) {
        List<Long> listA = new ArrayList<>(userChurchVisGroups);

        for(Long id : groupLeaderOnlyGroups) {
            listA.remove(id);
        }

        return listA;
    }

    /**
     * A null list, or no matching gid, gives false.
     */
    private boolean isGroupOnlyLeader(List<Long> userVisGroups) {
        if(churchMemberGroups != null) {
            for (MemberGroup mg : churchMemberGroups) {
                if(userVisGroups != null) {
                    for (Long userVisGroup : userVisGroups) {
                        if (mg.gid == userVisGroup) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean isInSameGroup(List<Long> userVisGroups, long directoryId) {
        if(churchMemberGroups != null) {
            for (MemberGroup mg : churchMemberGroups) {
                for (Long userVisGroup : userVisGroups) {
                    if (mg.gid == userVisGroup && mg.gid != directoryId && mg.visibilityUsers) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each gid is unboxed to compare with the primitive directoryId. True only when the directory
     * id appears in both lists.
     */
    private boolean isBothInDirectory(List<Long> userVisibilityGIDS, List<Long> userChurchGIDS, long directoryId) {
        boolean userInDirectory = false;
        boolean churchInDirectory = false;

        for(Long gid : userVisibilityGIDS) {
            if(gid == directoryId) {
                userInDirectory = true;
                break;
            }
        }

        for(Long gid : userChurchGIDS) {
            if(gid == directoryId) {
                churchInDirectory = true;
                break;
            }
        }

        return userInDirectory && churchInDirectory;
    }

    /**
     * Returns a new list without any copy of the directory id; the input is left unchanged.
     */
    private List<Long> removeDirectoryId(List<Long> userGIDs, long directoryId) {
        List<Long> ids = new ArrayList<>();

        for(Long gid : userGIDs) {
            if(gid != directoryId) {
                ids.add(gid);
            }
        }

        return ids;
    }
}
