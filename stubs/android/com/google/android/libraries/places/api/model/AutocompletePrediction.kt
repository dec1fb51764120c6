// Stands in for the Google Places SDK's autocomplete model (the SDK is not available): a prediction, the
// session token that groups the queries of one search, and the kinds of place a search may be limited to.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle

/** A suggested place; [matches] are where the query's words stand in the full text (and in the primary text, its start). */
class AutocompletePrediction(
    val placeId: String,
    private val primaryText: String,
    private val fullText: String,
    private val matches: List<IntRange>,
    val placeTypes: List<Place.Type>,
) {
    fun getPrimaryText(style: CharacterStyle?) = styled(primaryText, style)

    fun getFullText(style: CharacterStyle?) = styled(fullText, style)

    private fun styled(text: String, style: CharacterStyle?) = SpannableString(text).apply {
        if (style != null) matches.filter { !it.isEmpty() && it.first >= 0 && it.last < text.length }
            .forEach { setSpan(CharacterStyle.wrap(style), it.first, it.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}

class AutocompleteSessionToken private constructor() {
    companion object {
        @JvmStatic
        fun newInstance() = AutocompleteSessionToken()
    }
}

enum class TypeFilter { GEOCODE }
