package be.weltedex.feature.homeSearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import be.weltedex.R
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.data.model.HomeSearchItem
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.feature.homeSearch.HomeSearchVM.Companion.FIND_LOCATION
import be.weltedex.feature.homeSearch.HomeSearchVM.Companion.USED_LOCATION
import be.weltedex.feature.homeSearch.HomeSearchVM.Companion.USE_CURRENT_LOCATION

/**
 * The groups of HomeSearchVM, each a header over its addresses. A header with an address (and the
 * current-location one, known or not) is itself an address to pick, with the group's icon; the recent
 * group folds open and shut on its header. Picked addresses carry their group's icon, so the screen
 * knows where they came from. Suggestions that are no street number can be put after the typed text,
 * recent addresses deleted.
 */
class HomeSearchAdapter(
    private val onItemClick: (item: PlaceAutocomplete, childAdapter: ChildAdapter, position: Int) -> Unit,
    private val onDelete: (item: PlaceAutocomplete, position: Int) -> Unit,
    private val onAppendSuggestion: (item: PlaceAutocomplete, search: String) -> Unit,
) : ListAdapter<HomeSearchItem, HomeSearchAdapter.GroupHolder>(DIFF) {
    private var textFilter = ""
    private var recentFolded = false

    /** The typed text: the recent addresses shown are those holding it; an appended suggestion follows it. */
    fun setTextFilter(text: String) {
        textFilter = text
        notifyDataSetChanged()
    }

    fun clearAllItemSelection() {
        currentList.forEach { group -> group.children.forEach { it.isSelected = false } }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GroupHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_search_group, parent, false))

    override fun onBindViewHolder(holder: GroupHolder, position: Int) = holder.bind(getItem(position), position)

    inner class GroupHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val header = view.findViewById<View>(R.id.groupHeader)
        private val icon = view.findViewById<ImageView>(R.id.groupIcon)
        private val title = view.findViewById<TextView>(R.id.groupTitle)
        private val address = view.findViewById<TextView>(R.id.groupAddress)
        private val children = view.findViewById<RecyclerView>(R.id.groupChildren)

        fun bind(group: HomeSearchItem, position: Int) {
            val childAdapter = ChildAdapter(group, position)
            icon.setImageResource(group.leftIcon)
            title.text = group.title
            address.text = group.address
            address.setVisibility(group.address != null && group.address !in group.title)
            children.adapter = childAdapter
            children.setVisibility(!(position == USED_LOCATION && recentFolded))
            header.setOnClickListener {
                when {
                    position == USE_CURRENT_LOCATION || group.address != null -> onItemClick(
                        PlaceAutocomplete(
                            fullText = group.address ?: group.title, latitude = group.lat, longitude = group.lng,
                            isCurrentLocation = position == USE_CURRENT_LOCATION, iconId = group.leftIcon
                        ), childAdapter, -1
                    )
                    position == USED_LOCATION -> {
                        recentFolded = !recentFolded
                        notifyItemChanged(position)
                    }
                }
            }
        }
    }

    /** The addresses of one group. */
    inner class ChildAdapter(private val group: HomeSearchItem, private val groupPosition: Int) : RecyclerView.Adapter<ChildHolder>() {
        private val items = if (groupPosition == USED_LOCATION) group.children.filter { it.fullText.orEmpty().contains(textFilter, true) }
        else group.children

        fun itemSelected(position: Int) {
            items[position].isSelected = true
            notifyItemChanged(position)
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ChildHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_search_child, parent, false))

        override fun onBindViewHolder(holder: ChildHolder, position: Int) {
            val item = items[position]
            holder.itemView.isActivated = item.isSelected
            holder.text.text = item.fullText
            holder.itemView.setOnClickListener { onItemClick(item.copy(iconId = group.leftIcon), this, holder.bindingAdapterPosition) }
            holder.append.setVisibility(groupPosition == FIND_LOCATION && !item.isStreetNumber)
            holder.append.setOnClickListener { onAppendSuggestion(item, textFilter) }
            holder.delete.setVisibility(groupPosition == USED_LOCATION)
            holder.delete.setOnClickListener { onDelete(item, holder.bindingAdapterPosition) }
        }
    }

    class ChildHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.childText)
        val append: View = view.findViewById(R.id.childAppend)
        val delete: View = view.findViewById(R.id.childDelete)
    }

    private companion object {
        /** HomeSearchVM changes the selection of shown addresses in place and then publishes copies: a new copy is a change. */
        val DIFF = object : DiffUtil.ItemCallback<HomeSearchItem>() {
            override fun areItemsTheSame(oldItem: HomeSearchItem, newItem: HomeSearchItem) = oldItem.leftIcon == newItem.leftIcon
            override fun areContentsTheSame(oldItem: HomeSearchItem, newItem: HomeSearchItem) = oldItem === newItem
        }
    }
}
