/*
 * Sets PaymentMethodDetailsActivity's single @Inject field, givingService, from the provider given
 * at construction. create does the same as calling the constructor. injectMembers fetches a value
 * from the provider on every call and passes it to the static setter. The setter can write the
 * package-private field because it is in the activity's package.
 */
package com.norrevex.giving.ui;

import com.norrevex.giving.service.GivingDataService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentMethodDetailsActivity_MembersInjector
    implements MembersInjector<PaymentMethodDetailsActivity> {
  private final Provider<GivingDataService> givingServiceProvider;

  public PaymentMethodDetailsActivity_MembersInjector(
      Provider<GivingDataService> givingServiceProvider) {
    this.givingServiceProvider = givingServiceProvider;
  }

  public static MembersInjector<PaymentMethodDetailsActivity> create(
      Provider<GivingDataService> givingServiceProvider) {
    return new PaymentMethodDetailsActivity_MembersInjector(givingServiceProvider);
  }

  @Override
  public void injectMembers(PaymentMethodDetailsActivity instance) {
    injectGivingService(instance, givingServiceProvider.get());
  }

  public static void injectGivingService(
      PaymentMethodDetailsActivity instance, GivingDataService givingService) {
    instance.givingService = givingService;
  }
}
