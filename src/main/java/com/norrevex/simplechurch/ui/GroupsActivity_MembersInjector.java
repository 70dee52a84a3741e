/*
 * Sets the two injected fields of a GroupsActivity, dataService and settings, from the providers
 * given at construction. injectMembers reads each provider on every call and passes the values to
 * the static setters, which can also be called on their own.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GroupsActivity_MembersInjector implements MembersInjector<GroupsActivity> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  public GroupsActivity_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<GroupsActivity> create(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider) {
    return new GroupsActivity_MembersInjector(dataServiceProvider, settingsProvider);
  }

  @Override
  public void injectMembers(GroupsActivity instance) {
    // Providers are asked in field order and at injection time, so the activity holds whatever
    // each one returns then.
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  /**
   * Assigns the package-private field directly, so GroupsActivity.dataService must not become
   * private.
   */
  public static void injectDataService(GroupsActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(GroupsActivity instance, Settings settings) {
    instance.settings = settings;
  }
}
