// Stands in for the Google Places SDK's client (the SDK is not available): autocomplete over HTTP at
// "<baseUrl>places/autocomplete?input=…", answered in the shape of Google's Places autocomplete web API.
package com.google.android.libraries.places.api.net

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class PlacesClient(private val baseUrl: String) {
    /** The places matching the request's query; fails when the service cannot be reached or answers with an error. */
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> =
        Tasks.call(executor) {
            // Only the query is sent: the request's type filter and session token are ignored, so
            // unlike the Places SDK the results are not limited to the filter's kinds of place and
            // searches are not grouped into sessions.
            val url = "${baseUrl}places/autocomplete".toHttpUrl().newBuilder().addQueryParameter("input", request.query).build()
            val answer = http.newCall(Request.Builder().url(url).build()).execute().use {
                check(it.isSuccessful) { "Places: HTTP ${it.code}" }
                Json.parseToJsonElement(it.body!!.string()).jsonObject
            }
            FindAutocompletePredictionsResponse(answer.getValue("predictions").jsonArray.map { it.jsonObject.prediction() })
        }

    private fun JsonObject.prediction() = AutocompletePrediction(
        getValue("place_id").jsonPrimitive.content,
        getValue("structured_formatting").jsonObject.getValue("main_text").jsonPrimitive.content,
        getValue("description").jsonPrimitive.content,
        getValue("matched_substrings").jsonArray.map { m -> m.jsonObject.let { it.int("offset") until it.int("offset") + it.int("length") } },
        getValue("types").jsonArray.mapNotNull { t -> Place.Type.entries.firstOrNull { it.name == t.jsonPrimitive.content.uppercase() } },
    )

    private fun JsonObject.int(key: String) = getValue(key).jsonPrimitive.int

    private companion object {
        val http = OkHttpClient()
        val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    }
}

class FindAutocompletePredictionsRequest private constructor(
    val query: String?,
    val typeFilter: TypeFilter?,
    val sessionToken: AutocompleteSessionToken?,
) {
    class Builder {
        private var query: String? = null
        private var typeFilter: TypeFilter? = null
        private var sessionToken: AutocompleteSessionToken? = null
        fun setQuery(query: String?) = apply { this.query = query }
        fun setTypeFilter(typeFilter: TypeFilter?) = apply { this.typeFilter = typeFilter }
        fun setSessionToken(token: AutocompleteSessionToken?) = apply { sessionToken = token }
        fun build() = FindAutocompletePredictionsRequest(query, typeFilter, sessionToken)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse(val autocompletePredictions: List<AutocompletePrediction>)
