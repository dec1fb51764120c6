/*
 * Draws the cart's order step from the activity-scoped HomeTabCartVM state and sends every user
 * action back to that view model. initViews wires the fixed buttons once. render rebuilds the time
 * slot buttons and payment radio buttons on each state and works out which buttons are enabled.
 * The previous-day button needs a day after today by the view model's clock, and paging uses
 * HomeTabCartVM.TIME_SLOTS_PER_PAGE. Placing an order needs a payment method and either a chosen
 * time or group-order mode.
 */
package be.weltedex.feature.home.tabCart.tab.order

import android.widget.Button
import android.widget.RadioButton
import androidx.fragment.app.viewModels
import be.weltedex.R
import be.weltedex.base.BaseStateFragment
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.databinding.FragmentTabOrderBinding
import be.weltedex.feature.home.tabCart.manager.HomeTabCartState
import be.weltedex.feature.home.tabCart.manager.HomeTabCartVM
import be.weltedex.template.utils.mixColor
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The cart's order step: the day, its time slots page by page, the payment method, a note, and placing the order. */
class TabOrderFragment : BaseStateFragment<HomeTabCartVM, HomeTabCartState, FragmentTabOrderBinding>(R.layout.fragment_tab_order) {
    /**
     * Scoped to the activity, so this tab shares one HomeTabCartVM, and its state, with the other
     * cart tabs.
     */
    override val viewModel by viewModels<HomeTabCartVM>(ownerProducer = { requireActivity() })
    override val binding by viewBinding(FragmentTabOrderBinding::bind)

    override fun initViews() {
        // Fills in the note once from the cart detail; render never writes to this field, so later
        // states keep what the user typed.
        binding.textFieldOrderNote.setText(viewModel.cartDetail?.note)
        binding.btnBack.setOnClickListener { viewModel.enableTabCart(0) }
        // The day buttons do nothing while no day is selected; they read the current day from
        // stateValue, not from the last rendered state.
        binding.btnPreviousDay.setOnClickListener { viewModel.stateValue.daySelected?.let { viewModel.selectDay(it.minusDays(1)) } }
        binding.btnNextDay.setOnClickListener { viewModel.stateValue.daySelected?.let { viewModel.selectDay(it.plusDays(1)) } }
        binding.btnPreviousPage.setOnClickListener { viewModel.changeTimeSlotPage(-1) }
        binding.btnNextPage.setOnClickListener { viewModel.changeTimeSlotPage(1) }
        binding.btnPlaceOrder.setOnClickListener { viewModel.placeOrder(binding.textFieldOrderNote.text?.toString()) }
    }

    override fun observeVM() {}

    override fun render(state: HomeTabCartState) {
        binding.textDay.text = state.daySelected?.format(DateTimeFormatter.ofPattern("EEEE d MMMM"))
        // The user can step back only while the selected day is after today, so today is the
        // earliest day reachable; a null day disables the button.
        binding.btnPreviousDay.isEnabled = state.daySelected?.isAfter(LocalDate.now(viewModel.clock)) == true
        val slots = state.timeSlots.orEmpty()
        binding.btnPreviousPage.isEnabled = state.timeSlotPage > 0
        // The button stays on while slots remain past this page. With 4 per page and 10 slots,
        // page 1 gives (1+1)*4=8 < 10, so it is enabled; page 2 gives 12, so it is disabled.
        binding.btnNextPage.isEnabled = (state.timeSlotPage + 1) * HomeTabCartVM.TIME_SLOTS_PER_PAGE < slots.size
        // The empty message shows only once loading has finished and a slot list came back empty;
        // a null list (not yet known) hides it.
        binding.textNoTimeSlot.setVisibility(!state.isLoading && state.timeSlots != null && slots.isEmpty())
        // Clearing first keeps buttons and listeners from piling up across renders; the same
        // applies to the payment list below.
        binding.listTimeSlots.removeAllViews()
        state.timeSlotsDisplay.orEmpty().forEach { slot ->
            binding.listTimeSlots.addView(Button(requireContext()).apply {
                text = slot.time
                isActivated = slot == state.timeSelected
                setOnClickListener { viewModel.selectTime(slot) }
            })
        }
        binding.listPaymentMethods.removeAllViews()
        state.lstPaymentMethod.orEmpty().forEach { method ->
            binding.listPaymentMethods.addView(RadioButton(requireContext()).apply {
                // Any type other than the two constants is labelled as cash.
                text = when (method.type) {
                    HomeTabCartVM.PAYMENT_ONLINE -> getString(R.string.payment_online)
                    HomeTabCartVM.PAYMENT_INVOICE -> getString(R.string.payment_invoice)
                    else -> getString(R.string.payment_cash)
                }
                isChecked = method.id == state.paymentMethod?.id
                setOnClickListener { viewModel.selectPaymentMethod(method) }
            })
        }
        binding.textOrderTotal.text = getString(R.string.format_price, state.totalFee ?: 0.0)
        // A group-order cart can be placed without a time slot; any other cart needs one.
        binding.btnPlaceOrder.isEnabled = !state.isLoading && state.paymentMethod != null &&
            (state.timeSelected != null || viewModel.cartDetail?.isGroupOrderMode() == true)
    }

    override fun layoutColorChange(templateColor: Int?, groupColor: Int?) = requireContext().mixColor(templateColor, groupColor)
}
