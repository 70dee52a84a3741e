/*
 * Sets RecurringGiftsFragment's givingService field from a Provider, asking it for a value on each
 * injectMembers call. The static injectGivingService makes the same assignment with a service the
 * caller already holds, writing the package-visible field directly.
 */
package com.norrevex.giving.ui;

import com.norrevex.giving.service.GivingDataService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecurringGiftsFragment_MembersInjector
    implements MembersInjector<RecurringGiftsFragment> {
  private final Provider<GivingDataService> givingServiceProvider;

  public RecurringGiftsFragment_MembersInjector(Provider<GivingDataService> givingServiceProvider) {
    this.givingServiceProvider = givingServiceProvider;
  }

  public static MembersInjector<RecurringGiftsFragment> create(
      Provider<GivingDataService> givingServiceProvider) {
    return new RecurringGiftsFragment_MembersInjector(givingServiceProvider);
  }

  @Override
  public void injectMembers(RecurringGiftsFragment instance) {
    injectGivingService(instance, givingServiceProvider.get());
  }

  public static void injectGivingService(
      RecurringGiftsFragment instance, GivingDataService givingService) {
    instance.givingService = givingService;
  }
}
