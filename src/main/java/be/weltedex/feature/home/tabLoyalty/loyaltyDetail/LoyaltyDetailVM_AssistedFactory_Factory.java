/*
 * Dagger Factory for LoyaltyDetailVM_AssistedFactory that keeps a Repository provider and a
 * Context provider. Each get forwards both, still unresolved, into a newly built assisted factory.
 */
package be.weltedex.feature.home.tabLoyalty.loyaltyDetail;

import android.content.Context;

import be.weltedex.data.source.repository.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoyaltyDetailVM_AssistedFactory_Factory implements Factory<LoyaltyDetailVM_AssistedFactory> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<Context> contextProvider;

  public LoyaltyDetailVM_AssistedFactory_Factory(Provider<Repository> repositoryProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LoyaltyDetailVM_AssistedFactory get() {
    // The order here must match newInstance's parameters, repository then context. Because the two
    // Provider types have different type arguments, a swap would fail to compile rather than
    // misbehave at run time.
    return newInstance(repositoryProvider, contextProvider);
  }

  public static LoyaltyDetailVM_AssistedFactory_Factory create(
      Provider<Repository> repositoryProvider, Provider<Context> contextProvider) {
    return new LoyaltyDetailVM_AssistedFactory_Factory(repositoryProvider, contextProvider);
  }

  public static LoyaltyDetailVM_AssistedFactory newInstance(Provider<Repository> repository,
      Provider<Context> context) {
    return new LoyaltyDetailVM_AssistedFactory(repository, context);
  }
}
