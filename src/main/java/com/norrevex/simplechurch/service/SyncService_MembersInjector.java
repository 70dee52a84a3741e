/*
 * Implements dagger's MembersInjector for SyncService. It holds one provider each for DataService
 * and Settings, and injectMembers takes one instance from each and writes it into the service's
 * @Inject fields. The static inject methods set one field each, which works only because this
 * class and SyncService share a package and those fields are package-private.
 */
package com.norrevex.simplechurch.service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncService_MembersInjector implements MembersInjector<SyncService> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  public SyncService_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<SyncService> create(
      Provider<DataService> dataServiceProvider, Provider<Settings> settingsProvider) {
    return new SyncService_MembersInjector(dataServiceProvider, settingsProvider);
  }

  @Override
  public void injectMembers(SyncService instance) {
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectDataService(SyncService instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(SyncService instance, Settings settings) {
    instance.settings = settings;
  }
}
