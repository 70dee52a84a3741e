/*
 * Fills the four injected fields of a PeopleViewModel through Dagger's MembersInjector interface.
 * create and the constructor only store the Providers, and no instance is requested until
 * injectMembers runs. injectMembers then takes one instance from each Provider in turn and assigns
 * it through the static inject methods. Those methods write the package-visible fields directly,
 * so each can also be called on its own to set a single dependency.
 */
package com.norrevex.simplechurch.model;

import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PeopleViewModel_MembersInjector implements MembersInjector<PeopleViewModel> {
  private final Provider<PersonRepository> personRepositoryProvider;

  private final Provider<GroupRepository> groupRepositoryProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<DataService> dataServiceProvider;

  public PeopleViewModel_MembersInjector(Provider<PersonRepository> personRepositoryProvider,
      Provider<GroupRepository> groupRepositoryProvider, Provider<Settings> settingsProvider,
      Provider<DataService> dataServiceProvider) {
    this.personRepositoryProvider = personRepositoryProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.settingsProvider = settingsProvider;
    this.dataServiceProvider = dataServiceProvider;
  }

  public static MembersInjector<PeopleViewModel> create(
      Provider<PersonRepository> personRepositoryProvider,
      Provider<GroupRepository> groupRepositoryProvider, Provider<Settings> settingsProvider,
      Provider<DataService> dataServiceProvider) {
    return new PeopleViewModel_MembersInjector(personRepositoryProvider, groupRepositoryProvider,
        settingsProvider, dataServiceProvider);
  }

  @Override
  public void injectMembers(PeopleViewModel instance) {
    // The four assignments are independent of each other. All of them must be done before the
    // PeopleViewModel constructor reads settings and calls dataService, which it does right after
    // requesting injection.
    injectPersonRepository(instance, personRepositoryProvider.get());
    injectGroupRepository(instance, groupRepositoryProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectDataService(instance, dataServiceProvider.get());
  }

  public static void injectPersonRepository(PeopleViewModel instance,
      PersonRepository personRepository) {
    instance.personRepository = personRepository;
  }

  public static void injectGroupRepository(PeopleViewModel instance,
      GroupRepository groupRepository) {
    instance.groupRepository = groupRepository;
  }

  public static void injectSettings(PeopleViewModel instance, Settings settings) {
    instance.settings = settings;
  }

  public static void injectDataService(PeopleViewModel instance, DataService dataService) {
    instance.dataService = dataService;
  }
}
