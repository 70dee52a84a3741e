/*
 * Assigns SummaryFragment's three injected fields, the giving data service, the general data
 * service and the settings, from their Providers. injectMembers asks each Provider for a value and
 * assigns them in a fixed order, starting with the giving service. Each static inject method sets
 * one field from a value the caller already holds, and create is a factory that does the same as
 * the constructor.
 */
package com.norrevex.giving.ui;

import com.norrevex.giving.service.GivingDataService;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SummaryFragment_MembersInjector implements MembersInjector<SummaryFragment> {
  private final Provider<GivingDataService> givingServiceProvider;

  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  public SummaryFragment_MembersInjector(
      Provider<GivingDataService> givingServiceProvider,
      Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    this.givingServiceProvider = givingServiceProvider;
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<SummaryFragment> create(
      Provider<GivingDataService> givingServiceProvider,
      Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    return new SummaryFragment_MembersInjector(
        givingServiceProvider, dataServiceProvider, settingsProvider);
  }

  /**
   * Each call asks every Provider for a value again, so whether instances are shared depends on
   * how those Providers are scoped.
   */
  @Override
  public void injectMembers(SummaryFragment instance) {
    injectGivingService(instance, givingServiceProvider.get());
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectGivingService(
      SummaryFragment instance, GivingDataService givingService) {
    instance.givingService = givingService;
  }

  public static void injectDataService(SummaryFragment instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(SummaryFragment instance, Settings settings) {
    instance.settings = settings;
  }
}
