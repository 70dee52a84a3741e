/*
 * Dagger factory for Settings. get() calls the static helper, which asks the module's
 * providesSettings and rejects null.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.simplechurch.service.Settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesSettingsFactory implements Factory<Settings> {
    private final ApplicationModule module;

    public ApplicationModule_ProvidesSettingsFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public Settings get() {
        return providesSettings(module);
    }

    public static ApplicationModule_ProvidesSettingsFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvidesSettingsFactory(module);
    }

    public static Settings providesSettings(ApplicationModule instance) {
        // The module builds a new Settings on every call and nothing is kept here. A null result
        // throws a NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.providesSettings());
    }
}
