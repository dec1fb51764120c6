/*
 * Gives typed access to the fragment_home_search layout: a ConstraintLayout root holding a toolbar
 * background, back and submit buttons, a material TextInputLayout with its TextInputEditText, the
 * listData RecyclerView and two separate progress bars. inflate creates the views, and bind finds
 * each child by id once and stores it.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import be.weltedex.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * progressBarSearch and progressBar are distinct views with distinct ids, so showing one does not
 * affect the other.
 */
class FragmentHomeSearchBinding private constructor(
    private val rootView: ConstraintLayout,
    val bgToolbar: View,
    val fakeStatusBar: View,
    val btnBack: Button,
    val layoutSearch: TextInputLayout,
    val textSearch: TextInputEditText,
    val progressBarSearch: ProgressBar,
    val listData: RecyclerView,
    val progressBar: ProgressBar,
    val btnSubmit: Button
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_home_search, parent, attach))

        /**
         * The ConstraintLayout cast throws if bind is given a view of another type.
         */
        fun bind(view: View) = FragmentHomeSearchBinding(
            view as ConstraintLayout, view.findViewById(R.id.bgToolbar), view.findViewById(R.id.fakeStatusBar),
            view.findViewById(R.id.btnBack), view.findViewById(R.id.layoutSearch), view.findViewById(R.id.textSearch),
            view.findViewById(R.id.progressBarSearch), view.findViewById(R.id.listData),
            view.findViewById(R.id.progressBar), view.findViewById(R.id.btnSubmit)
        )
    }
}
