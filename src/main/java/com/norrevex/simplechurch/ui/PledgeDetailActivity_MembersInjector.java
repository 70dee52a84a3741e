/*
 * Fills the dataService field of a PledgeDetailActivity from a Provider. Each injectMembers call
 * asks the provider for a DataService and stores it through injectDataService. That method writes
 * the activity's package-private field directly, so this class must stay in the activity's
 * package.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PledgeDetailActivity_MembersInjector implements MembersInjector<PledgeDetailActivity> {
  private final Provider<DataService> dataServiceProvider;

  public PledgeDetailActivity_MembersInjector(Provider<DataService> dataServiceProvider) {
    this.dataServiceProvider = dataServiceProvider;
  }

  public static MembersInjector<PledgeDetailActivity> create(
      Provider<DataService> dataServiceProvider) {
    return new PledgeDetailActivity_MembersInjector(dataServiceProvider);
  }

  @Override
  public void injectMembers(PledgeDetailActivity instance) {
    injectDataService(instance, dataServiceProvider.get());
  }

  public static void injectDataService(PledgeDetailActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }
}
