/*
 * Tests the address search screen inside MainActivity against the stub server. The screen is
 * opened either by navigating the nav host with a caller type or by clicking home's address field.
 * Its list has three groups read by adapter position: 0 holds the typed suggestions, 1 the current
 * location (its header shows the located address and its children the addresses around it) and 2
 * the recent addresses. Helpers collect a group's visible texts and climb from a text to its
 * clickable row, while the tall screen qualifier keeps every group laid out so view holders are
 * found. Outcomes are read from the fragment result, the stored recent addresses or the stored
 * current location.
 */
package be.weltedex.feature.homeSearch

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import be.weltedex.R
import be.weltedex.StubServerRule
import be.weltedex.awaitUntil
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.SearchAddress
import be.weltedex.launchMain
import be.weltedex.locateDeviceAt
import be.weltedex.screen
import be.weltedex.ui.MainActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The search screen in MainActivity, opened through the navigation graph; a tall screen shows every group. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeSearchFragmentTest {
    @get:Rule val stub = StubServerRule()
    private val repository get() = stub.app.repository
    /**
     * The first value of the stored current location, or null when none is stored.
     */
    private fun currentLocation() = runBlocking { repository.getCurrentLocation().first() }?.fullText

    /** Opens the search screen from [from] (null: home) once the app has started, as home and the delivery sheet do. */
    private fun open(from: SearchFromType?, block: (MainActivity, HomeSearchFragment) -> Unit) = launchMain { activity ->
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        // withArguments carries the caller type, which decides where the submitted address goes.
        host.navController.navigate(R.id.homeSearchFragment, HomeSearchFragment.withArguments(from))
        awaitUntil { (activity.screen as? HomeSearchFragment)?.view != null }
        block(activity, activity.screen as HomeSearchFragment)
    }

    /** Types [text], waits for [first] among the suggestions and searches (the keyboard's action): the first street number is picked. */
    private fun HomeSearchFragment.search(text: String, first: String) {
        binding.textSearch.setText(text)
        // Waits for the expected address among the suggestions so that the search action acts on
        // loaded results.
        awaitUntil { first in texts(0) }
        binding.textSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The submit button shows only once an address is picked.
        awaitUntil { binding.btnSubmit.isShown }
    }

    /** The texts shown in group [position] of the list: its addresses, or its header. */
    private fun HomeSearchFragment.texts(position: Int, header: Boolean = false): List<String> =
        binding.listData.findViewHolderForAdapterPosition(position)?.itemView
            ?.let { texts(it.findViewById(if (header) R.id.groupHeader else R.id.groupChildren)) }.orEmpty()

    /**
     * Collects TextView texts depth-first and skips anything not shown, so a collapsed group or
     * hidden header gives an empty list.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of the list (an address or a group header) showing [text]. */
    private fun HomeSearchFragment.row(text: String): View {
        // Depth-first search for the first TextView whose text equals text.
        fun find(view: View): View? = if (view is TextView && view.text == text) view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Climbs from the text to the nearest ancestor with a click listener; throws if the text
        // is not found or no ancestor is clickable.
        return generateSequence(find(binding.listData)) { it.parent as? View }.first { it.hasOnClickListeners() }
    }

    /**
     * Inputs of the places autocomplete requests the server has recorded; the first test calls it
     * once and discards the result so that only later queries count.
     */
    private fun placesQueries() = stub.server.takeRequests().filter { it.path!!.contains("places/autocomplete") }
        .map { it.requestUrl!!.queryParameter("input") }

    /**
     * Typing "Brus" and then "Brussel" within the pause sends a single query, for "Brussel". The
     * search action then picks the first suggestion, Grote Markt 1.
     */
    @Test
    fun typingListsSuggestionsAfterThePauseAndSearchPicksTheStreetNumberFirst() = open(null) { _, screen ->
        placesQueries()
        screen.binding.textSearch.setText("Brus")
        screen.binding.textSearch.setText("Brussel")
        // 400 ms of main-looper time is still within the pause, so no request has been sent yet.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertEquals(emptyList<String>(), placesQueries())
        awaitUntil { screen.texts(0).size == 5 }
        assertEquals(listOf("Brussel"), placesQueries())
        assertEquals("Grote Markt 1, 1000 Brussel", screen.texts(0).first())
        assertFalse(screen.binding.btnSubmit.isShown)
        screen.binding.textSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The picked row shows as activated.
        awaitUntil { screen.binding.btnSubmit.isShown && screen.row("Grote Markt 1, 1000 Brussel").isActivated }
    }

    @Test
    fun aLateAnswerToAnEarlierSearchLeavesTheNewerSuggestions() = open(null) { _, screen ->
        stub.server.slowPlaces = "Antwerpen"
        // The server holds back its answer for this input, so that answer arrives after the
        // Brussel results.
        screen.binding.textSearch.setText("Antwerpen")
        awaitUntil { "Antwerpen" in placesQueries() }
        screen.binding.textSearch.setText("Brussel")
        awaitUntil { screen.texts(0).size == 5 }
        // Real time, not looper time: 2000 ms is allowed for the held-back answer to arrive, after
        // which the five Brussel suggestions must still be shown.
        val lateAnswerIn = System.currentTimeMillis() + 2000
        awaitUntil { System.currentTimeMillis() > lateAnswerIn }
        assertEquals(5, screen.texts(0).size)
    }

    /**
     * With no caller type, submitting returns the place under search_location_key and makes it the
     * only recent address.
     */
    @Test
    fun submitStoresTheAddressAmongTheRecentOnesAndHandsItBack() = open(null) { activity, screen ->
        screen.search("grote markt", "Grote Markt 1, 1000 Brussel")
        var result: Bundle? = null
        // Registered before submitting so that the result sent as the screen closes is caught.
        screen.parentFragmentManager.setFragmentResultListener("search_location_key", activity) { _, it -> result = it }
        screen.binding.btnSubmit.performClick()
        awaitUntil { result != null && activity.screen !is HomeSearchFragment }
        val place = result!!.getParcelable<PlaceAutocomplete>("place_address")!!
        assertEquals(listOf("Grote Markt 1, 1000 Brussel", "50.8467,4.3524"), listOf(place.fullText, "${place.latitude},${place.longitude}"))
        assertEquals(listOf(place.fullText), runBlocking { repository.getListSearchAddress().first() }.map { it.address })
    }

    /**
     * With CONFIRM_DELIVERY the submitted address becomes the stored current location.
     */
    @Test
    fun fromTheDeliverySheetTheAddressBecomesTheSelectedLocation() = open(SearchFromType.CONFIRM_DELIVERY) { _, screen ->
        screen.search("Nieuwstraat", "Nieuwstraat 25, 1000 Brussel")
        screen.binding.btnSubmit.performClick()
        awaitUntil { currentLocation() == "Nieuwstraat 25, 1000 Brussel" }
    }

    /**
     * Each pass opens the search from home, types the street before the comma, for example
     * "Nieuwstraat 25", and submits; the home field and the current location must then show that
     * address, with the second replacing the first.
     */
    @Test
    fun homeShowsAndStoresTheChosenAddressTheNextOneReplacingIt() = launchMain { activity ->
        for (address in listOf("Koningin Astridplein 27, 2018 Antwerpen", "Nieuwstraat 25, 1000 Brussel")) {
            activity.findViewById<View>(R.id.homeSearchAddress).performClick()
            awaitUntil { (activity.screen as? HomeSearchFragment)?.view != null }
            (activity.screen as HomeSearchFragment).run { search(address.substringBefore(','), address); binding.btnSubmit.performClick() }
            awaitUntil { activity.findViewById<TextView?>(R.id.homeSearchAddress)?.text.toString() == address && currentLocation() == address }
        }
    }

    @Test
    fun theCurrentLocationListsTheAddressesAroundItAndSubmitsThePickedFirst() {
        // The device is placed near Grote Markt before launch, so group 1's header shows that
        // address.
        locateDeviceAt(50.8490, 4.3545)
        open(null) { activity, screen ->
            awaitUntil { "Grote Markt 1, 1000 Brussel" in screen.texts(1, header = true) }
            // Clicking the header expands group 1 into the addresses around the location, with the
            // nearest first and picked.
            screen.row("Grote Markt 1, 1000 Brussel").performClick()
            awaitUntil { screen.texts(1).isNotEmpty() }
            assertEquals(listOf("Grote Markt 1, 1000 Brussel", "Carrefour de l'Europe 2, 1000 Brussel", "Nieuwstraat 25, 1000 Brussel"), screen.texts(1))
            awaitUntil { screen.binding.btnSubmit.isShown }
            screen.binding.btnSubmit.performClick()
            // Submitting the picked location address closes the screen and stores it as the only
            // recent address.
            awaitUntil { activity.screen !is HomeSearchFragment && runBlocking { repository.getListSearchAddress().first() }.map { it.address } == listOf("Grote Markt 1, 1000 Brussel") }
        }
    }

    @Test
    fun deletingARecentAddressRemovesItAndKeepsTheSuggestions() {
        // A stored recent address fills group 2 before the screen opens.
        runBlocking { repository.insertSearchAddress(SearchAddress(address = "Wetstraat 16, 1000 Brussel", latitude = 50.8454, longitude = 4.3700)) }
        open(null) { _, screen ->
            screen.binding.textSearch.setText("Brussel")
            awaitUntil { screen.texts(0).size == 5 && screen.texts(2).isNotEmpty() }
            screen.row("Wetstraat 16, 1000 Brussel").findViewById<View>(R.id.childDelete).performClick()
            awaitUntil { screen.texts(2).isEmpty() }
            assertEquals(emptyList<SearchAddress>(), runBlocking { repository.getListSearchAddress().first() })
            // The five suggestions stay; group 1 is empty because this test sets no location.
            assertEquals(listOf(5, 0), listOf(screen.texts(0).size, screen.texts(1).size))
        }
    }

    /**
     * Nieuwe Dreef 3 comes without a place id or coordinates, so submitting shows the server error
     * snackbar.
     */
    @Test
    fun aSuggestionWithoutPlaceIdOrCoordinatesShowsTheServerError() = open(null) { activity, screen ->
        screen.search("Nieuwe Dreef", "Nieuwe Dreef 3, 1000 Brussel")
        screen.binding.btnSubmit.performClick()
        awaitUntil { activity.findViewById<TextView>(R.id.snackbar_text)?.text == stub.app.getString(R.string.server_error) }
    }
}
