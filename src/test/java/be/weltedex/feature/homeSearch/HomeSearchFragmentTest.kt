package be.weltedex.feature.homeSearch

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import be.weltedex.R
import be.weltedex.StubServerRule
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.SearchAddress
import be.weltedex.feature.spash.SplashFragment
import be.weltedex.ui.MainActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The search screen in MainActivity, opened through the navigation graph; a tall screen shows all groups. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeSearchFragmentTest {
    @get:Rule val stub = StubServerRule()
    private val repository get() = stub.app.repository
    private lateinit var activity: MainActivity
    private val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    private val shown get() = navHost.childFragmentManager.primaryNavigationFragment

    /** Runs the main looper (its clock 20 ms a turn) while the back end answers, until [check] holds. */
    private fun idleUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /** Opens the search screen from [from] once the app has started, as home and the delivery sheet do. */
    private fun open(from: SearchFromType): HomeSearchFragment {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        idleUntil { shown != null && shown !is SplashFragment }
        navHost.navController.navigate(R.id.homeSearch, HomeSearchFragment.withArguments(from))
        idleUntil { (shown as? HomeSearchFragment)?.view != null }
        return shown as HomeSearchFragment
    }

    /** The texts shown in the list's group [position]: its header, or with [children] its addresses. */
    private fun HomeSearchFragment.texts(position: Int, children: Boolean = true): List<String> {
        val group = binding.listData.findViewHolderForAdapterPosition(position)?.itemView ?: return emptyList()
        return texts(group.findViewById<View>(if (children) R.id.groupChildren else R.id.groupHeader))
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of the list holding [text] (an address row or a group header). */
    private fun HomeSearchFragment.row(text: String): View {
        fun find(view: View): View? = if (view is TextView && view.text == text) view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return generateSequence(find(binding.listData)) { it.parent as? View }.first { it.hasOnClickListeners() }
    }

    /** Searches [text] and picks the first suggestion (the IME search action). */
    private fun search(from: SearchFromType, text: String, first: String) = open(from).apply {
        binding.textSearch.setText(text)
        idleUntil { first in texts(0) }
        binding.textSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { binding.btnSubmit.isShown }
    }

    private fun placesQueries() = stub.server.takeRequests().filter { it.path!!.contains("places/autocomplete") }
        .map { it.requestUrl!!.queryParameter("input") }

    @Test
    fun typingListsSuggestionsAfterThePauseAndSearchPicksTheStreetNumberFirst() {
        val screen = open(SearchFromType.HOME)
        placesQueries()
        screen.binding.textSearch.setText("Brus")
        screen.binding.textSearch.setText("Brussel")
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertEquals(emptyList<String>(), placesQueries())
        idleUntil { screen.texts(0).size == 5 }
        assertEquals(listOf("Brussel"), placesQueries())
        assertEquals("Grote Markt 1, 1000 Brussel", screen.texts(0).first())
        assertTrue(!screen.binding.btnSubmit.isShown)
        screen.binding.textSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { screen.binding.btnSubmit.isShown && screen.row("Grote Markt 1, 1000 Brussel").isActivated }
    }

    @Test
    fun submitStoresTheAddressAmongTheRecentOnesAndHandsItBack() {
        val screen = search(SearchFromType.HOME, "grote markt", "Grote Markt 1, 1000 Brussel")
        var result: Bundle? = null
        navHost.childFragmentManager.setFragmentResultListener("search_location_key", activity) { _, it -> result = it }
        screen.binding.btnSubmit.performClick()
        idleUntil { result != null && shown !is HomeSearchFragment }
        val place = result!!.getParcelable<PlaceAutocomplete>("place_address")!!
        assertEquals(listOf("Grote Markt 1, 1000 Brussel", "50.8467,4.3524"), listOf(place.fullText, "${place.latitude},${place.longitude}"))
        assertEquals(SearchFromType.HOME, result!!.getSerializable("searchFrom"))
        assertEquals(listOf(place.fullText), runBlocking { repository.getListSearchAddress().first() }.map { it.address })
    }

    @Test
    fun fromTheDeliverySheetTheAddressBecomesTheSelectedLocation() {
        search(SearchFromType.CONFIRM_DELIVERY, "Nieuwstraat", "Nieuwstraat 25, 1000 Brussel").binding.btnSubmit.performClick()
        idleUntil { runBlocking { repository.getCurrentLocation().first() }?.fullText == "Nieuwstraat 25, 1000 Brussel" }
    }

    @Test
    fun theCurrentLocationRowListsTheAddressesAroundIt() {
        shadowOf(stub.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(stub.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.8468; longitude = 4.3526; time = System.currentTimeMillis() })
        val screen = open(SearchFromType.HOME)
        idleUntil { "Grote Markt 1, 1000 Brussel" in screen.texts(1, children = false) }
        screen.row("Grote Markt 1, 1000 Brussel").performClick()
        idleUntil { screen.texts(1).size == 3 }
        assertEquals(listOf("Grote Markt 1, 1000 Brussel", "Carrefour de l'Europe 2, 1000 Brussel", "Nieuwstraat 25, 1000 Brussel"), screen.texts(1))
    }

    @Test
    fun deletingARecentAddressRemovesIt() {
        runBlocking { repository.insertSearchAddress(SearchAddress(address = "Koningin Astridplein 27, 2018 Antwerpen", latitude = 51.2172, longitude = 4.4211)) }
        val screen = open(SearchFromType.HOME)
        idleUntil { screen.texts(2).isNotEmpty() }
        screen.row("Koningin Astridplein 27, 2018 Antwerpen").findViewById<View>(R.id.childDelete).performClick()
        idleUntil { screen.texts(2).isEmpty() }
        assertEquals(emptyList<SearchAddress>(), runBlocking { repository.getListSearchAddress().first() })
    }

    @Test
    fun aSuggestionWithoutPlaceIdOrCoordinatesGivesTheServerError() {
        val screen = search(SearchFromType.HOME, "Nieuwe Dreef", "Nieuwe Dreef 3, 1000 Brussel")
        screen.binding.btnSubmit.performClick()
        idleUntil { screen.viewModel.message.value != null }
        assertEquals(stub.app.getString(R.string.server_error), screen.viewModel.message.value)
    }
}
