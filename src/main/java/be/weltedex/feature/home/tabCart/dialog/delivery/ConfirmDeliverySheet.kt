/*
 * Shows the delivery address that will be used and reports it through the listener the host sets.
 * On view creation it reads the user once to build a fallback place. It then collects the
 * repository's current location, so a new choice from the address search updates the text and the
 * confirm button while the sheet stays open.
 */
package be.weltedex.feature.home.tabCart.dialog.delivery

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import be.weltedex.App
import be.weltedex.R
import be.weltedex.coreSDK.extensions.navigate
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.databinding.SheetConfirmDeliveryBinding
import be.weltedex.feature.homeSearch.SearchFromType
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The delivery address: the one chosen last (the address search stores it when opened with
 * CONFIRM_DELIVERY), else the user's own; confirming reports it, its [AddressType] and the day
 * (null: as soon as possible).
 */
class ConfirmDeliverySheet : BottomSheetDialogFragment() {
    private val binding by viewBinding(SheetConfirmDeliveryBinding::bind)
    private var onConfirm: ((PlaceAutocomplete, Int, String?) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    companion object {
        fun newInstance() = ConfirmDeliverySheet()
    }

    fun setConfirmDeliveryListener(listener: (homeAddress: PlaceAutocomplete, addressType: Int, scheduleDate: String?) -> Unit) {
        onConfirm = listener
    }

    fun setOnCancelListener(listener: () -> Unit) {
        onCancel = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.sheet_confirm_delivery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnChangeAddress.setOnClickListener {
            navigate(R.id.homeSearchFragment, bundleOf("searchFrom" to SearchFromType.CONFIRM_DELIVERY))
        }
        // The button stays disabled until the first location value arrives, so confirm can't fire
        // before an address is known.
        binding.btnConfirm.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            val repository = (requireContext().applicationContext as App).repository
            val home = repository.getUser().first()?.let { PlaceAutocomplete(fullText = it.address, latitude = it.lat, longitude = it.lng) }
            repository.getCurrentLocation().collect { chosen ->
                val (place, type) = chosen?.let { it to ADDRESS_SEARCH } ?: (home to ADDRESS_HOME)
                binding.txtAddress.text = place?.fullText
                binding.btnConfirm.isEnabled = place != null
                // The listener is reset on each emission, so a click reports the latest place and
                // type.
                binding.btnConfirm.setOnClickListener {
                    place?.let { onConfirm?.invoke(it, type, null) }
                    dismiss()
                }
            }
        }
    }

    /**
     * Only a cancel (back, or a touch outside) runs the cancel listener; the dismiss after confirm
     * does not reach onCancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        onCancel?.invoke()
        super.onCancel(dialog)
    }
}
