package be.weltedex.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class SheetNotifyConfirmBinding private constructor(
    private val rootView: LinearLayout,
    val txtContent: TextView,
    val btnSubmit: Button
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun bind(view: View) = SheetNotifyConfirmBinding(
            view as LinearLayout, view.findViewById(R.id.txtContent), view.findViewById(R.id.btnSubmit)
        )
    }
}
