/*
 * Checks the toPlaceAutocomplete extensions that turn an Android Address or a Places Place into a
 * PlaceAutocomplete.
 */
package be.weltedex.data.model

import android.location.Address
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaceAutocompleteTest {
    @Test
    fun addressKeepsFirstLineAndCoordinates() {
        val address = Address(Locale.US).apply {
            setAddressLine(0, "Main St 1, Gent")
            setAddressLine(1, "Belgium")
            latitude = 51.05
            longitude = 3.72
        }
        assertEquals(PlaceAutocomplete(fullText = "Main St 1, Gent", latitude = 51.05, longitude = 3.72), address.toPlaceAutocomplete())
        // A null Address maps to null instead of an empty PlaceAutocomplete.
        assertNull((null as Address?).toPlaceAutocomplete())
    }

    @Test
    fun placeWithoutLatLngMapsToZero() {
        // A Place without LatLng gets 0.0, 0.0 rather than null coordinates.
        assertEquals(PlaceAutocomplete(fullText = "Kouter", latitude = 0.0, longitude = 0.0), Place("Kouter").toPlaceAutocomplete())
        assertEquals(PlaceAutocomplete(fullText = "Kouter", latitude = 1.5, longitude = 2.5), Place("Kouter", LatLng(1.5, 2.5)).toPlaceAutocomplete())
    }
}
