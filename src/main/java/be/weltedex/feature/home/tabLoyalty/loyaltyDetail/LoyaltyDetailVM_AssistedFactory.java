/*
 * Builds LoyaltyDetailVM for Hilt by holding providers for Repository and Context and resolving
 * both inside create. The argument order matters: the view model's constructor takes the
 * repository first and the context second.
 */
package be.weltedex.feature.home.tabLoyalty.loyaltyDetail;

import android.content.Context;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import be.weltedex.data.source.repository.Repository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class LoyaltyDetailVM_AssistedFactory implements ViewModelAssistedFactory<LoyaltyDetailVM> {
  private final Provider<Repository> repository;

  private final Provider<Context> context;

  @Inject
  LoyaltyDetailVM_AssistedFactory(Provider<Repository> repository, Provider<Context> context) {
    this.repository = repository;
    this.context = context;
  }

  @Override
  public LoyaltyDetailVM create(SavedStateHandle savedStateHandle) {
    // Both providers are queried again on every call, so each view model receives whatever
    // instances the bindings yield at that moment.
    return new LoyaltyDetailVM(repository.get(), context.get());
  }
}
