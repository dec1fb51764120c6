// Stands in for the Google Places SDK's entry point (the SDK is not available): the client searches the
// addresses of the app's back end (stubs/server "places/autocomplete"), at the address set in the app.
package com.google.android.libraries.places.api

import android.content.Context
import be.weltedex.coreSDK.base.SharedPrefersManager
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    @JvmStatic
    fun createClient(context: Context) = PlacesClient(SharedPrefersManager(context).getApiBaseUrl())
}
