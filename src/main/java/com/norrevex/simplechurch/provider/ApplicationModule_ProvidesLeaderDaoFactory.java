/*
 * Dagger factory for LeaderDao. get() resolves the AppDatabase from its provider and passes it
 * through the static helper to the module's providesLeaderDao, which rejects a null result.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.LeaderDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesLeaderDaoFactory implements Factory<LeaderDao> {
    private final ApplicationModule module;

    /**
     * This provider is asked for the database on every get(), so building the factory does not
     * open or fetch anything.
     */
    private final Provider<AppDatabase> appDatabaseProvider;

    public ApplicationModule_ProvidesLeaderDaoFactory(ApplicationModule module,
            Provider<AppDatabase> appDatabaseProvider) {
        this.module = module;
        this.appDatabaseProvider = appDatabaseProvider;
    }

    @Override
    public LeaderDao get() {
        return providesLeaderDao(module, appDatabaseProvider.get());
    }

    public static ApplicationModule_ProvidesLeaderDaoFactory create(ApplicationModule module,
            Provider<AppDatabase> appDatabaseProvider) {
        return new ApplicationModule_ProvidesLeaderDaoFactory(module, appDatabaseProvider);
    }

    public static LeaderDao providesLeaderDao(ApplicationModule instance, AppDatabase db) {
        // Callers can pass a database directly and bypass the provider. A null DAO from the module
        // raises a NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.providesLeaderDao(db));
    }
}
