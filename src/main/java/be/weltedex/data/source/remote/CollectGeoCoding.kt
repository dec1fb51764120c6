/*
 * Reverse-geocodes one coordinate pair and emits the outcome into the collecting flow. Any status
 * other than "OK" emits an Error with the response's error message and stops. Otherwise the
 * results are narrowed to street-level addresses, mapped to PlaceAutocomplete entries marked
 * fromGeocoder, and emitted as Success.
 */
package be.weltedex.data.source.remote

import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.PlaceAutocomplete
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Resource<List<PlaceAutocomplete>>>.collectGeoCoding(
    remoteImpl: RemoteImpl,
    latitude: Double,
    longitude: Double
) {
    coroutineScope {
        val geoCoding = async {
            // Coordinates go out as one "lat,lng" string; for example 50.85 and 4.35 become
            // "50.85,4.35".
            remoteImpl.apiService.getGeoCoding(
                "$latitude,$longitude",
                "YOUR_GOOGLE_MAPS_API_KEY"
            )
        }
            .await()
        if (geoCoding.status != "OK") {
            emit(Resource.Error(message = geoCoding.errorMessage))
            return@coroutineScope
        }

        // Keeps results whose address components carry a street_number, street_address or premise
        // type. An empty filtered list is kept as is, because the elvis fallback only applies when
        // results itself is null.
        val filteredGeocoding = geoCoding.results?.filter { result ->
            val types = result.addressComponents?.flatMap { it.types.orEmpty() } ?: listOf()
            types.contains("street_number") ||
                    types.contains("street_address") ||
                    types.contains("premise")
        } ?: geoCoding.results
        val results = filteredGeocoding?.map { result ->
            PlaceAutocomplete(
                placeId = result.placeId,
                fullText = result.formattedAddress,
                latitude = result.geometry?.location?.lat,
                longitude = result.geometry?.location?.lng,
                fromGeocoder = true
            )
        }
        // A null results list still emits Success, with null data, so collectors must allow
        // missing data on success.
        if (results != null) {
            emit(Resource.Success(data = results))
        } else {
            emit(Resource.Success(data = null))
        }

    }
}
