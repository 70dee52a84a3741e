/*
 * Fills HistoryActivity's two @Inject fields, givingService and dataService, from the providers
 * passed in. injectMembers calls each provider's get on every injection, so the provider decides
 * whether activities share one instance. The static setters can write the package-private fields
 * directly because they are in the activity's package.
 */
package com.norrevex.giving.ui;

import com.norrevex.giving.service.GivingDataService;
import com.norrevex.simplechurch.service.DataService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryActivity_MembersInjector implements MembersInjector<HistoryActivity> {
  private final Provider<GivingDataService> givingServiceProvider;

  private final Provider<DataService> dataServiceProvider;

  public HistoryActivity_MembersInjector(Provider<GivingDataService> givingServiceProvider,
      Provider<DataService> dataServiceProvider) {
    this.givingServiceProvider = givingServiceProvider;
    this.dataServiceProvider = dataServiceProvider;
  }

  public static MembersInjector<HistoryActivity> create(
      Provider<GivingDataService> givingServiceProvider, Provider<DataService> dataServiceProvider) {
    return new HistoryActivity_MembersInjector(givingServiceProvider, dataServiceProvider);
  }

  @Override
  public void injectMembers(HistoryActivity instance) {
    // Each field is set from its own provider, and neither setter depends on the other.
    injectGivingService(instance, givingServiceProvider.get());
    injectDataService(instance, dataServiceProvider.get());
  }

  public static void injectGivingService(HistoryActivity instance,
      GivingDataService givingService) {
    instance.givingService = givingService;
  }

  public static void injectDataService(HistoryActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }
}
