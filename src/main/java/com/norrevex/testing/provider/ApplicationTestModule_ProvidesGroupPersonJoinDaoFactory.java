/*
 * Dagger factory for GroupPersonJoinDao that gets an AppDatabase from its provider on every get
 * and hands it to the module's providesGroupPersonJoinDao. Nothing is cached here, so any reuse
 * depends on the provider and the module.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.GroupPersonJoinDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationTestModule_ProvidesGroupPersonJoinDaoFactory implements Factory<GroupPersonJoinDao> {
  private final ApplicationTestModule module;

  private final Provider<AppDatabase> appDatabaseProvider;

  public ApplicationTestModule_ProvidesGroupPersonJoinDaoFactory(ApplicationTestModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public GroupPersonJoinDao get() {
    // The provider is asked on each call, so the DAO always follows the database the provider
    // currently returns.
    return providesGroupPersonJoinDao(module, appDatabaseProvider.get());
  }

  public static ApplicationTestModule_ProvidesGroupPersonJoinDaoFactory create(
      ApplicationTestModule module, Provider<AppDatabase> appDatabaseProvider) {
    return new ApplicationTestModule_ProvidesGroupPersonJoinDaoFactory(module, appDatabaseProvider);
  }

  /**
   * A null result from the module raises an exception.
   */
  public static GroupPersonJoinDao providesGroupPersonJoinDao(ApplicationTestModule instance,
      AppDatabase appDatabase) {
    return Preconditions.checkNotNullFromProvides(instance.providesGroupPersonJoinDao(appDatabase));
  }
}
