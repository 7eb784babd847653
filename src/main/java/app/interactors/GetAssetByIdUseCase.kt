/*
 * Loads one asset as a flow of Resource states. Each collection emits Loading(true), then Success
 * or Failure from the API response or a thrown exception, then Loading(false). The network call
 * runs on the IO dispatcher.
 */
package app.interactors

import kotlinx.coroutines.Dispatchers
import resource.Resource
import com.callador.atidriver.core.model.AssetModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

/**
 * Sends the assetId this instance holds, set through setAssetId before the flow is collected.
 */
class GetAssetByIdUseCase : UseCase<AssetModel>() {
    /**
     * Read when the flow runs, not when fetchData is called.
     */
    private var assetId: String = ""

    override suspend fun fetchData() = flow {
        val response = nSpireApi.getAssetById(assetID = assetId)
        if(response.isSuccessful){
            emit(Resource.Success(response.body()))
        } else {
            emit(Resource.Failure(error = mapResponseError(response)))
        }
    }.catch { throwable ->
        throwable.printStackTrace()
        emit(Resource.Failure(error = mapThrowable(throwable)))
    }.onStart {
        emit(Resource.Loading(true))
    }.onCompletion {
        emit(Resource.Loading(false))
    }.flowOn(Dispatchers.IO)

    fun setAssetId(assetId: String) {
        this.assetId = assetId
    }
}
