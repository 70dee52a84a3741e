/*
 * Dagger factory for GroupDao. get() first pulls the AppDatabase from its provider, then passes it
 * through the static helper to the module's providesGroupDao, which rejects a null result.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.GroupDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesGroupDaoFactory implements Factory<GroupDao> {
    private final ApplicationModule module;

    /**
     * This provider is asked for the database on every get(), so the database binding is requested
     * only when a GroupDao is.
     */
    private final Provider<AppDatabase> appDatabaseProvider;

    public ApplicationModule_ProvidesGroupDaoFactory(ApplicationModule module,
            Provider<AppDatabase> appDatabaseProvider) {
        this.module = module;
        this.appDatabaseProvider = appDatabaseProvider;
    }

    @Override
    public GroupDao get() {
        return providesGroupDao(module, appDatabaseProvider.get());
    }

    public static ApplicationModule_ProvidesGroupDaoFactory create(ApplicationModule module,
            Provider<AppDatabase> appDatabaseProvider) {
        return new ApplicationModule_ProvidesGroupDaoFactory(module, appDatabaseProvider);
    }

    public static GroupDao providesGroupDao(ApplicationModule instance, AppDatabase db) {
        // Can also be called directly with a ready database. It throws a NullPointerException if
        // the module yields a null DAO.
        return Preconditions.checkNotNullFromProvides(instance.providesGroupDao(db));
    }
}
