package be.weltedex.feature.home.tabSearch.searchResultList

import android.content.Context
import androidx.lifecycle.ViewModel
import be.weltedex.data.source.repository.Repository

/** The search tab's result list view model, as its assisted factory (HomeTabSearchVM_AssistedFactory) makes it. */
class HomeTabSearchVM(context: Context, repository: Repository) : ViewModel()
