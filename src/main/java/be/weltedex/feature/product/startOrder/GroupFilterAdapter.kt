/*
 * Shows the groups found as a ListAdapter. DiffUtil matches rows by group id and updates their
 * content when equals differs. Each row's click listener is set once when its holder is created.
 * At click time it reads the row's current position, so a reused or moved row reports the group
 * now at that position.
 */
package be.weltedex.feature.product.startOrder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import be.weltedex.data.model.response.product.Group

/** The groups found, by name; a tap reports the group and its position. */
class GroupFilterAdapter : ListAdapter<Group, RecyclerView.ViewHolder>(diff) {
    private var onItem: ((Group, Int) -> Unit)? = null

    fun setOnItemListener(listener: (Group, Int) -> Unit) {
        onItem = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        return object : RecyclerView.ViewHolder(view) {}.also { holder ->
            view.setOnClickListener { holder.bindingAdapterPosition.takeIf { it >= 0 }?.let { onItem?.invoke(getItem(it), it) } }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = getItem(position).name
    }

    private companion object {
        val diff = object : DiffUtil.ItemCallback<Group>() {
            override fun areItemsTheSame(oldItem: Group, newItem: Group) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Group, newItem: Group) = oldItem == newItem
        }
    }
}
