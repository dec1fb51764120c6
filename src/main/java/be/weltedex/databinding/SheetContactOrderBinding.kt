/*
 * Gives typed access to the sheet_contact_order layout: name, email and message EditText fields,
 * an error text and a send button, under a LinearLayout root. inflate builds it, and bind resolves
 * the five children by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class SheetContactOrderBinding private constructor(
    private val rootView: LinearLayout,
    val edtName: EditText,
    val edtEmail: EditText,
    val edtMessage: EditText,
    val txtError: TextView,
    val btnSend: Button
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.sheet_contact_order, parent, attach))

        /**
         * The three EditTexts share a type, so a swapped argument here would compile yet bind the
         * wrong field.
         */
        fun bind(view: View) = SheetContactOrderBinding(view as LinearLayout, view.findViewById(R.id.edtName), view.findViewById(R.id.edtEmail), view.findViewById(R.id.edtMessage), view.findViewById(R.id.txtError), view.findViewById(R.id.btnSend))
    }
}
