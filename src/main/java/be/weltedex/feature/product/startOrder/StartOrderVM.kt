/*
 * Holds the start-order screen state: getGroups loads the restaurant's groups through
 * GroupsCollector into originGroup, filterGroup searches that list by name into groupDisplay, and
 * getGroup fetches one group's detail and posts it as a LoadDetailComplete event on groupEvent.
 * All three mirror request progress in isLoading, so restaurantId must be set before getGroups,
 * and groups must have loaded before filtering can return matches.
 */
package be.weltedex.feature.product.startOrder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.coreSDK.utils.liveData.SingleLiveEvent
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.source.repository.Repository
import java.util.Locale
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class StartOrderVM constructor(
    private val repository: Repository
) : ViewModel() {

    var restaurantId: Long? = null
    internal val originGroup: MutableList<Group> = mutableListOf()
    val groupEvent = SingleLiveEvent<GroupEvent>()
    val groupDisplay = MutableLiveData<List<Group>>(listOf())
    val resultShowing = MutableLiveData(false)
    val emptyShowing = MutableLiveData(false)
    val isLoading = MutableLiveData<Boolean>(null)

    fun getGroups() {
        // Without a restaurant id nothing is requested and no loading state is posted.
        restaurantId ?: return
        val id = restaurantId!!
        viewModelScope.launch {
            repository.getGroups(id).collect(GroupsCollector(vm = this@StartOrderVM))
        }
    }

    fun getGroup(groupId: Long?) {
        viewModelScope.launch {
            repository.getGroupDetail(groupId).collect {
                if (it is Resource.Loading) {
                    isLoading.postValue(true)
                }
                if (it is Resource.Success) {
                    isLoading.postValue(false)
                    groupEvent.postValue(GroupEvent.LoadDetailComplete(it.data))
                }
                if (it is Resource.Error) {
                    isLoading.postValue(false)
                }
            }
        }
    }

    fun filterGroup(text: String) {
        // Searching only starts from three characters on
        resultShowing.value = text.length >= 3
        if (text.length < 3) {
            groupDisplay.value = listOf()
            emptyShowing.value = false
            return
        }
        // Case-insensitive substring match, so "PIZ" finds a group named "Pizzeria Roma"; groups
        // with a null name never match.
        val filteredGroups = originGroup.filter {
            val name = it.name?.toLowerCase(Locale.getDefault())
            val search = text.toLowerCase(Locale.getDefault())
            name?.contains(search) == true
        }
        // True only after a real search found nothing, unlike the short-text case above, which
        // hides the empty view.
        emptyShowing.value = filteredGroups.isEmpty()
        groupDisplay.value = filteredGroups
    }
}
