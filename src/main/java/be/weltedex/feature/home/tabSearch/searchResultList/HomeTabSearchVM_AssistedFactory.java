/*
 * Builds HomeTabSearchVM for Hilt from a Context provider and a Repository provider, and resolves
 * both inside create. The context comes before the repository in both this constructor and the
 * view model's constructor.
 */
package be.weltedex.feature.home.tabSearch.searchResultList;

import android.content.Context;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import be.weltedex.data.source.repository.Repository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class HomeTabSearchVM_AssistedFactory implements ViewModelAssistedFactory<HomeTabSearchVM> {
  private final Provider<Context> context;

  private final Provider<Repository> repository;

  @Inject
  HomeTabSearchVM_AssistedFactory(Provider<Context> context, Provider<Repository> repository) {
    this.context = context;
    this.repository = repository;
  }

  @Override
  public HomeTabSearchVM create(SavedStateHandle savedStateHandle) {
    return new HomeTabSearchVM(context.get(), repository.get());
  }
}
