/*
 * Fills the two injected fields of a HomeFragment from Dagger providers, asking each provider for
 * a fresh value on every injectMembers call.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds one provider per injected field and writes the results straight into the fragment's
 * package-visible fields.
 */
public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  public HomeFragment_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<HomeFragment> create(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    return new HomeFragment_MembersInjector(dataServiceProvider, settingsProvider);
  }

  @Override
  public void injectMembers(HomeFragment instance) {
    // Data service is set before settings; neither setter depends on the other.
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  /**
   * Static setters let other injection code assign a single field without building this injector.
   */
  public static void injectDataService(HomeFragment instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(HomeFragment instance, Settings settings) {
    instance.settings = settings;
  }
}
