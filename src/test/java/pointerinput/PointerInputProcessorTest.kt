/*
 * Checks how PointerInputProcessor carries a pointer's previous uptime, position and pressed state
 * from one processed event into the next. event() feeds one change for pointer 1 through process,
 * with a calculator shifting screen x by 100 px, and returns that pointer's positional data. One
 * processor serves each test, so events within a test share its remembered pointer state, and
 * clear() drops that state.
 */
package pointerinput

import android.app.Application
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerType
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// The pieces need no more than a plain Application.
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class PointerInputProcessorTest {
  /**
   * One instance per test, so its remembered pointers carry from one event() call to the next.
   */
  private val processor = PointerInputProcessor()
  private val id = PointerId(1)

  // The container sits 100 px right of the screen's edge: the calculator maps screen to local.
  private val shift = object : PositionCalculator {
    // For example, screen (101, 0) maps to local (1, 0).
    override fun transformPosition(position: Offset) = position - Offset(100f, 0f)
  }

  /**
   * Passes x + 100 as the second offset. After the shift the assertions expect x back as the local
   * position, so x stays local.
   */
  private fun event(uptime: Long, x: Float, pressed: Boolean): InternalPointerInput {
    val change = PointerInputChange(
      id, uptime, Offset(x, 0f), Offset(x + 100f, 0f), pressed, PointerType.Touch, emptyList(), Offset.Zero
    )
    val motionEvent = MotionEvent.obtain(0L, uptime, MotionEvent.ACTION_MOVE, x, 0f, 0)
    val result = processor.process(PointerInputEvent(uptime, listOf(change), motionEvent), shift)
    // getValue throws if the processor left no entry for the pointer.
    return result.positionalData.getValue(id)
  }

  @Test
  fun secondEventReportsTheFirstAsPrevious() {
    val first = event(10L, 1f, pressed = true)
    // A pointer's first event reports its own uptime and local position as previous, and not
    // pressed.
    assertEquals(10L, first.previousUptime)
    assertEquals(Offset(1f, 0f), first.previousPosition)
    assertEquals(false, first.previousPressed)

    val second = event(20L, 5f, pressed = true)
    assertEquals(10L, second.previousUptime)
    assertEquals("the first event's local position", Offset(1f, 0f), second.previousPosition)
    assertEquals(true, second.previousPressed)
  }

  @Test
  fun pointerStartsFreshAfterRelease() {
    event(10L, 1f, pressed = true)
    // The release event still reports the earlier press as previous.
    assertEquals(true, event(20L, 5f, pressed = false).previousPressed)

    // After a release the pointer is no longer remembered, so the next press reports itself as
    // previous, like a first event.
    val again = event(30L, 7f, pressed = true)
    assertEquals(30L, again.previousUptime)
    assertEquals(Offset(7f, 0f), again.previousPosition)
    assertEquals(false, again.previousPressed)
  }

  @Test
  fun clearForgetsPressedPointers() {
    event(10L, 1f, pressed = true)
    processor.clear()

    // After clear the press at 10 is forgotten, so this reports not pressed.
    assertEquals(false, event(20L, 5f, pressed = true).previousPressed)
  }
}
