/*
 * Dagger factory for GroupDao: each get asks the database provider for an AppDatabase and passes
 * it to the module's providesGroupDao, so the DAO comes from whatever database the provider
 * returns.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.GroupDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationTestModule_ProvidesGroupDaoFactory implements Factory<GroupDao> {
  private final ApplicationTestModule module;

  /**
   * Held as a provider, not a database, so the database is resolved only when a DAO is requested.
   */
  private final Provider<AppDatabase> appDatabaseProvider;

  public ApplicationTestModule_ProvidesGroupDaoFactory(ApplicationTestModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public GroupDao get() {
    return providesGroupDao(module, appDatabaseProvider.get());
  }

  public static ApplicationTestModule_ProvidesGroupDaoFactory create(ApplicationTestModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    return new ApplicationTestModule_ProvidesGroupDaoFactory(module, appDatabaseProvider);
  }

  /**
   * Throws if the module returns a null DAO.
   */
  public static GroupDao providesGroupDao(ApplicationTestModule instance,
      AppDatabase appDatabase) {
    return Preconditions.checkNotNullFromProvides(instance.providesGroupDao(appDatabase));
  }
}
