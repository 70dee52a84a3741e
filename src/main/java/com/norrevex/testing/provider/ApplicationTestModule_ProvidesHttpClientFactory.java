/*
 * Supplies an OkHttpClient to the dependency graph by calling the test module's
 * providesHttpClient. Both the instance get() and the static providesHttpClient go through the
 * same null check.
 */
package com.norrevex.testing.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class ApplicationTestModule_ProvidesHttpClientFactory implements Factory<OkHttpClient> {
  private final ApplicationTestModule module;

  public ApplicationTestModule_ProvidesHttpClientFactory(ApplicationTestModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return providesHttpClient(module);
  }

  public static ApplicationTestModule_ProvidesHttpClientFactory create(
      ApplicationTestModule module) {
    return new ApplicationTestModule_ProvidesHttpClientFactory(module);
  }

  public static OkHttpClient providesHttpClient(ApplicationTestModule instance) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so the
    // failure surfaces here rather than at first use.
    return Preconditions.checkNotNullFromProvides(instance.providesHttpClient());
  }
}
