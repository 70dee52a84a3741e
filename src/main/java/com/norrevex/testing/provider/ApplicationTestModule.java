/*
 * Dagger module that supplies test versions of the app's shared services: an OkHttp client that
 * answers from asset routes, an in-memory Room database and a Settings whose class a test can
 * swap. Its public fields are read when a provider runs, so a test sets mockRoutes, settingsClass,
 * baseUrl or mAppDatabase before the component first asks for those types. The component keeps
 * singleton-scoped results afterwards, so later field changes do not reach them.
 */
package com.norrevex.testing.provider;

import android.content.Context;

import androidx.room.Room;
import androidx.test.platform.app.InstrumentationRegistry;

import com.norrevex.giving.service.GivingDataService;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.GroupDao;
import com.norrevex.simplechurch.db.GroupPersonJoinDao;
import com.norrevex.simplechurch.db.LeaderDao;
import com.norrevex.simplechurch.db.PersonDao;
import com.norrevex.simplechurch.provider.CommonModule;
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
import com.norrevex.testing.HttpClient;

import dagger.Provides;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

@dagger.Module
public class ApplicationTestModule implements CommonModule {

    public AppDatabase mAppDatabase;
    public Class<Settings> settingsClass;
    /**
     * Route table in the HttpClient format; null or empty selects the admin login routes.
     */
    public HashMap<String, String> mockRoutes;
    public String baseUrl = "https://demo.example/api";
    public SimpleChurchApplication mApplication;

    public Context mContext;

    public ApplicationTestModule(SimpleChurchApplication application, Context context) {
        mApplication = application;
        mContext = context;
    }

    @Override
    @Provides
    @Singleton
    public OkHttpClient providesHttpClient() {

        // A null context is replaced by the instrumentation package's context, so asset routes
        // read the test package's files.
        if (mContext == null) {
            mContext = InstrumentationRegistry.getInstrumentation().getContext();
        }

        if (mockRoutes != null && mockRoutes.size() > 0) {
            return new HttpClient(mContext, baseUrl).withRoutes(mockRoutes);
        }

        return new HttpClient(mContext, baseUrl).withRoutesForAdminLogin();
    }

    @Override
    @Provides
    @Singleton
    public Settings providesSettings()
    {
        if (settingsClass != null) {
            try {
                // The chosen class needs a constructor that takes a Context, and it receives the
                // application. Any failure, such as a missing constructor, is printed and the base
                // Settings is used instead.
                Constructor<Settings> constructor = settingsClass.getDeclaredConstructor(Context.class);
                return constructor.newInstance(mApplication);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return new Settings(mApplication);
    }

    /**
     * Unscoped, so each injection gets a new DataService built on the application; the same holds
     * for every provider here without Singleton.
     */
    @Override
    @Provides
    public DataService providesCrmDataService() {
        return new DataService(mApplication);
    }

    @Override
    @Provides
    public GivingDataService providesGivingDataService() {
        return new GivingDataService(mApplication);
    }

    @Override
    @Provides
    @Singleton
    public AppDatabase providesRoomDatabase() {

        // Same context fallback as the HTTP client, since Room needs a context even for an
        // in-memory database.
        if (mContext == null) {
            mContext =  InstrumentationRegistry.getInstrumentation().getContext();
        }

        // ensures tests run with a fresh database, shared by everything this module provides
        if (mAppDatabase == null)
            mAppDatabase = Room.inMemoryDatabaseBuilder(mContext, AppDatabase.class).build();
        // A database that a test stored in mAppDatabase beforehand is returned instead of a new
        // one.
        return mAppDatabase;
    }

    /**
     * The database comes from the graph, which is the singleton above, so every DAO shares one
     * in-memory database.
     */
    @Override
    @Provides
    public GroupDao providesGroupDao(AppDatabase appDatabase) {
        return appDatabase.groupDao();
    }

    @Override
    @Provides
    public GroupRepository providesGroupRepository(GroupDao groupDao) {
        return new GroupDatasource(groupDao);
    }
    /**
     * LeaderDao and LeaderRepository are singleton-scoped, unlike the group and person providers,
     * so the component keeps one instance of each.
     */
    @Override
    @Provides
    @Singleton
    public LeaderDao providesLeaderDao(AppDatabase appDatabase) {
        return appDatabase.leaderDao();
    }

    @Override
    @Provides
    @Singleton
    public LeaderRepository providesLeaderRepository(LeaderDao leaderDao) {
        return new LeaderDatasource(leaderDao);
    }

    @Override
    @Provides
    public PersonDao providesPersonDao(AppDatabase appDatabase) {
        return appDatabase.personDao();
    }

    @Override
    @Provides
    public PersonRepository providesPersonRepository(PersonDao personDao) {
        return new PersonDatasource(personDao);
    }

    @Override
    @Provides
    public GroupPersonJoinDao providesGroupPersonJoinDao(AppDatabase appDatabase) {
        return appDatabase.groupPersonJoinDao();
    }

    @Override
    @Provides
    public GroupPersonJoinRepository providesGroupPersonJoinRepository(GroupPersonJoinDao groupPersonJoinDao) {
        return new GroupPersonJoinDatasource(groupPersonJoinDao);
    }
}
