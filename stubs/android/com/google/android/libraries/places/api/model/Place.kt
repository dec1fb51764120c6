// Stands in for the Google Places SDK's Place (the SDK is not available): only what the app reads.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place(val address: String? = null, val latLng: LatLng? = null) {
    /** The kinds of place the address service names. */
    enum class Type { STREET_ADDRESS, STREET_NUMBER, PREMISE, ROUTE, LOCALITY, POLITICAL }
}
