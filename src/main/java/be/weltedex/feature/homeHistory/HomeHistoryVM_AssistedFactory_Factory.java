/*
 * Dagger Factory for HomeHistoryVM_AssistedFactory that stores Context, Repository and CartManager
 * providers. get hands all three, unresolved, to newInstance, which builds a new assisted factory,
 * while create just builds this Factory from the same three providers.
 */
package be.weltedex.feature.homeHistory;

import android.content.Context;

import be.weltedex.cart.CartManager;
import be.weltedex.data.source.repository.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeHistoryVM_AssistedFactory_Factory implements Factory<HomeHistoryVM_AssistedFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<Repository> repositoryProvider;

  private final Provider<CartManager> cartManagerProvider;

  public HomeHistoryVM_AssistedFactory_Factory(Provider<Context> contextProvider,
      Provider<Repository> repositoryProvider, Provider<CartManager> cartManagerProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.cartManagerProvider = cartManagerProvider;
  }

  @Override
  public HomeHistoryVM_AssistedFactory get() {
    // The argument order must stay context, repository, cartManager to match newInstance and the
    // assisted factory's constructor. The distinct Provider type arguments turn any mismatch into
    // a compile error.
    return newInstance(contextProvider, repositoryProvider, cartManagerProvider);
  }

  public static HomeHistoryVM_AssistedFactory_Factory create(Provider<Context> contextProvider,
      Provider<Repository> repositoryProvider, Provider<CartManager> cartManagerProvider) {
    return new HomeHistoryVM_AssistedFactory_Factory(contextProvider, repositoryProvider, cartManagerProvider);
  }

  public static HomeHistoryVM_AssistedFactory newInstance(Provider<Context> context,
      Provider<Repository> repository, Provider<CartManager> cartManager) {
    return new HomeHistoryVM_AssistedFactory(context, repository, cartManager);
  }
}
