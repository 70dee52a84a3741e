/*
 * Supplies a Settings object by calling the test module's providesSettings, so the module decides
 * which Settings subclass is used. get() and the static method share one null check.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.service.Settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationTestModule_ProvidesSettingsFactory implements Factory<Settings> {
  private final ApplicationTestModule module;

  public ApplicationTestModule_ProvidesSettingsFactory(ApplicationTestModule module) {
    this.module = module;
  }

  @Override
  public Settings get() {
    return providesSettings(module);
  }

  public static ApplicationTestModule_ProvidesSettingsFactory create(
      ApplicationTestModule module) {
    return new ApplicationTestModule_ProvidesSettingsFactory(module);
  }

  public static Settings providesSettings(ApplicationTestModule instance) {
    // Throws a NullPointerException if the module returns null instead of a Settings instance.
    return Preconditions.checkNotNullFromProvides(instance.providesSettings());
  }
}
