/*
 * Dagger factory that gets a GivingDataService from the ApplicationTestModule it holds on every
 * get call, through a static helper.
 */
package com.norrevex.testing.provider;

import com.norrevex.giving.service.GivingDataService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationTestModule_ProvidesGivingDataServiceFactory implements Factory<GivingDataService> {
  private final ApplicationTestModule module;

  public ApplicationTestModule_ProvidesGivingDataServiceFactory(ApplicationTestModule module) {
    this.module = module;
  }

  @Override
  public GivingDataService get() {
    return providesGivingDataService(module);
  }

  /**
   * A static way to build the factory, the same as the constructor.
   */
  public static ApplicationTestModule_ProvidesGivingDataServiceFactory create(
      ApplicationTestModule module) {
    return new ApplicationTestModule_ProvidesGivingDataServiceFactory(module);
  }

  /**
   * Throws when the module returns null, so a null service never reaches an injection site.
   */
  public static GivingDataService providesGivingDataService(ApplicationTestModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesGivingDataService());
  }
}
