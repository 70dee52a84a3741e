/*
 * Sets the two injected fields of IndividualDetailsAdapter from providers. create builds the
 * injector, and injectMembers asks each provider for a value and assigns dataService, then
 * groupRepository, through the static helpers. Those helpers write the package-visible fields
 * directly, so the injector must share the adapter's package.
 */
package com.norrevex.simplechurch.widget;

import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.service.DataService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IndividualDetailsAdapter_MembersInjector implements MembersInjector<IndividualDetailsAdapter> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<GroupRepository> groupRepositoryProvider;

  public IndividualDetailsAdapter_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<GroupRepository> groupRepositoryProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
  }

  public static MembersInjector<IndividualDetailsAdapter> create(
      Provider<DataService> dataServiceProvider,
      Provider<GroupRepository> groupRepositoryProvider) {
    return new IndividualDetailsAdapter_MembersInjector(dataServiceProvider, groupRepositoryProvider);
  }

  @Override
  public void injectMembers(IndividualDetailsAdapter instance) {
    // Each injection calls get on the providers again; whether that yields a shared instance
    // depends on how the provider is bound.
    injectDataService(instance, dataServiceProvider.get());
    injectGroupRepository(instance, groupRepositoryProvider.get());
  }

  public static void injectDataService(IndividualDetailsAdapter instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectGroupRepository(IndividualDetailsAdapter instance,
      GroupRepository groupRepository) {
    instance.groupRepository = groupRepository;
  }
}
