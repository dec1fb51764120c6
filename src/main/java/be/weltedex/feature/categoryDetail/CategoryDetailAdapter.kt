/*
 * Binds a list of Restaurant items that holds two kinds of rows, chosen by the item's type field.
 * Type 0 is a restaurant row, and any other value is a title row that is bound with no data.
 * Restaurant rows load the photo with Coil, show distance, favourite and reward icons, and fill
 * the secondary text line based on the adapter's RestaurantType.
 */
package be.weltedex.feature.categoryDetail

import android.view.View

import be.weltedex.R
import be.weltedex.coreSDK.base.BaseListAdapter
import be.weltedex.coreSDK.extensions.setInvisibility
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.coreSDK.extensions.textFormatRequest
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.RestaurantType
import be.weltedex.databinding.ItemCategoryDetailBinding
import be.weltedex.databinding.ItemCategoryTitleBinding

import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest

class CategoryDetailAdapter(
    private val type: RestaurantType? = RestaurantType.LIKED,
    onItemClickListener: (Restaurant, Int) -> Unit
) : BaseListAdapter<Restaurant>(Restaurant.diff, onItemClickListener = onItemClickListener) {

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // The layout resource id serves as the view type, and this type == 0 test must match the
        // one in bindData.
        return if (item.type == 0) R.layout.item_category_detail else R.layout.item_category_title
    }

    override fun bindData(view: View, data: Restaurant, position: Int) {
        if (data.type == 0) { // Handle categoryItem view
            ItemCategoryDetailBinding.bind(view).apply {
                textTitle.text = data.name
                val imageLoader = Coil.imageLoader(iconAvatar.context)
                val request = ImageRequest.Builder(iconAvatar.context)
                    .data(data.photo)
                    .target(iconAvatar)
                    .apply {
                        crossfade(true)
                        // Fallback, placeholder and error all use ic_no_img, so a null photo, a
                        // loading image and a failed load all look the same.
                        fallback(R.drawable.ic_no_img)
                        placeholder(R.drawable.ic_no_img)
                        error(R.drawable.ic_no_img)
                        diskCachePolicy(CachePolicy.ENABLED)
                    }
                    .build()
                imageLoader.enqueue(request)
                if (type == RestaurantType.LIKED) {
                    // For LIKED, the plural form is picked from totalFavorite, which is also the
                    // format argument; a count of 1 selects the "one" form where the locale has
                    // one.
                    textTimeOpen.text = context.resources.getQuantityString(
                        R.plurals.format_favorites,
                        data.totalFavorite,
                        data.totalFavorite
                    )
                } else {
                    // For other types, the row shows the latest order's date and time formatted
                    // separately, e.g. "dd/MM/yyyy" and "HH:mm".
                    data.latestOrder?.createdAt?.let { time ->
                        val date = textFormatRequest(time, "dd/MM/yyyy")
                        val hour = textFormatRequest(time, "HH:mm")
                        textTimeOpen.text = view.context.getString(
                            R.string.text_date_order_history,
                            date, hour
                        )
                    } ?: run { textTimeOpen.text = "" }
                }
                textDistance.text =
                    view.context.getString(R.string.format_distance, data.convertDistanceToKm())
                textOpenStatus.setInvisibility(true)
                // The == true check treats a null flag as false, which hides the icon.
                iconFavoriteFriet.setVisibility(data.favorietFriet == true)
                iconFavoriteKroket.setVisibility(data.koketteKroket == true)
                // The reward icon shows when at least one extra is both active and of type 2; a
                // null extras list hides it.
                val hasReward = data.extras?.find { it.active == true && it.type == 2 } != null
                iconReward.setVisibility(hasReward)
            }
        } else { // Handle titleItem
            ItemCategoryTitleBinding.bind(view)
        }
    }
}
