/*
 * Builds the Room database and its four repositories through ApplicationModule, writes them in the
 * order a sync does, and reads them back both directly and through LiveData the way list screens
 * observe it. Blocking repository calls go through onWorker, which hands them to one shared
 * single-thread executor and waits. LiveData results are collected by value, which pumps the main
 * looper until Room posts. A second test writes schema files by hand at versions 4 and 5 and
 * checks that the module opens each into a working current schema.
 */
package com.norrevex.simplechurch.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.norrevex.simplechurch.AppRun;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.provider.ApplicationModule;
import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.repository.LeaderRepository;
import com.norrevex.simplechurch.repository.PersonRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The database as ApplicationModule builds it, written the way sync writes it and read the way the lists read it. */
@RunWith(AppRun.Runner.class)
public class AppDatabaseTest {

    /**
     * Single thread, and onWorker waits on each task, so the blocks run one after another in the
     * order they are submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private ApplicationModule module;
    private GroupRepository groups;
    private PersonRepository people;
    private LeaderRepository leaders;
    private GroupPersonJoinRepository joins;

    @Before
    public void setUp() {
        // Rebuilt before each test; the version test calls it again on each pass so that pass's
        // database comes from a new module.
        module = new ApplicationModule((SimpleChurchApplication) RuntimeEnvironment.getApplication());
    }

    /**
     * Must run after setUp because it reads module; every repository is wired to the DAO of the
     * one AppDatabase returned here.
     */
    private void repositories() {
        AppDatabase db = module.providesRoomDatabase();
        groups = module.providesGroupRepository(module.providesGroupDao(db));
        people = module.providesPersonRepository(module.providesPersonDao(db));
        leaders = module.providesLeaderRepository(module.providesLeaderDao(db));
        joins = module.providesGroupPersonJoinRepository(module.providesGroupPersonJoinDao(db));
    }

    @Test
    public void resyncThenListQueries() throws Exception {
        repositories();
        // First sync: people, then groups and their leaders, then memberships (DataService.TryMux order).
        onWorker(() -> {
            people.upsert(person(1, "David", "Carter"), person(2, "anna", "Carter"), person(3, "Zoe", "Adams"), person(4, "Ben", "Young"));
            groups.insertAllGroups(group(1, "Directory", false), group(2, "Worship Team", false), group(5, "Care", true));
            leaders.resyncLeaders(Arrays.asList(leader(3, 2), leader(1, 5)));
            // In this test the first GroupPersonJoin argument is the group and the second the
            // person, as the later list checks show; the pair (2, 4) is inserted twice, yet the
            // check below still expects person 4 in exactly one group.
            joins.insertRecords(new ArrayList<>(Arrays.asList(new GroupPersonJoin(1, 1), new GroupPersonJoin(1, 2),
                    new GroupPersonJoin(1, 3), new GroupPersonJoin(2, 3), new GroupPersonJoin(2, 4), new GroupPersonJoin(2, 4))));
            return null;
        });
        // Next sync: a changed person and a changed group are updated in place, a new group comes in unsynced,
        // leaders are replaced, a person and a membership are deleted.
        onWorker(() -> {
            // Same uid 3 as before, so the last name changes in place and uid 3 is still listed
            // once afterwards.
            people.upsert(person(3, "Zoe", "Abbott"));
            Group renamed = group(2, "Worship", false);
            Group added = group(7, "Youth", false);
            added.setUnsynced(true);
            groups.upsert(renamed, added);
            // resyncLeaders replaces the whole leader set: afterwards group 2 has leader 4, and
            // group 5, which had leader 1, has none, as the GroupWithLeaders loop below expects.
            leaders.resyncLeaders(Arrays.asList(leader(4, 2)));
            // Deletion goes by primary key, so only the uid is set and the names stay null.
            people.deletePeople(new ArrayList<>(Arrays.asList(person(2, null, null))));
            joins.deleteRecords(new ArrayList<>(Arrays.asList(new GroupPersonJoin(1, 3))));
            return null;
        });
        onWorker(() -> {
            // Person 2 is gone, leaving uids 1, 3 and 4 in that order.
            assertEquals(Arrays.asList(1L, 3L, 4L), people.loadAllPersonUids());
            assertEquals("Abbott", people.loadPersonById(3).getLname());
            assertEquals(1, joins.getGroupsForPerson(4).size());
            // Only group 7 was marked unsynced; asking for false returns groups 1, 2 and 5.
            assertEquals(1, groups.loadUnsyncedGroups(true).size());
            assertEquals(7, groups.loadUnsyncedGroups(true).get(0).getGid());
            assertEquals(3, groups.loadUnsyncedGroups(false).size());
            assertEquals(1, groups.numberOfUnsynced());
            return null;
        });

        // Expected in last-name order: Abbott (uid 3), Carter (uid 1, the Carter that was not
        // deleted), Young (uid 4).
        assertEquals("[Abbott, Carter, Young]", lnames(value(people.loadAllPeople())));
        // Group 2 holds persons 3 and 4; group 1 lost person 3 through the deleted join and person
        // 2 through the deleted person, leaving only David Carter.
        assertEquals("[Abbott, Young]", lnames(value(people.loadAllPeopleInSelectedGroups(new int[]{2}))));
        assertEquals("[Carter]", lnames(value(people.loadAllPeopleInSelectedGroups(new int[]{1}))));
        assertEquals("[Abbott]", lnames(value(people.loadAllPeopleInSelectedGroupsNameSearch(new int[]{1, 2}, "zoe"))));
        // The admin search takes no group ids, and "vid car" is expected to match David Carter
        // from fragments of both of his names.
        assertEquals("[Carter]", lnames(value(people.loadAllPeopleInSelectedGroupsNameSearchAdmin("vid car"))));
        assertEquals("[Young]", lnames(value(people.loadAllPeopleInSelectedGroupsNameSearchMultiParams(new int[]{2}, "young", "ben"))));
        assertEquals("[Abbott, Young]", lnames(value(joins.getPeopleInGroupOrdered(2))));

        // The ids are passed as 7, 1, 2, but the names are expected in alphabetical order, so the
        // order comes from the query, not the arguments.
        assertEquals("Directory Worship Youth", names(value(groups.loadSpecifiedGroups(new int[]{7, 1, 2}))));
        // Both Worship and Youth contain "o"; Directory and Care are outside the id list and are
        // not considered.
        assertEquals("Worship Youth", names(value(groups.loadSpecifiedGroupsNameSearch(new int[]{2, 7}, "o"))));
        // Upper-case "YOU" is still expected to match Youth, so this search ignores case.
        assertEquals("Youth", names(value(groups.loadSpecifiedGroupsNameSearchAdmin("YOU"))));
        List<GroupWithLeaders> withLeaders = value(groups.loadSpecifiedGroupsWithLeaders(new int[]{2, 5}));
        assertEquals(2, withLeaders.size());
        for (GroupWithLeaders g : withLeaders) {
            assertEquals(g.getGroup().getGid() == 2 ? 1 : 0, g.getLeaders().size());
        }
        // An empty id array is expected to give an empty list rather than an error.
        assertTrue(value(groups.loadSpecifiedGroupsWithLeaders(new int[0])).isEmpty());

        // Deleting a group takes its memberships with it (the cascade of group_person_join).
        onWorker(() -> {
            groups.deleteGroups(new ArrayList<>(Arrays.asList(group(2, null, false))));
            // Person 4 belonged only to group 2, so the cascade leaves no memberships for them.
            assertTrue(joins.getGroupsForPerson(4).isEmpty());
            assertNull(groups.loadGroupById(2));
            return null;
        });
    }

    @Test
    public void version4And5FilesOpenWithTheCurrentSchema() throws Exception {
        // The file the module is expected to open; writing it beforehand decides what Room finds
        // there.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("application_db");
        for (int version = 4; version <= 5; version++) {
            file.getParentFile().mkdirs();
            // Each pass starts without a file, so the schema written below is the only one
            // present.
            file.delete();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Old layout: Group has no unsynced column, and version 5 differs from version 4 only
            // by the two phone columns on Person.
            old.execSQL("CREATE TABLE `Group` (`gid` INTEGER NOT NULL, `individual` INTEGER NOT NULL, `visibleMembership` INTEGER NOT NULL, "
                    + "`visibilityUsers` INTEGER NOT NULL, `name` TEXT, `peopleCount` INTEGER NOT NULL, `description` TEXT, PRIMARY KEY(`gid`))");
            old.execSQL("CREATE TABLE `Leader` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, "
                    + "`groupCreatorId` INTEGER NOT NULL, `fname` TEXT, `lname` TEXT, `email` TEXT)");
            old.execSQL("CREATE TABLE `Person` (`uid` INTEGER NOT NULL, `preferredName` TEXT, `fname` TEXT, `lname` TEXT, `updated` INTEGER NOT NULL, "
                    + "`hasPicture` INTEGER NOT NULL, `fid` INTEGER NOT NULL, `relationship` TEXT, `address` TEXT, `city` TEXT, `state` TEXT, "
                    + "`zipcode` TEXT" + (version == 5 ? ", `phoneCell` TEXT, `phoneHome` TEXT" : "") + ", PRIMARY KEY(`uid`))");
            old.execSQL("CREATE TABLE `group_person_join` (`userId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `groupId`))");
            // Room keeps its schema identity hash in room_master_table; each file gets its own
            // text built from the version number.
            old.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            old.execSQL("INSERT INTO room_master_table VALUES (42, ?)", new Object[]{"v" + version});
            old.execSQL("INSERT INTO `Group` VALUES (1, 0, 1, 1, 'Old', 3, NULL)");
            // SQLite's user_version, which Room compares with its own version when the module
            // opens the file.
            old.setVersion(version);
            old.close();

            setUp();
            repositories();
            onWorker(() -> {
                people.upsert(person(9, "New", "Person"));
                groups.insertAllGroups(group(1, "Directory", false));
                joins.insertRecords(new ArrayList<>(Arrays.asList(new GroupPersonJoin(1, 9))));
                assertEquals(1, joins.getGroupsForPerson(9).size());
                assertEquals("Directory", groups.loadGroupById(1).getName());
                // Reading isUnsynced shows the current column set is present after the open.
                assertFalse(groups.loadGroupById(1).isUnsynced());
                return null;
            });
            // Closed so the next pass can delete and recreate the file.
            module.providesRoomDatabase().close();
        }
    }

    private <T> T onWorker(Callable<T> work) throws Exception {
        // Blocks for up to 30 seconds; an assertion failing inside the task comes back as an
        // ExecutionException from get and fails the test.
        return worker.submit(work).get(30, TimeUnit.SECONDS);
    }

    /** The value a list screen would observe, after Room's query thread has posted it. */
    private static <T> T value(LiveData<T> data) throws InterruptedException {
        // Records every value posted; the loop sleeps, idles the main looper where LiveData
        // delivers, and stops once a value arrives or 30 seconds pass, then returns the latest.
        List<T> seen = new ArrayList<>();
        data.observeForever(seen::add);
        long end = System.currentTimeMillis() + 30_000;
        while (seen.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no value posted", seen.isEmpty());
        return seen.get(seen.size() - 1);
    }

    private static Person person(long uid, String fname, String lname) {
        Person p = new Person();
        p.setUid(uid);
        p.setFname(fname);
        p.setLname(lname);
        return p;
    }

    private static Group group(long gid, String name, boolean individual) {
        Group g = new Group();
        g.setGid(gid);
        g.setName(name);
        g.setIndividual(individual);
        return g;
    }

    private static Leader leader(int uid, long gid) {
        Leader l = new Leader();
        l.setUid(uid);
        l.setGroupCreatorId(gid);
        return l;
    }

    private static String lnames(List<Person> list) {
        List<String> out = new ArrayList<>();
        for (Person p : list) {
            out.add(p.getLname());
        }
        return out.toString();
    }

    private static String names(List<Group> list) {
        StringBuilder out = new StringBuilder();
        for (Group g : list) {
            // A space goes only between names, so Worship then Youth becomes "Worship Youth".
            out.append(out.length() > 0 ? " " : "").append(g.getName());
        }
        return out.toString();
    }
}
