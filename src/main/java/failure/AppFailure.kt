package failure

import com.callador.atidriver.core.network.utils.ErrorBody

/**
 * Why a call failed. The set of cases is closed: buildErrorAction maps each one to a message.
 * source names the call that failed (for example "assetList" or "CARGO_EVENT"), so a retry can
 * tell which request to send again.
 */
sealed class AppFailure(val message: String = "") {
    /**
     * source is not a constructor parameter, so it is set after creation and stays "" unless a
     * caller sets it. None is a single shared object, so a source set on it is seen by every use.
     */
    var source: String = ""

    /** No error; the initial and the cleared state. */
    object None : AppFailure()

    /** The device is offline, or the connection failed with an IOException. */
    class NoInternet(message: String = "", val throwable: Throwable? = null) : AppFailure(message)

    /** The account cannot use this app: the token is missing or lacks the driver role. */
    class Failure(message: String = "") : AppFailure(message)

    class Timeout(message: String = "") : AppFailure(message)

    class Generic(message: String) : AppFailure(message)

    /** A non-2xx answer other than 401, with the body the server sent. */
    class ServerError(val code: Int, val errorBody: ErrorBody = ErrorBody()) : AppFailure(errorBody.message ?: "")

    /**
     * message falls back to "" when the throwable or its message is null.
     */
    class Unknown(val throwable: Throwable? = null) : AppFailure(throwable?.message ?: "")

    class Unauthorized : AppFailure()
}
