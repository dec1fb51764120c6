/*
 * Supplies TabMainVM instances to Hilt's view-model creation. The injected constructor keeps a
 * Provider of Repository, and create asks it for a repository on each call and hands that to a new
 * TabMainVM.
 */
package be.weltedex.feature.home.tabHome;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import be.weltedex.data.source.repository.Repository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class TabMainVM_AssistedFactory implements ViewModelAssistedFactory<TabMainVM> {
  private final Provider<Repository> repository;

  @Inject
  TabMainVM_AssistedFactory(Provider<Repository> repository) {
    this.repository = repository;
  }

  @Override
  public TabMainVM create(SavedStateHandle savedStateHandle) {
    return new TabMainVM(repository.get());
  }
}
