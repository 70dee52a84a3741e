/*
 * Serves person data by forwarding each PersonRepository call to the PersonDao given to its
 * constructor and returning results unchanged. loadAllPeople is the one method with its own
 * handling. It guards the DAO call and, on failure, reports to Firebase Crashlytics and hands back
 * LiveData holding an empty list, so observers still receive a value.
 */
package com.norrevex.simplechurch.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norrevex.simplechurch.db.Person;
import com.norrevex.simplechurch.db.PersonDao;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PersonDatasource implements PersonRepository {

    private PersonDao personDao;

    @Inject
    public PersonDatasource(PersonDao personDao) {
        this.personDao = personDao;
    }

    /**
     * Loading from Room may throw an IllegalStateException; it is recorded in Crashlytics
     * and an empty list is returned instead.
     */
    @Override
    public LiveData<List<Person>> loadAllPeople() {
        // Only IllegalStateException is caught. Any other runtime exception from the DAO, here and
        // in every other method, goes up to the caller.
        LiveData<List<Person>> peopleList;
        try {
            peopleList = personDao.loadAllPeople();
        }
        catch (IllegalStateException e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            // A new list is made on each failure, so no empty list object is shared between
            // callers.
            ArrayList<Person> list = new ArrayList<>();
            MutableLiveData<List<Person>> people = new MutableLiveData<>();
            // setValue stores the value at once, but LiveData requires it to be called on the main
            // thread, so this fallback path assumes the caller is on it. GroupDatasource's empty
            // case uses postValue instead.
            people.setValue(list);
            return people;
        }
        return peopleList;
    }

    /**
     * The Person comes back directly rather than as LiveData, so the lookup result is in hand when
     * the call returns.
     */
    @Override
    public Person loadPersonById(long individualId) {
        return personDao.loadPersonById(individualId);
    }

    @Override
    public LiveData<List<Person>> loadAllPeopleInSelectedGroups(int[] groupIds) {
        return personDao.loadAllPeopleInSelectedGroups(groupIds);
    }

    @Override
    public LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearch(int[] groupIds,
                                                                          String nameQuery) {
        return personDao.loadAllPeopleInSelectedGroupsNameSearch(groupIds, nameQuery);
    }

    @Override
    public LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchAdmin(String nameQuery) {
        return personDao.loadAllPeopleInSelectedGroupsNameSearchAdmin(nameQuery);
    }

    /**
     * Arguments go to the DAO in order. The interface names them nameQuery and nameQuery2, which
     * bind here to firstNameQuery and lastNameQuery; for example, (ids, "Ann", "Lee") passes "Ann"
     * as the first-name query.
     */
    @Override
    public LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchMultiParams(
            int[] groupIds, String firstNameQuery, String lastNameQuery) {
        return personDao.loadAllPeopleInSelectedGroupsNameSearchMultiParams(groupIds,
                firstNameQuery, lastNameQuery);
    }

    @Override
    public LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchMultiParamsAdmin(
            String firstNameQuery, String lastNameQuery) {
        return personDao.loadAllPeopleInSelectedGroupsNameSearchMultiParamsAdmin(firstNameQuery,
                lastNameQuery);
    }

    @Override
    public List<Long> loadAllPersonUids() {
        return personDao.loadAllPersonUids();
    }

    @Override
    public void insertPeople(ArrayList<Person> people) {
        personDao.insertPeople(people);
    }

    @Override
    public void insertAllPeople(Person... people) {
        personDao.insertAllPeople(people);
    }

    @Override
    public void updateAllPeople(Person... people) {
        personDao.updateAllPeople(people);
    }

    @Override
    public void upsert(Person... people) {
        personDao.upsert(people);
    }

    @Override
    public void deletePeople(ArrayList<Person> people) {
        personDao.deletePeople(people);
    }

    @Override
    public void deleteAllPeople() {
        personDao.deleteAllPeople();
    }

    @Override
    public void updatePerson(Person person) {
        personDao.updatePerson(person);
    }

    @Override
    public void insertPerson(Person person) {
        personDao.insertPerson(person);
    }
}
