/*
 * Dagger factory for GroupPersonJoinRepository. get() resolves a GroupPersonJoinDao from its
 * provider, which in turn depends on the AppDatabase binding, then hands the DAO to the module's
 * providesGroupPersonJoinRepository through the static helper.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.simplechurch.db.GroupPersonJoinDao;
import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesGroupPersonJoinRepositoryFactory implements Factory<GroupPersonJoinRepository> {
    private final ApplicationModule module;

    /**
     * This provider is resolved on each get(). The factory keeps no repository of its own, so any
     * reuse across calls has to come from the provider and scoping around it.
     */
    private final Provider<GroupPersonJoinDao> groupPersonJoinDaoProvider;

    public ApplicationModule_ProvidesGroupPersonJoinRepositoryFactory(ApplicationModule module,
            Provider<GroupPersonJoinDao> groupPersonJoinDaoProvider) {
        this.module = module;
        this.groupPersonJoinDaoProvider = groupPersonJoinDaoProvider;
    }

    @Override
    public GroupPersonJoinRepository get() {
        return providesGroupPersonJoinRepository(module, groupPersonJoinDaoProvider.get());
    }

    public static ApplicationModule_ProvidesGroupPersonJoinRepositoryFactory create(
            ApplicationModule module, Provider<GroupPersonJoinDao> groupPersonJoinDaoProvider) {
        return new ApplicationModule_ProvidesGroupPersonJoinRepositoryFactory(module, groupPersonJoinDaoProvider);
    }

    public static GroupPersonJoinRepository providesGroupPersonJoinRepository(ApplicationModule instance,
            GroupPersonJoinDao groupPersonJoinDao) {
        // The module wraps the DAO in a GroupPersonJoinDatasource. checkNotNullFromProvides throws
        // a NullPointerException if that result is null.
        return Preconditions.checkNotNullFromProvides(instance.providesGroupPersonJoinRepository(groupPersonJoinDao));
    }
}
