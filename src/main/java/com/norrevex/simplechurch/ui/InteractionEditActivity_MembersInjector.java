/*
 * Dagger members injector for InteractionEditActivity: it keeps one provider per injected field,
 * and injectMembers pulls a value from each provider and writes it straight into the activity's
 * fields.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InteractionEditActivity_MembersInjector implements MembersInjector<InteractionEditActivity> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<PersonRepository> personRepositoryProvider;

  public InteractionEditActivity_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider, Provider<PersonRepository> personRepositoryProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
    this.personRepositoryProvider = personRepositoryProvider;
  }

  /**
   * Static factory that just forwards the three providers to the constructor.
   */
  public static MembersInjector<InteractionEditActivity> create(
      Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider,
      Provider<PersonRepository> personRepositoryProvider) {
    return new InteractionEditActivity_MembersInjector(
        dataServiceProvider, settingsProvider, personRepositoryProvider);
  }

  @Override
  public void injectMembers(InteractionEditActivity instance) {
    // Each provider is asked once per injection, in the order data service, settings, person
    // repository.
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectPersonRepository(instance, personRepositoryProvider.get());
  }

  /**
   * The static helpers assign the activity's fields directly, which requires those fields to be
   * non-private.
   */
  public static void injectDataService(
      InteractionEditActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(
      InteractionEditActivity instance, Settings settings) {
    instance.settings = settings;
  }

  public static void injectPersonRepository(
      InteractionEditActivity instance, PersonRepository personRepository) {
    instance.personRepository = personRepository;
  }
}
