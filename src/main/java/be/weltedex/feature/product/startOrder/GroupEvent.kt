package be.weltedex.feature.product.startOrder

import be.weltedex.data.model.response.product.Group

/** What happened in the group search. */
sealed class GroupEvent {
    /** The detail of the group picked has loaded. */
    class LoadDetailComplete(val groupDetail: Group?) : GroupEvent()
}
