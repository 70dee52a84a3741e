/*
 * Defines the person operations: observable list queries filtered by group ids and name text,
 * variants of those without group ids, a single lookup by id, listing of all ids, and inserts,
 * updates, upserts and deletes.
 */
package com.norrevex.simplechurch.repository;

import androidx.lifecycle.LiveData;

import com.norrevex.simplechurch.db.Person;

import java.util.ArrayList;
import java.util.List;

public interface PersonRepository {

    LiveData<List<Person>> loadAllPeople();
    Person loadPersonById(long individualId);
    LiveData<List<Person>> loadAllPeopleInSelectedGroups(int[] groupIds);
    LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearch(int[] groupIds, String nameQuery);
    LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchAdmin(String nameQuery);
    /**
     * The two name strings are positional. PersonDatasource binds the first to a first-name query
     * and the second to a last-name query.
     */
    LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchMultiParams(
            int[] groupIds, String nameQuery, String nameQuery2);
    LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchMultiParamsAdmin(
            String nameQuery, String nameQuery2);
    List<Long> loadAllPersonUids();
    void insertPeople(ArrayList<Person> people);
    void insertAllPeople(Person... people);
    void updateAllPeople(Person... people);
    void upsert(Person... people);
    void deletePeople(ArrayList<Person> people);
    void deleteAllPeople();
    void updatePerson(Person person);
    void insertPerson(Person person);
}
