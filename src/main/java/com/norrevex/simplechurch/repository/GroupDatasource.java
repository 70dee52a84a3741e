/*
 * Serves group data by passing each GroupRepository call straight to the GroupDao given to its
 * constructor and returning the DAO's result unchanged. Its only logic of its own is in
 * loadSpecifiedGroupsWithLeaders, which answers an empty id array without consulting the DAO.
 * Queries return either LiveData, which delivers results to observers, or a plain List or Group;
 * write methods return nothing.
 */
package com.norrevex.simplechurch.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.norrevex.simplechurch.db.Group;
import com.norrevex.simplechurch.db.GroupDao;
import com.norrevex.simplechurch.db.GroupWithLeaders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class GroupDatasource implements GroupRepository  {

    /**
     * Set once in the constructor and never reassigned here, so every method talks to the same
     * DAO.
     */
    private GroupDao groupDao;

    @Inject
    public GroupDatasource(GroupDao groupDao) {
        this.groupDao = groupDao;
    }

    @Override
    public LiveData<List<Group>> loadAllGroups() {
        return groupDao.loadAllGroups();
    }

    @Override
    public LiveData<List<GroupWithLeaders>> loadAllGroupsWithLeaders() {
        return groupDao.loadAllGroupsWithLeaders();
    }

    @Override
    public List<Group> loadUnsyncedGroups(boolean isSyncPending) {
        return groupDao.loadUnsyncedGroups(isSyncPending);
    }

    @Override
    public Group loadGroupById(long groupId) {
        return groupDao.loadGroupById(groupId);
    }

    @Override
    public LiveData<List<Group>> loadSpecifiedGroups(int[] groupIds) {
        // Unlike the WithLeaders variant below, this method passes an empty groupIds array on to
        // the DAO as is.
        return groupDao.loadSpecifiedGroups(groupIds);
    }

    @Override
    public LiveData<List<GroupWithLeaders>> loadSpecifiedGroupsWithLeaders(int[] groupIds) {
        // Skip the query for an empty array and return an empty list instead
        if(groupIds.length == 0) {
            // postValue hands the value to the main thread later instead of setting it now.
            // Observers get the empty list on a later main-thread pass, and getValue() right after
            // this returns may still be null. A null groupIds throws NullPointerException at the
            // length check before this point.
            MutableLiveData<List<GroupWithLeaders>> listMutableLiveData = new MutableLiveData<>();
            listMutableLiveData.postValue(Collections.emptyList());
            return listMutableLiveData;
        }
        // Example: {4, 9} has length 2 and reaches the DAO, while {} takes the branch above.
        return groupDao.loadSpecifiedGroupsWithLeaders(groupIds);
    }

    @Override
    public LiveData<List<Group>> loadSpecifiedGroupsNameSearch(int[] groupIds, String nameQuery) {
        return groupDao.loadSpecifiedGroupsNameSearch(groupIds, nameQuery);
    }

    @Override
    public LiveData<List<Group>> loadSpecifiedGroupsNameSearchAdmin(String nameQuery) {
        return groupDao.loadSpecifiedGroupsNameSearchAdmin(nameQuery);
    }

    @Override
    public void deleteGroups(ArrayList<Group> groups) {
        groupDao.deleteGroups(groups);
    }

    @Override
    public void insertAllGroups(Group... groups) {
        groupDao.insertAllGroups(groups);
    }

    @Override
    public void updateAllGroups(Group... groups) {
        groupDao.updateAllGroups(groups);
    }

    @Override
    public void insertGroups(ArrayList<Group> groups) {
        groupDao.insertGroups(groups);
    }

    @Override
    public void upsert(Group... groups) {
        groupDao.upsert(groups);
    }

    @Override
    public void insertGroup(Group group) {
        groupDao.insertGroup(group);
    }

    @Override
    public List<Long> loadAllGroupGids() {
        return groupDao.loadAllGroupGids();
    }

    @Override
    public void deleteAllGroups() {
        groupDao.deleteAllGroups();
    }

    @Override
    public void clearThenUpdateGroups(ArrayList<Group> groups) {
        groupDao.clearThenUpdateGroups(groups);
    }

    @Override
    public long numberOfUnsynced() {
        return groupDao.numberOfUnsynced();
    }
}
