package be.weltedex.data.model.request.order

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class OrderCreateProductTest {
    @Test
    fun usesServerFieldNames() {
        val line = OrderCreateProduct(1, 2, 3, "WELCOME", 4, listOf(OrderCreateOption(5, 6)), true, 1.5)
        assertEquals(
            """{"product_id":1,"quantity":2,"coupon_id":3,"coupon_code":"WELCOME","redeem_history_id":4,""" +
                """"options":[{"option_id":5,"option_item_id":6}],"available_discount":true,"discount":1.5}""",
            Json.encodeToString(OrderCreateProduct.serializer(), line)
        )
    }
}
