/*
 * Wraps one token request in a flow that emits Loading(true), then Success with the response body
 * or a Failure, then Loading(false), with the work run on the IO dispatcher.
 */
package app.interactors

import com.callador.atidriver.core.data.model.UserToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import resource.Resource

class GetUserTokenUseCase : UseCase<UserToken>() {

    /**
     * Read only when the flow is collected, so it has to be assigned before collection starts.
     */
    var authorization: String = ""

    init {
        enabled = false
    }

    override suspend fun fetchData(): Flow<Resource<UserToken>> {
        return flow {
            val response = identityServiceApi.getToken(
                token = authorization,
            )
            if (response.isSuccessful()) {
                emit(Resource.Success(response.body()))
            } else {
                emit(Resource.Failure(error = mapResponseError(response)))
            }
        }.catch {
            it.printStackTrace()
            emit(Resource.Failure(error = mapThrowable(it)))
        }.onStart { emit(Resource.Loading(true)) }
            .onCompletion { emit(Resource.Loading(false)) }
            .flowOn(Dispatchers.IO)
    }
}
