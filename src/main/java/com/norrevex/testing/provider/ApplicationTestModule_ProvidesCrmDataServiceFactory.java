/*
 * Dagger factory that gets a DataService by calling providesCrmDataService on the module it holds,
 * each time get runs.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.service.DataService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationTestModule_ProvidesCrmDataServiceFactory implements Factory<DataService> {
  private final ApplicationTestModule module;

  public ApplicationTestModule_ProvidesCrmDataServiceFactory(ApplicationTestModule module) {
    this.module = module;
  }

  @Override
  public DataService get() {
    return providesCrmDataService(module);
  }

  public static ApplicationTestModule_ProvidesCrmDataServiceFactory create(
      ApplicationTestModule module) {
    return new ApplicationTestModule_ProvidesCrmDataServiceFactory(module);
  }

  /**
   * checkNotNullFromProvides throws if the module method returns null, so a null service fails at
   * injection instead of later.
   */
  public static DataService providesCrmDataService(ApplicationTestModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesCrmDataService());
  }
}
