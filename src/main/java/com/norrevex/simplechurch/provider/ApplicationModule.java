/*
 * Supplies the app-wide objects for the Dagger graph: an OkHttp client, settings, two data
 * services, one Room database, and a DAO plus a repository for each of groups, leaders, persons
 * and group–person joins. The database is built once in the constructor and kept in a field, so
 * every DAO provider works from that same instance. Each repository provider wraps the DAO that
 * the graph passes in, giving the chain database to DAO to repository. Most bindings are
 * singletons, while the two data services are created fresh on each request.
 */
package com.norrevex.simplechurch.provider;

import android.os.Build;

import androidx.room.Room;

import com.norrevex.giving.service.GivingDataService;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.GroupDao;
import com.norrevex.simplechurch.db.GroupPersonJoinDao;
import com.norrevex.simplechurch.db.LeaderDao;
import com.norrevex.simplechurch.db.PersonDao;
import com.norrevex.simplechurch.repository.GroupDatasource;
import com.norrevex.simplechurch.repository.GroupPersonJoinDatasource;
import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.repository.LeaderDatasource;
import com.norrevex.simplechurch.repository.LeaderRepository;
import com.norrevex.simplechurch.repository.PersonDatasource;
import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.OkHttpUtils;

import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

@dagger.Module
public class ApplicationModule implements CommonModule {

    /**
     * Built once in the constructor; providesRoomDatabase hands out this same object, so all four
     * DAOs share one database.
     */
    private AppDatabase appDatabase;

    public ApplicationModule(SimpleChurchApplication application) {
        mApplication = application;
        // Room applies the registered migrations when it opens an on-disk database at an older
        // schema version; if no migration path covers that version, opening the database fails.
        appDatabase = Room.databaseBuilder(application, AppDatabase.class, "application_db")
                .addMigrations(AppDatabase.MIGRATION_4_5)
                .addMigrations(AppDatabase.MIGRATION_5_6)
                .build();
    }

    /**
     * Set first in the constructor; Settings and both data services receive it as their
     * constructor argument.
     */
    public SimpleChurchApplication mApplication;

    @Provides
    @Singleton
    @Override
    public OkHttpClient providesHttpClient() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Both the connect and read waits are 90 seconds; the write timeout stays at OkHttp's
        // default.
        okHttpClientBuilder.connectTimeout(90, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(90, TimeUnit.SECONDS);

        // Enable TLS 1.2 on devices from Jelly Bean up to (not including) Lollipop MR1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            // For example, SDK 19 falls inside the range and goes through OkHttpUtils, while SDK
            // 22 or later takes the plain build below.
            return OkHttpUtils.enableTls12OnPreLollipop(okHttpClientBuilder).build();
        } else {
            return okHttpClientBuilder.build();
        }
    }

    @Provides
    @Singleton
    @Override
    public Settings providesSettings() {
        return new Settings(mApplication);
    }

    @Provides
    @Override
    public DataService providesCrmDataService() {
        return new DataService(mApplication);
    }

    @Provides
    @Override
    public GivingDataService providesGivingDataService() {
        return new GivingDataService(mApplication);
    }

    @Provides
    @Singleton
    @Override
    public AppDatabase providesRoomDatabase() {
        // Returns the field built in the constructor instead of opening a new database on each
        // call.
        return appDatabase;
    }

    @Provides
    @Singleton
    @Override
    public GroupDao providesGroupDao(AppDatabase db) {
        return db.groupDao();
    }

    @Provides
    @Singleton
    @Override
    public GroupRepository providesGroupRepository(GroupDao groupDao) {
        // The graph sees only the GroupRepository interface; GroupDatasource does the work on top
        // of the DAO.
        return new GroupDatasource(groupDao);
    }

    @Provides
    @Singleton
    @Override
    public LeaderDao providesLeaderDao(AppDatabase db) {
        return db.leaderDao();
    }

    @Provides
    @Singleton
    @Override
    public LeaderRepository providesLeaderRepository(LeaderDao leaderDao) {
        return new LeaderDatasource(leaderDao);
    }

    @Provides
    @Singleton
    @Override
    public PersonDao providesPersonDao(AppDatabase db) {
        return db.personDao();
    }

    @Provides
    @Singleton
    @Override
    public PersonRepository providesPersonRepository(PersonDao personDao) {
        return new PersonDatasource(personDao);
    }

    @Provides
    @Singleton
    @Override
    public GroupPersonJoinDao providesGroupPersonJoinDao(AppDatabase db) {
        return db.groupPersonJoinDao();
    }

    @Provides
    @Singleton
    @Override
    public GroupPersonJoinRepository providesGroupPersonJoinRepository(GroupPersonJoinDao groupPersonJoinDao) {
        return new GroupPersonJoinDatasource(groupPersonJoinDao);
    }
}
