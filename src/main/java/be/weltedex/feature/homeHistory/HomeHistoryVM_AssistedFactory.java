/*
 * Supplies HomeHistoryVM instances to Hilt's view-model creation using three providers: Context,
 * Repository and CartManager. The injected constructor stores them, and create resolves each one
 * per call and passes the results to the view model in that same order.
 */
package be.weltedex.feature.homeHistory;

import android.content.Context;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import be.weltedex.cart.CartManager;
import be.weltedex.data.source.repository.Repository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class HomeHistoryVM_AssistedFactory implements ViewModelAssistedFactory<HomeHistoryVM> {
  private final Provider<Context> context;

  private final Provider<Repository> repository;

  private final Provider<CartManager> cartManager;

  @Inject
  HomeHistoryVM_AssistedFactory(Provider<Context> context, Provider<Repository> repository,
      Provider<CartManager> cartManager) {
    this.context = context;
    this.repository = repository;
    this.cartManager = cartManager;
  }

  @Override
  public HomeHistoryVM create(SavedStateHandle savedStateHandle) {
    // These are three separate get calls, so if the CartManager binding is unscoped, each view
    // model receives its own manager.
    return new HomeHistoryVM(context.get(), repository.get(), cartManager.get());
  }
}
