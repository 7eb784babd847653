package pointerinput

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.HistoricalChange
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerType

/** Time of an input in milliseconds since boot. */
typealias Uptime = Long

/**
 * One pointer's raw data in a [PointerInputEvent].
 *
 * [position] is local to the container; [positionOnScreen] is what the processor keeps for the
 * next event and maps into the container's space through [PositionCalculator.transformPosition].
 */
class PointerInputChange(
    val id: PointerId,
    val uptime: Uptime,
    val position: Offset,
    val positionOnScreen: Offset,
    val pressed: Boolean,
    val type: PointerType,
    val historical: List<HistoricalChange>,
    val scrollDelta: Offset
)

/**
 * One pointer's change: its current data with the time, position and press state of the
 * previous event.
 */
internal class InternalPointerInput(
    val id: PointerId,
    val uptime: Uptime,
    val position: Offset,
    val pressed: Boolean,
    val previousUptime: Uptime,
    val previousPosition: Offset,
    val previousPressed: Boolean,
    val isConsumed: Boolean,
    val type: PointerType,
    val historical: List<HistoricalChange>,
    val scrollDelta: Offset
)

/** The changes of one event by pointer, with the event they came from. */
internal class PointerInputResult(
    val positionalData: Map<PointerId, InternalPointerInput>,
    val consumableData: PointerInputEvent
)

/** Maps a stored screen position into the local space of the current event's positions. */
internal interface PositionCalculator {
    /**
     * The input is a stored screen position. The result must be in the same local space as
     * PointerInputChange.position, so previous and current positions can be compared.
     */
    fun transformPosition(position: Offset): Offset
}
