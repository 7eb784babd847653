/*
 * Base for use cases that wrap a subclass's fetchData flow in shared network handling. execute
 * checks connectivity, optionally makes sure the token is valid, then passes on fetchData's
 * emissions, with Loading(true) first and Loading(false) last, all on the IO dispatcher.
 * networkHandler, and tokenRefresher when enabled, must be set before execute is collected.
 * mapResponseError and mapThrowable turn Retrofit responses and exceptions into AppFailure values.
 */
package app.interactors

import com.google.gson.Gson
import com.callador.atidriver.core.data.api.AtsAvsServiceAPI
import com.callador.atidriver.core.data.api.IdentityServiceApi
import com.callador.atidriver.core.data.api.NSpireApiService
import com.callador.atidriver.core.network.utils.ErrorBody
import com.callador.atidriver.core.network.utils.NetworkUtils
import failure.AppFailure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import resource.Resource
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

abstract class UseCase<out Type> {
    lateinit var networkHandler: NetworkUtils

    lateinit var tokenRefresher: TokenRefresher

    lateinit var nSpireApi: NSpireApiService

    lateinit var identityServiceApi: IdentityServiceApi

    lateinit var atiAvsServiceAPI: AtsAvsServiceAPI

    private var defaultMessage = ""
    /**
     * When false, the token check is skipped but fetchData still runs.
     */
    var enabled: Boolean = true

    abstract suspend fun fetchData(): Flow<Resource<Type>>

    fun execute(): Flow<Resource<Type>> = flow {
        // Any result other than true takes the offline branch.
        if (networkHandler.isConnected() == true) {
            if (enabled) {
                // Make sure the token is valid before fetching
                val (failure, isValid) = tokenRefresher.ensureValidToken()
                if (!isValid) {

                    emit(
                        Resource.Failure(
                            error = failure ?: AppFailure.Unknown()
                        )
                    )
                    // Returning here means fetchData is never called after a token failure.
                    return@flow
                }
            }
            fetchData().collect { emit(it) }

        } else {
            emit(Resource.Failure(error = AppFailure.Generic(defaultMessage)))
        }
    }.catch { exception ->
        exception.printStackTrace()
        // catch only sees upstream errors, including those thrown by fetchData. onCompletion still
        // runs afterwards, so a failed run emits Loading(true), then Failure, then Loading(false).
        emit(Resource.Failure(error = mapThrowable(exception)))
    }.onStart {

        emit(Resource.Loading(true))
    }.onCompletion {
        emit(
            Resource.Loading(false)
        )
    }.flowOn(Dispatchers.IO)


    protected fun mapResponseError(response: Response<*>): AppFailure {
        // A 401 returns before the error body is read.
        if (response.code() == 401) return AppFailure.Unauthorized()

        var errorBody = ErrorBody().apply {
            code = response.code().toString()
            message = response.message()
        }
        val rawErrorBody = response.errorBody()?.charStream()
        // If parsing fails, errorBody keeps the status code and message set above. A successful
        // parse replaces the whole object.
        try {
            rawErrorBody?.let {
                errorBody = Gson().fromJson(rawErrorBody, ErrorBody::class.java)
            }
        } catch (e: Exception) {
        }
        return AppFailure.ServerError(
            response.code(),
            errorBody
        )
    }


    /**
     * An IOException becomes NoInternet. An HttpException becomes ServerError carrying only its
     * status code. Anything else becomes Unknown.
     */
    fun mapThrowable(throwable: Throwable): AppFailure {
        throwable.printStackTrace()
        return when (throwable) {
            is IOException -> AppFailure.NoInternet(throwable = throwable)
            is HttpException -> AppFailure.ServerError(throwable.code())
            else -> AppFailure.Unknown(throwable)
        }
    }
}
