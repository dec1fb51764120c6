/*
 * Gives typed access to one item_category_detail entry: an avatar image; title, opening time,
 * distance and open status texts; and the iconFavoriteFriet, iconFavoriteKroket and iconReward
 * images, all under a LinearLayout root. inflate builds the entry, and bind resolves its eight
 * children by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class ItemCategoryDetailBinding private constructor(
    private val rootView: LinearLayout,
    val iconAvatar: ImageView,
    val textTitle: TextView,
    val textTimeOpen: TextView,
    val textDistance: TextView,
    val textOpenStatus: TextView,
    val iconFavoriteFriet: ImageView,
    val iconFavoriteKroket: ImageView,
    val iconReward: ImageView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.item_category_detail, parent, attach))

        /**
         * The four TextViews and the four ImageViews each share a type, so the argument order must
         * track the constructor's; a swap compiles but binds the wrong view.
         */
        fun bind(view: View) = ItemCategoryDetailBinding(
            view as LinearLayout, view.findViewById(R.id.iconAvatar), view.findViewById(R.id.textTitle),
            view.findViewById(R.id.textTimeOpen), view.findViewById(R.id.textDistance),
            view.findViewById(R.id.textOpenStatus), view.findViewById(R.id.iconFavoriteFriet),
            view.findViewById(R.id.iconFavoriteKroket), view.findViewById(R.id.iconReward)
        )
    }
}
