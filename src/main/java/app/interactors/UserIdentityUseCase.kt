/*
 * Fetches the user identity from nSpireApi and wraps the result in Resource states emitted as a
 * Flow, with the request run on Dispatchers.IO.
 */
package app.interactors

import com.callador.atidriver.core.model.Identity
import resource.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

class UserIdentityUseCase : UseCase<Identity>() {

    override suspend fun fetchData(): Flow<Resource<Identity>> {
        return flow {
            val response = nSpireApi.getUserIdentity()
            if (response.isSuccessful) {
                emit(Resource.Success(response.body()))
            } else {
                emit(Resource.Failure(error = mapResponseError(response)))
            }
        }.catch {
            // A thrown error becomes a Failure emitted downstream instead of ending the flow with
            // an exception, and Loading(false) from onCompletion still follows.
            it.printStackTrace()
            emit(Resource.Failure(error = mapThrowable(it)))
        }.onStart {
            emit(Resource.Loading(true))
        }.onCompletion {
            emit(Resource.Loading(false))
        }.flowOn(Dispatchers.IO)
    }
}
