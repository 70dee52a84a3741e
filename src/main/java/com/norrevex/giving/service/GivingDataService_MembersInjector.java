/*
 * Fills the OkHttpClient and Settings fields of a GivingDataService from two providers.
 */
package com.norrevex.giving.service;

import com.norrevex.simplechurch.service.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class GivingDataService_MembersInjector implements MembersInjector<GivingDataService> {
	private final Provider<OkHttpClient> clientProvider;
	private final Provider<Settings> settingsProvider;

	public GivingDataService_MembersInjector(Provider<OkHttpClient> clientProvider, Provider<Settings> settingsProvider) {
		this.clientProvider = clientProvider;
		this.settingsProvider = settingsProvider;
	}

	public static MembersInjector<GivingDataService> create(Provider<OkHttpClient> clientProvider, Provider<Settings> settingsProvider) {
		return new GivingDataService_MembersInjector(clientProvider, settingsProvider);
	}

	/**
	 * The client is set before the settings, and get is called on each provider every time, so a
	 * provider that isn't a singleton gives new instances.
	 */
	@Override
	public void injectMembers(GivingDataService instance) {
		injectClient(instance, clientProvider.get());
		injectSettings(instance, settingsProvider.get());
	}

	/**
	 * These static setters write the package-private fields directly, so this class has to share
	 * the service's package.
	 */
	public static void injectClient(GivingDataService instance, OkHttpClient client) {
		instance.client = client;
	}

	public static void injectSettings(GivingDataService instance, Settings settings) {
		instance.settings = settings;
	}
}
