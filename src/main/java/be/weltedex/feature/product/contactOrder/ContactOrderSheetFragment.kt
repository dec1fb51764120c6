/*
 * Sends a contact request for the restaurant whose id was given to newInstance. A tap on send
 * builds a ContactRQ from the name, email and message fields. It then waits for the first
 * non-Loading result of repository.contactOrder. An error shows its message under the form. A
 * success calls the listener from setCallbackListener and closes the sheet.
 */
package be.weltedex.feature.product.contactOrder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import be.weltedex.App
import be.weltedex.R
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.source.remote.ContactRQ
import be.weltedex.databinding.SheetContactOrderBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Asks the restaurant to be contacted about a group order: name, email and a message, sent to the server. */
class ContactOrderSheetFragment : BottomSheetDialogFragment() {
    private val binding by viewBinding(SheetContactOrderBinding::bind)
    private var onSent: (() -> Unit)? = null

    companion object {
        /**
         * A null id is stored as null, and getLong then reads it as 0.
         */
        fun newInstance(restaurantId: Long?) = ContactOrderSheetFragment().apply { arguments = bundleOf("id" to restaurantId) }
    }

    /** Called once the request is sent. */
    fun setCallbackListener(listener: () -> Unit) {
        onSent = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.sheet_contact_order, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = binding.btnSend.setOnClickListener {
        val request = ContactRQ(binding.edtName.text.toString(), binding.edtEmail.text.toString(), binding.edtMessage.text.toString())
        // The button stays disabled until the result arrives, so the request can't be sent twice
        // in a row.
        binding.btnSend.isEnabled = false
        lifecycleScope.launch {
            val result = (requireContext().applicationContext as App).repository
                .contactOrder(requireArguments().getLong("id"), request).first { it !is Resource.Loading }
            binding.btnSend.isEnabled = true
            // A success or a message-less error sets the text to null, which clears any earlier
            // error.
            binding.txtError.text = (result as? Resource.Error)?.message
            binding.txtError.setVisibility(result is Resource.Error)
            if (result is Resource.Success) {
                // The listener runs before dismiss, while the sheet is still attached.
                onSent?.invoke()
                dismiss()
            }
        }
    }
}
