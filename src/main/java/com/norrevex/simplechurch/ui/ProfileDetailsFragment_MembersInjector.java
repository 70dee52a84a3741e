/*
 * Assigns ProfileDetailsFragment's dataService and settings fields from two providers given at
 * construction. Each injectMembers call asks both providers for an instance, data service first,
 * and hands them to the static setters. The setters write the package-visible fields directly and
 * can also be called on their own to set just one field.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileDetailsFragment_MembersInjector implements MembersInjector<ProfileDetailsFragment> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  public ProfileDetailsFragment_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ProfileDetailsFragment> create(
      Provider<DataService> dataServiceProvider, Provider<Settings> settingsProvider) {
    return new ProfileDetailsFragment_MembersInjector(dataServiceProvider, settingsProvider);
  }

  @Override
  public void injectMembers(ProfileDetailsFragment instance) {
    // A fresh get() is made on each call, so whether instances are shared depends on how each
    // provider is bound.
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectDataService(ProfileDetailsFragment instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(ProfileDetailsFragment instance, Settings settings) {
    instance.settings = settings;
  }
}
