/*
 * Sets the two injected fields of CheckInActivity, DataService and Settings, taking each from its
 * Provider. injectMembers fetches a fresh value from both providers on each call and assigns them
 * through static helpers that can also be called on their own.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckInActivity_MembersInjector implements MembersInjector<CheckInActivity> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  public CheckInActivity_MembersInjector(Provider<DataService> dataServiceProvider, Provider<Settings> settingsProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<CheckInActivity> create(Provider<DataService> dataServiceProvider, Provider<Settings> settingsProvider) {
    return new CheckInActivity_MembersInjector(dataServiceProvider, settingsProvider);
  }

  /**
   * Each call runs get() on both providers once and writes the results straight into the
   * activity's package-visible fields.
   */
  @Override
  public void injectMembers(CheckInActivity instance) {
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectDataService(CheckInActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(CheckInActivity instance, Settings settings) {
    instance.settings = settings;
  }
}
