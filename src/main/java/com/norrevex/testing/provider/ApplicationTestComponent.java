/*
 * Singleton-scoped Dagger component that builds the common component's graph from
 * ApplicationTestModule.
 */
package com.norrevex.testing.provider;

import com.norrevex.simplechurch.provider.CommonComponent;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = ApplicationTestModule.class)
@Singleton
interface ApplicationTestComponent extends CommonComponent {
}
