/*
 * Supplies GroupPersonJoinDatasource objects through Dagger's Factory interface, pulling the DAO
 * from a Provider.
 */
package com.norrevex.simplechurch.repository;

import com.norrevex.simplechurch.db.GroupPersonJoinDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupPersonJoinDatasource_Factory implements Factory<GroupPersonJoinDatasource> {
  private final Provider<GroupPersonJoinDao> groupPersonJoinDaoProvider;

  public GroupPersonJoinDatasource_Factory(
      Provider<GroupPersonJoinDao> groupPersonJoinDaoProvider) {
    this.groupPersonJoinDaoProvider = groupPersonJoinDaoProvider;
  }

  @Override
  public GroupPersonJoinDatasource get() {
    // Each get() resolves the provider again and constructs a new datasource, so instances are not
    // shared between calls.
    return newInstance(groupPersonJoinDaoProvider.get());
  }

  public static GroupPersonJoinDatasource_Factory create(
      Provider<GroupPersonJoinDao> groupPersonJoinDaoProvider) {
    return new GroupPersonJoinDatasource_Factory(groupPersonJoinDaoProvider);
  }

  /**
   * This static path skips the Provider entirely, so a caller that already holds a DAO can build
   * the datasource directly.
   */
  public static GroupPersonJoinDatasource newInstance(GroupPersonJoinDao groupPersonJoinDao) {
    return new GroupPersonJoinDatasource(groupPersonJoinDao);
  }
}
