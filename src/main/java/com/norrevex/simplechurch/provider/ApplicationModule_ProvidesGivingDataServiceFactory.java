/*
 * Dagger factory for GivingDataService. get() passes the stored module to the static helper, which
 * calls providesGivingDataService and refuses a null result.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.giving.service.GivingDataService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesGivingDataServiceFactory implements Factory<GivingDataService> {
    private final ApplicationModule module;

    public ApplicationModule_ProvidesGivingDataServiceFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public GivingDataService get() {
        return providesGivingDataService(module);
    }

    public static ApplicationModule_ProvidesGivingDataServiceFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvidesGivingDataServiceFactory(module);
    }

    public static GivingDataService providesGivingDataService(ApplicationModule instance) {
        // A null from the module causes a NullPointerException here, so the failure shows at
        // creation rather than at first use. The factory stores no instance, so every call builds
        // a fresh service.
        return Preconditions.checkNotNullFromProvides(instance.providesGivingDataService());
    }
}
