package be.weltedex.feature.home.tabLoyalty.loyaltyDetail

import android.content.Context
import be.weltedex.R
import androidx.lifecycle.viewModelScope
import be.weltedex.base.BaseStateVM
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.coreSDK.utils.liveData.SingleLiveEvent
import be.weltedex.data.model.response.loyalty.Loyalty
import be.weltedex.data.model.response.loyalty.Reward
import be.weltedex.data.model.response.loyalty.isPhysical
import be.weltedex.data.source.repository.Repository
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The user's loyalty card at the restaurant of Repository.getRestaurant: its rewards, the one selected, and redeeming it. */
class LoyaltyDetailVM(private val repository: Repository, private val context: Context) :
    BaseStateVM<LoyaltyDetailState>(LoyaltyDetailState()) {

    /** Failures to show in a snack bar. */
    val errorMessage = SingleLiveEvent<String?>()

    /** Why a reward could not be redeemed because it expired. */
    val messageExpire = SingleLiveEvent<String?>()

    /** A physical reward just redeemed (true: show its redeem sheet). */
    val showPopupPhysical = SingleLiveEvent<Pair<Reward?, Boolean>>()

    /** The card holder's email, shown on the redeem sheet. */
    val email: String? get() = stateValue.loyalty?.user?.email

    fun loadScoreWithAnimation() = _state.update { it.copy(loadScoreView = true) }

    fun loadDetailViewAnimation() = _state.update { it.copy(loadDetailView = true) }

    /** Loads the restaurant and, when its loyalty extra is on, the user's card. */
    fun getLoyaltyDetail() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            val restaurant = repository.getRestaurant().last()
            val detail = (restaurant as? Resource.Success)?.data
            val enabled = detail?.extras?.any { it.type == LOYALTY_EXTRA && it.active == true }
            val loyalty = if (enabled == true) repository.getLoyalty().last() else null
            listOf(restaurant, loyalty).forEach { if (it is Resource.Error) errorMessage.value = it.text() }
            _state.update { it.copy(isLoading = false, isEnableLoyalty = enabled, restaurantDetail = detail) }
            (loyalty as? Resource.Success)?.data?.let(::showLoyalty)
        }
    }

    /** [topOffset] is the step's offset on the score bar; this screen's state does not keep it. */
    fun onRewardItemSelected(reward: Reward, topOffset: () -> Int) = _state.update { it.copy(rewardSelected = reward) }

    /** Redeems the selected reward on the server; its answer is the card as it is now. */
    fun useRewardRedeem() {
        val reward = stateValue.rewardSelected ?: return
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            val answer = repository.redeemReward(reward.id).last()
            _state.update { it.copy(isLoading = false) }
            when (answer) {
                is Resource.Success -> {
                    answer.data?.let(::showLoyalty)
                    stateValue.rewardSelected?.takeIf { it.isPhysical() && it.isRedeem == true }
                        ?.let { showPopupPhysical.value = it to true }
                }
                is Resource.Error -> (if (answer.code == CODE_EXPIRED) messageExpire else errorMessage).value = answer.text()
                Resource.Loading -> {}
            }
        }
    }

    /** Shows [loyalty] with its rewards highest score first; the selection (else the card's current reward) is kept by id. */
    private fun showLoyalty(loyalty: Loyalty) = _state.update { s ->
        val rewards = loyalty.rewards.orEmpty().sortedByDescending { it.score }
        val selectedId = (s.rewardSelected ?: loyalty.reward)?.id
        s.copy(loyalty = loyalty, rewardsData = rewards, rewardSelected = selectedId?.let { id -> rewards.firstOrNull { it.id == id } })
    }

    private fun Resource.Error.text() = message ?: context.getString(R.string.server_error)

    private companion object {
        /** Restaurant extra: loyalty rewards. */
        const val LOYALTY_EXTRA = 2
        /** Redeem error code: the reward expired. */
        const val CODE_EXPIRED = 2
    }
}
