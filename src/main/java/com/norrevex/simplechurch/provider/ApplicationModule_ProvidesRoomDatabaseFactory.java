/*
 * Dagger factory for AppDatabase. get() goes through the static helper to the module's
 * providesRoomDatabase and rejects a null result.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.simplechurch.db.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesRoomDatabaseFactory implements Factory<AppDatabase> {
    private final ApplicationModule module;

    public ApplicationModule_ProvidesRoomDatabaseFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public AppDatabase get() {
        return providesRoomDatabase(module);
    }

    public static ApplicationModule_ProvidesRoomDatabaseFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvidesRoomDatabaseFactory(module);
    }

    public static AppDatabase providesRoomDatabase(ApplicationModule instance) {
        // The module returns the database it built in its constructor. Repeated calls therefore
        // yield the same object even though this factory caches nothing.
        return Preconditions.checkNotNullFromProvides(instance.providesRoomDatabase());
    }
}
