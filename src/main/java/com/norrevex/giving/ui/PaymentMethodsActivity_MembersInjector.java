/*
 * Sets PaymentMethodsActivity's givingService field from a Provider, asking it for a value on each
 * injectMembers call. The static injectGivingService makes the same assignment with a service the
 * caller already holds, writing the package-visible field directly.
 */
package com.norrevex.giving.ui;

import com.norrevex.giving.service.GivingDataService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentMethodsActivity_MembersInjector
    implements MembersInjector<PaymentMethodsActivity> {
  private final Provider<GivingDataService> givingServiceProvider;

  public PaymentMethodsActivity_MembersInjector(Provider<GivingDataService> givingServiceProvider) {
    this.givingServiceProvider = givingServiceProvider;
  }

  public static MembersInjector<PaymentMethodsActivity> create(
      Provider<GivingDataService> givingServiceProvider) {
    return new PaymentMethodsActivity_MembersInjector(givingServiceProvider);
  }

  @Override
  public void injectMembers(PaymentMethodsActivity instance) {
    injectGivingService(instance, givingServiceProvider.get());
  }

  public static void injectGivingService(
      PaymentMethodsActivity instance, GivingDataService givingService) {
    instance.givingService = givingService;
  }
}
