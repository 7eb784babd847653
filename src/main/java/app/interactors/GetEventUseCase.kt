/*
 * Fetches the event collection for one asset as a cold flow of Resource states, with Success or
 * Failure placed between Loading(true) and Loading(false). Call setAssetAndFilter before
 * collecting, because the asset id and filter are read only when the flow is collected.
 */
package app.interactors

import resource.Resource
import com.callador.atidriver.core.model.EventsCollection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.Dispatchers

class GetEventUseCase : UseCase<EventsCollection>() {

    private var assetId: String = ""
    private var filter: String? = null

    override suspend fun fetchData(): Flow<Resource<EventsCollection>> {

        return flow {
            // A single filter becomes a one-element list. When there is no filter, the call gets
            // null rather than an empty list.
            val filters = filter?.let { listOf(it) }
            val response = nSpireApi.getEventsCollection(assetId, filters)
            if (response.isSuccessful()) {
                emit(Resource.Success(response.body()))
            } else {
                emit(Resource.Failure(error = mapResponseError(response)))
            }
        }.catch {
            it.printStackTrace()
            emit(Resource.Failure(error = mapThrowable(it)))
        }.onStart {
            emit(Resource.Loading(true))
        }.onCompletion {
            emit(Resource.Loading(false))
        }.flowOn(Dispatchers.IO)
    }

    fun setAssetAndFilter(assetId: String, filter: String?) {
        this.assetId = assetId
        this.filter = filter
    }
}
