package be.weltedex.feature.home.tabLoyalty.loyaltyDetail

import android.content.Context
import be.weltedex.R
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.loyalty.Loyalty
import be.weltedex.data.model.response.loyalty.Reward

/**
 * The loyalty screen: the restaurant and whether it runs a loyalty programme, the user's card, its
 * rewards (highest score first) and the one selected; whether the score bar and the detail panel
 * have made their entrance.
 */
data class LoyaltyDetailState(
    val isLoading: Boolean = false,
    val isEnableLoyalty: Boolean? = null,
    val restaurantDetail: Restaurant? = null,
    val loyalty: Loyalty? = null,
    val rewardsData: List<Reward>? = null,
    val rewardSelected: Reward? = null,
    val loadScoreView: Boolean = false,
    val loadDetailView: Boolean = false,
)

/** The height, in pixels, the app bar image settles at. */
fun Context.appbarImageHeightDefault(): Float = resources.getDimension(R.dimen.appbar_image_height)
