/*
 * Dagger Factory that builds ProductsSuggestionVM_AssistedFactory from a Provider of Repository.
 * Both get and the static newInstance construct the assisted factory, while the static create only
 * wraps the provider in a new instance of this Factory.
 */
package be.weltedex.feature.home.tabCart.suggestion;

import be.weltedex.data.source.repository.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProductsSuggestionVM_AssistedFactory_Factory implements Factory<ProductsSuggestionVM_AssistedFactory> {
  private final Provider<Repository> repositoryProvider;

  public ProductsSuggestionVM_AssistedFactory_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProductsSuggestionVM_AssistedFactory get() {
    // The provider is passed on unresolved, so no Repository is obtained until the assisted
    // factory's create runs.
    return newInstance(repositoryProvider);
  }

  public static ProductsSuggestionVM_AssistedFactory_Factory create(
      Provider<Repository> repositoryProvider) {
    return new ProductsSuggestionVM_AssistedFactory_Factory(repositoryProvider);
  }

  public static ProductsSuggestionVM_AssistedFactory newInstance(Provider<Repository> repository) {
    return new ProductsSuggestionVM_AssistedFactory(repository);
  }
}
