/*
 * Fills the two injected fields of a GroupsViewModel through Dagger's MembersInjector interface,
 * taking one instance from each Provider only when injectMembers runs. The static inject methods
 * assign the package-visible fields directly. Injection must complete before GroupsViewModel reads
 * settings, which its constructor does right after requesting injection.
 */
package com.norrevex.simplechurch.model;

import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GroupsViewModel_MembersInjector implements MembersInjector<GroupsViewModel> {
  private final Provider<GroupRepository> groupRepositoryProvider;

  private final Provider<Settings> settingsProvider;

  public GroupsViewModel_MembersInjector(Provider<GroupRepository> groupRepositoryProvider,
      Provider<Settings> settingsProvider) {
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<GroupsViewModel> create(
      Provider<GroupRepository> groupRepositoryProvider, Provider<Settings> settingsProvider) {
    return new GroupsViewModel_MembersInjector(groupRepositoryProvider, settingsProvider);
  }

  @Override
  public void injectMembers(GroupsViewModel instance) {
    injectGroupRepository(instance, groupRepositoryProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectGroupRepository(GroupsViewModel instance,
      GroupRepository groupRepository) {
    instance.groupRepository = groupRepository;
  }

  public static void injectSettings(GroupsViewModel instance, Settings settings) {
    instance.settings = settings;
  }
}
