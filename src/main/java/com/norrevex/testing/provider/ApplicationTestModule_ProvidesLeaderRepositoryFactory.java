/*
 * Supplies a LeaderRepository that the test module builds from a LeaderDao. get() resolves the DAO
 * through leaderDaoProvider and hands it to the static providesLeaderRepository, which calls the
 * module and rejects null. Requesting a repository therefore first triggers whatever binding backs
 * the DAO provider.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.db.LeaderDao;
import com.norrevex.simplechurch.repository.LeaderRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationTestModule_ProvidesLeaderRepositoryFactory implements Factory<LeaderRepository> {
  private final ApplicationTestModule module;

  /**
   * Called once per get(), so each repository request also asks this provider for a DAO.
   */
  private final Provider<LeaderDao> leaderDaoProvider;

  public ApplicationTestModule_ProvidesLeaderRepositoryFactory(ApplicationTestModule module,
      Provider<LeaderDao> leaderDaoProvider) {
    this.module = module;
    this.leaderDaoProvider = leaderDaoProvider;
  }

  @Override
  public LeaderRepository get() {
    return providesLeaderRepository(module, leaderDaoProvider.get());
  }

  public static ApplicationTestModule_ProvidesLeaderRepositoryFactory create(
      ApplicationTestModule module, Provider<LeaderDao> leaderDaoProvider) {
    return new ApplicationTestModule_ProvidesLeaderRepositoryFactory(module, leaderDaoProvider);
  }

  /**
   * Static so callers that already hold a LeaderDao can build the repository without creating a
   * factory or going through a provider.
   */
  public static LeaderRepository providesLeaderRepository(ApplicationTestModule instance,
      LeaderDao leaderDao) {
    // A null repository from the module raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesLeaderRepository(leaderDao));
  }
}
