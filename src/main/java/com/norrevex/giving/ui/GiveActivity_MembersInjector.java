/*
 * Fills GiveActivity's injected field: the constructor, or create, keeps a Provider of
 * GivingDataService. injectMembers asks that provider for an instance on each call and assigns it
 * through injectGivingService.
 */
package com.norrevex.giving.ui;

import com.norrevex.giving.service.GivingDataService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GiveActivity_MembersInjector
    implements MembersInjector<GiveActivity> {
  private final Provider<GivingDataService> givingServiceProvider;

  public GiveActivity_MembersInjector(Provider<GivingDataService> givingServiceProvider) {
    this.givingServiceProvider = givingServiceProvider;
  }

  public static MembersInjector<GiveActivity> create(
      Provider<GivingDataService> givingServiceProvider) {
    return new GiveActivity_MembersInjector(givingServiceProvider);
  }

  @Override
  public void injectMembers(GiveActivity instance) {
    injectGivingService(instance, givingServiceProvider.get());
  }

  public static void injectGivingService(
      GiveActivity instance, GivingDataService givingService) {
    // Writes the field directly, so givingService must not be private.
    instance.givingService = givingService;
  }
}
