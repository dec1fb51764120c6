package be.weltedex.data.model.response.product

import kotlinx.serialization.Serializable

/** The look of a group app: its group and the colour the app is painted in ("#RRGGBB"). */
@Serializable
data class GroupTemplate(val id: Long? = null, val name: String? = null, val color: String? = null)
