/*
 * Sets the two injected fields of MassContactActivity. injectMembers fetches a DataService and a
 * Settings from their providers and assigns them through the static helpers, which write straight
 * into the activity's package-private fields.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MassContactActivity_MembersInjector implements MembersInjector<MassContactActivity> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  public MassContactActivity_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<MassContactActivity> create(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    return new MassContactActivity_MembersInjector(dataServiceProvider, settingsProvider);
  }

  @Override
  public void injectMembers(MassContactActivity instance) {
    // Each injection calls get() once on each provider. The data service is assigned first, then
    // the settings.
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectDataService(MassContactActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(MassContactActivity instance, Settings settings) {
    instance.settings = settings;
  }
}
