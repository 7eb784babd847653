/*
 * Compares possibly null values with nulls ordered first, and hands out the shared natural-order
 * comparator cast to the caller's type.
 */
package app.compare

internal open class Comparables {


    companion object {
        @JvmStatic
        fun <T : Comparable<*>?> compareNullable(a: T?, b: T?): Int {
            if (a === b) { // shortcut, handles null == null, and optimizes some cases
                return 0
            }
            // Null sorts first, so compareNullable(null, 5) returns -1 and compareNullable(5,
            // null) returns 1.
            if (a == null) {
                return -1
            }
            return if (b == null) {
                1
            } else (a as Comparable<T>).compareTo(b)
        }

        @JvmStatic
        fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
            return NaturalOrdering as Comparator<T>
        }
    }

}
