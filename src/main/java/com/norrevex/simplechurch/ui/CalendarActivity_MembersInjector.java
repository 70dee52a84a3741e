/*
 * Fills CalendarActivity's settings field from a Provider of Settings. injectMembers asks the
 * provider for a value on each call and assigns it directly.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CalendarActivity_MembersInjector implements MembersInjector<CalendarActivity> {
  private final Provider<Settings> settingsProvider;

  public CalendarActivity_MembersInjector(Provider<Settings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<CalendarActivity> create(Provider<Settings> settingsProvider) {
    return new CalendarActivity_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(CalendarActivity instance) {
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectSettings(CalendarActivity instance, Settings settings) {
    // Direct assignment needs the field to be non-private and in this package.
    instance.settings = settings;
  }
}
