/*
 * Assigns SignInFragment's dataService field from a provider: each injectMembers call asks the
 * provider for an instance and passes it to the static injectDataService, which writes the field
 * directly and can also be called on its own.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignInFragment_MembersInjector implements MembersInjector<SignInFragment> {
  private final Provider<DataService> dataServiceProvider;

  public SignInFragment_MembersInjector(Provider<DataService> dataServiceProvider) {
    this.dataServiceProvider = dataServiceProvider;
  }

  public static MembersInjector<SignInFragment> create(Provider<DataService> dataServiceProvider) {
    return new SignInFragment_MembersInjector(dataServiceProvider);
  }

  @Override
  public void injectMembers(SignInFragment instance) {
    injectDataService(instance, dataServiceProvider.get());
  }

  public static void injectDataService(SignInFragment instance, DataService dataService) {
    instance.dataService = dataService;
  }
}
