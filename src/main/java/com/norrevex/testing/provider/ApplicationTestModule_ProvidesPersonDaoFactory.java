/*
 * Supplies a PersonDao that the test module builds from an AppDatabase. Each get() first pulls the
 * database from its provider, then passes it to the static providesPersonDao. That method calls
 * the module and throws on a null result, so a database must be available before a DAO can be
 * handed out.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.PersonDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationTestModule_ProvidesPersonDaoFactory implements Factory<PersonDao> {
  private final ApplicationTestModule module;

  /**
   * Resolved on every get(), not stored, so the database is fetched only when a PersonDao is
   * requested.
   */
  private final Provider<AppDatabase> appDatabaseProvider;

  public ApplicationTestModule_ProvidesPersonDaoFactory(ApplicationTestModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public PersonDao get() {
    return providesPersonDao(module, appDatabaseProvider.get());
  }

  public static ApplicationTestModule_ProvidesPersonDaoFactory create(ApplicationTestModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    return new ApplicationTestModule_ProvidesPersonDaoFactory(module, appDatabaseProvider);
  }

  public static PersonDao providesPersonDao(ApplicationTestModule instance,
      AppDatabase appDatabase) {
    // A null PersonDao from the module raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesPersonDao(appDatabase));
  }
}
