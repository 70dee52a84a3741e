/*
 * Fills the dependency fields of an already constructed DataService from seven javax.inject
 * providers. create or the constructor stores the providers, and injectMembers later pulls one
 * object from each and hands it to a static setter that writes the matching field directly.
 * Because of these direct writes, the DataService fields must stay visible to this package, and
 * their names and types must match the setters. Whether each get returns a shared or a fresh
 * object depends on how that provider was bound.
 */
package com.norrevex.simplechurch.service;

import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.repository.LeaderRepository;
import com.norrevex.simplechurch.repository.PersonRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({"KotlinInternal", "KotlinInternalInJava"})
public final class DataService_MembersInjector implements MembersInjector<DataService> {
  // Providers are kept instead of the objects themselves, so every injectMembers call asks each
  // provider again.
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<GroupRepository> groupRepositoryProvider;

  private final Provider<LeaderRepository> leaderRepositoryProvider;

  private final Provider<PersonRepository> personRepositoryProvider;

  private final Provider<GroupPersonJoinRepository> groupPersonJoinRepositoryProvider;

  private final Provider<AppDatabase> appDatabaseProvider;

  // Only stores the providers; nothing is resolved until injectMembers runs.
  public DataService_MembersInjector(Provider<OkHttpClient> clientProvider,
      Provider<Settings> settingsProvider, Provider<GroupRepository> groupRepositoryProvider,
      Provider<LeaderRepository> leaderRepositoryProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<GroupPersonJoinRepository> groupPersonJoinRepositoryProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    this.clientProvider = clientProvider;
    this.settingsProvider = settingsProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.leaderRepositoryProvider = leaderRepositoryProvider;
    this.personRepositoryProvider = personRepositoryProvider;
    this.groupPersonJoinRepositoryProvider = groupPersonJoinRepositoryProvider;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  // Static factory with the same arguments as the constructor, returned as the MembersInjector
  // interface type.
  public static MembersInjector<DataService> create(Provider<OkHttpClient> clientProvider,
      Provider<Settings> settingsProvider, Provider<GroupRepository> groupRepositoryProvider,
      Provider<LeaderRepository> leaderRepositoryProvider,
      Provider<PersonRepository> personRepositoryProvider,
      Provider<GroupPersonJoinRepository> groupPersonJoinRepositoryProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    return new DataService_MembersInjector(clientProvider, settingsProvider, groupRepositoryProvider, leaderRepositoryProvider, personRepositoryProvider, groupPersonJoinRepositoryProvider, appDatabaseProvider);
  }

  @Override
  public void injectMembers(DataService instance) {
    // Fields are set one by one in this fixed order, so a provider that throws leaves the earlier
    // fields set and the later ones untouched.
    injectClient(instance, clientProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectGroupRepository(instance, groupRepositoryProvider.get());
    injectLeaderRepository(instance, leaderRepositoryProvider.get());
    injectPersonRepository(instance, personRepositoryProvider.get());
    injectGroupPersonJoinRepository(instance, groupPersonJoinRepositoryProvider.get());
    injectAppDatabase(instance, appDatabaseProvider.get());
  }

  // Each setter assigns whatever value it is given, including null, with no checks; it can also be
  // called alone to set a single field.
  public static void injectClient(DataService instance, OkHttpClient client) {
    instance.client = client;
  }

  public static void injectSettings(DataService instance, Settings settings) {
    instance.settings = settings;
  }

  public static void injectGroupRepository(DataService instance, GroupRepository groupRepository) {
    instance.groupRepository = groupRepository;
  }

  public static void injectLeaderRepository(DataService instance,
      LeaderRepository leaderRepository) {
    instance.leaderRepository = leaderRepository;
  }

  public static void injectPersonRepository(DataService instance,
      PersonRepository personRepository) {
    instance.personRepository = personRepository;
  }

  public static void injectGroupPersonJoinRepository(DataService instance,
      GroupPersonJoinRepository groupPersonJoinRepository) {
    instance.groupPersonJoinRepository = groupPersonJoinRepository;
  }

  public static void injectAppDatabase(DataService instance, AppDatabase appDatabase) {
    instance.appDatabase = appDatabase;
  }
}
