/*
 * Fills IndividualNotesActivity's single injected field, dataService, from a Dagger provider.
 * injectMembers asks the provider once per injection and writes the result directly into the
 * activity's non-private field. injectDataService can also set the field on its own.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.service.DataService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IndividualNotesActivity_MembersInjector implements MembersInjector<IndividualNotesActivity> {
  private final Provider<DataService> dataServiceProvider;

  public IndividualNotesActivity_MembersInjector(Provider<DataService> dataServiceProvider) {
    this.dataServiceProvider = dataServiceProvider;
  }

  public static MembersInjector<IndividualNotesActivity> create(
      Provider<DataService> dataServiceProvider) {
    return new IndividualNotesActivity_MembersInjector(dataServiceProvider);
  }

  @Override
  public void injectMembers(IndividualNotesActivity instance) {
    injectDataService(instance, dataServiceProvider.get());
  }

  public static void injectDataService(IndividualNotesActivity instance, DataService dataService) {
    instance.dataService = dataService;
  }
}
