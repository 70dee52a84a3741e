/*
 * Dagger factory for PersonDao. get() obtains the AppDatabase from the injected provider and
 * passes it through the static helper to the module's providesPersonDao, which rejects null.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.PersonDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesPersonDaoFactory implements Factory<PersonDao> {
    private final ApplicationModule module;

    /**
     * This provider is consulted on every get(), so the database binding is requested only when a
     * PersonDao is needed.
     */
    private final Provider<AppDatabase> appDatabaseProvider;

    public ApplicationModule_ProvidesPersonDaoFactory(ApplicationModule module,
            Provider<AppDatabase> appDatabaseProvider) {
        this.module = module;
        this.appDatabaseProvider = appDatabaseProvider;
    }

    @Override
    public PersonDao get() {
        return providesPersonDao(module, appDatabaseProvider.get());
    }

    public static ApplicationModule_ProvidesPersonDaoFactory create(ApplicationModule module,
            Provider<AppDatabase> appDatabaseProvider) {
        return new ApplicationModule_ProvidesPersonDaoFactory(module, appDatabaseProvider);
    }

    public static PersonDao providesPersonDao(ApplicationModule instance, AppDatabase db) {
        // Accepts an already resolved database, so it can be called without the provider. A null
        // DAO from the module throws a NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.providesPersonDao(db));
    }
}
