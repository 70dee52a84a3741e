/*
 * Fills the three @Inject fields of IndividualsActivity, settings, dataService and
 * personRepository, each from its own provider. injectMembers asks each provider for a value once
 * per call and assigns them in that order through the static inject methods. Those methods write
 * the fields directly, which works because the fields are package-private and this class is in the
 * activity's package.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IndividualsActivity_MembersInjector implements MembersInjector<IndividualsActivity> {
  private final Provider<Settings> settingsProvider;

  private final Provider<DataService> dataServiceProvider;

  private final Provider<PersonRepository> personRepositoryProvider;

  public IndividualsActivity_MembersInjector(Provider<Settings> settingsProvider,
      Provider<DataService> dataServiceProvider,
      Provider<PersonRepository> personRepositoryProvider) {
    this.settingsProvider = settingsProvider;
    this.dataServiceProvider = dataServiceProvider;
    this.personRepositoryProvider = personRepositoryProvider;
  }

  /**
   * Factory that only forwards the three providers to the constructor.
   */
  public static MembersInjector<IndividualsActivity> create(
      Provider<Settings> settingsProvider, Provider<DataService> dataServiceProvider,
      Provider<PersonRepository> personRepositoryProvider) {
    return new IndividualsActivity_MembersInjector(settingsProvider, dataServiceProvider, personRepositoryProvider);
  }

  /**
   * Every call asks each provider again, so a provider that builds new objects gives each injected
   * activity its own instances.
   */
  @Override
  public void injectMembers(IndividualsActivity instance) {
    injectSettings(instance, settingsProvider.get());
    injectDataService(instance, dataServiceProvider.get());
    injectPersonRepository(instance, personRepositoryProvider.get());
  }

  public static void injectSettings(IndividualsActivity instance, Settings settings) {
    instance.settings = settings;
  }

  public static void injectDataService(IndividualsActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectPersonRepository(IndividualsActivity instance,
      PersonRepository personRepository) {
    instance.personRepository = personRepository;
  }
}
