/*
 * Dagger factory for GroupPersonJoinRepository: get takes a GroupPersonJoinDao from its provider
 * and passes it to the module, which wraps it in a GroupPersonJoinDatasource. Each call builds a
 * new repository, since neither this class nor the module method caches one.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.db.GroupPersonJoinDao;
import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationTestModule_ProvidesGroupPersonJoinRepositoryFactory implements Factory<GroupPersonJoinRepository> {
  private final ApplicationTestModule module;

  /**
   * Resolved on each get, so each repository may receive a different DAO from its provider.
   */
  private final Provider<GroupPersonJoinDao> groupPersonJoinDaoProvider;

  public ApplicationTestModule_ProvidesGroupPersonJoinRepositoryFactory(
      ApplicationTestModule module, Provider<GroupPersonJoinDao> groupPersonJoinDaoProvider) {
    this.module = module;
    this.groupPersonJoinDaoProvider = groupPersonJoinDaoProvider;
  }

  @Override
  public GroupPersonJoinRepository get() {
    return providesGroupPersonJoinRepository(module, groupPersonJoinDaoProvider.get());
  }

  public static ApplicationTestModule_ProvidesGroupPersonJoinRepositoryFactory create(
      ApplicationTestModule module, Provider<GroupPersonJoinDao> groupPersonJoinDaoProvider) {
    return new ApplicationTestModule_ProvidesGroupPersonJoinRepositoryFactory(module, groupPersonJoinDaoProvider);
  }

  /**
   * Checks the module's result for null and throws if it is, so callers get either a non-null
   * repository or an exception.
   */
  public static GroupPersonJoinRepository providesGroupPersonJoinRepository(
      ApplicationTestModule instance, GroupPersonJoinDao groupPersonJoinDao) {
    return Preconditions.checkNotNullFromProvides(instance.providesGroupPersonJoinRepository(groupPersonJoinDao));
  }
}
