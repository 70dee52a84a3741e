/*
 * Dagger factory for GroupPersonJoinDao. Each get() obtains the AppDatabase from the injected
 * provider and hands it to the module's providesGroupPersonJoinDao through the static helper,
 * which rejects null.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.GroupPersonJoinDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesGroupPersonJoinDaoFactory implements Factory<GroupPersonJoinDao> {
    private final ApplicationModule module;

    /**
     * This provider is consulted on every get() rather than once at construction, so creating the
     * factory does not touch the database.
     */
    private final Provider<AppDatabase> appDatabaseProvider;

    public ApplicationModule_ProvidesGroupPersonJoinDaoFactory(ApplicationModule module,
            Provider<AppDatabase> appDatabaseProvider) {
        this.module = module;
        this.appDatabaseProvider = appDatabaseProvider;
    }

    @Override
    public GroupPersonJoinDao get() {
        return providesGroupPersonJoinDao(module, appDatabaseProvider.get());
    }

    public static ApplicationModule_ProvidesGroupPersonJoinDaoFactory create(ApplicationModule module,
            Provider<AppDatabase> appDatabaseProvider) {
        return new ApplicationModule_ProvidesGroupPersonJoinDaoFactory(module, appDatabaseProvider);
    }

    public static GroupPersonJoinDao providesGroupPersonJoinDao(ApplicationModule instance, AppDatabase db) {
        // Takes an already resolved database, so callers can skip the provider. A null DAO from
        // the module raises a NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.providesGroupPersonJoinDao(db));
    }
}
