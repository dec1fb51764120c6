/*
 * A menu category as the server returns it: only its optional name.
 */
package be.weltedex.data.model.response

import kotlinx.serialization.Serializable

@Serializable
data class CategoryResponse(val name: String? = null)
