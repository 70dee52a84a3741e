/*
 * Sets three injected fields of an IndividualDetailActivity, dataService, settings and
 * groupRepository, from the providers given at construction. injectMembers pulls one value from
 * each provider on every call and passes it to the matching static setter; those setters can also
 * be called alone, for example to place a chosen value into one field without touching the others.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IndividualDetailActivity_MembersInjector implements MembersInjector<IndividualDetailActivity> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<GroupRepository> groupRepositoryProvider;

  /**
   * All three providers are kept as given; none is read until injectMembers runs.
   */
  public IndividualDetailActivity_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider, Provider<GroupRepository> groupRepositoryProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
  }

  public static MembersInjector<IndividualDetailActivity> create(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider, Provider<GroupRepository> groupRepositoryProvider) {
    return new IndividualDetailActivity_MembersInjector(dataServiceProvider, settingsProvider, groupRepositoryProvider);
  }

  @Override
  public void injectMembers(IndividualDetailActivity instance) {
    // Order is dataService, settings, then groupRepository, each fetched from its provider at this
    // moment.
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectGroupRepository(instance, groupRepositoryProvider.get());
  }

  public static void injectDataService(IndividualDetailActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(IndividualDetailActivity instance, Settings settings) {
    instance.settings = settings;
  }

  /**
   * Writes the field directly, so IndividualDetailActivity.groupRepository must stay visible
   * within this package.
   */
  public static void injectGroupRepository(IndividualDetailActivity instance,
      GroupRepository groupRepository) {
    instance.groupRepository = groupRepository;
  }
}
