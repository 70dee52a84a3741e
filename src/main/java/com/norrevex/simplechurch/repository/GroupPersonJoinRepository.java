/*
 * Defines the operations on links between groups and people: batch insert and delete of join
 * records, clearing all of them, and lookups in both directions between a group id and a person
 * id.
 */
package com.norrevex.simplechurch.repository;

import androidx.lifecycle.LiveData;

import com.norrevex.simplechurch.db.Group;
import com.norrevex.simplechurch.db.GroupPersonJoin;
import com.norrevex.simplechurch.db.Person;

import java.util.ArrayList;
import java.util.List;

public interface GroupPersonJoinRepository {
    public void insertRecords(ArrayList<GroupPersonJoin> groupPersonJoin);
    public void deleteRecords(ArrayList<GroupPersonJoin> groupPersonJoin);
    public void deleteAllGroupPersonJoin();
    public LiveData<List<Person>> getPeopleInGroup(long groupId);
    public LiveData<List<Person>> getPeopleInGroupOrdered(long groupId);
    public List<Group> getGroupsForPerson(long personId);

}
