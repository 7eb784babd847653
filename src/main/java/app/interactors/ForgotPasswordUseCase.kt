/*
 * Fetches the forgot-password response as a flow of Resource states. Collecting the flow emits
 * Loading(true) first, then Success with the body or Failure with the mapped error, then
 * Loading(false). Thrown exceptions become a Failure too, so the final Loading(false) still
 * follows. The request is read only when the flow is collected, so setRequest has to run before
 * collection.
 */
package app.interactors

import kotlinx.coroutines.Dispatchers
import resource.Resource
import com.callador.atidriver.core.model.ForgotPasswordRequestModel
import com.callador.atidriver.core.model.ForgotPasswordResponseModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

class ForgotPasswordUseCase : UseCase<ForgotPasswordResponseModel>() {
    /**
     * Starts as an empty request model, which is what gets sent if setRequest is never called.
     */
    private var request: ForgotPasswordRequestModel = ForgotPasswordRequestModel()

    init {
        // Turns off the inherited enabled flag when the object is built; GetAssetByIdUseCase never
        // changes this flag.
        enabled = false
    }

    /**
     * The network call runs on Dispatchers.IO because of flowOn. catch sits above onCompletion, so
     * an exception emits Failure and then Loading(false).
     */
    override suspend fun fetchData() = flow {
        val response = nSpireApi.forgotPassword(request)
        if(response.isSuccessful) {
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

    fun setRequest(request: ForgotPasswordRequestModel) {
        this.request = request
    }
}
