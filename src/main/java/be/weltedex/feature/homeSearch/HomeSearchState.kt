package be.weltedex.feature.homeSearch

import be.weltedex.data.model.HomeSearchItem
import be.weltedex.data.model.PlaceAutocomplete

/**
 * The address search screen: its groups ([data], see HomeSearchVM), and the lookup of the chosen
 * address: running ([isShowDialogLoading]), then done and stored ([isInsertSearchSuccess]) with the
 * address found ([insertedAddress]).
 */
data class HomeSearchState(
    val data: List<HomeSearchItem> = emptyList(),
    val isLoading: Boolean = false,
    val isShowDialogLoading: Boolean = false,
    val isInsertSearchSuccess: Boolean = false,
    val insertedAddress: PlaceAutocomplete? = null,
) {
    /** Each state set is news: HomeSearchVM changes the selection of addresses in place before it publishes a copy. */
    override fun equals(other: Any?) = this === other

    override fun hashCode() = System.identityHashCode(this)
}
