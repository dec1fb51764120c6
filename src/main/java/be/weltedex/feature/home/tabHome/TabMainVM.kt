package be.weltedex.feature.home.tabHome

import androidx.lifecycle.ViewModel
import be.weltedex.data.source.repository.Repository

/** The home tab's view model, as its assisted factory (TabMainVM_AssistedFactory) makes it. */
class TabMainVM(repository: Repository) : ViewModel()
