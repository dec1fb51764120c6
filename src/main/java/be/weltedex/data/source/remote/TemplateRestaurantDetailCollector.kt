/*
 * Exposes a restaurant's detail and its settings as a cold flow that emits Loading first and then
 * the combined result, while flowOn runs the builder on the IO dispatcher.
 */
package be.weltedex.data.source.remote

import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.workspace.WorkSpaceTemplateSetting

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

@Suppress("TooGenericExceptionCaught")
fun RemoteImpl.getTemplateRestaurantDetail(id: Long?): Flow<Resource<Pair<Restaurant, WorkSpaceTemplateSetting>>> = flow {
    emit(Resource.Loading)
    templateRestaurantDetailContent(this@flow, id)
}.flowOn(Dispatchers.IO)
