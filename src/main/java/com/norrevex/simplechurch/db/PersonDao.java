/*
 * Declares the Room reads and writes for the person table, returning LiveData for the lists the UI
 * observes and plain values for single-row and uid lookups. Group filtering joins person to
 * groups_to_person on uid and uses DISTINCT, so a person in several selected groups appears once.
 * Name searches build "first last", "last first" and preferred-name strings and match them with
 * LIKE, and every list is sorted by lname. upsert combines the ignoring insert with an update
 * inside one transaction.
 */
package com.norrevex.simplechurch.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class PersonDao {
    /**
     * IGNORE skips any person whose uid is already stored instead of failing, and leaves that
     * stored row untouched; upsert relies on this.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insertAllPeople(Person... people);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insertPeople(ArrayList<Person> people);

    /**
     * ABORT turns a duplicate uid into an exception and rolls back this insert.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    public abstract void insertPerson(Person person);

    /**
     * Rows are matched by primary key only, so the other values in the passed objects play no
     * part.
     */
    @Delete
    public abstract void deletePeople(ArrayList<Person> people);

    @Query("DELETE FROM person")
    public abstract void deleteAllPeople();

    /**
     * Each row is matched by uid and overwritten, and people whose uid is not stored are skipped
     * without error.
     */
    @Update
    public abstract void updateAllPeople(Person... people);

    @Update
    public abstract void updatePerson(Person person);

    /**
     * Room re-runs this query and notifies observers whenever the person table changes.
     */
    @Query("SELECT * FROM person ORDER BY lname")
    public abstract LiveData<List<Person>> loadAllPeople();

    /**
     * Room expands gids into one bound value per element for the IN list, so an empty array
     * matches nobody.
     */
    @Query("SELECT DISTINCT person.* FROM person " +
            "INNER JOIN groups_to_person " +
            "ON person.uid = groups_to_person.uid " +
            "WHERE groups_to_person.gid IN (:gids) " +
            "ORDER BY person.lname")
    public abstract LiveData<List<Person>> loadAllPeopleInSelectedGroups(int[] gids);

    /**
     * The text is wrapped in % on both sides, so it may appear anywhere. For example, "ann sm"
     * matches "Joann Smith" through "fname lname", and SQLite's LIKE ignores ASCII case. If
     * preferred_name is NULL, the concatenation is NULL and the two preferred-name alternatives
     * never match.
     */
    @Query("SELECT DISTINCT person.* FROM person " +
            "INNER JOIN groups_to_person " +
            "ON person.uid = groups_to_person.uid " +
            "WHERE groups_to_person.gid IN (:gids) AND ((person.fname || ' ' || person.lname) LIKE '%' || :queryText || '%' " +
            "OR (person.lname || ' ' || person.fname) LIKE '%' || :queryText || '%' " +
            "OR (person.preferred_name || ' ' || person.lname)  LIKE '%' || :queryText || '%' " +
            "OR (person.lname || ' ' || person.preferred_name) LIKE '%' || :queryText || '%') " +
            "ORDER BY person.lname")
    public abstract LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearch(int[] gids, String queryText);

    /**
     * Uses the same four name patterns without the group join, so every stored person is searched.
     */
    @Query("SELECT * FROM person WHERE ((person.fname || ' ' || person.lname) LIKE '%' || :queryText || '%' " +
            "OR (person.lname || ' ' || person.fname) LIKE '%' || :queryText || '%' " +
            "OR (person.preferred_name || ' ' || person.lname)  LIKE '%' || :queryText || '%' " +
            "OR (person.lname || ' ' || person.preferred_name) LIKE '%' || :queryText || '%') " +
            "ORDER BY person.lname")
    public abstract LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchAdmin(String queryText);

    /**
     * Each OR branch repeats the gid IN check because AND binds tighter than OR, which keeps the
     * group filter on every alternative. The first branch requires both parts to be prefixes of
     * "fname lname"; the others accept each part anywhere in the combined string.
     */
    @Query("SELECT DISTINCT person.* FROM person " +
            "INNER JOIN groups_to_person " +
            "ON person.uid = groups_to_person.uid " +
            "WHERE groups_to_person.gid IN (:gids) AND (person.fname || ' ' || person.lname) LIKE :firstPart || '%' " +
            "AND (person.fname || ' ' || person.lname) LIKE :secondPart || '%' " +
            "OR (groups_to_person.gid IN (:gids) AND (person.lname || ' ' || person.fname) LIKE '%'  || :firstPart || '%' " +
            "AND (person.lname || ' ' || person.fname) LIKE '%' || :secondPart || '%') " +
            "OR (groups_to_person.gid IN (:gids) AND (person.preferred_name || ' ' || person.fname) LIKE '%'  || :firstPart || '%' " +
            "AND (person.preferred_name || ' ' || person.lname) LIKE '%' || :secondPart || '%') " +
            "OR (groups_to_person.gid IN (:gids) AND (person.preferred_name || ' ' || person.lname) LIKE '%'  || :firstPart || '%' " +
            "AND (person.preferred_name || ' ' || person.lname) LIKE '%' || :secondPart || '%') " +
            "ORDER BY person.lname")
    public abstract LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchMultiParams(int[] gids, String firstPart, String secondPart);

    /**
     * The first alternative has no parentheses, but because AND binds tighter than OR its two
     * conditions still form one group.
     */
    @Query("SELECT * FROM person " +
            "WHERE (person.fname || ' ' || person.lname) LIKE :firstPart || '%' " +
            "AND (person.fname || ' ' || person.lname) LIKE :secondPart || '%' " +
            "OR ((person.lname || ' ' || person.fname) LIKE '%'  || :firstPart || '%' " +
            "AND (person.lname || ' ' || person.fname) LIKE '%' || :secondPart || '%') " +
            "OR ((person.preferred_name || ' ' || person.fname) LIKE '%'  || :firstPart || '%' " +
            "AND (person.preferred_name || ' ' || person.lname) LIKE '%' || :secondPart || '%') " +
            "OR ((person.preferred_name || ' ' || person.lname) LIKE '%'  || :firstPart || '%' " +
            "AND (person.preferred_name || ' ' || person.lname) LIKE '%' || :secondPart || '%') " +
            "ORDER BY person.lname")
    public abstract LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchMultiParamsAdmin(String firstPart, String secondPart);

    /**
     * Runs synchronously and returns null when no row has this uid.
     */
    @Query("SELECT * FROM person WHERE uid = :uid")
    public abstract Person loadPersonById(long uid);

    @Query("SELECT uid FROM person")
    public abstract List<Long> loadAllPersonUids();

    @Transaction
    public void upsert(Person... personList) {
        insertAllPeople(personList);
        updateAllPeople(personList);
    }
}
