/*
 * Assigns DataService and Settings to an IndividualEditActivity. create wraps one provider for
 * each dependency. injectMembers takes one instance from each provider per call and passes it to
 * the matching static setter, which writes the package-private field directly.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IndividualEditActivity_MembersInjector implements MembersInjector<IndividualEditActivity> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  public IndividualEditActivity_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<IndividualEditActivity> create(
      Provider<DataService> dataServiceProvider, Provider<Settings> settingsProvider) {
    return new IndividualEditActivity_MembersInjector(dataServiceProvider, settingsProvider);
  }

  @Override
  public void injectMembers(IndividualEditActivity instance) {
    // DataService is set before Settings. Whether get returns a shared or a new object depends on
    // the provider's binding.
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectDataService(IndividualEditActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(IndividualEditActivity instance, Settings settings) {
    instance.settings = settings;
  }
}
