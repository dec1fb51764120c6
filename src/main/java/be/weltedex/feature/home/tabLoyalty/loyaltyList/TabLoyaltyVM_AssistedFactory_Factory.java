/*
 * Dagger Factory for TabLoyaltyVM_AssistedFactory. Each get call builds a fresh assisted factory
 * around the single stored Repository provider, so every resulting factory shares that provider.
 */
package be.weltedex.feature.home.tabLoyalty.loyaltyList;

import be.weltedex.data.source.repository.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TabLoyaltyVM_AssistedFactory_Factory implements Factory<TabLoyaltyVM_AssistedFactory> {
  private final Provider<Repository> repositoryProvider;

  public TabLoyaltyVM_AssistedFactory_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TabLoyaltyVM_AssistedFactory get() {
    return newInstance(repositoryProvider);
  }

  /**
   * This static creator stores the provider without calling get on it.
   */
  public static TabLoyaltyVM_AssistedFactory_Factory create(
      Provider<Repository> repositoryProvider) {
    return new TabLoyaltyVM_AssistedFactory_Factory(repositoryProvider);
  }

  public static TabLoyaltyVM_AssistedFactory newInstance(Provider<Repository> repository) {
    return new TabLoyaltyVM_AssistedFactory(repository);
  }
}
