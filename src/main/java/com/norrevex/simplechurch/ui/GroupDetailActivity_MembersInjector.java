/*
 * Fills the four injected fields of GroupDetailActivity from Dagger providers. The injector holds
 * one Provider per field, and injectMembers asks each provider for a value and assigns it directly
 * to the activity's package-visible field. The static per-field methods let a single field be set
 * without a full injector.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GroupDetailActivity_MembersInjector implements MembersInjector<GroupDetailActivity> {
  private final Provider<DataService> dataServiceProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<GroupRepository> groupRepositoryProvider;

  private final Provider<GroupPersonJoinRepository> groupPersonJoinRepositoryProvider;

  public GroupDetailActivity_MembersInjector(Provider<DataService> dataServiceProvider,
      Provider<Settings> settingsProvider, Provider<GroupRepository> groupRepositoryProvider,
      Provider<GroupPersonJoinRepository> groupPersonJoinRepositoryProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.settingsProvider = settingsProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.groupPersonJoinRepositoryProvider = groupPersonJoinRepositoryProvider;
  }

  public static MembersInjector<GroupDetailActivity> create(
      Provider<DataService> dataServiceProvider, Provider<Settings> settingsProvider,
      Provider<GroupRepository> groupRepositoryProvider,
      Provider<GroupPersonJoinRepository> groupPersonJoinRepositoryProvider) {
    return new GroupDetailActivity_MembersInjector(dataServiceProvider, settingsProvider, groupRepositoryProvider, groupPersonJoinRepositoryProvider);
  }

  /**
   * Assigns the fields in a fixed order: data service, settings, group repository, then
   * group-person join repository. Each call asks its provider for a value at that moment.
   */
  @Override
  public void injectMembers(GroupDetailActivity instance) {
    injectDataService(instance, dataServiceProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectGroupRepository(instance, groupRepositoryProvider.get());
    injectGroupPersonJoinRepository(instance, groupPersonJoinRepositoryProvider.get());
  }

  /**
   * Direct field assignment, which works because the activity's field has package access and this
   * class lives in the same package.
   */
  public static void injectDataService(GroupDetailActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectSettings(GroupDetailActivity instance, Settings settings) {
    instance.settings = settings;
  }

  public static void injectGroupRepository(GroupDetailActivity instance,
      GroupRepository groupRepository) {
    instance.groupRepository = groupRepository;
  }

  public static void injectGroupPersonJoinRepository(GroupDetailActivity instance,
      GroupPersonJoinRepository groupPersonJoinRepository) {
    instance.groupPersonJoinRepository = groupPersonJoinRepository;
  }
}
