/*
 * Draws the top bar in one of two forms chosen by the sheet state: a titled bar with search and
 * overflow-menu buttons, or an editable search field with back and clear buttons. OpenSearchField
 * keeps its own TextFieldValue for cursor position and passes each edit's string to onTextChange.
 * The caller's string controls the clear icon and the three-character search check. A
 * FocusRequester defined once for the file receives a focus request when the field enters
 * composition, and gaining focus raises the soft keyboard.
 */
package app.mapscreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.unit.dp
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.LocalTextStyle
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.res.colorResource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import theme.white
import com.callador.atidriver.R

/**
 * Shared by every OpenSearchField; it is attached through the focusRequester modifier during
 * composition, and requestFocus runs afterwards in the DisposableEffect.
 */
private val focusRequester = FocusRequester()

@Composable
fun SearchBar(
    searchWidgetState: SheetState,
    searchTextState: String,
    onTextChange: (String) -> Unit,
    onClearClicked: () -> Unit,
    onBackClicked: () -> Unit,
    onSearchIconClicked: () -> Unit,
    onSearchTriggered: () -> Unit,
    onLogoutClicked: () -> Unit
) {
    // Any SheetState other than CLOSED and OPENED draws nothing.
    when (searchWidgetState) {
        SheetState.CLOSED -> ClosedSearchBar(onSearchIconClicked, onLogoutClicked)
        SheetState.OPENED -> OpenSearchField(
            searchTextState, onTextChange, onBackClicked, onClearClicked,
            onLogoutClicked, onSearchTriggered
        )
        else -> Unit
    }
}

@Composable
fun ClosedSearchBar(
    onSearchClicked: () -> Unit,
    onLogoutClicked: () -> Unit
) {
    // The 56dp height matches the open search field's bar, so both states take the same space.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        color = colorResource(R.color.color_appbar_bg)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the title all width left over by the trailing buttons, pushing them
            // to the end of the row.
            Text(
                text = stringResource(R.string.lbl_assets),
                color = white(),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            IconButton(onClick = onSearchClicked, content = ToolbarActions.searchIconContent)
            // Anchors the logout menu at the end of the bar
            Column(modifier = Modifier.wrapContentSize(Alignment.TopEnd)) {
                LogoutDropdown(onLogoutClicked)
            }
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun OpenSearchField(
    text: String,
    onTextChange: (String) -> Unit,
    onBackClicked: () -> Unit,
    onClearClicked: () -> Unit,
    onLogoutClicked: () -> Unit,
    onSearchTriggered: () -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered without a key, so text is read only on first composition and later outside
    // changes do not reset it; the cursor starts at the end, e.g. "abc" gives TextRange(3) and ""
    // gives 0.
    val textState = remember {
        mutableStateOf(
            TextFieldValue(
                text,
                TextRange(if (text.isNotEmpty()) text.length else 0)
            )
        )
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        color = colorResource(R.color.color_appbar_bg)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClicked, content = ToolbarActions.backButtonContent)

            TextField(
                value = textState.value,
                onValueChange = { newText ->
                    textState.value = newText
                    onTextChange(newText.text)
                },
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .onFocusChanged { focusState ->
                        if (focusState.isFocused) {
                            keyboardController?.show()
                        }
                    }
                    .fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Search
                ),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        if (text.length >= 3) { // Start search at 3+ characters
                            keyboardController?.hide()
                            onSearchTriggered()
                        }
                    }
                ),
                placeholder = ToolbarActions.assetSearchButtonContent,
                leadingIcon = ToolbarActions.searchButtonContent,
                trailingIcon = {
                    ClearIconContent(text, textState, onClearClicked).ClearIcon()
                },
                singleLine = true,
                textStyle = LocalTextStyle.current,
                colors = androidx.compose.material.TextFieldDefaults.textFieldColors(
                    backgroundColor = Color.Transparent,
                    cursorColor = colorResource(R.color.search_cursor_color),
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent
                )
            )
        }
    }

    // Keyed on Unit, so focus is requested once each time the field enters composition, not on
    // every recomposition; onDispose has nothing to release.
    DisposableEffect(Unit) {
        focusRequester.requestFocus()
        onDispose { }
    }
}

@Composable
fun LogoutDropdown(onLogoutClicked: () -> Unit) {
    // The button toggles this flag, and dismissing the menu sets it back to false.
    val menuExpanded = remember { mutableStateOf(false) }

    IconButton(
        onClick = { menuExpanded.value = !menuExpanded.value },
        content = ToolbarActions.moreIconContent
    )

    DropdownMenu(
        expanded = menuExpanded.value,
        onDismissRequest = { menuExpanded.value = false }
    ) {
        // Selecting logout only calls the callback; the expanded flag is not changed here.
        DropdownMenuItem(onClick = {
            onLogoutClicked()
        }, content = ToolbarActions.logoutMenuItemContent)
    }
}
