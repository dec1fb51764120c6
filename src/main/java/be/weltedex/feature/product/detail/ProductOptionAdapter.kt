package be.weltedex.feature.product.detail

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import be.weltedex.R
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.data.model.response.option.OptionResponse
import be.weltedex.databinding.ItemProductOptionBinding

/**
 * A product's options, each with its items to tick: at least `min` and at most `max` of them (all
 * when no max). A tick past the max is undone and told; each change is reported to the fragment.
 */
class ProductOptionAdapter(private val fragment: ProductDetailDialogFragment) : RecyclerView.Adapter<ProductOptionAdapter.Holder>() {
    class Holder(val binding: ItemProductOptionBinding) : RecyclerView.ViewHolder(binding.root)

    private var options = mutableListOf<OptionResponse>()
    /** Missing picks are shown once the options were validated. */
    private var validated = false

    @SuppressLint("NotifyDataSetChanged")
    fun setNewInstance(list: MutableList<OptionResponse>) {
        options = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemProductOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.binding) {
        val option = options[position]
        val items = option.optionItems.orEmpty()
        val context = root.context
        optionName.text = context.getString(R.string.format_option_name, option.name, option.min ?: 0, option.maxPicks())
        optionError.setVisibility(validated && !option.isValid())
        optionItems.removeAllViews()
        items.forEach { item ->
            optionItems.addView(CheckBox(context).apply {
                text = context.getString(R.string.format_option_item, item.name, item.price ?: 0.0)
                isChecked = item.isSelected
                isEnabled = item.available != false
                setOnCheckedChangeListener { box, checked ->
                    if (checked && !item.isSelected && option.picks() >= option.maxPicks()) {
                        box.isChecked = false
                        fragment.showMaximumPickOption()
                        return@setOnCheckedChangeListener
                    }
                    item.isSelected = checked
                    fragment.processSelectOptionsItem(option, items, checked)
                    if (validated) optionError.setVisibility(!option.isValid())
                }
            })
        }
    }

    /** Whether every option has its minimum of picks; from now on the missing ones show. */
    @SuppressLint("NotifyDataSetChanged")
    fun validateOptions(): Boolean {
        validated = true
        notifyDataSetChanged()
        return options.all { it.isValid() }
    }

    /** The position of the first option missing picks, -1 when none. */
    fun getFirstErrorOptionsPosition() = options.indexOfFirst { !it.isValid() }

    private fun OptionResponse.picks() = optionItems.orEmpty().count { it.isSelected }

    private fun OptionResponse.maxPicks() = max ?: optionItems.orEmpty().size

    private fun OptionResponse.isValid() = picks() >= (min ?: 0)
}
