/*
 * Compares with the arguments swapped, so larger values come first; reversed() returns
 * NaturalOrdering.
 */
package app.compare

internal object ReverseOrdering : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrdering
    }

}
