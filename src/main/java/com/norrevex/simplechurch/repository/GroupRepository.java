/*
 * Defines how group records are queried, written and counted; GroupDatasource is the
 * implementation shown, and it forwards each method to GroupDao.
 */
package com.norrevex.simplechurch.repository;

import androidx.lifecycle.LiveData;

import com.norrevex.simplechurch.db.Group;
import com.norrevex.simplechurch.db.GroupWithLeaders;

import java.util.ArrayList;
import java.util.List;

public interface GroupRepository  {

    LiveData<List<Group>> loadAllGroups();
    LiveData<List<GroupWithLeaders>> loadAllGroupsWithLeaders();
    /**
     * GroupDatasource passes the boolean through unchanged, so its meaning rests entirely on the
     * DAO query.
     */
    List<Group> loadUnsyncedGroups(boolean isSyncPending);
    Group loadGroupById(long groupId);
    LiveData<List<Group>> loadSpecifiedGroups (int[] gids);
    /**
     * GroupDatasource answers an empty gids array here with an empty LiveData list and runs no
     * query, while loadSpecifiedGroups has no such check.
     */
    LiveData<List<GroupWithLeaders>> loadSpecifiedGroupsWithLeaders (int[] gids);
    LiveData<List<Group>> loadSpecifiedGroupsNameSearch (int[] gids, String nameQuery);
    LiveData<List<Group>> loadSpecifiedGroupsNameSearchAdmin (String nameQuery);
    void deleteGroups (ArrayList<Group> groups);
    void insertAllGroups (Group... groups);
    void updateAllGroups(Group... groups);
    void insertGroups (ArrayList<Group> groups);
    void upsert (Group... groups);
    void insertGroup(Group group);

    List<Long> loadAllGroupGids();
    void deleteAllGroups();
    void clearThenUpdateGroups(ArrayList<Group> groups);

    long numberOfUnsynced();

    }
