/*
 * Shows the search field's clear button only while the given text is non-empty; pressing it runs a
 * ClearTextAction bound to the same field state and callback.
 */
package app.mapscreen

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ClearIconContent(
    private val text: String,
    private val textState: MutableState<TextFieldValue>,
    private val onClearClicked: () -> Unit
) {
    @Composable
    fun ClearIcon() {
        // The clear button is only shown while there is search text
        if (text.isNotEmpty()) {
            // A new ClearTextAction is built on each recomposition while text shows.
            IconButton(
                onClick = ClearTextAction(onClearClicked, textState),
                content = ToolbarActions.closeIconContent
            )
        }
    }
}
