/*
 * Fills the four injected fields of a DBUtils, namely the settings and the group, person and
 * membership repositories, each from its own Provider. injectMembers takes one instance from each
 * provider per call, in the order settings, groups, people, memberships. It assigns them through
 * the static inject methods, which write DBUtils' package-private fields directly and so require
 * the same package. Each static method can also be called alone to set just one field.
 */
package com.norrevex.simplechurch.util;

import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DBUtils_MembersInjector implements MembersInjector<DBUtils> {
  private final Provider<Settings> settingsProvider;

  private final Provider<GroupRepository> groupRepositoryProvider;

  private final Provider<PersonRepository> personRepositoryProvider;

  private final Provider<GroupPersonJoinRepository> groupPersonJoinRepositoryProvider;

  /**
   * Only stores the providers; no instance is requested until injectMembers runs.
   */
  public DBUtils_MembersInjector(Provider<Settings> settingsProvider,
      Provider<GroupRepository> groupRepositoryProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<GroupPersonJoinRepository> groupPersonJoinRepositoryProvider) {
    this.settingsProvider = settingsProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.personRepositoryProvider = personRepositoryProvider;
    this.groupPersonJoinRepositoryProvider = groupPersonJoinRepositoryProvider;
  }

  /**
   * A static factory that does the same as the constructor.
   */
  public static MembersInjector<DBUtils> create(Provider<Settings> settingsProvider,
      Provider<GroupRepository> groupRepositoryProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<GroupPersonJoinRepository> groupPersonJoinRepositoryProvider) {
    return new DBUtils_MembersInjector(settingsProvider, groupRepositoryProvider, personRepositoryProvider, groupPersonJoinRepositoryProvider);
  }

  @Override
  public void injectMembers(DBUtils instance) {
    // Whether get returns a new or a shared instance depends on each provider's scope.
    injectSettings(instance, settingsProvider.get());
    injectGroupRepository(instance, groupRepositoryProvider.get());
    injectPersonRepository(instance, personRepositoryProvider.get());
    injectGroupPersonJoinRepository(instance, groupPersonJoinRepositoryProvider.get());
  }

  public static void injectSettings(DBUtils instance, Settings settings) {
    // A plain field write; a null argument leaves the field null.
    instance.settings = settings;
  }

  public static void injectGroupRepository(DBUtils instance, GroupRepository groupRepository) {
    instance.groupRepository = groupRepository;
  }

  public static void injectPersonRepository(DBUtils instance,
      PersonRepository personRepository) {
    instance.personRepository = personRepository;
  }

  public static void injectGroupPersonJoinRepository(DBUtils instance,
      GroupPersonJoinRepository groupPersonJoinRepository) {
    instance.groupPersonJoinRepository = groupPersonJoinRepository;
  }
}
