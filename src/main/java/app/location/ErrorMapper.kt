package app.location

import android.content.Context
import com.callador.atidriver.R
import com.callador.atidriver.core.network.utils.ErrorBody
import failure.AppFailure

object ErrorMapper {

    /**
     * The error body that analytics records for a failure: the server's own body for a server
     * error, else the failure's kind as the code and its message, or the text the user is shown.
     */
    fun toErrorBody(failure: AppFailure, context: Context): ErrorBody {
        // A server error keeps the server's own body, with its code and message.
        if (failure is AppFailure.ServerError) return failure.errorBody
        val messageId = when (failure) {
            is AppFailure.NoInternet -> R.string.no_internet_connection
            is AppFailure.Failure -> R.string.account_error_msg
            else -> R.string.unspecified_error_message
        }
        // For example, NoInternet with an empty message gives the code "NoInternet" and the
        // no-internet text.
        return ErrorBody(
            code = failure::class.java.simpleName,
            message = failure.message.ifEmpty { context.getString(messageId) }
        )
    }
}
