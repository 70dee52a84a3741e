/*
 * Fills the three @Inject fields of a MainActivity. create wraps one provider for each dependency.
 * injectMembers asks each provider once per call and passes the result to the matching static
 * setter, which writes the package-private field directly. The static setters can also be called
 * alone to set a single field without going through the providers.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.giving.service.GivingDataService;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<GivingDataService> givingServiceProvider;

  private final Provider<Settings> settingsProvider;

  public MainActivity_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<GivingDataService> givingServiceProvider, Provider<Settings> settingsProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.givingServiceProvider = givingServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<DataService> dataServiceProvider,
      Provider<GivingDataService> givingServiceProvider, Provider<Settings> settingsProvider) {
    return new MainActivity_MembersInjector(dataServiceProvider, givingServiceProvider, settingsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are set in the order DataService, GivingDataService, Settings. Whether each get
    // returns a shared or a new object depends on that provider's binding.
    injectDataService(instance, dataServiceProvider.get());
    injectGivingService(instance, givingServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectDataService(MainActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectGivingService(MainActivity instance, GivingDataService givingService) {
    instance.givingService = givingService;
  }

  public static void injectSettings(MainActivity instance, Settings settings) {
    instance.settings = settings;
  }
}
