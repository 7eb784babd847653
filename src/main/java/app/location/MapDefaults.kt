package app.location

import com.google.android.gms.maps.model.LatLng

/**
 * Constants and enums shared by the location and map screens; the object holds no mutable state.
 */
object MapDefaults {

    /**
     * The kind of an analytics event: Empty for errors, Failed for actions and successes, Idle
     * for screens.
     */
    enum class UiState { Empty, Failed, Idle }

    /** What a snackbar's action does: OK only dismisses, RETRY sends the failed call again. */
    enum class Outcome { OK, RETRY }

    /** Camera centre when the asset has no valid location: the middle of the United States. */
    val DEFAULT_POSITION = LatLng(39.83, -98.58)
}
