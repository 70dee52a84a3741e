/*
 * Builds GroupDatasource instances through Dagger's Factory interface, taking the GroupDao from a
 * Provider each time one is requested.
 */
package com.norrevex.simplechurch.repository;

import com.norrevex.simplechurch.db.GroupDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupDatasource_Factory implements Factory<GroupDatasource> {
  private final Provider<GroupDao> groupDaoProvider;

  public GroupDatasource_Factory(Provider<GroupDao> groupDaoProvider) {
    this.groupDaoProvider = groupDaoProvider;
  }

  @Override
  public GroupDatasource get() {
    // Nothing is cached. Every get() asks the provider for a DAO and returns a fresh
    // GroupDatasource, so two calls give two distinct objects.
    return newInstance(groupDaoProvider.get());
  }

  public static GroupDatasource_Factory create(Provider<GroupDao> groupDaoProvider) {
    return new GroupDatasource_Factory(groupDaoProvider);
  }

  public static GroupDatasource newInstance(GroupDao groupDao) {
    return new GroupDatasource(groupDao);
  }
}
