// Stands in for the restaurant back end (https://service.example/api/v1/, every ApiService endpoint)
// and for Google's geocoding and places lookups (autocomplete and detail, for the Places stand-in):
// an in-process HTTP server on 127.0.0.1 (okhttp mockwebserver) whose data is stub-data.json. Each
// answer is computed from the request and the data; sessions, orders, coupon uses, likes and device
// registrations live in memory for the server's life.
package be.weltedex.stub

import java.math.BigDecimal
import java.net.InetAddress
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.cos
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StubServer : Dispatcher() {
    private val data = Json.parseToJsonElement(StubServer::class.java.getResource("/stub-data.json")!!.readText()).jsonObject
    private fun table(name: String) = data.getValue(name).jsonArray.map { it.jsonObject }.toMutableList()
    private val restaurants = table("restaurants")
    private val categories = table("categories")
    private val products = table("products")
    private val groups = table("groups")
    private val coupons = table("coupons")
    private val users = table("users")
    private val orders = table("orders")
    private val addresses = table("addresses")

    /** Session token -> user id and expiry. */
    private val sessions = mutableMapOf<String, Pair<Long, LocalDateTime>>()
    private val couponUses = coupons.associate { c ->
        c.long("id") to c.getValue("uses").jsonObject.entries.associate { it.key.toLong() to it.value.jsonPrimitive.intOrNull!! }.toMutableMap()
    }
    private val likes = users.associate { it.long("id") to it.list("likes").map { l -> l.jsonPrimitive.longOrNull!! }.toMutableSet() }
    private val usedLinks = mutableSetOf<String>()
    private val devices = mutableMapOf<String, Long>()

    /** Test hook: the refresh endpoint answers 500 while set. */
    @Volatile var failRefresh = false

    /** Test hook: every session expires now (a known token can still be refreshed). */
    @Synchronized fun expireTokens() = sessions.replaceAll { _, s -> s.first to LocalDateTime.now().minusSeconds(1) }

    private val web = MockWebServer().also { it.dispatcher = this }
    val baseUrl: String get() = "http://127.0.0.1:${web.port}/api/v1/"
    fun start() = web.start(InetAddress.getByName("127.0.0.1"), 0)
    fun stop() = web.shutdown()

    /** The requests received since the last call, oldest first. */
    fun takeRequests(): List<RecordedRequest> = generateSequence { web.takeRequest(0, TimeUnit.MILLISECONDS) }.toList()

    private class Fail(val status: Int, message: String, val code: Int? = null) : Exception(message)

    private inner class Call(val seg: List<String>, val url: HttpUrl, val body: JsonObject?, val token: String?) {
        fun q(name: String) = url.queryParameter(name)
        fun ids(name: String) = url.queryParameterValues(name).mapNotNull { it?.toLongOrNull() }
        val user: JsonObject get() = sessions[token]?.takeIf { it.second > LocalDateTime.now() }
            ?.let { s -> users.first { it.long("id") == s.first } } ?: throw Fail(401, "Unauthenticated")
        val userOrNull get() = runCatching { user }.getOrNull()
    }

    private val routes: List<Pair<String, (Call) -> Any?>> = listOf(
        "POST login" to { c -> users.firstOrNull { it.str("email") == c.body?.str("email") && it.str("password") == c.body?.str("password") }
            ?.let { session(it, true) } ?: throw Fail(422, "Wrong email or password") },
        "GET auth/token/*" to { c -> users.firstOrNull { it.str("confirm_token") == c.seg[2] && usedLinks.add(c.seg[2]) }
            ?.let { session(it, true) } ?: throw Fail(404, "This link is unknown or was used") },
        "POST auth/token/refresh" to { c ->
            if (failRefresh) throw Fail(500, "Token service unavailable")
            val old = sessions.remove(c.token) ?: throw Fail(401, "Unknown token")
            session(users.first { it.long("id") == old.first }, false)
        },
        "GET geocode/json" to { c -> geocode(c.q("latlng"), c.q("key")) },
        "GET places/autocomplete" to { c -> autocomplete(c.q("input").orEmpty()) },
        "GET places/detail" to { c -> geoResult(addresses.firstOrNull { it.str("place_id") == c.q("place_id") } ?: throw Fail(404, "Unknown place")) },
        "GET workspaces/detail" to { c -> restaurant(c.q("id")?.toLongOrNull()) },
        "GET workspaces/settings" to { c -> restaurant(c.q("id")?.toLongOrNull())["settings"] },
        "GET templates/*" to { c -> template(c.seg[1]) },
        "GET templates/*/settings" to { c -> template(c.seg[1])["settings"] },
        "GET group_templates/*" to { c -> data.getValue("group_templates").jsonArray.firstOrNull { it.jsonObject.str("token") == c.seg[1] }
            ?: throw Fail(404, "Unknown group template") },
        "GET workspaces/*/opening_hour_settings" to { c -> page(restaurant(c.seg[1].toLong()).list("open_hour_settings")) },
        "GET workspaces/*/holidays" to { c -> page(restaurant(c.seg[1].toLong()).objs("holidays").filter { it.str("end_time")!! >= now() }) },
        "GET workspaces/*/coupons" to { c -> val user = c.userOrNull?.long("id")
            page(coupons.filter { it.long("workspace_id") == c.seg[1].toLong() && couponProblem(it, user, now()) == null }.map { it - "uses" - "product_ids" }) },
        "GET workspaces/*/payment_methods" to { c -> page(restaurant(c.seg[1].toLong()).objs("payment_methods").filter { it.bool("active") }) },
        "GET workspaces/*/loyalty" to { c -> loyalty(c.seg[1].toLong(), c.user.long("id")) },
        "GET workspaces/*/groups" to { c -> restaurant(c.seg[1].toLong()); page(groups.filter { it.long("workspace_id") == c.seg[1].toLong() }.map(::group)) },
        "GET groups/detail" to { c -> group(groups.firstOrNull { it.long("id") == c.q("id")?.toLongOrNull() } ?: throw Fail(404, "Unknown group")) },
        "GET categories/products" to { c -> menu(c.q("workspace_id")?.toLongOrNull(), c.ids("tag_ids[]"), c.ids("course_ids[]"), c.userOrNull) },
        "GET products/*" to { c -> menuProduct(product(c.seg[1].toLong()), c.userOrNull) },
        "GET products/*/options" to { c -> val all = product(c.seg[1].toLong()).list("product_options")
            val limit = c.q("limit")?.toInt() ?: all.size.coerceAtLeast(1)
            page(all.drop(((c.q("page")?.toInt() ?: 1) - 1) * limit).take(limit)) },
        "POST products/like" to { c -> val mine = likes.getValue(c.user.long("id")); val id = c.body!!.long("product_id")
            val p = product(id); if (c.body.bool("like")) mine += id!! else mine -= id!!; menuProduct(p, c.user) },
        "POST products/validate_coupon" to { c -> validateCoupon(c.body!!, c.user.long("id")!!) },
        "POST orders" to { c -> createOrder(c.body!!, c.user.long("id")!!) },
        "GET orders" to { c -> page(orders.filter { it.long("user_id") == c.user.long("id") }.sortedByDescending { it.long("id") }) },
        "GET orders/payment_link" to { c -> paymentLink(c.q("order_id")?.toLongOrNull(), c.q("amount"), c.user.long("id")) },
        "POST notifications/register" to { c -> devices[c.body?.str("device_id") ?: throw Fail(422, "device_id is required")] = c.user.long("id")!!; c.body },
        "POST notifications/disable" to { c -> c.user; devices.remove(c.body?.str("device_id")) ?: throw Fail(404, "Device not registered"); c.body },
        "GET notifications" to { c -> val ws = c.q("workspace_id")?.toLongOrNull()
            page(table("notifications").filter { n -> n.long("user_id") == c.user.long("id") && (ws == null || n.long("workspace_id") == ws) &&
                (c.q("finished_order") == "1" || !n.bool("finished_order")) && (c.q("read") == "1" || !n.bool("read")) }) },
    )

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val seg = url.pathSegments.drop(2)
        val key = "${request.method} ${seg.joinToString("/")}".split(' ', '/')
        val route = routes.firstOrNull { (pattern) -> pattern.split(' ', '/').let { p -> p.size == key.size && p.indices.all { p[it] == "*" || p[it] == key[it] } } }
        val text = request.body.readUtf8()
        val call = Call(seg, url, text.takeIf { it.isNotBlank() }?.let { Json.parseToJsonElement(it).jsonObject },
            request.getHeader("Authorization")?.removePrefix("Bearer "))
        return try {
            MockResponse().setBody(el(route?.second?.invoke(call) ?: throw Fail(404, "No such endpoint: ${url.encodedPath}")).toString())
                .setHeader("Content-Type", "application/json")
        } catch (f: Fail) {
            MockResponse().setResponseCode(f.status).setHeader("Content-Type", "application/json")
                .setBody(obj("message" to f.message, "code" to f.code).toString())
        }
    }

    private fun session(user: JsonObject, withUser: Boolean): JsonObject {
        val token = UUID.randomUUID().toString()
        val expiry = LocalDateTime.now().plusHours(1)
        sessions[token] = user.long("id")!! to expiry
        return obj("data" to obj("token" to token, "token_life_time" to expiry.format(FORMAT),
            "user" to if (withUser) user - "password" - "confirm_token" - "likes" - "email" else null))
    }

    private fun geocode(latlng: String?, key: String?): JsonObject {
        if (key.isNullOrBlank()) return obj("status" to "REQUEST_DENIED", "error_message" to "The provided API key is invalid.")
        val (lat, lng) = latlng?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }
            ?: return obj("status" to "INVALID_REQUEST", "error_message" to "Invalid 'latlng' parameter.")
        val near = addresses.map { it to km(lat, lng, it.double("lat"), it.double("lng")) }.filter { it.second <= 2.0 }
            .sortedBy { it.second }.map { geoResult(it.first) }
        return if (near.isEmpty()) obj("status" to "ZERO_RESULTS", "error_message" to "No known address near $latlng")
        else obj("status" to "OK", "results" to near)
    }

    /** Google's autocomplete answer: the addresses holding every word of [input], with where those words stand. */
    private fun autocomplete(input: String): JsonObject {
        val words = input.lowercase().split(' ', ',').filter { it.isNotBlank() }
        val found = addresses.filter { a -> words.isNotEmpty() && words.all { it in a.str("formatted_address")!!.lowercase() } }
        return obj("predictions" to found.map { a ->
            val text = a.str("formatted_address")!!
            obj("place_id" to a["place_id"], "description" to text, "structured_formatting" to obj("main_text" to text.substringBefore(',')),
                "matched_substrings" to words.map { obj("offset" to text.lowercase().indexOf(it), "length" to it.length) }, "types" to a["types"])
        })
    }

    private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLng = (lng2 - lng1) * cos(Math.toRadians((lat1 + lat2) / 2))
        return 111.2 * sqrt((lat2 - lat1) * (lat2 - lat1) + dLng * dLng)
    }

    private fun geoResult(a: JsonObject) = obj(
        "place_id" to a["place_id"], "formatted_address" to a["formatted_address"],
        "address_components" to listOf(obj("long_name" to a["formatted_address"], "types" to a["types"])),
        "geometry" to obj("location" to obj("lat" to a["lat"], "lng" to a["lng"])),
    )

    private fun restaurant(id: Long?) = restaurants.firstOrNull { it.long("id") == (id ?: throw Fail(422, "id is required")) }
        ?: throw Fail(404, "Unknown restaurant $id")

    private fun template(token: String) = restaurants.firstOrNull { it.str("app_token") == token } ?: throw Fail(404, "Unknown app token")

    private fun product(id: Long?) = products.firstOrNull { it.long("id") == id } ?: throw Fail(404, "Unknown product $id")

    private fun workspaceOf(product: JsonObject) = categories.first { it.long("id") == product.long("category_id") }.long("workspace_id")

    private fun menuProduct(p: JsonObject, user: JsonObject?) =
        p - "product_options" + ("liked" to JsonPrimitive(user != null && p.long("id") in likes.getValue(user.long("id"))))

    private fun group(g: JsonObject) = g - "product_ids" + ("products" to el(g.list("product_ids").map { menuProduct(product(it.jsonPrimitive.longOrNull), null) }))

    private fun menu(ws: Long?, tags: List<Long>, courses: List<Long>, user: JsonObject?): JsonObject {
        restaurant(ws)
        return page(categories.filter { it.long("workspace_id") == ws && (courses.isEmpty() || it.long("id") in courses) }.map { cat ->
            cat + ("products" to el(products.filter { p -> p.long("category_id") == cat.long("id") &&
                (tags.isEmpty() || p.list("labels").any { it.jsonObject.long("type") in tags }) }.map { menuProduct(it, user) }))
        })
    }

    private fun loyalty(ws: Long, user: Long?): JsonObject {
        val card = table("loyalties").firstOrNull { it.long("workspace_id") == ws && it.long("user_id") == user } ?: throw Fail(404, "No loyalty card")
        return card + ("reward" to el(card.objs("rewards").lastOrNull { it.double("score") <= card.double("point") }))
    }

    /** Why the coupon cannot be used by [user] at [at] ("yyyy-MM-dd..."), or null. */
    private fun couponProblem(coupon: JsonObject, user: Long?, at: String): Fail? {
        val uses = couponUses.getValue(coupon.long("id"))
        return when {
            coupon.str("expire_time")!! < at -> Fail(422, "This coupon has expired", 2)
            (uses[user] ?: 0) >= coupon.double("max_time_single") -> Fail(422, "You have used this coupon already", 3)
            uses.values.sum() >= coupon.double("max_time_all") -> Fail(422, "This coupon is used up", 4)
            else -> null
        }
    }

    private fun coupon(code: String?, ws: Long?, user: Long, at: String): JsonObject {
        val coupon = coupons.firstOrNull { it.str("code").equals(code, true) && it.long("workspace_id") == ws }
            ?: throw Fail(404, "Unknown coupon code", 1)
        couponProblem(coupon, user, at)?.let { throw it }
        return coupon
    }

    private fun validateCoupon(body: JsonObject, user: Long): JsonObject {
        val coupon = coupon(body.str("code"), body.long("workspace_id"), user, body.str("schedule_date") ?: body.str("order_date") ?: now())
        val only = coupon["product_ids"]?.jsonArray?.map { it.jsonPrimitive.longOrNull }
        return JsonObject(body.list("product_ids").associate { id -> id.jsonPrimitive.content to JsonPrimitive(only == null || id.jsonPrimitive.longOrNull in only) })
    }

    /** Stores the order for the products' restaurant with the next number; its total from current prices, less a coupon. */
    private fun createOrder(body: JsonObject, user: Long): JsonObject {
        val lines = body.objs("products").ifEmpty { throw Fail(422, "The order has no products") }
        val ws = lines.map { workspaceOf(product(it.long("product_id"))) }.distinct().singleOrNull() ?: throw Fail(422, "Products of several restaurants")
        if (!restaurant(ws).bool("is_online")) throw Fail(422, "${restaurant(ws).str("name")} is closed")
        var total = BigDecimal.ZERO
        val items = lines.map { line ->
            val p = product(line.long("product_id"))
            val chosen = line.objs("options")
            val options = p.objs("product_options").mapNotNull { o ->
                val picked = o.objs("option_items").filter { i -> chosen.any { it.long("option_id") == o.long("id") && it.long("option_item_id") == i.long("id") } }
                if (picked.isEmpty()) null else obj("option_id" to o["id"], "option" to o + ("option_items" to el(picked.map { it + ("is_selected" to JsonPrimitive(true)) })))
            }
            val unit = p.double("price") + options.sumOf { o -> o.getValue("option").jsonObject.objs("option_items").sumOf { it.double("price") } }
            total += BigDecimal.valueOf(unit).multiply(BigDecimal(line.long("quantity") ?: 1))
            obj("product_id" to p["id"], "quantity" to (line.long("quantity") ?: 1), "options" to options)
        }
        lines.firstNotNullOfOrNull { it.str("coupon_code") }?.let { code ->
            val c = coupon(code, ws, user, now())
            total -= if (c.long("discount_type") == 2L) total * BigDecimal.valueOf(c.double("percentage") / 100) else BigDecimal.valueOf(c.double("discount")).min(total)
            couponUses.getValue(c.long("id")).merge(user, 1, Int::plus)
        }
        val order = obj("id" to (orders.maxOf { it.long("id")!! } + 1), "user_id" to user, "workspace_id" to ws,
            "total" to total.setScale(2, java.math.RoundingMode.HALF_UP).toDouble(), "created_at" to now(), "items" to items)
        orders += order
        return order
    }

    private fun paymentLink(orderId: Long?, amount: String?, user: Long?): JsonObject {
        val order = orders.firstOrNull { it.long("id") == orderId && it.long("user_id") == user } ?: throw Fail(404, "Unknown order $orderId")
        val value = amount?.toBigDecimalOrNull() ?: throw Fail(422, "amount is required")
        if (value.signum() <= 0) throw Fail(422, "Nothing to pay")
        if (restaurant(order.long("workspace_id")).objs("payment_methods").none { it.str("type") == "online" && it.bool("active") })
            throw Fail(422, "No online payment at this restaurant")
        return obj("url" to "http://127.0.0.1:${web.port}/pay/$orderId?amount=${value.toPlainString()}")
    }

    private fun page(items: List<JsonElement>) = obj("data" to items)

    private fun now() = LocalDateTime.now().format(FORMAT)

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.associate { it.first to el(it.second) })

    private fun el(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is List<*> -> JsonArray(v.map(::el))
        else -> error("Not JSON: $v")
    }

    private operator fun JsonObject.minus(key: String) = JsonObject(this.toMap() - key)
    private operator fun JsonObject.plus(pair: Pair<String, JsonElement>) = JsonObject(this.toMap() + pair)
    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.long(key: String) = (this[key] as? JsonPrimitive)?.longOrNull
    private fun JsonObject.double(key: String) = (this[key] as? JsonPrimitive)?.doubleOrNull ?: 0.0
    private fun JsonObject.bool(key: String) = (this[key] as? JsonPrimitive)?.booleanOrNull ?: false
    private fun JsonObject.list(key: String): List<JsonElement> = (this[key] as? JsonArray).orEmpty()
    private fun JsonObject.objs(key: String) = list(key).map { it.jsonObject }

    private companion object {
        val FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
