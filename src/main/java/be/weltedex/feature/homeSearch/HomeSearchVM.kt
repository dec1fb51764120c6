/*
 * Drives an address search: it keeps a list of grouped place entries in state and turns a chosen
 * entry into a stored search address. The current location, the stored recent searches and the
 * user are combined into three or four groups. Places autocomplete predictions then fill group 0,
 * and reverse-geocoded addresses from getAllPlace fill group 1, each rebuild keeping the other
 * group's children. When results arrive, the first one is marked selected only if it is
 * street-level, and keyboard and submit events follow that mark. findAndSavePlaceAddress resolves
 * coordinates through Geocoder or a place-id lookup, stores a SearchAddress and reports
 * insertedAddress with isInsertSearchSuccess in state.
 */
package be.weltedex.feature.homeSearch

import android.content.Context
import android.location.Geocoder
import android.os.Handler
import android.os.Looper
import android.text.SpannableString

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import be.weltedex.R
import be.weltedex.base.BaseStateVM
import be.weltedex.coreSDK.extensions.await
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.coreSDK.utils.liveData.SingleLiveEvent
import be.weltedex.data.model.HomeSearchItem
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.SearchAddress
import be.weltedex.data.model.response.User
import be.weltedex.data.model.toPlaceAutocomplete
import be.weltedex.data.source.repository.Repository
import be.weltedex.widget.AutoCompletePlaceEditTextView

import com.blankj.utilcode.util.LogUtils
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import dagger.hilt.android.qualifiers.ApplicationContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

import java.util.Locale

/**
 * Group positions in state.data are the companion constants, so every method that indexes the list
 * relies on the order built in createDataFromFlow.
 */
class HomeSearchVM(
    private val repository: Repository,
    @ApplicationContext private val context: Context
) : BaseStateVM<HomeSearchState>(HomeSearchState()) {
    /**
     * Holds the coroutine of the latest autocomplete search, so the next call to
     * getSuggestionOfPlace can cancel it.
     */
    private var _searchingJob: Job? = null
    private val _searchPlaceComplete = SingleLiveEvent<Boolean>()
    val searchPlaceComplete: LiveData<Boolean> get() = _searchPlaceComplete
    // Only notifies observers; the stored value itself is left unchanged.
    var searchPlace: Boolean = false
        set(value) {
            _searchPlaceComplete.postValue(value)
        }
    /**
     * Posted by getAllPlace with the full text of the first reverse-geocoded address.
     */
    private val _placeText = SingleLiveEvent<String>()
    val placeText: LiveData<String> get() = _placeText
    var searchFrom: SearchFromType? = null
    /**
     * Posted together with showSubmitButton and always with the same value: true only when the
     * first new result is both selected and street-level.
     */
    private val _hideSoftKeyBoard = SingleLiveEvent<Boolean>()
    val hideSoftKeyBoard: LiveData<Boolean> get() = _hideSoftKeyBoard
    private val _showSubmitButton = SingleLiveEvent<Boolean>()
    val showSubmitButton: LiveData<Boolean> get() = _showSubmitButton
    /**
     * One client per view model, built from the application context and used only by
     * getSuggestionOfPlaceFlow.
     */
    private val places: PlacesClient = Places.createClient(context)

    /**
     * combine emits only after all three repository flows have emitted once, then again whenever
     * any of them changes, so the groups are rebuilt on each database or user update.
     */
    private val localAddressFlow = combine(
        repository.getCurrentLocation(),
        repository.getListSearchAddress(),
        repository.getUser()
    ) { currentLocation, addressLocal, user ->
        createDataFromFlow(currentLocation, addressLocal, user)
    }

    /**
     * This must stay below localAddressFlow: property initializers and init blocks run in
     * declaration order, and createOriginData reads that flow.
     */
    init {
        createOriginData()
    }

    var runnable: Runnable? = null
    /**
     * Looper.myLooper() is null on a thread without a looper, so the view model must be created on
     * a looper thread or this line throws.
     */
    val handler: Handler = Handler(Looper.myLooper()!!)

    /**
     * Each combined emission replaces data and clears the loading dialog and insert-success flags.
     * The other state fields are kept through copy.
     */
    private fun createOriginData() {
        viewModelScope.launch {
            localAddressFlow.collect {
                _state.value = stateValue.copy(
                    data = it,
                    isShowDialogLoading = false,
                    isInsertSearchSuccess = false
                )
            }
        }
    }

    /**
     * Builds the fixed group order: 0 suggestions, 1 current location, 2 recent searches, and 3
     * user home only when a user exists.
     */
    private fun createDataFromFlow(
        currentLocation: PlaceAutocomplete?,
        addressLocal: List<SearchAddress>,
        user: User?
    ): List<HomeSearchItem> {
        // The previous list is read here so each rebuilt group keeps its children: the typed
        // suggestions in group 0, the addresses around the current location in group 1.
        val data = stateValue.data

        val useLocation = HomeSearchItem(
            leftIcon = R.drawable.ic_current_location,
            title = context.getString(R.string.text_use_location),
            children = data.firstOrNull()?.children.orEmpty()
        )

        val currentLocationItem = HomeSearchItem(
            leftIcon = R.drawable.ic_location_2,
            title = context.getString(R.string.text_use_current_location),
            hasExpand = true,
            address = currentLocation?.fullText,
            lat = currentLocation?.latitude,
            lng = currentLocation?.longitude,
            children = if (data.isNullOrEmpty()) {
                // With no previous list there are no geocoded children to carry over.
                emptyList()
            } else {
                // A non-empty previous list from this builder always has at least three groups, so
                // index 1 exists.
                data[USE_CURRENT_LOCATION].children
            }
        )

        // Unlike groups 0 and 1, the recent group is rebuilt from the database rows on each
        // emission, so deletions and inserts show up here.
        val listAddress = HomeSearchItem(
            leftIcon = R.drawable.ic_clock_search_home,
            title = context.getString(R.string.text_recent_location),
            hasExpand = true,
            children = createPlaceFromLocal(
                addressLocal
            )
        )

        val listValue = mutableListOf(useLocation, currentLocationItem, listAddress)

        if (user != null) {
            // The title joins the label and the address with a space. With a null address it ends
            // in the label followed by a trailing space.
            listValue.add(
                HomeSearchItem(
                    leftIcon = R.drawable.ic_home,
                    title = "${context.getString(R.string.text_user_my_location)} ${user.address ?: ""}",
                    address = user.address,
                    lat = user.lat,
                    lng = user.lng
                )
            )
        }

        return listValue
    }

    /**
     * Copies each stored row's text, coordinates and id into the shape the list uses. No placeId
     * is set here.
     */
    private fun createPlaceFromLocal(data: List<SearchAddress>): List<PlaceAutocomplete> {
        return data.map {
            PlaceAutocomplete(
                fullText = it.address,
                latitude = it.latitude,
                longitude = it.longitude,
                id = it.id
            )
        }
    }

    /**
     * State is not touched here, so the recent group changes only when getListSearchAddress emits
     * again. A null id is sent as -1.
     */
    fun deleteSearchAddress(data: PlaceAutocomplete) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteSearchAddressById(data.id ?: -1)
        }
    }

    /**
     * Suggestions either replace group 0 directly or go through updateSelectedForFirst when
     * updateSelection is true.
     */
    fun getSuggestionOfPlace(text: String, updateSelection: Boolean = false) {
        LogUtils.e("1", text)
        // A newer search cancels the one before, so a late answer cannot replace newer suggestions.
        _searchingJob?.cancel()
        _searchingJob = viewModelScope.launch(Dispatchers.IO) {
            getSuggestionOfPlaceFlow(text).collect {
                val list = ArrayList(stateValue.data)
                // Results are dropped until the groups have been built, since group 0 and group 1
                // must exist.
                if (list.size <= 1) return@collect
                if (updateSelection) {
                    updateSelectedForFirst(list, it)
                } else {
                    val defaultItem = list[FIND_LOCATION]
                    list[FIND_LOCATION] = defaultItem.copy(
                        children = it
                    )
                    // Posts false to searchPlaceComplete. The setter does not store the value.
                    searchPlace = false
                    _state.value = stateValue.copy(
                        data = list,
                        isShowDialogLoading = false,
                        isInsertSearchSuccess = false
                    )
                }
            }
        }
    }

    /**
     * The defaults copy the current groups and reuse group 0's children, so a call with no
     * arguments re-applies the first-item selection to the suggestions already shown.
     */
    fun updateSelectedForFirst(
        data: ArrayList<HomeSearchItem> = ArrayList(stateValue.data),
        searchResult: List<PlaceAutocomplete> = data[FIND_LOCATION].children
    ) {
        viewModelScope.launch {
            // onEachIndexed changes the items in place and returns the same list. For example,
            // [street A, street B] marks only A, while [city A, street B] marks none.
            val dataNewSearch = if (searchResult.isNullOrEmpty().not()) {
                searchResult.onEachIndexed { index, obj ->
                    obj.isSelected = index == 0 && obj.isStreetNumber
                }
            } else {
                searchResult
            }
            data[FIND_LOCATION] = data[FIND_LOCATION].copy(
                children = dataNewSearch
            )
            // Only one group keeps a selection, so every geocoded address in group 1 is unmarked.
            // These are the same objects the current state holds.
            data[USE_CURRENT_LOCATION] = data[USE_CURRENT_LOCATION].copy(
                children = data[USE_CURRENT_LOCATION].children.map {
                    it.isSelected = false
                    it
                }
            )
            // With no results, neither event is posted and observers keep the last value.
            dataNewSearch.firstOrNull()?.let {
                _hideSoftKeyBoard.postValue(
                    it.isSelected && it.isStreetNumber
                )
                _showSubmitButton.postValue(
                    it.isSelected && it.isStreetNumber
                )
            }
            searchPlace = false
            // Publish copies so observers receive new item instances
            _state.value = stateValue.copy(
                data = data.map {
                    it.copy(
                        children = it.children.map { obj ->
                            obj.copy()
                        }
                    )
                }
            )
        }

    }

    /**
     * Only a pair where both coordinates are null is rejected here.
     */
    fun findAndSavePlaceAddress(lat: Double?, lng: Double?) {
        if (lat == null && lng == null) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val foundAddress = try {
                // Asks for at most one reverse-geocoding match. The call blocks, which is why it
                // runs on the IO dispatcher, and any thrown exception is logged and ends the
                // coroutine before anything is stored.
                Geocoder(context, Locale.getDefault()).getFromLocation(lat!!, lng!!, 1)
                    ?.firstOrNull()
            } catch (e: Exception) {
                LogUtils.e(e)
                return@launch
            }

            // With no match the row is still stored, with an empty address and the given
            // coordinates.
            repository.insertSearchAddress(
                SearchAddress(
                    address = foundAddress?.getAddressLine(0) ?: "",
                    latitude = foundAddress?.latitude ?: lat!!,
                    longitude = foundAddress?.longitude ?: lng!!
                )
            )

            // insertedAddress uses the same fallbacks as the stored row: the found coordinates,
            // otherwise the coordinates that were given.
            _state.value = stateValue.copy(
                isLoading = false,
                isShowDialogLoading = false,
                isInsertSearchSuccess = true,
                insertedAddress = PlaceAutocomplete(
                    fullText = foundAddress?.getAddressLine(0) ?: "",
                    latitude = foundAddress?.latitude ?: lat,
                    longitude = foundAddress?.longitude ?: lng
                )
            )
        }
    }

    /**
     * Entries without a placeId, such as recent searches built from stored rows, are used as they
     * are. Predictions carrying a placeId are resolved through the repository first.
     */
    fun findAndSavePlaceAddress(place: PlaceAutocomplete) {
        viewModelScope.launch(Dispatchers.IO) {
            if (place.placeId.isNullOrBlank()) {
                if (place.existLocation()) {
                    _state.value = stateValue.copy(
                        isLoading = false,
                        isShowDialogLoading = false,
                        isInsertSearchSuccess = true,
                        insertedAddress = place
                    )
                } else {
                    // message is inherited from the base view model. Here it shows the generic
                    // server error because the entry has no coordinates to use.
                    message.postValue(context.getString(R.string.server_error))
                }
                return@launch
            }

            // Each Resource state maps to a state update: Loading shows the dialog, Error posts
            // the message and clears the flags, Success publishes the place.
            repository.getCurrentPlaceLocationByPlaceId(place.placeId).collect {
                when (it) {
                    is Resource.Error -> {
                        message.postValue(it.message ?: "")
                        _state.value = stateValue.copy(
                            isLoading = false,
                            isShowDialogLoading = false,
                            isInsertSearchSuccess = false
                        )
                    }
                    Resource.Loading -> {
                        _state.value = stateValue.copy(
                            isShowDialogLoading = true,
                            isLoading = true,
                            isInsertSearchSuccess = false
                        )
                    }
                    is Resource.Success -> {
                        _state.value = stateValue.copy(
                            isLoading = false,
                            isShowDialogLoading = false,
                            isInsertSearchSuccess = true,
                            insertedAddress = it.data?.toPlaceAutocomplete()
                        )
                        // The stored row keeps the text the user picked, not the fetched place's
                        // name. Missing coordinates are stored as 0.0.
                        repository.insertSearchAddress(
                            SearchAddress(
                                address = place.fullText ?: "",
                                latitude = it.data?.latLng?.latitude ?: 0.0,
                                longitude = it.data?.latLng?.longitude ?: 0.0
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Emits at most one list per call. A fresh session token is created for each query.
     */
    private fun getSuggestionOfPlaceFlow(keyword: String) = flow {
        val token = AutocompleteSessionToken.newInstance()

        // The GEOCODE type filter limits predictions to geocoding results such as addresses and
        // areas rather than businesses.
        val request = FindAutocompletePredictionsRequest.builder()
            .setTypeFilter(TypeFilter.GEOCODE)
            .setSessionToken(token)
            .setQuery(keyword)
            .build()

        val response = try {
            places.findAutocompletePredictions(request).await()
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the flow completes without emitting, so the suggestions on screen stay as
            // they were.
            return@flow
        }

        val suggestions = mutableListOf<PlaceAutocomplete>()
        // A null response still emits an empty list, which clears group 0.
        response?.let {
            it.autocompletePredictions.forEach { prediction ->
                suggestions.add(
                    PlaceAutocomplete(
                        placeId = prediction.placeId,
                        primaryText = prediction.getPrimaryText().toString(),
                        fullText = prediction.getFullText().toString(),
                        isStreetNumber = isStreetNumber(prediction)
                    )
                )
            }
        }

        emit(suggestions)
    }

    /**
     * The spans come from the edit text view's styles. The callers above take toString(), which
     * keeps only the characters.
     */
    private fun AutocompletePrediction.getPrimaryText(): SpannableString =
        getPrimaryText(AutoCompletePlaceEditTextView.STYLE_BOLD)

    private fun AutocompletePrediction.getFullText(): SpannableString =
        getFullText(AutoCompletePlaceEditTextView.STYLE_NORMAL)

    /**
     * Street-level means the prediction's types include a street address, a street number or a
     * premise. Only such items can be auto-selected.
     */
    private fun isStreetNumber(prediction: AutocompletePrediction): Boolean {
        return prediction.placeTypes.contains(Place.Type.STREET_ADDRESS) ||
                prediction.placeTypes.contains(Place.Type.STREET_NUMBER) ||
                prediction.placeTypes.contains(Place.Type.PREMISE)
    }

    /**
     * Reverse-geocodes the place's coordinates into group 1 and marks the first address selected
     * if it is street-level.
     */
    fun getAllPlace(place: PlaceAutocomplete) {
        viewModelScope.launch {
            repository.getAllGeoCoding(
                lat = place.latitude,
                lng = place.longitude
            ).collect {
                when (it) {
                    is Resource.Error -> {
                        message.postValue(it.message ?: "")
                        _state.value = stateValue.copy(
                            isLoading = false,
                            isShowDialogLoading = false,
                            isInsertSearchSuccess = false
                        )
                    }
                    // Loading sets only isLoading, so unlike the place-id lookup no dialog is
                    // shown.
                    Resource.Loading -> {
                        _state.value = stateValue.copy(
                            isLoading = true
                        )
                    }
                    is Resource.Success -> {
                        val listAuto = ArrayList(stateValue.data)
                        // Same guard as for suggestions: without the built groups there is no
                        // group 1 to fill.
                        if (listAuto.size <= 1) return@collect
                        val dataSearch = it.data ?: emptyList()
                        val dataSearchNew = if (dataSearch.isNullOrEmpty().not()) {
                            dataSearch.onEachIndexed { index, obj ->
                                obj.isSelected = index == 0 && obj.isStreetNumber
                            }
                        } else {
                            dataSearch
                        }
                        val streetLocation = listAuto[USE_CURRENT_LOCATION]
                        listAuto[USE_CURRENT_LOCATION] = streetLocation.copy(
                            children = dataSearchNew
                        )
                        // Clears any selection in group 0, so the geocoded group alone holds the
                        // choice.
                        listAuto[FIND_LOCATION] = listAuto[FIND_LOCATION].copy(
                            children = listAuto[FIND_LOCATION].children.map {
                                it.isSelected = false
                                it
                            }
                        )
                        dataSearchNew.firstOrNull()?.let {
                            _hideSoftKeyBoard.postValue(
                                it.isSelected && it.isStreetNumber
                            )
                            _showSubmitButton.postValue(
                                it.isSelected && it.isStreetNumber
                            )
                            // Lets the input field show the first address whenever any result
                            // exists, whether or not it was selected.
                            _placeText.postValue(it.fullText)
                        }
                        searchPlace = false
                        _state.value = stateValue.copy(
                            isLoading = false,
                            data = listAuto,
                            isShowDialogLoading = false,
                            isInsertSearchSuccess = false
                        )
                    }
                }
            }
        }
    }

    /**
     * Marks exactly the children whose placeId and id both equal the picked entry's. Every other
     * child in every group is unmarked.
     */
    fun updateItemSelected(data: PlaceAutocomplete, position: Int) {
        val listData = stateValue.data
        // Matching is by placeId and stored id, so a recent search (no placeId) selects only itself.
        // The flags are changed on the current state's objects before cloning.
        listData.forEach { group ->
            group.children.forEach { child ->
                child.isSelected = child.placeId == data.placeId && child.id == data.id
            }
        }

        // Deep copy through JSON so the new state holds fresh instances
        val cloneOfData = Gson().fromJson<List<HomeSearchItem>>(
            Gson().toJson(listData),
            object : TypeToken<List<HomeSearchItem>>() {}.type
        )

        _state.value = stateValue.copy(
            data = cloneOfData
        )
    }

    /**
     * Indices into state.data in the order createDataFromFlow builds it: 0 typed suggestions, 1
     * addresses around the current location, 2 recent searches, 3 the user's own address.
     */
    companion object {
        const val FIND_LOCATION = 0
        const val USE_CURRENT_LOCATION = 1
        const val USED_LOCATION = 2
        const val REGISTER_LOCATION = 3
    }

}
