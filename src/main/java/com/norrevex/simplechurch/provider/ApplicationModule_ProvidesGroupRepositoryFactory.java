/*
 * Dagger factory for GroupRepository. get() fetches a GroupDao from the injected provider and
 * passes it with the module to the static helper, which calls providesGroupRepository and rejects
 * null.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.simplechurch.db.GroupDao;
import com.norrevex.simplechurch.repository.GroupRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesGroupRepositoryFactory implements Factory<GroupRepository> {
    private final ApplicationModule module;

    /**
     * This provider is called on every get(), so the DAO, and through it the database, is resolved
     * only when a repository is requested.
     */
    private final Provider<GroupDao> groupDaoProvider;

    public ApplicationModule_ProvidesGroupRepositoryFactory(ApplicationModule module,
            Provider<GroupDao> groupDaoProvider) {
        this.module = module;
        this.groupDaoProvider = groupDaoProvider;
    }

    @Override
    public GroupRepository get() {
        return providesGroupRepository(module, groupDaoProvider.get());
    }

    public static ApplicationModule_ProvidesGroupRepositoryFactory create(ApplicationModule module,
            Provider<GroupDao> groupDaoProvider) {
        return new ApplicationModule_ProvidesGroupRepositoryFactory(module, groupDaoProvider);
    }

    public static GroupRepository providesGroupRepository(ApplicationModule instance, GroupDao groupDao) {
        // The module returns a GroupDatasource around the given DAO. A null result throws a
        // NullPointerException here instead of reaching the consumer.
        return Preconditions.checkNotNullFromProvides(instance.providesGroupRepository(groupDao));
    }
}
