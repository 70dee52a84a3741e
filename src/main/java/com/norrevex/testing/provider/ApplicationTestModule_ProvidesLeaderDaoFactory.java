/*
 * Supplies a LeaderDao that the test module builds from an AppDatabase. Each get() first resolves
 * the database from its provider, then passes it to the static providesLeaderDao. That method
 * calls the module and rejects a null result, so the database must be obtainable before any DAO
 * can be produced.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.LeaderDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationTestModule_ProvidesLeaderDaoFactory implements Factory<LeaderDao> {
  private final ApplicationTestModule module;

  /**
   * Read on every get(), not at construction, so the database is resolved only when a LeaderDao is
   * actually requested.
   */
  private final Provider<AppDatabase> appDatabaseProvider;

  public ApplicationTestModule_ProvidesLeaderDaoFactory(ApplicationTestModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public LeaderDao get() {
    return providesLeaderDao(module, appDatabaseProvider.get());
  }

  public static ApplicationTestModule_ProvidesLeaderDaoFactory create(ApplicationTestModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    return new ApplicationTestModule_ProvidesLeaderDaoFactory(module, appDatabaseProvider);
  }

  public static LeaderDao providesLeaderDao(ApplicationTestModule instance,
      AppDatabase appDatabase) {
    // A null LeaderDao from the module raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesLeaderDao(appDatabase));
  }
}
