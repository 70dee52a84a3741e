/*
 * Supplies a PersonRepository that the test module builds from a PersonDao. get() resolves the DAO
 * through personDaoProvider and hands it to the static providesPersonRepository, which calls the
 * module and rejects null. A repository request therefore first triggers whatever binding backs
 * the DAO provider.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.db.PersonDao;
import com.norrevex.simplechurch.repository.PersonRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationTestModule_ProvidesPersonRepositoryFactory implements Factory<PersonRepository> {
  private final ApplicationTestModule module;

  /**
   * Called once per get(), so each repository request also asks this provider for a DAO.
   */
  private final Provider<PersonDao> personDaoProvider;

  public ApplicationTestModule_ProvidesPersonRepositoryFactory(ApplicationTestModule module,
      Provider<PersonDao> personDaoProvider) {
    this.module = module;
    this.personDaoProvider = personDaoProvider;
  }

  @Override
  public PersonRepository get() {
    return providesPersonRepository(module, personDaoProvider.get());
  }

  public static ApplicationTestModule_ProvidesPersonRepositoryFactory create(
      ApplicationTestModule module, Provider<PersonDao> personDaoProvider) {
    return new ApplicationTestModule_ProvidesPersonRepositoryFactory(module, personDaoProvider);
  }

  /**
   * Static so callers that already hold a PersonDao can build the repository without a factory
   * instance or provider.
   */
  public static PersonRepository providesPersonRepository(ApplicationTestModule instance,
      PersonDao personDao) {
    // A null repository from the module raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesPersonRepository(personDao));
  }
}
