package be.weltedex.feature.home.tabLoyalty.loyaltyList

import androidx.lifecycle.ViewModel
import be.weltedex.data.source.repository.Repository

/** The loyalty list tab's view model, as its assisted factory (TabLoyaltyVM_AssistedFactory) makes it. */
class TabLoyaltyVM(repository: Repository) : ViewModel()
