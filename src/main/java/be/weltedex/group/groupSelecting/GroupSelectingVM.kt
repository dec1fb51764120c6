/*
 * Loads the group's restaurants when the VM is created and publishes them as restaurants. choose
 * then stores the group template, its colour and the app-type preferences, and saves the
 * restaurant. Only after that does it raise chosen for the fragment.
 */
package be.weltedex.group.groupSelecting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import be.weltedex.coreSDK.base.SharedPrefersManager
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.source.repository.Repository
import com.blankj.utilcode.util.SPUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class GroupSelectingVM(private val repository: Repository, private val sharedPrefersManager: SharedPrefersManager) : ViewModel() {
    private val _restaurants = MutableLiveData<List<Restaurant>>()
    val restaurants: LiveData<List<Restaurant>> get() = _restaurants
    private val _chosen = MutableLiveData(false)
    val chosen: LiveData<Boolean> get() = _chosen

    init {
        viewModelScope.launch {
            // Each successful answer replaces the list; a page without data gives an empty list.
            repository.getGroupRestaurants().collect { it.onSuccess { page -> _restaurants.value = page.data?.data.orEmpty() } }
        }
    }

    /** Makes [restaurant] the app's restaurant, with the group's template and colour (as ConfirmSuccessVM stores them). */
    fun choose(restaurant: Restaurant) {
        viewModelScope.launch {
            // Waits for the first answer that is not Loading.
            val template = repository.getGroupTemplateByToken("").first { it !is Resource.Loading }
            (template as? Resource.Success)?.data?.let { group ->
                repository.saveGroupTemplate(group)
                sharedPrefersManager.setAppColorPrimary(group.color)
                SPUtils.getInstance().put("template.color.primary", group.color)
                SPUtils.getInstance().put("template.theme.mode", 2)
                // From here on isAppGroup() is true whatever the build's type.
                SPUtils.getInstance().put("template.type", "group")
            }
            // The restaurant is saved whether or not the template answer succeeded.
            repository.saveTemplateRestaurant(restaurant)
            // With a template restaurant saved, a later SplashVM start in a group app no longer
            // returns SelectGroupTemplate.
            _chosen.value = true
        }
    }
}
