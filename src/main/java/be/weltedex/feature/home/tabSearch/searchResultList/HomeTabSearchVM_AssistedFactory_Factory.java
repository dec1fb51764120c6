/*
 * Dagger Factory for HomeTabSearchVM_AssistedFactory that holds Context and Repository providers.
 * Its get, create and newInstance all take or pass them in context-then-repository order.
 */
package be.weltedex.feature.home.tabSearch.searchResultList;

import android.content.Context;

import be.weltedex.data.source.repository.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeTabSearchVM_AssistedFactory_Factory implements Factory<HomeTabSearchVM_AssistedFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<Repository> repositoryProvider;

  public HomeTabSearchVM_AssistedFactory_Factory(Provider<Context> contextProvider,
      Provider<Repository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public HomeTabSearchVM_AssistedFactory get() {
    // Each call yields a new assisted factory that shares these two provider objects. They are
    // resolved to a Context and a Repository later, in that factory's create method.
    return newInstance(contextProvider, repositoryProvider);
  }

  public static HomeTabSearchVM_AssistedFactory_Factory create(
      Provider<Context> contextProvider, Provider<Repository> repositoryProvider) {
    return new HomeTabSearchVM_AssistedFactory_Factory(contextProvider, repositoryProvider);
  }

  public static HomeTabSearchVM_AssistedFactory newInstance(Provider<Context> context,
      Provider<Repository> repository) {
    return new HomeTabSearchVM_AssistedFactory(context, repository);
  }
}
