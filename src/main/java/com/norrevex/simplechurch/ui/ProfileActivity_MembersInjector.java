/*
 * Dagger members injector that fills ProfileActivity's injected dataService and settings fields.
 * injectMembers takes one instance from each provider on every call, setting dataService before
 * settings. The static helpers let a caller set either field directly.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileActivity_MembersInjector implements MembersInjector<ProfileActivity> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  public ProfileActivity_MembersInjector(
      Provider<DataService> dataServiceProvider, Provider<Settings> settingsProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<ProfileActivity> create(
      Provider<DataService> dataServiceProvider, Provider<Settings> settingsProvider) {
    return new ProfileActivity_MembersInjector(dataServiceProvider, settingsProvider);
  }

  @Override
  public void injectMembers(ProfileActivity instance) {
    // The providers are queried on each injection, so whether instances are shared depends on how
    // they are provided.
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectDataService(ProfileActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(ProfileActivity instance, Settings settings) {
    instance.settings = settings;
  }
}
