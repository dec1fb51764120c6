/*
 * Calls the app's remote layer against the stub server for reverse geocoding, product detail with
 * options and restaurant detail templates. Each flow is collected to a list, and the emission
 * holding the data is cast to Resource.Success before it is checked.
 */
package be.weltedex.data.source.remote

import be.weltedex.StubServerRule
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.PlaceAutocomplete
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Remote calls against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class RemoteImplTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun reverseGeocoding() = runBlocking {
        // Only the last emission is checked, and it holds the address list.
        val all = stub.app.remote.getAllGeoCoding(50.8467, 4.3524).toList().last() as Resource.Success
        // Street-level addresses only, nearest first (the locality result is left out).
        assertEquals(listOf("Grote Markt 1, 1000 Brussel", "Carrefour de l'Europe 2, 1000 Brussel", "Nieuwstraat 25, 1000 Brussel"),
            all.data!!.map { it.fullText })
        // getGeoCoding must emit exactly one value, as single() requires, with no Loading before
        // it.
        val one = stub.app.remote.getGeoCoding(50.8514, 4.3566).toList().single() as Resource.Success
        assertEquals("addr-nieuwstraat-25", (one.data as PlaceAutocomplete).placeId)
        // A position with no nearby address ends in a single Resource.Error carrying this message.
        assertEquals(listOf(Resource.Error("No known address near 10.0,10.0")), stub.app.remote.getGeoCoding(10.0, 10.0).toList())
    }

    @Test
    fun productWithIndexedOptions() = runBlocking {
        val product = ProductDetailWithOptions(stub.app.remote, 100).load()!!
        assertEquals("Grote friet", product.name)
        // Options are numbered by position from 0 in the order they are received.
        assertEquals(listOf("Saus" to 0, "Extra" to 1), product.productOptions!!.map { it.name to it.index })
    }

    @Test
    fun templateRestaurantDetail() = runBlocking {
        val byId = stub.app.remote.getTemplateRestaurantDetail(2).toList()
        // The first emission is Loading, and the restaurant and settings pair follows at index 1.
        assertEquals(Resource.Loading, byId[0])
        val (pitta, pittaSettings) = (byId[1] as Resource.Success).data!!
        assertEquals("Pitta Corner" to 12L, pitta.name to pittaSettings.id)
        // A null id yields the template restaurant, here Frituur De Hoek with settings 11.
        val (template, settings) = (stub.app.remote.getTemplateRestaurantDetail(null).toList()[1] as Resource.Success).data!!
        assertEquals("Frituur De Hoek" to 11L, template.name to settings.id)
    }
}
