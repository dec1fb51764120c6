/*
 * Loads a restaurant's detail and its settings at the same time and emits them together as one
 * Success pair into the caller's collector. Both requests start before either is awaited, so they
 * run in parallel inside a single coroutineScope.
 */
package be.weltedex.data.source.remote

import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.workspace.WorkSpaceTemplateSetting
import be.weltedex.template.utils.getAppToken

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

suspend fun RemoteImpl.templateRestaurantDetailContent(
    collector: FlowCollector<Resource<Pair<Restaurant, WorkSpaceTemplateSetting>>>,
    id: Long?
) {
    // If either request throws, coroutineScope cancels the other one and rethrows, so no Success
    // is emitted.
    coroutineScope {
        val token = getAppToken()
        // With an id the restaurant's own data is loaded, otherwise the template's data for the app token
        val deferredWorkspaceDetail = if (id != null) async {
            workSpaceDetailById(id)
        } else {
            async {
                workSpaceDetailAsync(token)
            }
        }
        val deferredWorkspaceSetting = if (id != null) {
            async {
                workSpaceSettingsAsync(id)
            }
        } else {
            async {
                workSpaceSettingsTemplateAsync(token)
            }
        }


        // Success waits for both results, and the pair holds the detail first and the settings
        // second.
        val workspaceDetail = deferredWorkspaceDetail.await()
        val workspaceSetting = deferredWorkspaceSetting.await()
        collector.emit(Resource.Success(workspaceDetail to workspaceSetting))
    }
}
