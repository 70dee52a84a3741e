/*
 * MembersInjector that fills IndividualsAdapter's settings field. injectMembers takes a value from
 * the provider on each call and hands it to injectSettings, which writes the package-private field
 * directly.
 */
package com.norrevex.simplechurch.widget;

import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IndividualsAdapter_MembersInjector implements MembersInjector<IndividualsAdapter> {
  private final Provider<Settings> settingsProvider;

  public IndividualsAdapter_MembersInjector(Provider<Settings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  /**
   * Static factory that wraps the provider; nothing is fetched from it until injectMembers runs.
   */
  public static MembersInjector<IndividualsAdapter> create(Provider<Settings> settingsProvider) {
    return new IndividualsAdapter_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(IndividualsAdapter instance) {
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectSettings(IndividualsAdapter instance, Settings settings) {
    instance.settings = settings;
  }
}
