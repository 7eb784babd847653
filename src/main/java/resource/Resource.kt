package resource

import failure.AppFailure

/**
 * What a use case emits: Loading(true) first, then a Success or a Failure, then Loading(false).
 */
sealed class Resource<out T> {
    /**
     * data may be null even on success, so callers must handle that.
     */
    data class Success<out T>(val data: T?) : Resource<T>()
    data class Failure(val error: AppFailure) : Resource<Nothing>()
    data class Loading(val isLoading: Boolean) : Resource<Nothing>()
}
