package be.weltedex.data.model

import kotlinx.serialization.Serializable

/** A page of a list answer. */
@Serializable
data class Paging<T>(val data: List<T>? = null)
