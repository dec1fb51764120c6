/*
 * Lists allergen names, one per row. Each row uses the platform's simple_list_item_1 layout, whose
 * root is a TextView, and that is why onBindViewHolder can cast itemView.
 */
package be.weltedex.feature.product.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.weltedex.data.model.response.product.Allergens

/** A product's allergens by name. */
class ProductDetailAllergensAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var allergens = mutableListOf<Allergens>()

    fun setNewInstance(list: MutableList<Allergens>) {
        // The caller's list itself is kept, and no notify method is called.
        allergens = list
    }

    override fun getItemCount() = allergens.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = allergens[position].name
    }
}
