/*
 * Dagger factory for PersonRepository. get() resolves a PersonDao from its provider, which in turn
 * needs the database, and hands it to the module's providesPersonRepository through the static
 * helper.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.simplechurch.db.PersonDao;
import com.norrevex.simplechurch.repository.PersonRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesPersonRepositoryFactory implements Factory<PersonRepository> {
    private final ApplicationModule module;

    /**
     * Called on each get(). The factory keeps no repository, so reuse across calls depends on the
     * provider given to the constructor.
     */
    private final Provider<PersonDao> personDaoProvider;

    public ApplicationModule_ProvidesPersonRepositoryFactory(ApplicationModule module,
            Provider<PersonDao> personDaoProvider) {
        this.module = module;
        this.personDaoProvider = personDaoProvider;
    }

    @Override
    public PersonRepository get() {
        return providesPersonRepository(module, personDaoProvider.get());
    }

    public static ApplicationModule_ProvidesPersonRepositoryFactory create(ApplicationModule module,
            Provider<PersonDao> personDaoProvider) {
        return new ApplicationModule_ProvidesPersonRepositoryFactory(module, personDaoProvider);
    }

    public static PersonRepository providesPersonRepository(ApplicationModule instance, PersonDao personDao) {
        // The module returns a PersonDatasource around the DAO. checkNotNullFromProvides throws a
        // NullPointerException if that is null.
        return Preconditions.checkNotNullFromProvides(instance.providesPersonRepository(personDao));
    }
}
