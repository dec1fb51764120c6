/*
 * Reverse-geocodes one coordinate pair and emits exactly one Resource to the given collector: an
 * error when the response status is not "OK", otherwise a success holding a PlaceAutocomplete, or
 * null when there are no results. collect suspends until the request has finished and the value
 * has been emitted.
 */
package be.weltedex.data.source.remote

import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.PlaceAutocomplete
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class GeoCodingCollector(
    private val remote: RemoteImpl,
    private val latitude: Double,
    private val longitude: Double,
    private val flowCollector: FlowCollector<Resource<*>>
) {

    suspend fun collect() {
        coroutineScope {
            val geoCodingDeferred =
                async {
                    // The coordinates go as one "lat,lng" string, so 50.85 and 4.35 become
                    // "50.85,4.35".
                    remote.apiService.getGeoCoding("$latitude,$longitude", "YOUR_GEOCODING_API_KEY")
                }
            val resp = geoCodingDeferred.await()

            // Any status other than exactly "OK" becomes an error carrying the response's message,
            // and no result is examined.
            if (resp.status != "OK")
                flowCollector.emit(Resource.Error(message = resp.errorMessage))
            else {
                // Prefer results that resolve to a street-level address
                val streetAddresses =
                    resp.results?.filter { item ->
                        (item.addressComponents?.flatMap { it.types ?: emptyList() } ?: emptyList())
                            .let {
                                // A result qualifies if any of its address components has one of
                                // these types; null components or types count as empty lists, so
                                // such a result never qualifies.
                                it.contains("street_number") || it.contains("street_address") || it.contains(
                                    "premise"
                                )
                            }
                    }
                // Falls back to the first raw result when none qualifies; address is null only
                // when results is null or empty.
                val address = streetAddresses?.firstOrNull() ?: resp.results?.firstOrNull()
                if (address != null)
                    flowCollector.emit(
                        Resource.Success(
                            PlaceAutocomplete(
                                address.placeId,
                                fullText = address.formattedAddress,
                                latitude = address.geometry?.location?.lat,
                                longitude = address.geometry?.location?.lng,
                                fromGeocoder = true
                            )
                        )
                    )

                else flowCollector.emit(Resource.Success(null))

            }
        }
    }
}
