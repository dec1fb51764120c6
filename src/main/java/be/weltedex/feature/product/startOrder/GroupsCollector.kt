/*
 * Consumes the group-list resource flow that StartOrderVM.getGroups collects, toggling the view
 * model's loading flag and replacing its originGroup list with each successful page.
 */
package be.weltedex.feature.product.startOrder

import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.Paging
import be.weltedex.data.model.response.product.Group
import kotlinx.coroutines.flow.FlowCollector

internal class GroupsCollector constructor(private val vm: StartOrderVM) :
    FlowCollector<Resource<Paging<Group>>> {

    override suspend fun emit(value: Resource<Paging<Group>>) {
        if (value is Resource.Loading) {
            vm.isLoading.postValue(true)
        }
        if (value is Resource.Success) {
            // A Success with no list leaves originGroup and the loading flag unchanged.
            value.data?.data?.let { list ->
                vm.originGroup.clear()
                vm.originGroup.addAll(list)
                vm.isLoading.postValue(false)
            }
        }
        if (value is Resource.Error) {
            vm.isLoading.postValue(false)
        }
    }
}
