package be.weltedex.data.source.repository

import android.content.Context
import android.content.SharedPreferences
import be.weltedex.BuildConfig
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.SearchAddress
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.User
import be.weltedex.data.model.response.cart.Cart
import be.weltedex.data.model.response.notification.FcmRegister
import be.weltedex.data.model.response.product.GroupTemplate
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** What the device keeps: each value as JSON in SharedPreferences ("weltedex.data"). */
class LocalStore(context: Context, private val json: Json) {
    private val prefs = context.getSharedPreferences("weltedex.data", Context.MODE_PRIVATE)

    inner class Slot<T>(private val key: String, private val serializer: KSerializer<T>) {
        fun get(): T? = prefs.getString(key, null)?.let { json.decodeFromString(serializer, it) }

        /** Stores the value; null removes it. */
        fun set(value: T?) = prefs.edit().apply {
            if (value == null) remove(key) else putString(key, json.encodeToString(serializer, value))
        }.apply()

        /** Calls [block] with the new value on each change (keep the listener: it is held weakly). */
        fun onChange(block: (T?) -> Unit) = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
            if (changed == key) block(get())
        }.also(prefs::registerOnSharedPreferenceChangeListener)

        /** The current value, then every change. */
        val flow: Flow<T?> = callbackFlow {
            val listener = onChange { trySend(it) }
            send(get())
            awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        }
    }

    val user = Slot("user", User.serializer())
    val fcmRegister = Slot("fcm_register", FcmRegister.serializer())
    val cart = Slot("cart", Cart.serializer())
    val templateRestaurant = Slot("template_restaurant", Restaurant.serializer())
    val groupTemplate = Slot("group_template", GroupTemplate.serializer())
    val searchAddresses = Slot("search_addresses", ListSerializer(SearchAddress.serializer()))
    val location = Slot("selected_location", PlaceAutocomplete.serializer())

    /** The current restaurant: the cart's, else the template restaurant, else this build's. */
    fun workspaceId(): Long = cart.get()?.restaurant?.id ?: templateRestaurant.get()?.id ?: BuildConfig.WORKSPACE_ID

    /** The current group: the cart's group order, else the group template's. */
    fun groupId(): Long? = cart.get()?.groupOrder?.id ?: groupTemplate.get()?.id
}
