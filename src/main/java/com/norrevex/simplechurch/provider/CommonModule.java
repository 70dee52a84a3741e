/*
 * Lists the provider methods for shared objects: settings, the AppDatabase, the two data services,
 * an OkHttp client, and a DAO and repository each for people, groups, group-person joins and
 * leaders. The parameters fix the build order: each DAO needs an AppDatabase and each repository
 * needs its DAO, so the database must exist before any DAO or repository.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.giving.service.GivingDataService;
import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.GroupDao;
import com.norrevex.simplechurch.db.GroupPersonJoinDao;
import com.norrevex.simplechurch.db.LeaderDao;
import com.norrevex.simplechurch.db.PersonDao;
import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.repository.LeaderRepository;
import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import okhttp3.OkHttpClient;

public interface CommonModule {
    Settings providesSettings();

    /**
     * Five methods take no arguments, so the objects they return have no dependency declared here.
     */
    AppDatabase providesRoomDatabase();

    DataService providesCrmDataService();

    GivingDataService providesGivingDataService();

    OkHttpClient providesHttpClient();

    /**
     * The next method builds the repository from this DAO, giving the chain AppDatabase to
     * PersonDao to PersonRepository.
     */
    PersonDao providesPersonDao(AppDatabase appDatabase);

    PersonRepository providesPersonRepository(PersonDao personDao);

    GroupDao providesGroupDao(AppDatabase appDatabase);

    GroupRepository providesGroupRepository(GroupDao groupDao);

    GroupPersonJoinDao providesGroupPersonJoinDao(AppDatabase appDatabase);

    GroupPersonJoinRepository providesGroupPersonJoinRepository(GroupPersonJoinDao groupPersonJoinDao);

    LeaderDao providesLeaderDao(AppDatabase appDatabase);

    LeaderRepository providesLeaderRepository(LeaderDao leaderDao);
}
