/*
 * Assigns Settings to an InteractionsActivity. injectMembers takes one instance from the provider
 * per call and passes it to injectSettings, which writes the package-private field directly.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InteractionsActivity_MembersInjector implements MembersInjector<InteractionsActivity> {
  private final Provider<Settings> settingsProvider;

  public InteractionsActivity_MembersInjector(Provider<Settings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<InteractionsActivity> create(Provider<Settings> settingsProvider) {
    return new InteractionsActivity_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(InteractionsActivity instance) {
    injectSettings(instance, settingsProvider.get());
  }

  /**
   * Can also be called alone to set the field, without going through a provider.
   */
  public static void injectSettings(InteractionsActivity instance, Settings settings) {
    instance.settings = settings;
  }
}
