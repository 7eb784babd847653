/*
 * Turns a Boolean State into the lambda that snapshotFlow reads to track changes.
 */
package app.mapscreen

import androidx.compose.runtime.State

internal class SnapshotValueProvider(
    private val shouldLoadMore: State<Boolean>,
) : () -> Boolean {

    override fun invoke(): Boolean = shouldLoadMore.value
}
