/*
 * Dagger Factory producing TabMainVM_AssistedFactory objects. It holds the Repository provider
 * given to create or to the constructor, and every get wraps that same provider in a new assisted
 * factory.
 */
package be.weltedex.feature.home.tabHome;

import be.weltedex.data.source.repository.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TabMainVM_AssistedFactory_Factory implements Factory<TabMainVM_AssistedFactory> {
  private final Provider<Repository> repositoryProvider;

  public TabMainVM_AssistedFactory_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TabMainVM_AssistedFactory get() {
    return newInstance(repositoryProvider);
  }

  public static TabMainVM_AssistedFactory_Factory create(
      Provider<Repository> repositoryProvider) {
    return new TabMainVM_AssistedFactory_Factory(repositoryProvider);
  }

  /**
   * This static entry bypasses the Factory instance and builds the assisted factory directly from
   * whichever provider the caller supplies.
   */
  public static TabMainVM_AssistedFactory newInstance(Provider<Repository> repository) {
    return new TabMainVM_AssistedFactory(repository);
  }
}
