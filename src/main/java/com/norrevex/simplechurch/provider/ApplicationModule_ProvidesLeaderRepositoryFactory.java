/*
 * Dagger factory for LeaderRepository. get() pulls a LeaderDao from its provider, which itself
 * depends on the database, then hands it to the module's providesLeaderRepository through the
 * static helper.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.simplechurch.db.LeaderDao;
import com.norrevex.simplechurch.repository.LeaderRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesLeaderRepositoryFactory implements Factory<LeaderRepository> {
    private final ApplicationModule module;

    /**
     * Resolved afresh on each get(). The factory holds no repository, so any sharing of instances
     * depends on the provider passed in.
     */
    private final Provider<LeaderDao> leaderDaoProvider;

    public ApplicationModule_ProvidesLeaderRepositoryFactory(ApplicationModule module,
            Provider<LeaderDao> leaderDaoProvider) {
        this.module = module;
        this.leaderDaoProvider = leaderDaoProvider;
    }

    @Override
    public LeaderRepository get() {
        return providesLeaderRepository(module, leaderDaoProvider.get());
    }

    public static ApplicationModule_ProvidesLeaderRepositoryFactory create(ApplicationModule module,
            Provider<LeaderDao> leaderDaoProvider) {
        return new ApplicationModule_ProvidesLeaderRepositoryFactory(module, leaderDaoProvider);
    }

    public static LeaderRepository providesLeaderRepository(ApplicationModule instance, LeaderDao leaderDao) {
        // The module wraps the DAO in a LeaderDatasource. A null result throws a
        // NullPointerException at this point.
        return Preconditions.checkNotNullFromProvides(instance.providesLeaderRepository(leaderDao));
    }
}
