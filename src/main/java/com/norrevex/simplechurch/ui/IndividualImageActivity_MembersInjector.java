/*
 * Fills the two injected fields of IndividualImageActivity, dataService and settings, from Dagger
 * providers. injectMembers asks each provider for an instance at call time and writes it straight
 * into the activity's fields, which therefore must not be private. onCreate calls the component's
 * inject before anything reads those fields.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IndividualImageActivity_MembersInjector implements MembersInjector<IndividualImageActivity> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  public IndividualImageActivity_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<IndividualImageActivity> create(
      Provider<DataService> dataServiceProvider, Provider<Settings> settingsProvider) {
    return new IndividualImageActivity_MembersInjector(dataServiceProvider, settingsProvider);
  }

  @Override
  public void injectMembers(IndividualImageActivity instance) {
    // Providers are queried on every injection, so their scoping decides whether instances are
    // shared between activities.
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectDataService(IndividualImageActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(IndividualImageActivity instance, Settings settings) {
    instance.settings = settings;
  }
}
