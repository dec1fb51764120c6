/*
 * Extension functions that price cart lines and apply one of three discount sources to a Cart:
 * group order, coupon or loyalty reward. getTotalFee prices a single line, and the discount
 * functions walk the lines in the order returned by getCartItemSortByVatAndPrice. They first write
 * each line's availableDiscount flag, then either spend a fixed budget line by line or take a
 * percentage of each eligible line. Because a fixed budget is used up in that order, a line's
 * share depends on the eligible lines before it. The flags are written onto the shared CartItem
 * objects, so every call changes cart state.
 */
package be.weltedex.data.model.response.cart

import be.weltedex.coreSDK.extensions.roundPrice
import be.weltedex.data.model.response.product.isProductLimit

/**
 * The line price is unit price times quantity, plus what each option reports for that quantity. A
 * null price counts as 0.0. For example, price 3.0, quantity 2 and options adding 1.5 give 7.5.
 */
fun CartItem.getTotalFee(): Double {
    val productPrice = this.products.price ?: 0.0
    val quantity = this.quantities
    var optionsPrice = 0.0

    this.options?.forEach {
        optionsPrice += it.calculatorSelectedPrices(quantity)
    }
    val totalPrice = productPrice * quantity + optionsPrice
    // A negative sum, such as one caused by negative option prices, is clamped to 0.0 so it can
    // never feed a negative base into the discount maths.
    return if (totalPrice < 0) 0.0 else totalPrice
}

// Discount types: 1 = fixed amount, 2 = percentage.
// Every available item gets its flag set first; then the discount of the matching item is returned.
fun Cart.calculatorItemDiscount(cartItem: CartItem): Double {
    val isAddCoupon = couponDetail?.discount != null
    val isAddReward = loyaltyDetail?.rewardData != null
    val isCartGroupOrder = this.isGroupOrderMode()
    // A group discount applies only when no coupon and no reward is attached, so coupon and reward
    // take precedence.
    if (isCartGroupOrder && !isAddCoupon && !isAddReward) {
        val discountType = this.groupOrder?.discountType
        val percent = this.groupOrder?.percentage
        // Only type 1 has a budget to spend. Type 2 uses the percentage per line instead, so its
        // budget stays 0.0.
        var discountAmount = when (discountType) {
            1 -> roundPrice(this.groupOrder?.discount ?: 0.0)
            else -> 0.0
        }
        getCartItemSortByVatAndPrice()?.let { items ->
            items.forEach {
                // When the group order is product-limited, only products listed in groupValidate
                // qualify. Otherwise every line qualifies.
                it.availableDiscount = if (this.groupOrder?.isProductLimit() == true) {
                    this.groupValidate?.find { v -> v.id == it.products.id } != null
                } else {
                    true
                }
            }
            // This pass runs after all flags are set, so every line is flagged even though this
            // loop may stop early at the target.
            items.forEach {
                val totalPrice = it.getTotalFee()
                when (discountType) {
                    1 -> {
                        val dc = if (it.availableDiscount) {
                            // Example: a budget of 10.0 and eligible lines of 6.0 then 8.0. The
                            // first line gets 6.0, leaving 4.0. The second gets min(8.0, 4.0) =
                            // 4.0, and the remainder of -4.0 is clamped to 0.0.
                            val min = minOf(totalPrice, discountAmount)
                            discountAmount -= totalPrice
                            if (discountAmount < 0) discountAmount = 0.0
                            min
                        } else {
                            0.0
                        }
                        if (it.products.id == cartItem.products.id) {
                            // The return leaves the whole function from inside the inline forEach,
                            // so no later line consumes budget.
                            return dc
                        }
                    }
                    2 -> {
                        val dc = if (percent != null && it.availableDiscount) {
                            // A percentage depends only on this line. For example, 15 percent of
                            // 20.0 gives 3.0 after roundPrice.
                            roundPrice(totalPrice * (percent / 100))
                        } else {
                            0.0
                        }
                        if (it.products.id == cartItem.products.id) {
                            return dc
                        }
                    }
                }
            }
        }
    }
    // Reached when the group branch did not apply or did not find the product.
    if (isAddCoupon) {
        val discountType = this.couponDetail?.discountType
        val percent = this.couponDetail?.percentage
        var discountAmount = when (discountType) {
            1 -> roundPrice(this.couponDetail?.discount ?: 0.0)
            else -> 0.0
        }
        getCartItemSortByVatAndPrice()?.let { items ->
            items.forEach {
                // Eligibility is looked up by the product id as a string. A missing key or a
                // missing map means the line is not eligible.
                it.availableDiscount = this.couponValidate?.getOrDefault(it.products.id.toString(), false) ?: false
            }
            items.forEach {
                val totalPrice = it.getTotalFee()
                when (discountType) {
                    1 -> {
                        val dc = if (it.availableDiscount) {
                            val min = minOf(totalPrice, discountAmount)
                            discountAmount -= totalPrice
                            if (discountAmount < 0) discountAmount = 0.0
                            min
                        } else {
                            0.0
                        }
                        if (it.products.id == cartItem.products.id) {
                            return dc
                        }
                    }
                    2 -> {
                        val dc = if (percent != null && it.availableDiscount) {
                            roundPrice(totalPrice * (percent / 100))
                        } else {
                            0.0
                        }
                        if (it.products.id == cartItem.products.id) {
                            return dc
                        }
                    }
                }
            }
        }
    }
    // Reached when neither the group branch nor the coupon branch returned a value for this
    // product.
    if (isAddReward) {
        val discountType = this.loyaltyDetail?.rewardData?.discountType
        val percent = this.loyaltyDetail?.rewardData?.percentage
        var discountAmount = when (discountType) {
            1 -> roundPrice(this.loyaltyDetail?.rewardData?.reward ?: 0.0)
            else -> 0.0
        }
        getCartItemSortByVatAndPrice()?.let { items ->
            items.forEach {
                // Same lookup rule as for coupons, but against rewardValidate.
                it.availableDiscount = this.rewardValidate?.getOrDefault(it.products.id.toString(), false) ?: false
            }
            items.forEach {
                val totalPrice = it.getTotalFee()
                when (discountType) {
                    1 -> {
                        val dc = if (it.availableDiscount) {
                            val min = minOf(totalPrice, discountAmount)
                            discountAmount -= totalPrice
                            if (discountAmount < 0) discountAmount = 0.0
                            min
                        } else {
                            0.0
                        }
                        if (it.products.id == cartItem.products.id) {
                            return dc
                        }
                    }
                    2 -> {
                        val dc = if (percent != null && it.availableDiscount) {
                            roundPrice(totalPrice * (percent / 100))
                        } else {
                            0.0
                        }
                        if (it.products.id == cartItem.products.id) {
                            return dc
                        }
                    }
                }
            }
        }
    }
    return 0.0
}

// Discount types: 0 = none, 1 = fixed amount, 2 = percentage.
fun Cart.getTotalFeeWithGroup(callBack: ((Double, Double) -> Unit)?): Double {
    val isCartGroupOrder = this.isGroupOrderMode()
    var total = 0.0
    var discountAll = 0.0
    if (isCartGroupOrder) {
        val discountType = this.groupOrder?.discountType
        val percent = this.groupOrder?.percentage
        var discountAmount = when (discountType) {
            1 -> roundPrice(this.groupOrder?.discount ?: 0.0)
            else -> 0.0
        }

        getCartItemSortByVatAndPrice()?.forEach {
            // Same eligibility rule as in calculatorItemDiscount, so both functions flag lines
            // alike.
            it.availableDiscount = if (this.groupOrder?.isProductLimit() == true) {
                this.groupValidate?.find { v -> v.id == it.products.id } != null
            } else {
                true
            }
            val totalPrice = it.getTotalFee()
            when (discountType) {
                1 -> {
                    if (it.availableDiscount) {
                        val dc = minOf(totalPrice, discountAmount)
                        discountAll += dc
                        discountAmount -= totalPrice
                        if (discountAmount < 0) discountAmount = 0.0
                        // Only the part covered by the remaining budget is taken off. An eligible
                        // line still pays whatever exceeds that budget.
                        total += (totalPrice - dc)
                    } else {
                        total += (totalPrice - 0)
                    }
                }
                2 -> {
                    val discount = if (percent != null) {
                        if (it.availableDiscount) {
                            // The rounded value is both added to discountAll and subtracted from
                            // the total, so the two figures stay consistent.
                            val dc = (percent / 100) * totalPrice
                            discountAll += roundPrice(dc)
                            roundPrice(dc)
                        } else {
                            0.0
                        }
                    } else {
                        0.0
                    }
                    total += (totalPrice - discount)
                }
                0 -> {
                    total += totalPrice
                }
            }
        }
    }
    // The callback also fires when the cart is not in group mode, in which case it receives (0.0,
    // 0.0).
    callBack?.invoke(discountAll, total)
    return total
}

/**
 * Works like the group version, but eligibility comes from couponValidate. There is no type 0
 * branch, so a coupon of any other type gives a total of 0.0. A cart without a coupon discount
 * also returns 0.0.
 */
fun Cart.getTotalFeeWithCoupon(callBack: ((Double, Double) -> Unit)? = null): Double {
    val isAddCoupon = couponDetail?.discount != null
    var total = 0.0
    var discountAll = 0.0
    if (isAddCoupon) {
        val discountType = this.couponDetail?.discountType
        val percent = this.couponDetail?.percentage
        var discountAmount = when (discountType) {
            1 -> roundPrice(this.couponDetail?.discount ?: 0.0)
            else -> 0.0
        }
        // The copied list holds the same CartItem objects, so the availableDiscount flags still
        // land on the cart's lines.
        getCartItemSortByVatAndPrice()?.toMutableList()?.forEach {
            it.availableDiscount = this.couponValidate?.getOrDefault(it.products.id.toString(), false) ?: false
            val totalPrice = it.getTotalFee()
            when (discountType) {
                1 -> {
                    if (it.availableDiscount) {
                        val dc = minOf(totalPrice, discountAmount)
                        discountAll += dc
                        discountAmount -= totalPrice
                        if (discountAmount < 0) discountAmount = 0.0
                        total += (totalPrice - dc)
                    } else {
                        total += (totalPrice - 0)
                    }
                }
                2 -> {
                    val discount = if (percent != null) {
                        if (it.availableDiscount) {
                            val dc = (percent / 100) * totalPrice
                            discountAll += roundPrice(dc)
                            roundPrice(dc)
                        } else {
                            0.0
                        }
                    } else {
                        0.0
                    }
                    total += (totalPrice - discount)
                }
            }
        }
    }
    callBack?.invoke(discountAll, total)
    return total
}

/**
 * Mirrors the coupon version, using rewardValidate for eligibility and the reward amount as the
 * fixed budget. A reward type other than 1 or 2 gives a total of 0.0.
 */
fun Cart.getTotalFeeWithReward(callBack: ((Double, Double) -> Unit)? = null): Double {
    val isAddReward = loyaltyDetail?.rewardData != null
    var total = 0.0
    var discountAll = 0.0
    if (isAddReward) {
        val discountType = this.loyaltyDetail?.rewardData?.discountType
        val percent = this.loyaltyDetail?.rewardData?.percentage
        var discountAmount = when (discountType) {
            // The reward field, not a field named discount, holds the fixed amount for type 1.
            1 -> roundPrice(this.loyaltyDetail?.rewardData?.reward ?: 0.0)
            else -> 0.0
        }
        getCartItemSortByVatAndPrice()?.toMutableList()?.forEach {
            it.availableDiscount = this.rewardValidate?.getOrDefault(it.products.id.toString(), false) ?: false
            val totalPrice = it.getTotalFee()
            when (discountType) {
                1 -> {
                    if (it.availableDiscount) {
                        val dc = minOf(totalPrice, discountAmount)
                        discountAll += dc
                        discountAmount -= totalPrice
                        if (discountAmount < 0) discountAmount = 0.0
                        total += (totalPrice - dc)
                    } else {
                        total += (totalPrice - 0)
                    }
                }
                2 -> {
                    val discount = if (percent != null) {
                        if (it.availableDiscount) {
                            val dc = (percent / 100) * totalPrice
                            discountAll += roundPrice(dc)
                            roundPrice(dc)
                        } else {
                            0.0
                        }
                    } else {
                        0.0
                    }
                    total += (totalPrice - discount)
                }
            }
        }
    }
    // As in the other totals, the callback receives (0.0, 0.0) when no reward data is attached.
    callBack?.invoke(discountAll, total)
    return total
}
