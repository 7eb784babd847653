/*
 * Requests the assets for a list of IDs from nSpireApi and reports the outcome as a Flow of
 * Resource values, with the request run on Dispatchers.IO. Call setAssetIds before collecting, or
 * the empty default list is sent. The call passes 0 and the configured page size. Collectors see
 * Loading(true) first, then Success or Failure, then Loading(false).
 */
package app.interactors

import com.callador.atidriver.core.data.model.AssetListModel
import resource.Resource
import app.config.ServiceConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

class AssetListByIdUseCase : UseCase<AssetListModel>() {

    private var assetIds = arrayListOf<String>()
    private var pageSize: Int = ServiceConfig.pageSize

    fun getPageSize(): Int = pageSize

    fun setAssetIds(assetIdsList: ArrayList<String>) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list alter
        // the IDs sent by the next fetchData.
        assetIds = assetIdsList
    }

    override suspend fun fetchData(): Flow<Resource<AssetListModel>> {
        return flow {
            val response =
                nSpireApi.getAssetsById(assetIds, 0, getPageSize())
            if (response.isSuccessful) {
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
