/*
 * Converts an Android geocoder Address, a Places SDK Place or a SearchAddress into one
 * PlaceAutocomplete of display text plus coordinates. Each converter extends a nullable receiver,
 * so a null source gives null instead of a result.
 */
package be.weltedex.data.model

import android.location.Address
import com.google.android.libraries.places.api.model.Place

/**
 * Only the first address line (index 0) becomes the full text.
 */
fun Address?.toPlaceAutocomplete(): PlaceAutocomplete? {
    return if (this != null) {
        PlaceAutocomplete(
            fullText = this.getAddressLine(0),
            latitude = this.latitude,
            longitude = this.longitude
        )
    } else { null }
}

/**
 * A Place with no latLng still yields a result, placed at latitude 0.0 and longitude 0.0.
 */
fun Place?.toPlaceAutocomplete(): PlaceAutocomplete? {
    return if(this != null) {
        PlaceAutocomplete(
            fullText = this.address,
            latitude = this.latLng?.latitude?:0.0,
            longitude = this.latLng?.longitude?:0.0,
        )
    } else { null }
}


fun SearchAddress?.toPlaceAutocomplete(): PlaceAutocomplete? {
    return if (this != null) {
        PlaceAutocomplete(
            fullText = this.address,
            latitude = this.latitude,
            longitude = this.longitude
        )
    } else { null }
}
