package be.weltedex.coreSDK.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A ListAdapter whose view type is the layout id to inflate (see getItemViewType); subclasses fill
 * the row in bindData, and a click on a row reports its item and position to onItemClickListener.
 */
abstract class BaseListAdapter<T>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val onItemClickListener: (T, Int) -> Unit
) : ListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {

    /** The context of the list the rows are inflated into. */
    protected lateinit var context: Context
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val holder = object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false)) {}
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener(getItem(position), position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindData(holder.itemView, getItem(position), position)

    abstract fun bindData(view: View, data: T, position: Int)
}
