/*
 * Dagger factory for the OkHttpClient. get() delegates to the static helper, which calls the
 * module's providesHttpClient and rejects null.
 */
package com.norrevex.simplechurch.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class ApplicationModule_ProvidesHttpClientFactory implements Factory<OkHttpClient> {
    private final ApplicationModule module;

    public ApplicationModule_ProvidesHttpClientFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        return providesHttpClient(module);
    }

    public static ApplicationModule_ProvidesHttpClientFactory create(ApplicationModule module) {
        return new ApplicationModule_ProvidesHttpClientFactory(module);
    }

    public static OkHttpClient providesHttpClient(ApplicationModule instance) {
        // Each call makes the module build a new client with the 90-second timeouts. This factory
        // caches nothing, and a null result throws a NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.providesHttpClient());
    }
}
