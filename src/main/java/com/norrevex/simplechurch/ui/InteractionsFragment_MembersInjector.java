/*
 * Assigns DataService to an InteractionsFragment. create wraps the provider, and injectMembers
 * takes one instance from it per call. injectDataService then writes the package-private field
 * directly, and it can also be called alone without a provider.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InteractionsFragment_MembersInjector implements MembersInjector<InteractionsFragment> {
  private final Provider<DataService> dataServiceProvider;

  public InteractionsFragment_MembersInjector(Provider<DataService> dataServiceProvider) {
    this.dataServiceProvider = dataServiceProvider;
  }

  public static MembersInjector<InteractionsFragment> create(
      Provider<DataService> dataServiceProvider) {
    return new InteractionsFragment_MembersInjector(dataServiceProvider);
  }

  @Override
  public void injectMembers(InteractionsFragment instance) {
    injectDataService(instance, dataServiceProvider.get());
  }

  public static void injectDataService(InteractionsFragment instance, DataService dataService) {
    instance.dataService = dataService;
  }
}
