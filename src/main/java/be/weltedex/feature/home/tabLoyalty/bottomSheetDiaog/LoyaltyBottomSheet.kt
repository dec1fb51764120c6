/*
 * Shows a redeemed gift's collection deadline and confirmation email, read from the arguments that
 * withArguments builds. Each value is set into its own string resource. A missing argument leaves
 * that text empty, and the colour from mixColor, when there is one, tints the expiry line.
 */
package be.weltedex.feature.home.tabLoyalty.bottomSheetDiaog

import androidx.core.os.bundleOf
import be.weltedex.R
import be.weltedex.base.BaseBottomSheetFragment
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.databinding.SheetLoyaltyRedeemBinding
import be.weltedex.template.utils.mixColor

/** A redeemed gift: until when it can be collected, and the address its confirmation went to. */
class LoyaltyBottomSheet : BaseBottomSheetFragment(R.layout.sheet_loyalty_redeem) {
    override val binding by viewBinding(SheetLoyaltyRedeemBinding::bind)

    override fun layoutLoader() {
        val args = requireArguments()
        // A null date gives null text, so the resource is never filled with an empty value.
        binding.txtRedeemExpire.text = args.getString(EXPIRE_DATE)?.let { getString(R.string.loyalty_redeem_expire, it) }
        binding.txtRedeemEmail.text = args.getString(EMAIL)?.let { getString(R.string.loyalty_redeem_email, it) }
    }

    override fun observerVM() {}

    override fun layoutColorChange(templateColor: Int?, groupColor: Int?) =
        requireContext().mixColor(templateColor, groupColor)?.also { binding.txtRedeemExpire.setTextColor(it) }

    companion object {
        /**
         * layoutLoader reads these keys and withArguments writes them, so both must use the same
         * keys.
         */
        private const val EXPIRE_DATE = "loyalty.expire_date"
        private const val EMAIL = "loyalty.email"

        /** [expireDate] as shown to users ("dd/MM/yyyy"). */
        fun withArguments(expireDate: String?, email: String?) = bundleOf(EXPIRE_DATE to expireDate, EMAIL to email)
    }
}
