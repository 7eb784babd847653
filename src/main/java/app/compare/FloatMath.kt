/*
 * Folds Math.max or Math.min over a required first float and any extra floats, so a single
 * argument comes back unchanged.
 */
package app.compare

internal class FloatMath : Comparables() {

    companion object {

        @JvmStatic
        fun max(a: Float, vararg other: Float): Float {
            var local = a
            other.forEach { local = Math.max(local, it) }
            return local
        }

        @JvmStatic
        fun min(a: Float, vararg other: Float): Float {
            var local = a
            other.forEach { local = Math.min(local, it) }
            return local
        }

    }
}
