package be.weltedex.feature.home.tabHome

import androidx.lifecycle.ViewModel
import be.weltedex.data.source.repository.Repository

/** The home tab's view model, as its committed factory makes it. */
class TabMainVM(repository: Repository) : ViewModel()
