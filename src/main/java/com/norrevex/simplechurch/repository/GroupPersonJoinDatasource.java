/*
 * Reads and writes links between groups and people by forwarding every GroupPersonJoinRepository
 * call unchanged to the GroupPersonJoinDao supplied at construction. The people in a group come
 * back as LiveData for observers, while the groups for a person come back as a plain List.
 */
package com.norrevex.simplechurch.repository;

import androidx.lifecycle.LiveData;

import com.norrevex.simplechurch.db.Group;
import com.norrevex.simplechurch.db.GroupPersonJoin;
import com.norrevex.simplechurch.db.GroupPersonJoinDao;
import com.norrevex.simplechurch.db.Person;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class GroupPersonJoinDatasource implements GroupPersonJoinRepository {

    private GroupPersonJoinDao groupPersonJoinDao;

    @Inject
    public GroupPersonJoinDatasource(GroupPersonJoinDao groupPersonJoinDao) {
        this.groupPersonJoinDao = groupPersonJoinDao;
    }

    @Override
    public void insertRecords(ArrayList<GroupPersonJoin> groupPersonJoin) {
        groupPersonJoinDao.insertRecords(groupPersonJoin);
    }

    @Override
    public void deleteRecords(ArrayList<GroupPersonJoin> groupPersonJoin) {
        groupPersonJoinDao.deleteRecords(groupPersonJoin);
    }

    @Override
    public void deleteAllGroupPersonJoin() {
        groupPersonJoinDao.deleteAllGroupPersonJoin();
    }

    @Override
    public LiveData<List<Person>> getPeopleInGroup(long groupId) {
        return groupPersonJoinDao.getPeopleInGroup(groupId);
    }

    /**
     * This takes the same group id as getPeopleInGroup; the two differ only in which DAO query
     * runs.
     */
    @Override
    public LiveData<List<Person>> getPeopleInGroupOrdered(long groupId) {
        return groupPersonJoinDao.getPeopleInGroupOrdered(groupId);
    }

    /**
     * With a plain List return, the result is whatever the DAO yields during this call, not a
     * value pushed to observers later.
     */
    @Override
    public List<Group> getGroupsForPerson(long personId) {
        return groupPersonJoinDao.getGroupsForPerson(personId);
    }
}
