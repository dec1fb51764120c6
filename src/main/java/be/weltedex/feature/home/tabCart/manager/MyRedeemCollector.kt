/*
 * Applies the result of a loyalty lookup. The first value of the pair is the loyalty detail and
 * the second is a map of validation flags. The collector syncs the cart manager's saved reward
 * with that result and exposes the reward and whether one is applied.
 */
package be.weltedex.feature.home.tabCart.manager

import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.response.loyalty.Loyalty
import kotlinx.coroutines.flow.FlowCollector

internal class MyRedeemCollector(private val owner: MyRedeemOwner) : FlowCollector<Resource<Pair<Loyalty?, Map<String, Boolean>?>>> {
    override suspend fun emit(value: Resource<Pair<Loyalty?, Map<String, Boolean>?>>) {
        owner.vm._state.value = when (value) {
            Resource.Loading -> {
                owner.vm.stateValue.copy(isLoading = true)
            }

            is Resource.Success -> {
                // Loyalty counts only if it is non-null and at least one map value is true. For
                // example, {"x": false} yields null. A valid loyalty object is mutated in place to
                // carry the map as validate.
                val loyaltyDetail =
                    if (value.data?.first != null && value.data?.second?.filterValues { it }?.isNotEmpty() == true)
                        value.data?.first?.apply {
                            validate = value.data?.second
                        } else null

                // When the response gives no valid loyalty, the saved reward is cleared and
                // persisted.
                if (loyaltyDetail == null) owner.vm.apply {
                    //reset reward when there is no valid loyalty detail
                    cartManager.loyaltyDetail = null
                    cartManager.save()
                }

                // This checks the cart manager's own loyalty after any reset above, so it can only
                // pass when the response was valid.
                if (owner.vm.cartManager.loyaltyDetail != null) owner.vm.apply {
                    cartManager.rewardValidate = value.data?.second
                    cartManager.save()
                }

                // isApplyReward reflects the cart manager's saved loyalty, not the loyalty in the
                // response.
                owner.vm.stateValue.copy(
                    reward = loyaltyDetail,
                    isLoading = false,
                    isApplyReward = owner.vm.cartManager.loyaltyDetail != null,
                )
            }

            is Resource.Error -> owner.vm.stateValue.copy(
                isLoading = false,
                reward = null,
                isApplyReward = false,
            )
        }
    }
}

interface MyRedeemOwner {
    val vm: HomeTabCartVM
}
