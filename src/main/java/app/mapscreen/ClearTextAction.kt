/*
 * Click handler that empties the shared field state before calling the clear callback, so the
 * callback sees a cleared field.
 */
package app.mapscreen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ClearTextAction(
    private val onClearClicked: () -> Unit,
    private val textState: MutableState<TextFieldValue>
) : () -> Unit {
    override fun invoke() {
        textState.value = TextFieldValue("")
        onClearClicked()
    }
}
