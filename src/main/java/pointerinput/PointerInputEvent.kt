package pointerinput

import android.view.MotionEvent

/**
 * Represents the input of [pointers] along with its [timestamp] and the originating [motionEvent].
 */
class PointerInputEvent(
    private val timestamp: Long,
    val pointers: List<PointerInputChange>,
    val motionEvent: MotionEvent
)
