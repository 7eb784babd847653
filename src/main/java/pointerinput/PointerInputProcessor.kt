package pointerinput

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerType

/**
 * A class which takes a [PointerInputEvent] along with a [PositionCalculator] and calculates,
 * for each pointer, its current and `previous` information.
 */
internal class PointerInputProcessor {
    /**
     * Holds an entry only for pointers that were pressed in the last event that included them;
     * released pointers are removed below.
     */
    private val previousStates = mutableMapOf<PointerId, PreviousPointerState>()

    /**
     * A method that clears internal state.
     */
    fun clear() {
        previousStates.clear()
    }

    /**
     * Processes a [PointerInputEvent] along with its [PositionCalculator] and
     * returns the [PointerInputResult].
     *
     * This function needs to be called once per [PointerInputEvent] such that each
     * pointer can maintain and modify derived information.
     *
     * @param pointerInputEvent The [PointerInputEvent] representing the snapshot of the current
     * state of the pointer data.
     * @param positionCalculator The [PositionCalculator] used to transform positions
     *
     * @return The [PointerInputResult] holding the processed pointer changes.
     */
    fun process(
        pointerInputEvent: PointerInputEvent,
        positionCalculator: PositionCalculator
    ): PointerInputResult {
        // We want to predefine the size to avoid excessive allocations
        val internalPointerInputMap =
            LinkedHashMap<PointerId, InternalPointerInput>(pointerInputEvent.pointers.size)

        pointerInputEvent.pointers.forEach { pointerInputData ->
            val previousState = previousStates[pointerInputData.id]

            // On the first sighting of a pointer, the previous time is the current uptime, so the
            // elapsed time is zero.
            val previousTime = when (previousState) {
                null -> pointerInputData.uptime
                else -> previousState.uptime
            }

            // The stored position is on screen, so it is mapped through positionCalculator into the
            // local space of the current position. A new pointer reuses its current position, so it
            // reports no movement.
            val previousPosition = when (previousState) {
                null -> pointerInputData.position
                else -> (positionCalculator.transformPosition(previousState.position))
            }

            // Without stored state the pointer counts as previously not pressed, so its first
            // pressed event reads as a press.
            val previousPressed = previousState?.isDown ?: false

            val change = InternalPointerInput(
                id = pointerInputData.id,
                uptime = pointerInputData.uptime,
                position = pointerInputData.position,
                pressed = pointerInputData.pressed,
                previousUptime = previousTime,
                previousPosition = previousPosition,
                previousPressed = previousPressed,
                isConsumed = false,
                type = pointerInputData.type,
                historical = pointerInputData.historical,
                scrollDelta = pointerInputData.scrollDelta
            )

            // Keyed by id: a repeated id in one event replaces the earlier change.
            internalPointerInputMap[pointerInputData.id] = change

            // Keep track of the previous input state for next time.
            if (pointerInputData.pressed) {
                // Saves the screen position, not the local one, because the container may move
                // before the next call transforms it.
                previousStates[pointerInputData.id] =
                    PreviousPointerState(
                        uptime = pointerInputData.uptime,
                        position = pointerInputData.positionOnScreen,
                        isDown = pointerInputData.pressed,
                        type = pointerInputData.type
                    )
            } else {
                // Dropping released pointers keeps the map limited to pressed ones, and a pointer
                // that is seen again starts fresh.
                previousStates.remove(pointerInputData.id)
            }
        }

        // consumableData is the unmodified input event.
        return PointerInputResult(
            positionalData = internalPointerInputMap,
            consumableData = pointerInputEvent
        )
    }

    /** Previous state for a specific pointer */
    private class PreviousPointerState(
        val uptime: Uptime,
        val position: Offset,
        val isDown: Boolean,
        val type: PointerType,
    )
}
