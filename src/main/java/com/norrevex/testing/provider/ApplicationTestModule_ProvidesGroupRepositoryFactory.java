/*
 * Dagger factory for GroupRepository that takes a GroupDao from its provider on each get and lets
 * the module wrap it in a new GroupDatasource.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.db.GroupDao;
import com.norrevex.simplechurch.repository.GroupRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationTestModule_ProvidesGroupRepositoryFactory implements Factory<GroupRepository> {
  private final ApplicationTestModule module;

  /**
   * Source of the DAO, resolved on each get call and not at construction.
   */
  private final Provider<GroupDao> groupDaoProvider;

  public ApplicationTestModule_ProvidesGroupRepositoryFactory(ApplicationTestModule module,
      Provider<GroupDao> groupDaoProvider) {
    this.module = module;
    this.groupDaoProvider = groupDaoProvider;
  }

  @Override
  public GroupRepository get() {
    return providesGroupRepository(module, groupDaoProvider.get());
  }

  /**
   * A static way to build the factory, the same as the constructor.
   */
  public static ApplicationTestModule_ProvidesGroupRepositoryFactory create(
      ApplicationTestModule module, Provider<GroupDao> groupDaoProvider) {
    return new ApplicationTestModule_ProvidesGroupRepositoryFactory(module, groupDaoProvider);
  }

  /**
   * A null from the module method throws here, so injection never yields a null repository.
   */
  public static GroupRepository providesGroupRepository(ApplicationTestModule instance,
      GroupDao groupDao) {
    return Preconditions.checkNotNullFromProvides(instance.providesGroupRepository(groupDao));
  }
}
