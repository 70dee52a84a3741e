/*
 * Dagger members injector that copies a DataService and a Settings from their providers into a
 * PledgeEditActivity's injected fields.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PledgeEditActivity_MembersInjector implements MembersInjector<PledgeEditActivity> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  public PledgeEditActivity_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<PledgeEditActivity> create(
      Provider<DataService> dataServiceProvider, Provider<Settings> settingsProvider) {
    return new PledgeEditActivity_MembersInjector(dataServiceProvider, settingsProvider);
  }

  @Override
  public void injectMembers(PledgeEditActivity instance) {
    // Fetches a value from each provider on every call, so the provider's scope decides whether
    // instances are shared.
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectDataService(PledgeEditActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(PledgeEditActivity instance, Settings settings) {
    instance.settings = settings;
  }
}
