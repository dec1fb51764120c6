/*
 * Binds the start-order sheet's layout: inflate inflates it, and bind gathers the group text
 * field, the progress bar, the search-result card with its list and empty text, the sheet
 * description and the start button.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import be.weltedex.R
import com.google.android.material.card.MaterialCardView

class SheetStartOrderBinding private constructor(
    private val rootView: LinearLayout,
    val container: LinearLayout,
    val textGroup: EditText,
    val progressBar: ProgressBar,
    val cardSearchResult: MaterialCardView,
    val listData: RecyclerView,
    val empty: TextView,
    val sheetDescription: TextView,
    val btnStartOrder: Button
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.sheet_start_order, parent, attach))

        /**
         * container is the root view passed a second time, not a child found by id, so container
         * and getRoot return the same LinearLayout.
         */
        fun bind(view: View) = SheetStartOrderBinding(
            view as LinearLayout, view, view.findViewById(R.id.textGroup), view.findViewById(R.id.progressBar),
            view.findViewById(R.id.cardSearchResult), view.findViewById(R.id.listData), view.findViewById(R.id.empty),
            view.findViewById(R.id.sheetDescription), view.findViewById(R.id.btnStartOrder)
        )
    }
}
