/*
 * A stateless comparator that relies on each value's own compareTo; reversed() returns the
 * ReverseOrdering singleton.
 */
package app.compare

internal object NaturalOrdering : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return ReverseOrdering
    }

}
