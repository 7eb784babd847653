/*
 * Checks the Comparables helpers. compareNullable places null before any value, returns exactly -1
 * or 1 against null and 0 for two nulls. naturalOrder sorts ascending, and reversing its reverse
 * gives ascending order again.
 */
package app.compare

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ComparablesTest {
  @Test
  fun nullSortsBeforeAnyValue() {
    assertEquals(0, Comparables.compareNullable<String?>(null, null))
    assertEquals(-1, Comparables.compareNullable(null, "a"))
    assertEquals(1, Comparables.compareNullable("a", null))
    assertTrue(Comparables.compareNullable("a", "b") < 0)
  }

  @Test
  fun naturalOrderAndItsReverse() {
    val natural = Comparables.naturalOrder<String>()
    val unsorted = listOf("b", "c", "a")

    assertEquals(listOf("a", "b", "c"), unsorted.sortedWith(natural))
    assertEquals(listOf("c", "b", "a"), unsorted.sortedWith(natural.reversed()))
    assertEquals(listOf("a", "b", "c"), unsorted.sortedWith(natural.reversed().reversed()))
  }
}
