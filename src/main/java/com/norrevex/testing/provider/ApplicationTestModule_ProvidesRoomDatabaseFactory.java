/*
 * Supplies the AppDatabase that the DAO factories depend on by calling the test module's
 * providesRoomDatabase. get() and the static method share one null check.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.db.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationTestModule_ProvidesRoomDatabaseFactory implements Factory<AppDatabase> {
  private final ApplicationTestModule module;

  public ApplicationTestModule_ProvidesRoomDatabaseFactory(ApplicationTestModule module) {
    this.module = module;
  }

  @Override
  public AppDatabase get() {
    // Calls the module on each get(); whether the same database instance comes back depends on the
    // module and any scoping around this factory.
    return providesRoomDatabase(module);
  }

  public static ApplicationTestModule_ProvidesRoomDatabaseFactory create(
      ApplicationTestModule module) {
    return new ApplicationTestModule_ProvidesRoomDatabaseFactory(module);
  }

  public static AppDatabase providesRoomDatabase(ApplicationTestModule instance) {
    // Throws a NullPointerException if the module returns no database.
    return Preconditions.checkNotNullFromProvides(instance.providesRoomDatabase());
  }
}
