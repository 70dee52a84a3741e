/*
 * Dagger factory that obtains a DataService from the module's providesCrmDataService. get() hands
 * off to the static helper, which rejects a null result.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.simplechurch.service.DataService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesCrmDataServiceFactory implements Factory<DataService> {
    private final ApplicationModule module;

    public ApplicationModule_ProvidesCrmDataServiceFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public DataService get() {
        return providesCrmDataService(module);
    }

    public static ApplicationModule_ProvidesCrmDataServiceFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvidesCrmDataServiceFactory(module);
    }

    public static DataService providesCrmDataService(ApplicationModule instance) {
        // checkNotNullFromProvides throws a NullPointerException if the module returns null.
        // Because the binding is unscoped and nothing is cached here, each get() yields a new
        // DataService.
        return Preconditions.checkNotNullFromProvides(instance.providesCrmDataService());
    }
}
