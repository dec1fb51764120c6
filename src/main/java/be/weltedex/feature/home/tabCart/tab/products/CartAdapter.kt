/*
 * Binds cart lines into a RecyclerView and sends every tap out through the four constructor
 * callbacks; the adapter never changes a line itself. setNewInstance replaces the whole list and
 * redraws every row. Each row's price comes from its item's getTotalFee, and the option labels are
 * rebuilt on every bind.
 */
package be.weltedex.feature.home.tabCart.tab.products

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.weltedex.R
import be.weltedex.data.model.response.cart.CartItem
import be.weltedex.data.model.response.cart.getTotalFee
import be.weltedex.data.model.response.option.OptionResponse
import be.weltedex.databinding.ItemCartBinding

/** The cart's lines: each with its price, quantity (plus, minus), remove button and options (tap to remove one). */
class CartAdapter(
    private val onRemove: (CartItem) -> Unit,
    private val onPlus: (CartItem) -> Unit,
    private val onMinus: (CartItem) -> Unit,
    private val onRemoveOption: (CartItem, OptionResponse) -> Unit,
) : RecyclerView.Adapter<CartAdapter.Holder>() {
    /**
     * Holds the caller's list as given; setNewInstance swaps it out whole.
     */
    private var items: MutableList<CartItem> = mutableListOf()

    class Holder(val binding: ItemCartBinding) : RecyclerView.ViewHolder(binding.root)

    @Suppress("NotifyDataSetChanged")
    fun setNewInstance(list: MutableList<CartItem>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ItemCartBinding.inflate(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.binding) {
        val item = items[position]
        textName.text = item.products.name
        textQuantity.text = item.quantities.toString()
        textPrice.text = root.context.getString(R.string.format_price, item.getTotalFee())
        btnPlus.setOnClickListener { onPlus(item) }
        btnMinus.setOnClickListener { onMinus(item) }
        btnRemove.setOnClickListener { onRemove(item) }
        // Cleared before adding, so a recycled holder does not keep the options of an earlier
        // line.
        listOptions.removeAllViews()
        item.options.orEmpty().forEach { option ->
            listOptions.addView(TextView(root.context).apply {
                // Shows the option name with its selected items' names joined by commas, e.g.
                // "Sauce: Mayo, Ketchup  ✕". An option with nothing selected shows only its name,
                // the colon and the cross.
                text = "${option.name}: ${option.optionItems.orEmpty().filter { it.isSelected }.joinToString { it.name.orEmpty() }}  ✕"
                // A tap hands the whole option to the callback, not a single option item.
                setOnClickListener { onRemoveOption(item, option) }
            })
        }
    }
}
