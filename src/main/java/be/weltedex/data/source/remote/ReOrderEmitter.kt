/*
 * Rebuilds a past order into a fresh cart by refetching the restaurant, its pickup-mode settings
 * and each ordered product, and checks that the order's mode is still offered. reOrder runs
 * emitReOrder inside a coroutineScope so its async lookups are children of the flow's collection,
 * then post-processes the emitted value. emitReOrder walks a chain of guards, and whenever one
 * fails it emits a Success with null data and stops, so callers must treat null data as "cannot
 * reorder". Only once a mode matches does it fan out the product lookups in parallel.
 */
package be.weltedex.data.source.remote

import be.weltedex.config.PickUpOptionsType
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.response.cart.Cart
import be.weltedex.data.model.response.history.Order
import be.weltedex.data.model.response.history.ReOrderWrap
import be.weltedex.data.model.response.history.getOrderType
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.product.isProductLimit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * An old order as a new cart at the order's restaurant: one Success (see emitReOrder), or an Error.
 * A group order's Success carries the group it was rebuilt for.
 */
fun RemoteImpl.reOrder(oldOrder: Order): Flow<Resource<ReOrderWrap>> = at(oldOrder.workspaceId).run {
    // coroutineScope ties the parallel lookups to this collection, so they finish or cancel with
    // it; every path of emitReOrder emits once, so the map sees a single value.
    flow { coroutineScope { emitReOrder(this, oldOrder, this@flow) } }.map { answer ->
        val wrap = answer.data
        // For group orders that produced data, the group detail is fetched again here and replaces
        // the wrap's group; results with null data pass through unchanged.
        if (wrap != null && oldOrder.getOrderType() == PickUpOptionsType.GroupOrder) Resource.Success(wrap.copy(group = groupDetailAsync())) else answer
    }.catchError()
}

private suspend fun RemoteImpl.emitReOrder(
    scope: CoroutineScope,
    oldOrder: Order,
    collector: FlowCollector<Resource<ReOrderWrap>>
) {
    if (oldOrder.type ==null){
        collector.emit(Resource.Success(null))
        return
    }
    val items=oldOrder.items
    if (items.isNullOrEmpty()){
        collector.emit(Resource.Success(null))
        return
    }
    val orderType=oldOrder.getOrderType()
    // Restaurant detail and open-hour settings are requested concurrently; a detail result that is
    // not a Success counts as missing.
    val restaurantDetailAsync=scope.async { restaurantDetailAsync() }
    val restaurantOpenHourSettingAsync=scope.async { restaurantOpenHourSettingAsync() }
    val restaurantDetail=(restaurantDetailAsync.await() as? Resource.Success)?.data
    val restaurantOpenHourSetting=restaurantOpenHourSettingAsync.await()
    if (restaurantOpenHourSetting==null||restaurantDetail==null){
        collector.emit(Resource.Success(null))
        return
    }
    val newCart= Cart(restaurantDetail)
    var productList :List<Product>?=null
    var isProductLimit=false
    //解析拉取的店铺信息 设置新的购物车信息
    val hasGroupOrderExtra=restaurantDetail.extras?.any {
        it.type==1 && (it.active==true)
    }
    val isTakeAwayActive=restaurantOpenHourSetting.firstOrNull{
        it.type==PickUpOptionsType.TakeAway.value
    }?.active
    val isDeliveryActive=restaurantOpenHourSetting.firstOrNull{
        it.type==PickUpOptionsType.Delivery.value
    }?.active

    // Modes are tried in the order group, takeaway, delivery; a mode qualifies only when the old
    // order used it and the restaurant has it active, e.g. a delivery order at a restaurant whose
    // delivery setting is inactive falls to the else branch.
    if (hasGroupOrderExtra ==true
        &&orderType==PickUpOptionsType.GroupOrder
    ){
        //can do group order
        val pickUpGroupDeferred= scope.async { groupDetailAsync() }
        val pickUpGroup=pickUpGroupDeferred.await()
        if (pickUpGroup==null){
            collector.emit(Resource.Success(null))
            return
        }
        productList=pickUpGroup.products
        isProductLimit=isProductLimit(pickUpGroup)
        newCart.groupOrder=pickUpGroup
        newCart.deliveryMode=PickUpOptionsType.GroupOrder.value
    }else if (isTakeAwayActive==true
        &&orderType==PickUpOptionsType.TakeAway){
        //can do take away
        newCart.deliveryMode=PickUpOptionsType.TakeAway.value
    }else if (isDeliveryActive==true
        &&orderType==PickUpOptionsType.Delivery){
        //can do delivery
        newCart.deliveryMode=PickUpOptionsType.Delivery.value
        //reset address
        newCart.deliveryAddress=null
    }else{
        collector.emit(Resource.Success(null))
        return
    }
    //拉取最新单品价格与店铺信息相匹配
    val newProductsDeferred=items.filter {
        it.productID!=null
    }.map { orderProduct->
        scope.async {
            fetchNewProductInfo(this@emitReOrder, orderProduct)
        }
    }

    val newProducts=newProductsDeferred.awaitAll().filterNotNull()
    // Set only for limited group orders: true if at least one group product id matches a refetched
    // product, false if none match or the group has no product list; otherwise null.
    var isGroupOrderProductLimit:Boolean?=if (orderType==PickUpOptionsType.GroupOrder&&isProductLimit){
        //需要判断拉取到的product是否处于Reorder之前的product列表里
        productList?.map { productInGroup->
            newProducts.any {
                it.products.id== productInGroup.id
            }
        }?.any{ it } ?: false
    }else{
        null
    }
    collector.emit(Resource.Success(
        ReOrderWrap(
            restaurant =restaurantDetail ,
            productWithQuantity =newProducts ,
            groupOrderProductLimit =isGroupOrderProductLimit
        )
    ))
}
