/*
 * Builds a cold flow that requests one page of assets and wraps the result in Resource states:
 * first Loading(true), then Success or Failure, then Loading(false). Call setSearchParams and
 * choose a mode before collecting, because the flow reads these fields only when it is collected.
 */
package app.interactors

import resource.Resource
import app.config.ServiceConfig
import com.callador.atidriver.core.data.model.AssetListModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.Dispatchers

class GetAssetListUseCase : UseCase<AssetListModel>() {

    private var searchQuery: String? = null

    private var page: Int = 0

    var mode: AssetListMode = AssetListMode.GET_ASSET_LIST
    private var limit: Int = ServiceConfig.pageSize
    private var pairingState: PairingState = PairingState.PAIRED

    override suspend fun fetchData(): Flow<Resource<AssetListModel>> {
        // Both modes make the same getAssets call, so the search query, if one is set, is the only
        // thing that makes a request a search.
        return when (mode) {
            AssetListMode.GET_ASSET_LIST,
            AssetListMode.SEARCH_ASSET_LIST -> flow {
                val response = atiAvsServiceAPI.getAssets(limit, page, searchQuery)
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
    }

    /**
     * The new values apply to the next collection of fetchData. Until this is called, page is 0
     * and the query is null.
     */
    fun setSearchParams(searchQuery: String?, page: Int) {
        this.searchQuery = searchQuery
        this.page = page
    }

    enum class AssetListMode {
        GET_ASSET_LIST,
        SEARCH_ASSET_LIST
    }

}
