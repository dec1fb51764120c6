/*
 * Gives typed access to the fragment_login layout: email and password EditText fields, an error
 * TextView, the login button and a ProgressBar, all under a LinearLayout root. inflate builds the
 * tree, and bind resolves each child once by id.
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
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class FragmentLoginBinding private constructor(
    private val rootView: LinearLayout,
    val edtEmail: EditText,
    val edtPassword: EditText,
    val txtError: TextView,
    val btnLogin: Button,
    val progressLogin: ProgressBar
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_login, parent, attach))

        /**
         * edtEmail and edtPassword share a type, so their order here must match the constructor or
         * the two fields swap without any compile error.
         */
        fun bind(view: View) = FragmentLoginBinding(
            view as LinearLayout, view.findViewById(R.id.edtEmail), view.findViewById(R.id.edtPassword),
            view.findViewById(R.id.txtError), view.findViewById(R.id.btnLogin), view.findViewById(R.id.progressLogin)
        )
    }
}
