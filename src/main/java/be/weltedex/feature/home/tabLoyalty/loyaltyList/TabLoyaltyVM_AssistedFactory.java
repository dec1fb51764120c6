/*
 * Supplies TabLoyaltyVM instances to Hilt. The constructor keeps a Repository provider, and create
 * fetches a repository from it each time and passes it into a new TabLoyaltyVM as its only
 * constructor argument.
 */
package be.weltedex.feature.home.tabLoyalty.loyaltyList;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import be.weltedex.data.source.repository.Repository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class TabLoyaltyVM_AssistedFactory implements ViewModelAssistedFactory<TabLoyaltyVM> {
  private final Provider<Repository> repository;

  @Inject
  TabLoyaltyVM_AssistedFactory(Provider<Repository> repository) {
    this.repository = repository;
  }

  @Override
  public TabLoyaltyVM create(SavedStateHandle savedStateHandle) {
    return new TabLoyaltyVM(repository.get());
  }
}
