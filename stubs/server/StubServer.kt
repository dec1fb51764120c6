// Stands in for the restaurant back end (https://service.example/api/v1/, every ApiService endpoint)
// and for Google's geocoding and places lookups (the Places stand-in's autocomplete, place detail):
// an in-process HTTP server on 127.0.0.1 (okhttp mockwebserver) whose data is stub-data.json. Each
// answer is computed from the request and the data; sessions, orders, coupon uses, redeemed rewards, likes
// and device registrations live in memory for the server's life. It also stands in for the online payment provider:
// a GET on the payment link it makes (pay/{order}?amount=) pays that order when the amount is the order's
// total, else the payment fails; the cancel page beside it (pay/{order}/cancel) marks the payment failed.
package be.weltedex.stub

import java.math.BigDecimal
import java.net.InetAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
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
import okhttp3.mockwebserver.SocketPolicy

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
    private val loyalties = table("loyalties")
    private val notifications = table("notifications")

    /** Session token -> user id and expiry. */
    private val sessions = mutableMapOf<String, Pair<Long, LocalDateTime>>()
    private val couponUses = coupons.associate { c ->
        c.long("id") to c.getValue("uses").jsonObject.entries.associate { it.key.toLong() to it.value.jsonPrimitive.intOrNull!! }.toMutableMap()
    }
    private val likes = users.associate { it.long("id") to it.list("likes").map { l -> l.jsonPrimitive.longOrNull!! }.toMutableSet() }
    private val usedLinks = mutableSetOf<String>()
    private val devices = mutableMapOf<String, Long>()
    private val contacts = mutableListOf<JsonObject>()
    /** The discount rewards redeemed (workspace, user, reward), a redeem's id its place from 1; null once used by an order. */
    private val redeems = mutableListOf<Triple<Long, Long?, JsonObject>?>()

    /** Test hook: the refresh endpoint answers 500 while set. */
    @Volatile var failRefresh = false

    /** Test hook: while set, every call after a successful refresh loses its connection. */
    @Volatile var dropAfterRefresh = false
    private var refreshed = false

    /** Test hook: the place suggestions for this input are answered a second late. */
    @Volatile var slowPlaces: String? = null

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
            session(users.first { it.long("id") == old.first }, false).also { refreshed = true }
        },
        "GET geocode/json" to { c -> geocode(c.q("latlng"), c.q("key")) },
        "GET places/autocomplete" to { c -> autocomplete(c.q("input").orEmpty()) },
        "GET places/detail" to { c -> geoResult(addresses.firstOrNull { it.str("place_id") == c.q("place_id") } ?: throw Fail(404, "Unknown place")) },
        "GET workspaces/detail" to { c -> restaurant(c.q("id")?.toLongOrNull()) },
        "GET workspaces/settings" to { c -> restaurant(c.q("id")?.toLongOrNull())["settings"] },
        "GET templates/*" to { c -> template(c.seg[1]) },
        "GET templates/*/settings" to { c -> template(c.seg[1])["settings"] },
        "GET group_templates/*/restaurants" to { c -> val ids = groupTemplate(c.seg[1]).list("restaurant_ids").map { it.jsonPrimitive.longOrNull }
            page(restaurants.filter { it.long("id") in ids }) },
        "GET group_templates/*" to { c -> groupTemplate(c.seg[1]) },
        "GET workspaces/*/opening_hour_settings" to { c -> page(restaurant(c.seg[1].toLong()).list("open_hour_settings")) },
        "GET workspaces/*/holidays" to { c -> page(restaurant(c.seg[1].toLong()).objs("holidays").filter { it.str("end_time")!! >= now() }) },
        "GET workspaces/*/coupons" to { c -> val user = c.userOrNull?.long("id")
            page(coupons.filter { it.long("workspace_id") == c.seg[1].toLong() && couponProblem(it, user, now()) == null }.map { it - "uses" - "product_ids" }) },
        "GET workspaces/*/payment_methods" to { c -> page(restaurant(c.seg[1].toLong()).objs("payment_methods").filter { it.bool("active") }) },
        "POST workspaces/*/loyalty/redeem" to { c -> redeem(c.seg[1].toLong(), c.user.long("id"), c.body?.long("reward_id")) },
        "GET workspaces/*/loyalty" to { c -> loyalty(c.seg[1].toLong(), c.user.long("id")) },
        "GET workspaces/*/my_redeem" to { c -> myRedeem(c.seg[1].toLong(), c.user.long("id"), c.ids("product_ids[]")) },
        "GET workspaces/*/timeslots" to { c -> timeSlots(restaurant(c.seg[1].toLong()), LocalDate.parse(c.q("date") ?: throw Fail(422, "date is required"))) },
        "GET workspaces/*/groups" to { c -> restaurant(c.seg[1].toLong()); page(groups.filter { it.long("workspace_id") == c.seg[1].toLong() }.map(::group)) },
        "GET workspaces/*/delivery" to { c -> val r = restaurant(c.seg[1].toLong())
            val radius = (r["delivery_fee_settings"] as? JsonObject)?.double("radius_km") ?: 0.0
            val (lat, lng) = c.q("lat")?.toDoubleOrNull() to c.q("lng")?.toDoubleOrNull()
            if (lat == null || lng == null || km(lat, lng, r.double("lat"), r.double("lng")) > radius) throw Fail(422, "${r.str("name")} does not deliver to this address")
            r["workspace_delivery"] },
        "POST workspaces/*/contact" to { c -> restaurant(c.seg[1].toLong())
            if (c.body?.str("email").isNullOrBlank()) throw Fail(422, "An email address is required")
            (c.body!! + ("id" to JsonPrimitive(contacts.size + 1L))).also { contacts += it } },
        "GET groups/detail" to { c -> group(groups.firstOrNull { it.long("id") == c.q("id")?.toLongOrNull() } ?: throw Fail(404, "Unknown group")) },
        "GET categories/products" to { c -> menu(c.q("workspace_id")?.toLongOrNull(), c.ids("tag_ids[]"), c.ids("course_ids[]"), c.userOrNull) },
        "GET categories/*/suggestions" to { c -> val cat = categories.firstOrNull { it.long("id") == c.seg[1].toLongOrNull() } ?: throw Fail(404, "Unknown category")
            page(products.filter { it.long("category_id") != cat.long("id") && workspaceOf(it) == cat.long("workspace_id") }.map { menuProduct(it, c.userOrNull) }) },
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
        "GET orders/*" to { c -> order(c.seg[1].toLongOrNull(), c.user.long("id")) },
        "GET pay/*" to { c -> settle(c.seg[1].toLongOrNull(), c.q("amount")) },
        "GET pay/*/cancel" to { c -> settle(c.seg[1].toLongOrNull(), null) },
        "POST orders/*/cancel" to { c -> val order = order(c.seg[1].toLongOrNull(), c.user.long("id"))
            if (order.str("payment_status") == "paid") throw Fail(422, "A paid order cannot be cancelled")
            (order + ("payment_status" to JsonPrimitive("cancelled"))).also { orders[orders.indexOf(order)] = it } },
        "POST notifications/register" to { c -> devices[c.body?.str("device_id") ?: throw Fail(422, "device_id is required")] = c.user.long("id")!!; c.body },
        "POST notifications/*/read" to { c -> val n = notifications.firstOrNull { it.long("id") == c.seg[1].toLongOrNull() && it.long("user_id") == c.user.long("id") }
            ?: throw Fail(404, "Unknown notification"); (n + ("read" to JsonPrimitive(true))).also { notifications[notifications.indexOf(n)] = it } },
        "POST notifications/disable" to { c -> c.user; devices.remove(c.body?.str("device_id")) ?: throw Fail(404, "Device not registered"); c.body },
        "GET notifications" to { c -> val ws = c.q("workspace_id")?.toLongOrNull()
            page(notifications.filter { n -> n.long("user_id") == c.user.long("id") && (ws == null || n.long("workspace_id") == ws) &&
                (c.q("finished_order") == "1" || !n.bool("finished_order")) && (c.q("read") == "1" || !n.bool("read")) }) },
    )

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        if (dropAfterRefresh && refreshed) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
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
                .setHeadersDelay(if (slowPlaces != null && url.queryParameter("input") == slowPlaces) 1000 else 0, TimeUnit.MILLISECONDS)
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
        // Any key that is not blank is accepted here; Google's Geocoding API also answers
        // REQUEST_DENIED for a key it does not recognise.
        if (key.isNullOrBlank()) return obj("status" to "REQUEST_DENIED", "error_message" to "The provided API key is invalid.")
        val (lat, lng) = latlng?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }
            ?: return obj("status" to "INVALID_REQUEST", "error_message" to "Invalid 'latlng' parameter.")
        // Only addresses of the stub data within 2 km of the point count, nearest first; a point
        // farther from all of them gives ZERO_RESULTS, where Google's reverse geocoding answers
        // with the addresses it knows at that point.
        val near = addresses.map { it to km(lat, lng, it.double("lat"), it.double("lng")) }.filter { it.second <= 2.0 }
            .sortedBy { it.second }.map { geoResult(it.first) }
        return if (near.isEmpty()) obj("status" to "ZERO_RESULTS", "error_message" to "No known address near $latlng")
        else obj("status" to "OK", "results" to near)
    }

    /** Google's autocomplete answer: the addresses holding every word of [input], with where those words stand. */
    private fun autocomplete(input: String): JsonObject {
        val words = input.lowercase().split(' ', ',').filter { it.isNotBlank() }
        // A place matches only when every word of the input occurs somewhere in its address, case
        // ignored, and an empty input matches nothing.
        val found = addresses.filter { a -> words.isNotEmpty() && words.all { it in a.str("formatted_address")!!.lowercase() } }
        // All matches are returned in data order with no status field, where Google's autocomplete
        // answer always has a status and returns at most five ranked predictions.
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

    /**
     * Each result has a single address component holding the whole formatted address and the
     * place's types, where Google splits an address into components such as street number, route
     * and locality; geometry has only the location.
     */
    private fun geoResult(a: JsonObject) = obj(
        "place_id" to a["place_id"], "formatted_address" to a["formatted_address"],
        "address_components" to listOf(obj("long_name" to a["formatted_address"], "types" to a["types"])),
        "geometry" to obj("location" to obj("lat" to a["lat"], "lng" to a["lng"])),
    )

    private fun restaurant(id: Long?) = restaurants.firstOrNull { it.long("id") == (id ?: throw Fail(422, "id is required")) }
        ?: throw Fail(404, "Unknown restaurant $id")

    private fun groupTemplate(token: String) = data.getValue("group_templates").jsonArray.map { it.jsonObject }
        .firstOrNull { it.str("token") == token } ?: throw Fail(404, "Unknown group template")

    private fun order(id: Long?, user: Long?) = orders.firstOrNull { it.long("id") == id && it.long("user_id") == user } ?: throw Fail(404, "Unknown order $id")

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

    private fun card(ws: Long, user: Long?) = loyalties.indexOfFirst { it.long("workspace_id") == ws && it.long("user_id") == user }
        .takeIf { it >= 0 } ?: throw Fail(404, "No loyalty card")

    /** The card with its current reward (the highest reached) and its holder's email. */
    private fun loyalty(ws: Long, user: Long?): JsonObject {
        val card = loyalties[card(ws, user)]
        return card + ("reward" to el(card.objs("rewards").lastOrNull { it.double("score") <= card.double("point") })) +
            ("user" to obj("email" to users.first { it.long("id") == user }["email"]))
    }

    /** Redeems a reward for its score in points; it is then redeemed, to be used within 30 days. Only a repeatable gift (type 2) can be redeemed again. */
    private fun redeem(ws: Long, user: Long?, rewardId: Long?): JsonObject {
        val i = card(ws, user)
        val card = loyalties[i]
        val reward = card.objs("rewards").firstOrNull { it.long("id") == rewardId } ?: throw Fail(404, "Unknown reward $rewardId")
        when {
            (reward.str("expire_date") ?: now()) < now() -> throw Fail(422, "This reward has expired.", 2)
            reward.bool("is_redeem") && !(reward.long("type") == 2L && reward.long("repeat") == 1L) -> throw Fail(422, "This reward is already redeemed")
            reward.double("score") > card.double("point") -> throw Fail(422, "Not enough credits")
        }
        val redeemed = reward + ("is_redeem" to JsonPrimitive(true)) + ("expire_date" to JsonPrimitive(LocalDateTime.now().plusDays(30).format(FORMAT)))
        if (reward.long("type") == 1L) redeems += Triple(ws, user, redeemed)
        loyalties[i] = card + ("point" to JsonPrimitive(card.double("point") - reward.double("score"))) +
            ("rewards" to el(card.objs("rewards").map { if (it.long("id") == rewardId) redeemed else it }))
        return loyalty(ws, user)
    }

    /** The user's last redeemed discount here not yet used (the redeem's id as the reward's), and for each product whether it applies (its product_ids, else all). */
    private fun myRedeem(ws: Long, user: Long?, productIds: List<Long>): JsonObject {
        val i = redeems.indexOfLast { it?.first == ws && it.second == user }.takeIf { it >= 0 } ?: throw Fail(404, "No reward redeemed")
        val redeem = redeems[i]!!.third
        val only = redeem["product_ids"]?.jsonArray?.map { it.jsonPrimitive.longOrNull }
        return obj("loyalty" to loyalty(ws, user) + ("reward_data" to redeem + ("id" to JsonPrimitive(i + 1))),
            "validate" to JsonObject(productIds.associate { it.toString() to JsonPrimitive(only == null || it in only) }))
    }

    /** Every quarter hour of the date's opening hours: type 1 (delivery) or 0 (take-away). */
    private fun timeSlots(r: JsonObject, date: LocalDate) = obj("timeslots" to r.objs("opening_hours")
        .filter { it.str("day_of_week").equals(date.dayOfWeek.name, true) }
        .flatMap { h -> generateSequence(LocalTime.parse(h.str("start_time"))) { it.plusMinutes(15) }.takeWhile { it < LocalTime.parse(h.str("end_time")) }
            .map { obj("time" to it.toString(), "type" to if (h.bool("is_delivery")) 1 else 0) }.toList() })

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

    /**
     * Stores the order for the products' restaurant with the next number; its total from current prices, less a coupon or
     * else the lines' discounts (a reward, which is then used, or the group's), plus the delivery fee below the free amount.
     */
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
        if (lines.all { it.str("coupon_code") == null }) {
            lines.firstNotNullOfOrNull { it.long("redeem_history_id") }?.let { id ->
                if (redeems.getOrNull(id.toInt() - 1)?.second != user) throw Fail(422, "This reward is used or not yours")
                redeems[id.toInt() - 1] = null
            }
            total -= lines.sumOf { BigDecimal.valueOf(it.double("discount")) }.min(total)
        }
        val terms = restaurant(ws)["workspace_delivery"] as? JsonObject
        if (body.long("type") == 1L && terms != null && total < BigDecimal.valueOf(terms.double("free"))) total += BigDecimal.valueOf(terms.double("price"))
        val order = obj("id" to (orders.maxOf { it.long("id")!! } + 1), "user_id" to user, "workspace_id" to ws,
            "total" to total.setScale(2, java.math.RoundingMode.HALF_UP).toDouble(), "created_at" to now(), "items" to items,
            "type" to body["type"], "date_time" to body["date_time"], "payment_method" to body["payment_method"], "note" to body["note"], "address" to body["address"])
        orders += order
        return order
    }

    private fun paymentLink(orderId: Long?, amount: String?, user: Long?): JsonObject {
        val order = orders.firstOrNull { it.long("id") == orderId && it.long("user_id") == user } ?: throw Fail(404, "Unknown order $orderId")
        val value = amount?.toBigDecimalOrNull() ?: throw Fail(422, "amount is required")
        if (value.signum() <= 0) throw Fail(422, "Nothing to pay")
        if (restaurant(order.long("workspace_id")).objs("payment_methods").none { it.str("type") == "online" && it.bool("active") })
            throw Fail(422, "No online payment at this restaurant")
        return obj("url" to "${baseUrl}pay/$orderId?amount=${value.toPlainString()}")
    }

    /** The provider's page: the order is paid when [amount] is its total, else (or given up) its payment failed. */
    private fun settle(id: Long?, amount: String?): JsonObject {
        val order = orders.firstOrNull { it.long("id") == id } ?: throw Fail(404, "Unknown order $id")
        order.str("payment_status")?.let { throw Fail(422, "This order is $it already") }
        val paid = amount?.toBigDecimalOrNull()?.compareTo(BigDecimal.valueOf(order.double("total"))) == 0
        return (order + ("payment_status" to JsonPrimitive(if (paid) "paid" else "failed"))).also { orders[orders.indexOf(order)] = it }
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
