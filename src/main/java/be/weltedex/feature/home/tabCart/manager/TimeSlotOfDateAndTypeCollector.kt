/*
 * Turns a timeslot response into paged lists in the HomeTabCartVM state. The slots are filtered to
 * the owner's deliveryMode and slots before now are removed. The remaining list is split into
 * pages, and the current page is picked for display. TimeSlotOfDateAndTypeOwner supplies both the
 * VM and that delivery mode.
 */
package be.weltedex.feature.home.tabCart.manager

import be.weltedex.config.PickUpOptionsType
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.response.cart.CartTimeSlotRP
import kotlinx.coroutines.flow.FlowCollector

internal class TimeSlotOfDateAndTypeCollector(private val owner: TimeSlotOfDateAndTypeOwner) : FlowCollector<Resource<CartTimeSlotRP>> {
    override suspend fun emit(value: Resource<CartTimeSlotRP>) {
        // One snapshot is read up front, so every helper call and the final copy work from the
        // same state.
        val currentState = owner.vm.stateValue
        owner.vm._state.value = when (value) {
            Resource.Loading -> {
                currentState.copy(isLoading = true)
            }

            is Resource.Success -> {
                // A success without data only clears loading, and the previously shown slots are
                // kept.
                if (value.data == null)
                    currentState.copy(isLoading = false)
                else {
                    //get full list
                    val timeSlotsOfDate = owner.vm.getTimeSlotByType(
                        value.data?.timeslots,
                        pickUpOptionsType = owner.deliveryMode
                    )

                    //remove time slot before now
                    val timeSlotsFromNow = owner.vm.removeTimeSlotBeforeNow(timeSlotsOfDate, currentState)

                    //calculate page
                    val timeSlots = owner.vm.calculateTimeSlot(timeSlotsFromNow, currentState)
                    // The page index comes from the existing state and is not reset here. The
                    // displayed page follows whatever page was already selected.
                    val currentPageTimeSlot = owner.vm.getTimeSlotByPage(currentState.timeSlotPage, timeSlots)

                    // timeSlotsOrigin keeps the filtered, unpaged list alongside the paged result.
                    currentState.copy(
                        isLoading = false,
                        timeSlotsOrigin = timeSlotsFromNow,
                        timeSlots = timeSlots,
                        timeSlotsDisplay = currentPageTimeSlot,
                    )
                }
            }

            is Resource.Error -> {
                // The error text is posted to the message LiveData, and the current slot lists are
                // left as they were.
                owner.vm.message.postValue(value.message)
                currentState.copy(isLoading = false)
            }
        }
    }
}

interface TimeSlotOfDateAndTypeOwner {
    val vm: HomeTabCartVM
    val deliveryMode: PickUpOptionsType
}
