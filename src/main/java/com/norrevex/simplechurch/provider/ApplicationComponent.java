/*
 * Singleton-scoped Dagger component wiring ApplicationModule's bindings into the CommonComponent
 * contract.
 */
package com.norrevex.simplechurch.provider;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ApplicationModule.class})
public interface ApplicationComponent extends CommonComponent {

}
