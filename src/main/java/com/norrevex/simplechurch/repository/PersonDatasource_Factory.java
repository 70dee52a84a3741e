/*
 * Creates PersonDatasource objects through Dagger's Factory interface from a Provider of
 * PersonDao.
 */
package com.norrevex.simplechurch.repository;

import com.norrevex.simplechurch.db.PersonDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PersonDatasource_Factory implements Factory<PersonDatasource> {
  private final Provider<PersonDao> personDaoProvider;

  public PersonDatasource_Factory(Provider<PersonDao> personDaoProvider) {
    this.personDaoProvider = personDaoProvider;
  }

  @Override
  public PersonDatasource get() {
    // Each get() fetches a DAO from the provider and wraps it in a new PersonDatasource; nothing
    // is cached.
    return newInstance(personDaoProvider.get());
  }

  public static PersonDatasource_Factory create(Provider<PersonDao> personDaoProvider) {
    return new PersonDatasource_Factory(personDaoProvider);
  }

  public static PersonDatasource newInstance(PersonDao personDao) {
    return new PersonDatasource(personDao);
  }
}
