/*
 * Supplies ProductsSuggestionVM instances to the Hilt view-model machinery through
 * ViewModelAssistedFactory. The injected constructor stores a Provider of Repository, and create
 * resolves that provider on every call and passes the result to a new view model.
 */
package be.weltedex.feature.home.tabCart.suggestion;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import be.weltedex.data.source.repository.Repository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class ProductsSuggestionVM_AssistedFactory implements ViewModelAssistedFactory<ProductsSuggestionVM> {
  private final Provider<Repository> repository;

  @Inject
  ProductsSuggestionVM_AssistedFactory(Provider<Repository> repository) {
    this.repository = repository;
  }

  @Override
  public ProductsSuggestionVM create(SavedStateHandle savedStateHandle) {
    // Provider.get runs on each call, so whether two view models share one Repository depends on
    // how that binding is scoped.
    return new ProductsSuggestionVM(repository.get());
  }
}
