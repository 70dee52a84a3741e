/*
 * Sets the two injected fields of an AttendanceActivity, data and settings, from the providers
 * given at construction. injectMembers asks each provider for a value on every call and hands it
 * to the static setters, which can also be called on their own with a value already in hand.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AttendanceActivity_MembersInjector implements MembersInjector<AttendanceActivity> {
  private final Provider<DataService> dataProvider;

  private final Provider<Settings> settingsProvider;

  public AttendanceActivity_MembersInjector(Provider<DataService> dataProvider,
      Provider<Settings> settingsProvider) {
    this.dataProvider = dataProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<AttendanceActivity> create(Provider<DataService> dataProvider,
      Provider<Settings> settingsProvider) {
    return new AttendanceActivity_MembersInjector(dataProvider, settingsProvider);
  }

  @Override
  public void injectMembers(AttendanceActivity instance) {
    // Data is assigned before settings; each get() is asked at this moment, so the activity
    // receives whatever its provider yields at injection time.
    injectData(instance, dataProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  /**
   * Writes the field directly, so AttendanceActivity.data must stay visible within this package.
   */
  public static void injectData(AttendanceActivity instance, DataService data) {
    instance.data = data;
  }

  public static void injectSettings(AttendanceActivity instance, Settings settings) {
    instance.settings = settings;
  }
}
