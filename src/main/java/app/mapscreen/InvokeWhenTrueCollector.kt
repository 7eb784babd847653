/*
 * Flow collector that runs the given action for each true value and ignores each false one.
 */
package app.mapscreen

import kotlinx.coroutines.flow.FlowCollector

internal class InvokeWhenTrueCollector(
    private val action: () -> Unit,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            action()
        }
    }
}
